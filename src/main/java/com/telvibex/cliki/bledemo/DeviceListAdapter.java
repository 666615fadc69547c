package com.telvibex.cliki.bledemo;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The devices listed on the pairing screen, each once; a row shows its name and address.
 */
public class DeviceListAdapter extends BaseAdapter {
    private final ArrayList<BluetoothDevice> mDevices = new ArrayList<BluetoothDevice>();
    private final ArrayList<Integer> mRSSIs = new ArrayList<Integer>();
    private final LayoutInflater mInflater;

    public DeviceListAdapter(Activity parent) {
        mInflater = parent.getLayoutInflater();
    }

    /**
     * The scan record is not kept.
     */
    public void addDevice(BluetoothDevice device, int rssi, byte[] scanRecord) {
        if (!mDevices.contains(device)) {
            mDevices.add(device);
            mRSSIs.add(rssi);
        }
    }

    public BluetoothDevice getDevice(int index) {
        return mDevices.get(index);
    }

    public int getRssi(int index) {
        return mRSSIs.get(index);
    }

    public void clearList() {
        mDevices.clear();
        mRSSIs.clear();
    }

    @Override
    public int getCount() {
        return mDevices.size();
    }

    @Override
    public Object getItem(int position) {
        return getDevice(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = mInflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        BluetoothDevice device = mDevices.get(position);
        String name = device.getName();
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(name != null && name.length() > 0 ? name : "Unknown Device");
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(device.getAddress());
        return convertView;
    }
}
