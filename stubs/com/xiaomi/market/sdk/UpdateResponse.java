// Stand-in for the app store update service's UpdateResponse (com.xiaomi.market.sdk), which no
// registry serves: the version the store holds for this app.
package com.xiaomi.market.sdk;

public class UpdateResponse {
    public int versionCode;
    public String versionName;
    // What changed in this version, as the store describes it.
    public String updateLog;
}
