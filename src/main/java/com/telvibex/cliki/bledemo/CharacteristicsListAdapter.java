package com.telvibex.cliki.bledemo;

import android.app.Activity;
import android.bluetooth.BluetoothGattCharacteristic;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Second level of the GATT browser: a row per characteristic of one service with its name and
 * UUID.
 */
public class CharacteristicsListAdapter extends BaseAdapter {
    private final ArrayList<BluetoothGattCharacteristic> mCharacteristics = new ArrayList<BluetoothGattCharacteristic>();
    private final LayoutInflater mInflater;

    public CharacteristicsListAdapter(Activity parent) {
        mInflater = parent.getLayoutInflater();
    }

    public void addCharacteristic(BluetoothGattCharacteristic ch) {
        if (!mCharacteristics.contains(ch))
            mCharacteristics.add(ch);
    }

    public BluetoothGattCharacteristic getCharacteristic(int index) {
        return mCharacteristics.get(index);
    }

    public void clearList() {
        mCharacteristics.clear();
    }

    @Override
    public int getCount() {
        return mCharacteristics.size();
    }

    @Override
    public Object getItem(int position) {
        return getCharacteristic(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = mInflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        String uuid = mCharacteristics.get(position).getUuid().toString().toLowerCase(Locale.getDefault());
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(BleNamesResolver.resolveCharacteristicName(uuid));
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(uuid);
        return convertView;
    }
}
