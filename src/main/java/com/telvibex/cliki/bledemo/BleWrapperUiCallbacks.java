package com.telvibex.cliki.bledemo;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.List;

/**
 * What BleWrapper reports to its screen. The GATT callbacks may arrive on a Bluetooth thread, so
 * an implementation that touches views posts to the UI thread itself.
 */
public interface BleWrapperUiCallbacks {

    void uiDeviceFound(BluetoothDevice device, int rssi, byte[] record);

    void uiDeviceConnected(BluetoothGatt gatt, BluetoothDevice device);

    void uiDeviceDisconnected(BluetoothGatt gatt, BluetoothDevice device);

    void uiAvailableServices(BluetoothGatt gatt, BluetoothDevice device, List<BluetoothGattService> services);

    void uiCharacteristicForService(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service,
                                    List<BluetoothGattCharacteristic> chars);

    void uiCharacteristicsDetails(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service,
                                  BluetoothGattCharacteristic characteristic);

    void uiNewValueForCharacteristic(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service,
                                     BluetoothGattCharacteristic ch, String strValue, int intValue,
                                     byte[] rawValue, String timestamp);

    void uiGotNotification(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service,
                           BluetoothGattCharacteristic characteristic);

    void uiSuccessfulWrite(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service,
                           BluetoothGattCharacteristic ch, String description);

    void uiFailedWrite(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service,
                       BluetoothGattCharacteristic ch, String description);

    void uiNewRssiAvailable(BluetoothGatt gatt, BluetoothDevice device, int rssi);

    /**
     * Does nothing on every callback; extend it to override only the ones needed.
     */
    class Null implements BleWrapperUiCallbacks {
        @Override
        public void uiDeviceFound(BluetoothDevice device, int rssi, byte[] record) {
        }

        @Override
        public void uiDeviceConnected(BluetoothGatt gatt, BluetoothDevice device) {
        }

        @Override
        public void uiDeviceDisconnected(BluetoothGatt gatt, BluetoothDevice device) {
        }

        @Override
        public void uiAvailableServices(BluetoothGatt gatt, BluetoothDevice device, List<BluetoothGattService> services) {
        }

        @Override
        public void uiCharacteristicForService(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service,
                                               List<BluetoothGattCharacteristic> chars) {
        }

        @Override
        public void uiCharacteristicsDetails(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service,
                                             BluetoothGattCharacteristic characteristic) {
        }

        @Override
        public void uiNewValueForCharacteristic(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service,
                                                BluetoothGattCharacteristic ch, String strValue, int intValue,
                                                byte[] rawValue, String timestamp) {
        }

        @Override
        public void uiGotNotification(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service,
                                      BluetoothGattCharacteristic characteristic) {
        }

        @Override
        public void uiSuccessfulWrite(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service,
                                      BluetoothGattCharacteristic ch, String description) {
        }

        @Override
        public void uiFailedWrite(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service,
                                  BluetoothGattCharacteristic ch, String description) {
        }

        @Override
        public void uiNewRssiAvailable(BluetoothGatt gatt, BluetoothDevice device, int rssi) {
        }
    }
}
