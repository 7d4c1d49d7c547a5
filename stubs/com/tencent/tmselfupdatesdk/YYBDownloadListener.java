// Stand-in for the self-update service's YYBDownloadListener (com.tencent.tmselfupdatesdk), which no
// registry serves: told how the download of the store app that carries out the update goes.
package com.tencent.tmselfupdatesdk;

public interface YYBDownloadListener {
    void onDownloadYYBStateChanged(String appId, int state, int errorCode, String message);

    void onDownloadYYBProgressChanged(String appId, long receiveDataLen, long totalDataLen);

    void onCheckDownloadYYBState(String appId, int state, long receiveDataLen, long totalDataLen);
}
