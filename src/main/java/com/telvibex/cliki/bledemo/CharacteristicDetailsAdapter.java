package com.telvibex.cliki.bledemo;

import android.app.Activity;
import android.bluetooth.BluetoothGattCharacteristic;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Locale;

/**
 * Third level of the GATT browser: one row for the chosen characteristic with its name, UUID,
 * properties and last known value.
 */
public class CharacteristicDetailsAdapter extends BaseAdapter {
    private BluetoothGattCharacteristic mCharacteristic = null;
    private final LayoutInflater mInflater;
    private final BleWrapper mBleWrapper;

    public CharacteristicDetailsAdapter(Activity parent, BleWrapper bleWrapper) {
        mInflater = parent.getLayoutInflater();
        mBleWrapper = bleWrapper;
    }

    public void setCharacteristic(BluetoothGattCharacteristic ch) {
        mCharacteristic = ch;
    }

    /**
     * The one characteristic shown, or null when none is.
     */
    public BluetoothGattCharacteristic getCharacteristic(int index) {
        return mCharacteristic;
    }

    public void clearCharacteristic() {
        mCharacteristic = null;
    }

    @Override
    public int getCount() {
        return mCharacteristic != null ? 1 : 0;
    }

    @Override
    public Object getItem(int position) {
        return mCharacteristic;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = mInflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        String uuid = mCharacteristic.getUuid().toString().toLowerCase(Locale.getDefault());
        byte[] value = mCharacteristic.getValue();
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(BleNamesResolver.resolveCharacteristicName(uuid));
        ((TextView) convertView.findViewById(android.R.id.text2)).setText("UUID: " + uuid
                + "\nProperties: " + propertiesText(mCharacteristic.getProperties())
                + "\nValue: " + (value != null ? BleButton.bytesToHexString(value, false).trim() : "none"));
        return convertView;
    }

    private static String propertiesText(int props) {
        StringBuilder sb = new StringBuilder();
        if ((props & BluetoothGattCharacteristic.PROPERTY_READ) != 0) sb.append("read ");
        if ((props & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0) sb.append("write ");
        if ((props & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0) sb.append("write-no-response ");
        if ((props & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) sb.append("notify ");
        if ((props & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) sb.append("indicate ");
        return sb.length() > 0 ? sb.toString().trim() : "none";
    }
}
