/*
 * Works like the device cache, but for the widget's scene list. Each generalQjCache call reads the
 * GeneralWidgetModel list stored under Global.GENERAL and picks the last record for the current
 * SyroraInfo.userId and homeId. It applies the action to that record's scene list and writes
 * everything back. The device cache uses the same key and record type, and each class reads fresh
 * at the start of a call, so a record saved by one keeps the other's list as it was read.
 */
package com.valvito.threeinone.Tool;

import com.valvito.threeinone.config.SyroraInfo;
import com.valvito.threeinone.model.GeneralWidgetModel;
import com.valvito.threeinone.model.SceneInfoModel;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 类: GeneralQjCache <br>
 * 描述: Widget情景数据缓存 <br>
 */
public class GeneralQjCache {

    private ACache aCache ;
    private ArrayList<SceneInfoModel.SceneData> qjGeneralData;
    private ArrayList<GeneralWidgetModel> generalData;
    private GeneralWidgetModel general;
    public GeneralQjCache(ACache aCache) {
        this.aCache = aCache;
    }

    /**
     * The replacement list that action 0 copies in; null until the list overload runs.
     */
    private ArrayList<SceneInfoModel.SceneData> qjGeneralDataTp ;
    // action: 2 修改, 1 删除, 3 添加, 0 整体替换, 10 不保存
    public void generalQjCache(SceneInfoModel.SceneData model, int action) {
        general = null;
        // Unchecked cast; null when nothing is stored yet.
        generalData = (ArrayList<GeneralWidgetModel>) aCache.getAsObject(Global.GENERAL);
        if (generalData == null) {
            generalData = new ArrayList<GeneralWidgetModel>();
        } else {
            // The last match wins. general is reset at the start of each call.
            for (GeneralWidgetModel i : generalData) {
                if (i.getUserId() == SyroraInfo.userId && i.getHomeId() == SyroraInfo.homeId) {
                    general = i;
                }
            }
        }

        if (general == null) {
            general = new GeneralWidgetModel();
        }

        qjGeneralData  = general.getSceneInfoModel();
        if (qjGeneralData == null) {
            qjGeneralData = new ArrayList<SceneInfoModel.SceneData>();
        }


        // Action 10 returns with qjGeneralData loaded but nothing written. An unlisted action code
        // leaves the list as read but still rewrites the cache.
        if (action == 2) {
            // 修改情景数据
            editor(model);
        } else if (action == 1) {
            // 删除情景数据
            del(model);
        } else if (action == 3) {
            add(model);

        } else if (action == 0) {
            setData();

        } else if (action == 10) {
            return;
        }

        general.setSceneInfoModel(qjGeneralData);
        // Drops every record for this user and home, the edited one included, then appends it
        // once, so duplicates collapse into one record at the end.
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
        aCache.put(Global.GENERAL, generalData);
    }
    public ArrayList<SceneInfoModel.SceneData> getData() {
        return qjGeneralData;
    }
    // 情景数据修改
    private void editor(SceneInfoModel.SceneData model) {
        for (int s = 0; s < qjGeneralData.size(); s++) {
            // Scenes match on getSceneId(); every match is replaced, by position s.
            if (model.getSceneId() == qjGeneralData.get(s).getSceneId()) {
                qjGeneralData.set(s, model);
            }
        }
    }

    // 数据删除
    private void del(SceneInfoModel.SceneData model) {
        // Removes every scene with the model's id, using iterator.remove so the walk stays valid.
        for (Iterator<SceneInfoModel.SceneData> iterator = qjGeneralData.iterator(); iterator
                .hasNext();) {
                SceneInfoModel.SceneData item = iterator.next();
                if (item.getSceneId() == model.getSceneId()) {
                    iterator.remove();
            }
        }
    }
    // 数据添加
    private void add(SceneInfoModel.SceneData model) {
        // Appends without checking ids, so adding an existing scene leaves two entries with that
        // id; editor then replaces both and del removes both.
        qjGeneralData.add(model);

    }
    private void setData() {
        // Refills the same list object in place.
        qjGeneralData.clear();
        qjGeneralData.addAll(qjGeneralDataTp);
    }

    public void generalQjCache(ArrayList<SceneInfoModel.SceneData> tp ) {
        this.qjGeneralDataTp = tp;
        // The blank scene is never read when the action is 0.
        generalQjCache(new SceneInfoModel.SceneData(), 0);
    }
}
