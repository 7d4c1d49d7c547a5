package com.valvito.threeinone.config;

import com.xiaomi.market.sdk.UpdateResponse;

/**
 * 公共变量信息类
 */

public class SyroraInfo {

    /**
     * The one server setting, "host:port" (system property syrora.server; host a dotted quad). When
     * set, every server address below is that host and port.
     */
    public static String server = System.getProperty("syrora.server");

    /**
     * Rewrites the scheme://host[:port] of url to http://server when the setting is set.
     */
    public static String toServer(String url) {
        return server == null ? url : "http://" + server + url.replaceFirst("^[a-z]+://[^/]*", "");
    }

    public static String httpIp = toServer("https://www.app.example");
    public static String httpIr = toServer("http://203.0.113.10:8080");

    // 用户信息
    public static int userId = 0;
    public static String userNa = "";
    public static String userPsd = "";

    // 服务器地址
    public static String ip = server == null ? "203.0.113.10" : server.split(":")[0];
    public static int port = server == null ? 10101 : Integer.parseInt(server.split(":")[1]);

    public static String ipTel = server == null ? "203.0.113.20" : ip;
    public static int portTel = server == null ? 6031 : port;

    //自动登录标示
    public static boolean loginOutNor = false;

    public static int homeId;

    // UpdateInfo
    public static UpdateResponse updateInfo;

    // 当前版本状态
    public static boolean needUpgrade = false;

    //运营商
    public static int operator_tel = 1;
    public static int operator_yi = 2;
    public static int operator_lian = 3;

    public static int operator_chuan_telecom = 1001;

    /**
     * Kept until a heartbeat reply overwrites it with unpadded "y-M-d H:m:s" values.
     */
    public static String timeInternet = "2010-01-01 00:00:00";

    /**
     * These URLs are built from httpIr when the class loads. Reassigning httpIr later leaves them
     * unchanged.
     */
    public static String getBrandUrl = httpIr + "/infrared/iptv/brandlist";
    public static String getDefineUrl = httpIr + "/infrared/code?id=";
    public static String getDefineFileWithAllKey = httpIr + "/infrared/defined/keys?id=";
    public static String getDevType = httpIr + "/infrared/brand";
    public static String getTelecontroller = httpIr + "/infrared/remotelist";

    public static String getAttentionUpdateTheServer = toServer("http://203.0.113.30:8084/notice/");

    /**
     * Gates the HTTP timeout toast in ConnectBroadCast.
     */
    public static boolean alertFlag = true;

    public static int login = 0;
}
