/*
 * Keeps one shared registry that maps each service's class to its single instance, for the whole
 * process. init builds a new map and creates each service, with NetService first and the only one
 * given the callback. It calls init on each service as it is built, and only after all are
 * registered does it call create on every one. getService, putService and removeService all work
 * on that map, so init must run before them. destroy calls destroy on each service and then drops
 * the map. setPhoneVersion, separately, sets the shared mode numbers in BaseValue.MODE.
 */
package com.syrora.controller.service.impl;

import com.syrora.itf.ISyroraHandlerCallBack;
import com.syrora.itf.IService;
import com.syrora.itf.IServiceApi;
import com.syrora.netservice.NetService;
import com.syrora.service.AdditionalInfoService;
import com.syrora.service.CodeService;
import com.syrora.service.FeedbackService;
import com.syrora.service.ForwardService;
import com.syrora.service.GeneralService;
import com.syrora.service.HeatBeatService;
import com.syrora.service.HomeService;
import com.syrora.service.HostService;
import com.syrora.service.IrplugService;
import com.syrora.service.RoomService;
import com.syrora.service.SceneService;
import com.syrora.service.ThreeTelService;
import com.syrora.service.UserService;
import com.syrora.service.base.BaseValue;

import java.util.HashMap;

/**
 * IService集合
 */
public class ServiceApi implements IServiceApi {
    /**
     * The single instance, made on the first getInstance call and returned on every later one.
     */
    private static ServiceApi api;

    /**
     * Keyed by each service's runtime class; null before init and again after destroy.
     */
    private HashMap<Class<? extends IService>, IService> services;


    /**
     * Private so instances come only from getInstance.
     */
    private ServiceApi() {
    }

    public static ServiceApi getInstance() {
        if (api == null)
            api = new ServiceApi();
        return api;
    }


    @Override
    public void removeService(Class<? extends IService> key) {
        // Removing a key that is absent does nothing, and the removed service is not destroyed
        // here.
        services.remove(key);
    }


    @Override
    @SuppressWarnings("unchecked")
    public <T extends IService> T getService(Class<T> key) {
        // Returns null for an absent key; since putService keys by runtime class, a subclass
        // instance stored there is found only under the subclass, not under its parent class.
        return (T) services.get(key);
    }


    @Override
    public void putService(IService value) {
        // A second service of the same class replaces the first without destroying it.
        services.put(value.getClass(), value);
    }


    @Override
    public void destroy() {
        // The null check lets destroy run before init or twice in a row without failing.
        if (services != null) {
            for (IService value : services.values()) {
                value.destroy();
            }
            services.clear();
        }
        // After this, getService, putService and removeService fail until init runs again.
        services = null;
    }

    @Override
    public void init(ISyroraHandlerCallBack callBack) {
        // Each init starts with a new empty map.
        services = new HashMap<Class<? extends IService>, IService>();
        NetService netService = new NetService(callBack);
        netService.init();
        services.put(NetService.class, netService);

        HeatBeatService heatBeat = new HeatBeatService();
        heatBeat.init();
        services.put(HeatBeatService.class, heatBeat);

        CodeService codeService = new CodeService();
        codeService.init();
        services.put(CodeService.class, codeService);

        UserService userService = new UserService();
        userService.init();
        services.put(UserService.class, userService);

        HomeService homeService = new HomeService();
        homeService.init();
        services.put(HomeService.class, homeService);


        RoomService roomService = new RoomService();
        roomService.init();
        services.put(RoomService.class, roomService);

        HostService hostService = new HostService();
        hostService.init();
        services.put(HostService.class, hostService);

        IrplugService irplugService = new IrplugService();
        irplugService.init();
        services.put(IrplugService.class, irplugService);

        SceneService sceneService = new SceneService();
        sceneService.init();
        services.put(SceneService.class, sceneService);

        FeedbackService feedbackService = new FeedbackService();
        feedbackService.init();
        services.put(FeedbackService.class, feedbackService);

        ForwardService forwardService = new ForwardService();
        forwardService.init();
        services.put(ForwardService.class, forwardService);

        GeneralService generalService = new GeneralService();
        generalService.init();
        services.put(GeneralService.class, generalService);

        ThreeTelService threeTelService = new ThreeTelService();
        threeTelService.init();
        services.put(ThreeTelService.class, threeTelService);

        AdditionalInfoService additionalInfoService = new AdditionalInfoService();
        additionalInfoService.init();
        services.put(AdditionalInfoService.class, additionalInfoService);

        // create runs only once every service has been built, initialised and put in the map, so
        // all entries exist by then; HashMap order is unspecified, so create calls need not follow
        // the order of registration.
        for (IService value : services.values()) {
            value.create();
        }
    }


    // 定义发送心跳，正常模式，转发模式  适配高版本
    public static void setPhoneVersion(int phoneVersion) {
        // Example: 26 selects 20, 21 and 22, while 25 or lower selects 9, 1 and 6.
        if (phoneVersion > 25) {
            BaseValue.MODE.HeatBeat = 20;
            BaseValue.MODE.UserMode = 21;
            BaseValue.MODE.ForwardsMode = 22;
        } else {
            BaseValue.MODE.HeatBeat = 9;
            BaseValue.MODE.UserMode = 1;
            BaseValue.MODE.ForwardsMode = 6;

        }

    }


}
