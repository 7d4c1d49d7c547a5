/*
 * Keeps the widget's device list in the ACache entry under Global.GENERAL, which holds a list of
 * GeneralWidgetModel records for each user and home. Each generalDevCache call reads that list and
 * picks the record for the current SyroraInfo.userId and homeId. It edits that record's device
 * list according to the action code, removes every record for that user and home, appends the
 * edited one, and writes the whole list back. getData returns the device list left by the latest
 * call.
 */
package com.valvito.threeinone.Tool;

import com.valvito.threeinone.config.SyroraInfo;
import com.valvito.threeinone.model.DeviceInfoModel;
import com.valvito.threeinone.model.GeneralWidgetModel;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 类: GeneralDevCache <br>
 * 描述: Widget设备数据缓存 <br>
 */
public class GeneralDevCache {

    private ACache aCache ;
    private ArrayList<DeviceInfoModel> devGeneralData;
    private ArrayList<GeneralWidgetModel> generalData;
    private GeneralWidgetModel general;
    public GeneralDevCache(ACache aCache) {
        this.aCache = aCache;
    }
    /**
     * Holds the list that setData copies in; only the list overload sets it, so action 0 needs
     * that overload to run first.
     */
    private ArrayList<DeviceInfoModel> devDataTp ;

    // action: 2 修改, 1 删除, 3 添加, 0 整体替换, 10 不保存
    public void generalDevCache(DeviceInfoModel model, int action) {

        // The cast is unchecked; whatever is stored under this key must be an ArrayList of
        // GeneralWidgetModel.
        generalData = (ArrayList<GeneralWidgetModel>) aCache.getAsObject(Global.GENERAL);
        general = null;
        if (generalData == null) {
            generalData = new ArrayList<GeneralWidgetModel>();
        } else {
            // When several entries match, the last one wins. general is cleared above, so a new
            // entry is made when nothing matches.
            for (GeneralWidgetModel i : generalData) {
                if (i.getUserId() == SyroraInfo.userId && i.getHomeId() == SyroraInfo.homeId) {
                    general = i;
                }
            }
        }

        if (general == null) {
            general = new GeneralWidgetModel();
        }

        // A record without a device list starts from an empty one.
        devGeneralData = general.getDeviceInfoModel();
        if (devGeneralData == null) {
            devGeneralData = new ArrayList<DeviceInfoModel>();
        }


        // Action 10 returns before writing, but devGeneralData is already loaded, so getData still
        // shows the stored list. An action code not listed here changes nothing but still rewrites
        // the cache.
        if (action == 2) {
            // 修改设备数据
            editor(model);
        } else if (action == 1) {
            // 删除设备数据
            del(model);
        } else if (action == 3) {
            add(model);

        } else if (action == 0) {
            setData();

        } else if (action == 10) {
            return;
        }

        general.setDeviceInfoModel(devGeneralData);
        // Removing every record for the current user and home, the edited one included, and then
        // appending it leaves exactly one record for them, at the end of the list.
        Iterator<GeneralWidgetModel> iterator = generalData.iterator();
        while (iterator.hasNext()) {
            GeneralWidgetModel item = iterator.next();
            if (item.getHomeId() == SyroraInfo.homeId && item.getUserId() == SyroraInfo.userId) {
                iterator.remove();
            }
        }

        general.setHomeId(SyroraInfo.homeId);
        general.setUserId(SyroraInfo.userId);
        generalData.add(general);
        // Writes the whole list back, including the records of other users and homes.
        aCache.put(Global.GENERAL, generalData);
    }

    /**
     * Null until the first call.
     */
    public ArrayList<DeviceInfoModel> getData() {
        return devGeneralData;
    }

    // 设备数据修改
    private void editor(DeviceInfoModel model) {
        for (int s = 0; s < devGeneralData.size(); s++) {
            DeviceInfoModel item = devGeneralData.get(s);
            // Entries match on getiId(); the loop does not stop at the first match.
            if (item.getiId() == model.getiId()) {
                devGeneralData.set(devGeneralData.indexOf(item), model);
            }
        }
    }

    // 数据添加
    private void add(DeviceInfoModel model) {

    }

    // 数据删除
    private void del(DeviceInfoModel model) {
        // iterator.remove lets entries go while the list is walked; each branch calls next exactly
        // once per pass.
        for (Iterator<DeviceInfoModel> iterator = devGeneralData.iterator(); iterator
                .hasNext();) {
            // 悟空红外
            if(model.getiType() == NWDevType.Iir.getTypeValue() ||
                    model.getiType() == NWDevType.IirPower.getTypeValue() ||
                    model.getiType() == NWDevType.IirPowerLite.getTypeValue() ||
                    model.getiType() == NWDevType.IirNoEnvir.getTypeValue()) {
                DeviceInfoModel item = iterator.next();
                if (item.getiSn().equals(model.getiSn())) {
                    iterator.remove();
                }
            }else{
                DeviceInfoModel item = iterator.next();
                if (item.getiId() == model.getiId()) {
                    iterator.remove();

                }
            }
        }
    }

    private void setData() {
        // Clears and refills in place, so the list object held by general stays the same object.
        devGeneralData.clear();
        devGeneralData.addAll(devDataTp);
    }

    public void generalDevCache(ArrayList<DeviceInfoModel> tp ) {
        this.devDataTp = tp;
        // The blank model is never read on this path; action 0 only copies tp in.
        generalDevCache(new DeviceInfoModel(), 0);
    }
}
