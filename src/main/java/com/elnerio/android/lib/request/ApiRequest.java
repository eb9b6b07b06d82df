/*
 * Base class for server calls. The constructor builds the list of name/value parameters that each
 * subclass extends and later posts from send. It starts the list with the protocol version, the
 * language, the subclass's command name and the device udid from CheckoutSession. Subclasses then
 * append their own fields through addParam, or through helpers that copy device, invoice and user
 * data from the session. getCommand is called from this constructor, before any subclass field is
 * initialized, so implementations must not depend on subclass fields; the shown ones return
 * constants.
 */
package com.elnerio.android.lib.request;

import android.content.Context;

import com.elnerio.android.lib.CheckoutSession;
import com.elnerio.android.lib.model.UserDetails;
import com.elnerio.android.lib.model.ZooZInvoice;
import com.elnerio.android.lib.util.DeviceSignature;
import com.elnerio.android.lib.util.StringUtils;
import com.elnerio.android.lib.util.ZooZException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.apache.http.message.BasicNameValuePair;

public abstract class ApiRequest {

	protected Context context;
	/**
	 * Holds BasicNameValuePair entries in insertion order. A name may appear more than once, as
	 * the deviceSignature entries do.
	 */
	protected List params;
	/**
	 * Kept so the secure sends in subclasses can pass it to postSecureRequest alongside the
	 * parameters.
	 */
	protected String udid;

	protected ApiRequest(Context context) {
		
		this(context, null);
		
	}

	protected ApiRequest(Context context, String language) {
		
		this.context = context;

		this.params = new ArrayList();

		addParam("v", "1.5.0");

		// A null language falls back to the default locale's language code.
		if(language == null) {
			language = Locale.getDefault().getLanguage();
		}

		// Java reports Hebrew with the legacy code "iw", so it is rewritten to "he" before
		// sending.
		if(language.equals("iw")) {
			language = "he";
		}

		addParam("lang", language);

		// This virtual call runs during construction, before the subclass constructor body.
		addParam("cmd", getCommand());

		udid = CheckoutSession.getInstance().getUdid(context);
		
		addParam("udid", udid);
		
	}

	protected abstract String getCommand();
	
	protected final void addParam(String name, String value) {
		
		// A pair is dropped when either its name or its value is empty according to
		// StringUtils.isEmpty, so optional values can be passed straight in. Code that calls
		// params.add directly skips this check.
		if (StringUtils.isEmpty(name) || StringUtils.isEmpty(value)) return;
		
		params.add(new BasicNameValuePair(name, value));
		
	}

	public abstract Object send() throws ZooZException;
	
	protected final void addDeviceSignature() {
		
		// Each device info string becomes its own repeated deviceSignature parameter, in array
		// order.
		String[] info = DeviceSignature.getDeviceInfo(context);
		
		for (String s : info) {
			
			addParam("deviceSignature",s);
			
		}

	}
	
	protected final void addInvoice(){

		ZooZInvoice invoice = CheckoutSession.getInstance().getInvoice();
		
		// When the session has no invoice, nothing is added.
		if(invoice == null) return;

		addParam("invoiceNumber", invoice.getInvoiceNumber());
		addParam("invoiceDetails", invoice.getInvoiceItemsString());
		addParam("invoiceAdditionalDetails", invoice.getInvoiceAdditionalDetails());
		
	}

	protected final void addUserDetails() {

		UserDetails userDetails = CheckoutSession.getInstance().getUserDetails();
		
		// When user details or their attribute map are missing, nothing is added. Otherwise each
		// attribute is sent under its own key, in the map's key order.
		if ((userDetails == null) || (userDetails.getAttributes() == null)) return;
		
		Set<String> keys = userDetails.getAttributes().keySet();
		
		Iterator<String> it = keys.iterator();
		
		while (it.hasNext()) {
			
			String key = it.next();
			
			addParam(key, (String) userDetails.getAttributes().get(key));
			
			// The email attribute is sent a second time under the name "name".
			if ("email".equals(key))
				addParam("name", (String) userDetails.getAttributes().get(key));
			
		}

	}
	
}
