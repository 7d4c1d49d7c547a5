// Stand-in for the self-update service's TMSelfUpdateUpdateInfo (com.tencent.tmselfupdatesdk.model),
// which no registry serves: an update on offer. The app reads nothing from it.
package com.tencent.tmselfupdatesdk.model;

public class TMSelfUpdateUpdateInfo {
}
