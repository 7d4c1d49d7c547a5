/*
 * Implements IService by logging the runtime class name followed by the lifecycle stage in each of
 * init, create and destroy.
 */
package com.syrora.test.main;

import com.syrora.itf.IService;
import com.syrora.util.ConnectLog;

public class TestService  implements IService{

	@Override
	public void init() {
		ConnectLog.d(getClass().getName()+"--init");
	}

	@Override
	public void create() {
		ConnectLog.d(getClass().getName()+"--create");
	}

	@Override
	public void destroy() {
		ConnectLog.d(getClass().getName()+"--destroy");
	}
}
