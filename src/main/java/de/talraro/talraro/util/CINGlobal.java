package de.talraro.talraro.util;

public class CINGlobal {

    /**
     * The device id (Settings.Secure.ANDROID_ID), set by the application at start.
     */
    public static String kANDROID_DEVICE_ID;
}
