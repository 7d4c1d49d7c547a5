package com.espressif.iot.esptouch.util;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for Espressif's ESP-Touch byte helper.
 */
public class ByteUtil {

    public static byte[] getBytesByString(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }
}
