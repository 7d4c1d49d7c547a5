/*
 * Extends AService with the lifecycle hooks init, create and destroy, each writing one debug line
 * through ControllerLog made of the runtime class's simple name, a run of dashes and the phase
 * name.
 */
package com.syrora.service;

import com.syrora.itf.AService;
import com.syrora.service.base.ControllerLog;
import com.syrora.service.entity.Host;

public class HostService extends AService {
	@Override
	public void init() {
		ControllerLog.d(getClass().getSimpleName() + "---------init");
	}

	@Override
	public void create() {
		ControllerLog.d(getClass().getSimpleName() + "---------create");
	}

	@Override
	public void destroy() {
		ControllerLog.d(getClass().getSimpleName() + "---------destroy");
	}

	public void addHost(Host host) {

	}

	public Host queryHost(String whereSql) {
        return null;
    }
	public void deleteHostByName(String userName){

	}
}
