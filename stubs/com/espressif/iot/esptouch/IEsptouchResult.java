package com.espressif.iot.esptouch;

import java.net.InetAddress;

/**
 * Stand-in for Espressif's ESP-Touch result: one device that took the Wi-Fi credentials.
 */
public interface IEsptouchResult {

    String getBssid();

    InetAddress getInetAddress();
}
