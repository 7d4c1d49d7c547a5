// Stand-in for the app store update service's XiaomiUpdateListener (com.xiaomi.market.sdk), which no
// registry serves: told on the main thread how an update check came out.
package com.xiaomi.market.sdk;

public interface XiaomiUpdateListener {
    /**
     * updateStatus is one of XiaomiUpdateAgent's STATUS_ values. updateInfo is the version the store
     * holds, or null when the check did not reach the store.
     */
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
