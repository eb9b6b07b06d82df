// Stand-in for the SIP engine: CSipSimple's bound SipService, which places calls through the native pjsip stack.
// It records and logs each call it is asked to place; register() hands its binder to the app's bindService.
package com.jalverex.stubs;

import java.util.ArrayList;
import java.util.List;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.csipsimple.api.ISipService;

import org.robolectric.Shadows;

public class SipServiceStandIn extends ISipService.Stub {

	/** Each call placed, as "number account-id". */
	public final List<String> calls = new ArrayList<String>();

	@Override
	public void makeCallWithOptions(String callee, int accountId, Bundle options) {
		System.out.println("SIP stand-in: call to " + callee + " with account " + accountId);
		calls.add(callee + " " + accountId);
	}

	/** Lets the application bind "com.jalverex.service.SipService" to this stand-in. */
	public static SipServiceStandIn register(Application app) {
		SipServiceStandIn service = new SipServiceStandIn();
		Intent intent = new Intent("com.jalverex.service.SipService").setPackage(app.getPackageName());
		Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(app, "com.jalverex.service.SipService"), service);
		return service;
	}
}
