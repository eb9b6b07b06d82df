/*
 * Runs a top-up screen: the user either picks an existing SIP account or types a username, enters
 * an email and picks an amount from a spinner. On checkout the email is validated, then a worker
 * thread posts username and email to suc.php and parses the XML reply's row/result values. A
 * Handler on the UI thread launches the checkout activity only if the last result contains "Yes".
 * A RESULT_OK return sends the transaction id, language, username and email to spg.php on another
 * thread, and the server's result text is shown in a success or failure dialog. acc_id, mail,
 * nameValuePairs and the result strings are shared between the UI thread and these workers.
 */
package com.jalverex.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.csipsimple.api.SipProfile;
import com.csipsimple.db.DBProvider;
import com.jalverex.R;
import com.jalverex.widgets.AccountChooserButton;
import com.elnerio.android.lib.CheckoutActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class zooz extends Activity {

	private static final String TAG = "Mrc Voip";
	private static final int ZooZ_Activity_ID = 250;
	RadioGroup radio_grup;
	SipProfile selectedAccount;
	RadioButton rb_new, rb_select;
	private Button btnSubmit;
	EditText account_username;
	EditText user_mail;
	/**
	 * Static username sent as uid and as the checkout's additional details; set by the account
	 * chooser listener or, on the new-account path, from the typed text in onCheckoutClick.
	 */
	public static String acc_id = null;
	String mail, payment_id, name, surname, phone, quantity, lan;
	/**
	 * Written by the check thread as "Yes" or "NO" and read by its Handler; being static, it keeps
	 * the last check's value across instances of the screen.
	 */
	static String LOGIN_BOOL = "NO";
	protected String UPDATE_BOOL;
	protected String loginResult;
	private String domainResult;
	private Spinner spinner1;
	protected boolean isInternetPresent;
	alertClose closingAlert = new alertClose();

	private AccountChooserButton accountChooserButton;
	/**
	 * Reloads the full profile from the database by id to get its username, then checks rb_select,
	 * whose radio listener shows the chooser; a null account switches back to rb_new.
	 */
	AccountChooserButton.OnAccountChangeListener accountButtonChangeListener = new AccountChooserButton.OnAccountChangeListener() {
		@Override
		public void onChooseAccount(SipProfile account) {
			if (account != null) {
				long accId = account.id;
				selectedAccount = SipProfile.getProfileFromDbId(zooz.this, accId, DBProvider.ACCOUNT_FULL_PROJECTION);
				acc_id = selectedAccount.username;
				radio_grup.check(R.id.rb_select);
			} else {
				radio_grup.check(R.id.rb_new);
			}
		}
	};

	private ProgressDialog pd = null;
	/**
	 * Base address taken from a system property with a fallback; both endpoints are appended to
	 * it.
	 */
	private String Url_s = System.getProperty("jalverex.topup.url", "https://config.example");
	/**
	 * One form parameter list shared by both POST requests; the worker threads add pairs to it
	 * just before each request.
	 */
	ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	protected String KEY_ROW = "row";
	// children node
	protected String KEY_RESULT = "result";
	AlertDialogManager alert = new AlertDialogManager();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zooz);
		// The form is wired only when this flag contains "YES"; otherwise a closing alert with the
		// payment title and message is shown instead.
		if (SipHome.zoozAvaible.contains("YES")) {

			accountChooserButton = (AccountChooserButton) findViewById(R.id.accountChooserButton);
			account_username = (EditText) findViewById(R.id.account_username);
			user_mail = (EditText) findViewById(R.id.et_mail);
			spinner1 = (Spinner) findViewById(R.id.spinner1);
			radio_grup = (RadioGroup) findViewById(R.id.radio_grup);

			// Switches between the two ways of naming the account: rb_select shows the chooser and
			// hides the text field, rb_new does the reverse.
			radio_grup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(RadioGroup arg0, int id) {
					switch (id) {
					case R.id.rb_select:
						accountChooserButton.setVisibility(View.VISIBLE);
						account_username.setVisibility(View.GONE);
						break;
					case R.id.rb_new:
						accountChooserButton.setVisibility(View.GONE);
						account_username.setVisibility(View.VISIBLE);
						break;

					default:
						break;
					}

				}
			});
			accountChooserButton.setShowExternals(true);
			accountChooserButton.setOnAccountChangeListener(accountButtonChangeListener);
		} else {
			closingAlert.showAlertDialog(this, zooz.this, getApplicationContext().getString(R.string.payment_title), getApplicationContext()
					.getString(R.string.payment_message), false);

		}
	}

	/**
	 * Validation runs in order: on rb_new the typed name must be non-empty; on rb_select acc_id
	 * must already be set; then the email must match the pattern before checkUser runs. Example:
	 * rb_new with an empty field shows chose_username and stops.
	 */
	public void onCheckoutClick(View v) {

		if (R.id.rb_new == radio_grup.getCheckedRadioButtonId()) {
			acc_id = account_username.getText().toString();
			if (acc_id == null || acc_id.isEmpty()) {
				Toast.makeText(zooz.this, getResources().getString(R.string.chose_username), Toast.LENGTH_SHORT).show();
				return;
			}
		}
		if (R.id.rb_select == radio_grup.getCheckedRadioButtonId() && acc_id == null) {
			Toast.makeText(zooz.this, getResources().getString(R.string.write_username), Toast.LENGTH_SHORT).show();
		} else {
			mail = user_mail.getText().toString();

			if (isEmailValid(mail)) {
				checkUser();
			} else {
				Toast.makeText(zooz.this, getApplicationContext().getString(R.string.not_mail), Toast.LENGTH_SHORT).show();
			}

		}

	}

	private void checkUser() {

		pd = ProgressDialog.show(zooz.this, getApplicationContext().getString(R.string.dialog_title), getApplicationContext().getString(
				R.string.dialog_message), true, true);

		// Created on the UI thread, so handleMessage runs there and may touch the dialog and start
		// activities after the network thread finishes.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (LOGIN_BOOL == "Yes") {
					if (pd != null)
						pd.dismiss();

					zooz();
				} else {
					if (pd != null) {
						pd.dismiss();
					}
					alert.showAlertDialog(zooz.this, getApplication().getString(R.string.failed), getApplication().getString(R.string.user_check),
							false);

				}
			}
		};
		new Thread() {
			public void run() {

				try {

					// The "" + prefix turns a null acc_id or mail into the text "null" rather than
					// throwing.
					nameValuePairs.add(new BasicNameValuePair("uid", "" + acc_id));
					nameValuePairs.add(new BasicNameValuePair("uml", "" + mail));

					InputStream responseStream = update_Http();

					loginResult = getResult(responseStream);

					if (loginResult != null) {
						// get user information
						XMLParser parser = new XMLParser();
						// skip everything up to the first '>' (the XML declaration)
						String responseBody = loginResult.substring(loginResult.indexOf(">") + 1);
						// Returns the parsed document, or whatever parser.getDomElement gives for
						// the trimmed body.
						Document doc = parser.getDomElement(responseBody); // getting
																			// DOM
																			// element
						NodeList nl = doc.getElementsByTagName(KEY_ROW);

						// looping through all item nodes <row>
						for (int i = 0; i < nl.getLength(); i++) {
							Element e = (Element) nl.item(i);
							loginResult = parser.getValue(e, KEY_RESULT);

						}

						// A substring match, so any result containing "Yes" passes the check.
						if (loginResult != "" && loginResult != null && loginResult.contains("Yes")) {
							LOGIN_BOOL = "Yes";
						} else {
							LOGIN_BOOL = "NO";
						}

					}
				} catch (Exception e) {

				}
				// Sent even after an exception, so the progress dialog is always dismissed and the
				// Handler reports "NO" unless the check set "Yes".
				handler.sendEmptyMessage(0);

			};

		}.start();
	}

	/**
	 * Posts the current parameter list to suc.php and returns the response body stream, or null if
	 * any step throws.
	 */
	private InputStream update_Http() {
		InputStream stream = null;

		try {

			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(Url_s + "/suc.php");
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			stream = entity.getContent();

		} catch (Exception e) {

		}

		return stream;

	}

	public void zooz() {
		double total = 0;

		// The selected spinner item's text is the amount; "10" parses to 10.0, and non-numeric
		// text throws NumberFormatException here on the UI thread.
		String amount = spinner1.getItemAtPosition((spinner1.getSelectedItemPosition())).toString();

		total = Double.valueOf(amount).doubleValue();

		// The extras pass the amount, currency code, a live (non-sandbox) flag, the username and
		// the email; request code 250 lets onActivityResult recognise the return.
		Intent intent = new Intent(zooz.this, CheckoutActivity.class);
		intent.putExtra("com.elnerio.android.lib.ZOOZ_APP_KEY", "YOUR_ZOOZ_APP_KEY");
		intent.putExtra("com.elnerio.android.lib.ZOOZ_AMOUNT", total);
		intent.putExtra("com.elnerio.android.lib.ZOOZ_CURRENCY_CODE", "TRY");
		intent.putExtra("com.elnerio.android.lib.ZOOZ_IS_SANDBOX", false);
		intent.putExtra("com.elnerio.android.lib.ZOOZ_USER_ADDITIONAL_DETAILS", acc_id);
		intent.putExtra("com.elnerio.android.lib.ZOOZ_USER_EMAIL", mail);
		startActivityForResult(intent, ZooZ_Activity_ID);

		Toast.makeText(zooz.this, getApplicationContext().getString(R.string.running), Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results from other request codes are ignored.
		if (requestCode == ZooZ_Activity_ID) { // Returned from
													// checkout activity
			switch (resultCode) {
			case Activity.RESULT_OK:

				Log.i(TAG,
						"Succefuly paid. Your transaction id is: "
								+ data.getStringExtra("com.elnerio.android.lib.ZOOZ_TRANSACTION_ID") + "\nDisplay ID: "
								+ data.getStringExtra("com.elnerio.android.lib.ZOOZ_TRANSACTION_DISPLAY_ID"));
				// The transaction id is forwarded to getDomain, which reports the payment to the
				// server.
				String payment_id = data.getStringExtra("com.elnerio.android.lib.ZOOZ_TRANSACTION_ID");
				getDomain(payment_id);

				break;

			case Activity.RESULT_CANCELED:

				// A cancelled result may arrive without an Intent, so the error extras are read
				// only when data exists.
				if (data != null) {
					Log.e(TAG,
							"Error, cannot complete payment with ZooZ. Error code: "
									+ data.getIntExtra("com.elnerio.android.lib.ZOOZ_RESPONSE_ERROR_CODE", 0) + "; Error Message: "
									+ data.getStringExtra("com.elnerio.android.lib.ZOOZ_RESPONSE_ERROR_MESSAGE"));
				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Matches the whole string against Android's built-in email pattern; partial matches fail.
	 */
	boolean isEmailValid(CharSequence email) {
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	private void getDomain(final String payment_id) {
		pd = ProgressDialog.show(zooz.this, getApplicationContext().getString(R.string.dialog_title), getApplicationContext().getString(
				R.string.dialog_message), true, true);
		// Upper-cased language code, e.g. "en" becomes "EN", sent as uln.
		final String LAN = Locale.getDefault().getLanguage().toUpperCase();

		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				// On "YES" the success alert shows the server's result text with true as its last
				// argument; otherwise the failure alert shows domainResult, which may be null or
				// raw text.
				if (UPDATE_BOOL == "YES") {
					if (pd != null) {
						pd.dismiss();
					}
					alert.showAlertDialog(zooz.this, getApplication().getString(R.string.success), domainResult, true);
				} else {
					if (pd != null) {
						pd.dismiss();
					}
					alert.showAlertDialog(zooz.this, getApplication().getString(R.string.failed), domainResult, false);
				}
			}
		};

		new Thread() {
			public void run() {

				try {

					nameValuePairs.add(new BasicNameValuePair("uln", "" + LAN));
					nameValuePairs.add(new BasicNameValuePair("uid", "" + acc_id));
					nameValuePairs.add(new BasicNameValuePair("upy0", "" + payment_id));
					nameValuePairs.add(new BasicNameValuePair("uml", "" + mail));

					InputStream responseStream = call_Http();

					domainResult = getResult(responseStream);

					if (domainResult != null) {
						XMLParser parser = new XMLParser();
						// skip everything up to the first '>' (the XML declaration)
						String responseBody = domainResult.substring(domainResult.indexOf(">") + 1);
						Document doc = parser.getDomElement(responseBody); // getting
																			// DOM
																			// element
						NodeList nl = doc.getElementsByTagName(KEY_ROW);

						// looping through all item nodes <row>
						for (int i = 0; i < nl.getLength(); i++) {
							Element e = (Element) nl.item(i);
							// As in checkUser, only the last row's result is kept.
							domainResult = parser.getValue(e, KEY_RESULT);

						}

						// Any non-empty result counts as success here, unlike the login check,
						// which needs "Yes".
						if (!"".equals(domainResult) && domainResult != null) {
							UPDATE_BOOL = "YES";
						} else {
							UPDATE_BOOL = "NO";
						}

					}
				} catch (Exception e) {

				}
				// Sent whatever happened above, so the dialog is always closed and an alert is
				// always shown.
				handler.sendEmptyMessage(0);

			};

		}.start();
	}

	/**
	 * Same request as update_Http but to spg.php; any exception yields a null stream.
	 */
	private InputStream call_Http() {
		InputStream stream = null;

		try {

			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(Url_s + "/spg.php");
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			stream = entity.getContent();

		} catch (Exception e) {

		}

		return stream;

	}

	/**
	 * Reads the whole stream as UTF-8 line by line, ending each line with "\n", so "<a>" then
	 * "<b>" becomes "<a>\n<b>\n"; the first readLine is appended unchecked, so an empty body gives
	 * "null\n". Any exception, such as a null stream, leaves result null.
	 */
	private String getResult(InputStream responseStream) {
		String result = null;
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(responseStream, "utf-8"), 8);
			StringBuilder sb = new StringBuilder();
			sb.append(reader.readLine() + "\n");
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			responseStream.close();
			result = sb.toString();
		} catch (Exception e) {

		}
		return result;

	}
}
