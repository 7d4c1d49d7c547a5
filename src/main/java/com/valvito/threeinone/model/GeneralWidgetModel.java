/*
 * Serializable holder of a user id, a home id and the lists of favourite devices and scenes, set
 * and read through its accessors. Being Serializable is what lets ACache.put(String, Serializable)
 * store it; DeviceInfoModel and SceneInfoModel.SceneData must be serializable as well, or writing
 * fails and ACache stores nothing.
 */
package com.valvito.threeinone.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The favourites of one user in one home, kept in ACache under Global.GENERAL.
 */
public class GeneralWidgetModel implements Serializable {
    private int userId;
    private int homeId;
    /**
     * Both lists stay null until their setter is called.
     */
    private ArrayList<DeviceInfoModel> deviceInfoModel;
    private ArrayList<SceneInfoModel.SceneData> sceneInfoModel;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getHomeId() {
        return homeId;
    }

    public void setHomeId(int homeId) {
        this.homeId = homeId;
    }

    public ArrayList<DeviceInfoModel> getDeviceInfoModel() {
        return deviceInfoModel;
    }

    public void setDeviceInfoModel(ArrayList<DeviceInfoModel> deviceInfoModel) {
        this.deviceInfoModel = deviceInfoModel;
    }

    public ArrayList<SceneInfoModel.SceneData> getSceneInfoModel() {
        return sceneInfoModel;
    }

    public void setSceneInfoModel(ArrayList<SceneInfoModel.SceneData> sceneInfoModel) {
        this.sceneInfoModel = sceneInfoModel;
    }
}
