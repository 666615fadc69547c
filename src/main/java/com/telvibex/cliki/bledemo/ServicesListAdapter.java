package com.telvibex.cliki.bledemo;

import android.app.Activity;
import android.bluetooth.BluetoothGattService;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

/**
 * First level of the GATT browser: a row per service with its name and UUID.
 */
public class ServicesListAdapter extends BaseAdapter {
    private final ArrayList<BluetoothGattService> mServices = new ArrayList<BluetoothGattService>();
    private final LayoutInflater mInflater;

    public ServicesListAdapter(Activity parent) {
        mInflater = parent.getLayoutInflater();
    }

    public void addService(BluetoothGattService service) {
        if (!mServices.contains(service))
            mServices.add(service);
    }

    public BluetoothGattService getService(int index) {
        return mServices.get(index);
    }

    public void clearList() {
        mServices.clear();
    }

    @Override
    public int getCount() {
        return mServices.size();
    }

    @Override
    public Object getItem(int position) {
        return getService(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = mInflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        String uuid = mServices.get(position).getUuid().toString().toLowerCase(Locale.getDefault());
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(BleNamesResolver.resolveServiceName(uuid));
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(uuid);
        return convertView;
    }
}
