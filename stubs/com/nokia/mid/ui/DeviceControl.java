// Stand-in for the Nokia UI API's DeviceControl, which no registry serves. The vibrator is a
// device, and the host has none: this only keeps the time until which it would run.
package com.nokia.mid.ui;

public class DeviceControl {
    private static long vibraUntil;

    /**
     * freq is ignored here.
     */
    public static void startVibra(int freq, long duration) {
        vibraUntil = System.currentTimeMillis() + duration;
    }
}
