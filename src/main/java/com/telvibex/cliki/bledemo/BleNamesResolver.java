package com.telvibex.cliki.bledemo;

import java.util.HashMap;
import java.util.Locale;

/**
 * Readable names for GATT UUIDs, looked up by the lower-case UUID string: the button's own
 * service and characteristics, and the standard ones it exposes next to them.
 */
public class BleNamesResolver {
    private static final HashMap<String, String> mServices = new HashMap<String, String>();
    private static final HashMap<String, String> mCharacteristics = new HashMap<String, String>();

    public static String resolveServiceName(final String uuid) {
        String result = mServices.get(uuid);
        return result != null ? result : "Unknown Service";
    }

    public static String resolveCharacteristicName(final String uuid) {
        String result = mCharacteristics.get(uuid);
        return result != null ? result : "Unknown Characteristic";
    }

    private static String key(java.util.UUID uuid) {
        return uuid.toString().toLowerCase(Locale.US);
    }

    static {
        mServices.put(key(BleButton.UUID_SERVICE_BUTTON), "Button");
        mServices.put(key(BleButton.UUID_SERVICE_HID), "Human Interface Device");
        mServices.put(key(BleButton.UUID_SERVICE_DEVICE_INFORMATION), "Device Information");
        mServices.put("00001800-0000-1000-8000-00805f9b34fb", "Generic Access");
        mServices.put("00001801-0000-1000-8000-00805f9b34fb", "Generic Attribute");
        mServices.put("0000180f-0000-1000-8000-00805f9b34fb", "Battery Service");

        mCharacteristics.put(key(BleButton.UUID_SERVICE_BUTTON_CHARATERISTIC_STATE), "Button State");
        mCharacteristics.put(key(BleButton.UUID_SERVICE_BUTTON_CHARATERISTIC_SETTINGS), "Button Settings");
        mCharacteristics.put(key(BleButton.UUID_SERVICE_BUTTON_CHARATERISTIC_CONFIG), "Button Config");
        mCharacteristics.put(key(BleButton.UUID_SERVICE_DEVICE_INFORMATION_CHARATERISTIC_MANUFACTURER_NAME), "Manufacturer Name String");
        mCharacteristics.put(key(BleButton.UUID_SERVICE_DEVICE_INFORMATION_CHARATERISTIC_SOFTWARE_REVISION), "Software Revision String");
        mCharacteristics.put(key(BleButton.UUID_SERVICE_DEVICE_INFORMATION_CHARATERISTIC_MODEL_NUMBER), "Model Number String");
        mCharacteristics.put("00002a00-0000-1000-8000-00805f9b34fb", "Device Name");
        mCharacteristics.put("00002a01-0000-1000-8000-00805f9b34fb", "Appearance");
        mCharacteristics.put("00002a19-0000-1000-8000-00805f9b34fb", "Battery Level");
        mCharacteristics.put("00002a4d-0000-1000-8000-00805f9b34fb", "Report");
    }
}
