// Stand-in for the self-update service's ITMSelfUpdateListener (com.tencent.tmselfupdatesdk), which
// no registry serves: told how the app's own update download goes and what update is on offer.
package com.tencent.tmselfupdatesdk;

import com.tencent.tmselfupdatesdk.model.TMSelfUpdateUpdateInfo;

public interface ITMSelfUpdateListener {
    void onDownloadAppStateChanged(int state, int errorCode, String message);

    void onDownloadAppProgressChanged(long receiveDataLen, long totalDataLen);

    void onUpdateInfoReceived(TMSelfUpdateUpdateInfo updateInfo);
}
