package com.ixrerex.netswipe.sdk.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Broadcasts within the application: the intents are not parcelled and the receivers run on the main thread,
 * whichever thread sends.
 */
public class LocalBroadcastHelper {
	private static LocalBroadcastHelper instance;
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final ArrayList<BroadcastReceiver> receivers = new ArrayList<BroadcastReceiver>();
	private final ArrayList<IntentFilter> filters = new ArrayList<IntentFilter>();
	private final ArrayList<Intent> kept = new ArrayList<Intent>();

	private LocalBroadcastHelper(Context context) {
		this.context = context;
	}

	public static synchronized LocalBroadcastHelper getInstance(Context context) {
		Context application = context.getApplicationContext();
		if (instance == null || instance.context != application)
			instance = new LocalBroadcastHelper(application);
		return instance;
	}

	private boolean matches(IntentFilter filter, Intent intent) {
		return filter.match(context.getContentResolver(), intent, false, "LocalBroadcastHelper") >= 0;
	}

	/**
	 * Registers the receiver and hands it the kept intents it matches.
	 */
	public synchronized void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		receivers.add(receiver);
		filters.add(filter);
		for (Iterator<Intent> it = kept.iterator(); it.hasNext();) {
			Intent intent = it.next();
			if (matches(filter, intent)) {
				handler.post(new Delivery(receiver, intent));
				it.remove();
			}
		}
	}

	public synchronized void unregisterReceiver(BroadcastReceiver receiver) {
		for (int i = receivers.size() - 1; i >= 0; i--) {
			if (receivers.get(i) == receiver) {
				receivers.remove(i);
				filters.remove(i);
			}
		}
	}

	public void sendBroadcast(Intent intent) {
		sendBroadcast(intent, false);
	}

	/**
	 * @param keep if no receiver takes the intent now, keep it for the next receiver registered for it
	 */
	public synchronized void sendBroadcast(Intent intent, boolean keep) {
		boolean taken = false;
		for (int i = 0; i < receivers.size(); i++) {
			if (matches(filters.get(i), intent)) {
				handler.post(new Delivery(receivers.get(i), intent));
				taken = true;
			}
		}
		if (!taken && keep)
			kept.add(intent);
	}

	private synchronized boolean isRegistered(BroadcastReceiver receiver) {
		return receivers.contains(receiver);
	}

	/** Delivers an intent on the main thread, unless the receiver was unregistered meanwhile. */
	private class Delivery implements Runnable {
		final BroadcastReceiver receiver;
		final Intent intent;

		Delivery(BroadcastReceiver receiver, Intent intent) {
			this.receiver = receiver;
			this.intent = intent;
		}

		@Override
		public void run() {
			if (isRegistered(receiver))
				receiver.onReceive(context, intent);
		}
	}
}
