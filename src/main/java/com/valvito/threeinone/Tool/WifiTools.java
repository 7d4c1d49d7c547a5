package com.valvito.threeinone.Tool;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 类: WifiTools <br>
 * 描述: 当前Wi-Fi与扫描结果 <br>
 */
public class WifiTools {

    private WifiManager wifiManager;

    public WifiTools(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * The connection the phone has now; its SSID comes in double quotes.
     */
    public WifiInfo getCurrentWifiInfo() {
        return wifiManager.getConnectionInfo();
    }

    /**
     * The names of the networks of the last scan, each once, hidden ones left out.
     */
    public List<String> getScanSSIDsResult() {
        List<String> ssids = new ArrayList<>();
        List<ScanResult> results = wifiManager.getScanResults();
        if (results == null) {
            return ssids;
        }
        for (ScanResult result : results) {
            if (result.SSID != null && result.SSID.length() > 0 && !ssids.contains(result.SSID)) {
                ssids.add(result.SSID);
            }
        }
        return ssids;
    }
}
