package com.jalverex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.widget.ListView;

import com.csipsimple.api.SipProfile;
import com.jalverex.R;
import com.jalverex.stubs.SipServiceStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountBalanceTest {

	private SipServiceStandIn sip;

	@Before
	public void setUp() {
		sip = SipServiceStandIn.register(RuntimeEnvironment.getApplication());
	}

	@Test
	public void chosenAccountCallsTheBalanceNumber() {
		ContentValues values = new ContentValues();
		values.put(SipProfile.FIELD_USERNAME, "alice");
		long id = Long.parseLong(RuntimeEnvironment.getApplication().getContentResolver().insert(SipProfile.ACCOUNT_URI, values).getLastPathSegment());
		SipHome home = Robolectric.setupActivity(SipHome.class);

		home.findViewById(R.id.accountChooserButton).performClick();
		ListView accounts = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView();
		shadowOf(accounts).performItemClick(0);
		home.findViewById(R.id.btn_call).performClick();

		assertEquals("830998 " + id, sip.calls.get(0));
	}

	@Test
	public void noAccountShowsToast() {
		SipHome home = Robolectric.setupActivity(SipHome.class);

		home.findViewById(R.id.btn_call).performClick();
		ShadowLooper.idleMainLooper();

		assertEquals(home.getString(R.string.no_account), ShadowToast.getTextOfLatestToast());
		assertTrue(sip.calls.isEmpty());
	}
}
