package com.espressif.iot.esptouch;

/**
 * Stand-in for Espressif's ESP-Touch listener: told of each device as it is found.
 */
public interface IEsptouchListener {

    void onEsptouchResultAdded(IEsptouchResult result);
}
