// Stand-in for the self-update service's TMSelfUpdateManager (com.tencent.tmselfupdatesdk), which no
// registry serves. There is no such service here: init registers with nothing, no update is ever
// offered, and so the listeners are never called.
package com.tencent.tmselfupdatesdk;

import android.content.Context;
import android.os.Bundle;

public class TMSelfUpdateManager {
    private static final TMSelfUpdateManager instance = new TMSelfUpdateManager();

    public static TMSelfUpdateManager getInstance() {
        return instance;
    }

    public void init(Context context, String appId, ITMSelfUpdateListener selfUpdateListener,
                     YYBDownloadListener yybDownloadListener, Bundle extra) {
    }
}
