/*
 * Collects a user's details, validates them locally, asks a server whether they may sign up, opens
 * an external checkout activity for payment, and after a successful payment posts the details with
 * the transaction id to create the account. Control runs from onCheckoutClick to checkUser, whose
 * background POST decides whether zooz starts the checkout. onActivityResult then hands the
 * transaction id to getDomain, whose background POST produces the final alert. Worker threads
 * report back by setting fields (LOGIN_BOOL, UPDATE_BOOL, response, checkResponse) before sending
 * an empty message to a Handler created on the UI thread.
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
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.jalverex.R;
import com.elnerio.android.lib.CheckoutActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

public class MrcCreateNew extends Activity {

	AlertDialogManager alert = new AlertDialogManager();
	alertClose closingAlert = new alertClose();
	private ProgressDialog pd = null;
	/**
	 * Base URL read from a system property with a default; each request appends its own script
	 * path to it.
	 */
	private String Url_s = System.getProperty("jalverex.create.url", "https://cfg.voip-provider.example");
	/**
	 * Static, so its value is shared by every instance of this activity; the checkUser worker sets
	 * it and that method's handler reads it.
	 */
	static String LOGIN_BOOL = "NO";
	protected ConnectionDetector cd;
	protected boolean isInternetPresent;
	protected String UPDATE_BOOL;
	protected String checkResponse;
	private String response;
	/**
	 * Form parameters for the create request, filled by getDomain's worker and sent by call_Http.
	 */
	ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	/**
	 * Form parameters for the check request, filled by checkUser's worker and sent by update_Http.
	 */
	ArrayList<NameValuePair> checkNameValuePairs = new ArrayList<NameValuePair>();
	private static final int ZooZ_Activity_ID = 250;// request code of the ZooZ checkout activity
	private static final String TAG = "Mrc Voip";// Use for LogCat logging
	String name, surname, mail, phone,lan,quantity,pro_code,payment_id;
	/**
	 * Amount passed to checkout, parsed from the quantity spinner's text in onCheckoutClick.
	 */
	double total;
	EditText et_name, et_surname, et_phone, et_mail, et_pro_code;

	Spinner spinner1, spinner2;

	/**
	 * Element names in the server's XML reply: the result child of each row element holds the
	 * message text.
	 */
	protected String KEY_ROW = "row";
	protected String KEY_RESULT = "result";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create);

		

		
		// The form views are looked up only in this branch; otherwise an alert is shown instead
		// and the view fields stay null.
		if (SipHome.zoozAvaible.contains("YES")) {
			et_pro_code = (EditText) findViewById(R.id.et_pro_code);
			et_name = (EditText) findViewById(R.id.et_name);
			et_mail = (EditText) findViewById(R.id.et_mail);
			et_surname = (EditText) findViewById(R.id.et_surname);
			et_phone = (EditText) findViewById(R.id.et_phone);
			spinner1 = (Spinner) findViewById(R.id.spinner1);
			spinner2 = (Spinner) findViewById(R.id.spinner2);
		} else {

			closingAlert.showAlertDialog(MrcCreateNew.this,
					MrcCreateNew.this,
					getApplicationContext().getString(R.string.payment_title),
					getApplicationContext().getString(R.string.payment_message), false);
		}
	}

	boolean isEmailValid(CharSequence email) {
		// Uses Android's built-in email pattern, and matches() requires the whole string to fit,
		// not just a substring.
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	
	/**
	 * Called after a successful payment with the transaction id. Shows a cancelable progress
	 * dialog, then posts the form on a worker thread; the handler dismisses the dialog and shows
	 * success or failure with the server's text.
	 */
	private void getDomain(final String payment_id){
		
		
		pd = ProgressDialog.show(this, getApplicationContext().getString(R.string.dialog_title),getApplicationContext().getString(R.string.dialog_message), true, true);
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (UPDATE_BOOL == "YES") {
					if (pd != null)
						pd.dismiss();
					alert.showAlertDialog(MrcCreateNew.this, getApplication()
							.getString(R.string.success), response, true);
				} else {
					if (pd != null)
						pd.dismiss();
					alert.showAlertDialog(MrcCreateNew.this, getApplication()
							.getString(R.string.failed), response, false);
				}
			}
		};
		

		new Thread() {
			@Override
			public void run() {

				try {

					// These parameter names are what srg.php receives; concatenating with "" turns
					// a null field into the text null instead of throwing.
					nameValuePairs.add(new BasicNameValuePair("unm", ""+ name));
					nameValuePairs.add(new BasicNameValuePair("usn", ""+ surname));
					nameValuePairs.add(new BasicNameValuePair("uml", ""+ mail));
					nameValuePairs.add(new BasicNameValuePair("ugn", ""+ phone));
					nameValuePairs.add(new BasicNameValuePair("uln", ""+ lan));
					nameValuePairs.add(new BasicNameValuePair("upy0", ""+ payment_id));
					nameValuePairs.add(new BasicNameValuePair("upy1", ""+ quantity));
					nameValuePairs.add(new BasicNameValuePair("upk", ""+ pro_code));


					InputStream inputStream = call_Http();
					response = getResult(inputStream);

					
				
					// Cheking the returned result for errors and successful messages

					if (response != null) {

						XMLParser parser = new XMLParser();
						// Drops everything up to and including the first '>', such as an XML
						// declaration, so the parser starts at the root element. If the reply has
						// no '>', indexOf gives -1 and the substring starts at 0, keeping the
						// whole text.
						String xml = response.substring(response.indexOf(">") + 1);
						Document doc = parser.getDomElement(xml);
						NodeList nl = doc.getElementsByTagName(KEY_ROW);
						// With several row elements the last result wins; with none, response
						// keeps the raw reply text.
						for (int i = 0; i < nl.getLength(); i++) {
							Element e = (Element) nl.item(i);
							response = parser.getValue(e, KEY_RESULT);

						}
						if (response != ""	&& response != null) {
							UPDATE_BOOL = "YES";
						} else {
							UPDATE_BOOL = "NO";
						}
					}

				} catch (Exception e) {
				}

				// Sent after the try block even when it threw, so the handler still runs and
				// dismisses the dialog.
				handler.sendEmptyMessage(0);
			}
		}.start();
	}

	// Starts the ZooZ checkout with the user's details
	public void zooz() {
		// Opens the external checkout activity with the amount and the user's details; its result
		// comes back to onActivityResult under ZooZ_Activity_ID.
		Intent intent = new Intent(MrcCreateNew.this, CheckoutActivity.class);
		intent.putExtra("com.elnerio.android.lib.ZOOZ_APP_KEY", "YOUR_ZOOZ_APP_KEY");
		intent.putExtra("com.elnerio.android.lib.ZOOZ_AMOUNT", total);
		intent.putExtra("com.elnerio.android.lib.ZOOZ_CURRENCY_CODE", "TRY");
		intent.putExtra("com.elnerio.android.lib.ZOOZ_IS_SANDBOX", false);
		intent.putExtra("com.elnerio.android.lib.ZOOZ_USER_FIRST_NAME", name);
		intent.putExtra("com.elnerio.android.lib.ZOOZ_USER_LAST_NAME", surname);
		intent.putExtra("com.elnerio.android.lib.ZOOZ_USER_EMAIL", mail);
		intent.putExtra("com.elnerio.android.lib.ZOOZ_USER_PHONE_NUMBER", phone);
		startActivityForResult(intent, ZooZ_Activity_ID);
		Toast.makeText(this, getResources().getString(R.string.running), Toast.LENGTH_SHORT).show();

	}

	// Checks the user's details with the server before starting the checkout
	private void checkUser() {

		// Posts name, surname, mail and phone to srgc.php on a worker thread; the handler opens
		// the checkout only when the worker set LOGIN_BOOL to Yes, and otherwise shows the failure
		// alert.
		pd = ProgressDialog.show(this, getApplicationContext().getString(R.string.dialog_title),getApplicationContext().getString(R.string.dialog_message), true, true);
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (LOGIN_BOOL == "Yes") {
					if (pd != null)
						pd.dismiss();

					zooz();

				} else {
					if (pd != null)
						pd.dismiss();
					alert.showAlertDialog(MrcCreateNew.this, getApplication()
							.getString(R.string.failed), getApplication()
							.getString(R.string.posta_check), false);
				}

			}
		};
		new Thread() {
			@Override
			public void run() {

				try {

					checkNameValuePairs.add(new BasicNameValuePair("unm", ""+ name));
					checkNameValuePairs.add(new BasicNameValuePair("usn", ""+ surname));
					checkNameValuePairs.add(new BasicNameValuePair("uml", ""+ mail));
					checkNameValuePairs.add(new BasicNameValuePair("ugn", ""+ phone));

					InputStream inputStream = update_Http();
					checkResponse = getResult(inputStream);

					// Cheking the returned result for errors and successful messages

					if (checkResponse != null) {

						XMLParser parser = new XMLParser();
						// Same trimming as in getDomain: the text after the first '>' is parsed,
						// or the whole reply when there is none.
						String xml = checkResponse.substring(checkResponse.indexOf(">") + 1);
						Document doc = parser.getDomElement(xml);
						NodeList nl = doc.getElementsByTagName(KEY_ROW);
						for (int i = 0; i < nl.getLength(); i++) {
							Element e = (Element) nl.item(i);
							checkResponse = parser.getValue(e, KEY_RESULT);

						}
						// Only a result containing "Yes", case-sensitive, allows checkout; an
						// empty reply or any other text sets NO.
						if (checkResponse != "" && checkResponse != null && checkResponse.contains("Yes")) {
							LOGIN_BOOL = "Yes";
						} else {
							LOGIN_BOOL = "NO";
						}
					}

				} catch (Exception e) {
				}

				handler.sendEmptyMessage(0);
			}
		}.start();
	}

	// Used to start a new http post with a valid key value pairs
	private InputStream call_Http() {
		// Returns null if any step fails; getResult then also returns null, because building a
		// reader on a null stream throws inside its try block.
		InputStream is = null;
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(Url_s + "/srg.php");
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse responce = httpclient.execute(httppost);
			HttpEntity entity = responce.getEntity();
			is = entity.getContent();
		} catch (Exception e) {
		}
		return is;
	}

	private InputStream update_Http() {
		// Same steps as call_Http, but it posts to the check script with the check parameter list.
		InputStream is = null;
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(Url_s + "/srgc.php");
			httppost.setEntity(new UrlEncodedFormEntity(checkNameValuePairs));
			HttpResponse responce = httpclient.execute(httppost);
			HttpEntity entity = responce.getEntity();
			is = entity.getContent();
		} catch (Exception e) {
		}
		return is;
	}

	// Reads the whole response stream into a string, or null on failure
	private String getResult(InputStream inputStream) {
		String result = null;
		try {
			BufferedReader bufr = new BufferedReader(new InputStreamReader(
					inputStream, "utf-8"), 8);
			StringBuilder sb = new StringBuilder();
			// The first line is appended without a null check, so an empty stream yields the text
			// "null" plus a newline rather than an empty string.
			String line = bufr.readLine() + "\n";
			sb.append(line);
			while ((line = bufr.readLine()) != null) {

				sb.append(line + "\n");

			}
			inputStream.close();

			result = sb.toString();

		} catch (Exception e) {
		}

		return result;
	}

	// /////validation//////

	public boolean isAlpha(String name) {
		// Returns false at the first character that is not a letter; an empty string has nothing
		// to reject and returns true.
		boolean allLetters = false;
		char[] chars = name.toCharArray();

		for (char c : chars) {

			if (!Character.isLetter(c)) {

				return allLetters;
			}
		}

		allLetters = true;
		return allLetters;
	}

	private static boolean IsMatch(String s) {
		try {
			// Accepts one or more ASCII letters, whitespace characters or dots; for example "J.
			// Smith" matches and "Ann2" does not.
			String patternStr = "[a-zA-Z\\s\\.]+";
			Pattern pattern = Pattern.compile(patternStr);
			Matcher matcher = pattern.matcher(s);
			return matcher.matches();
		}

		catch (RuntimeException e) {
			// Syntax error in the regular expression
			Log.e("", e.toString());
			return false;
		} // catch

	}

	/**
	 * Reads the form and checks it in order: required fields and a valid email, then the letter
	 * pattern for both names, then name length, then surname length. The first check that fails
	 * shows its own toast, and checkUser runs only when every check passes.
	 */
	public void onCheckoutClick(View v) {
		pro_code = et_pro_code.getText().toString();
		name = et_name.getText().toString();
		surname = et_surname.getText().toString();
		mail = et_mail.getText().toString();
		phone = et_phone.getText().toString();
		lan =  spinner1.getItemAtPosition(spinner1.getSelectedItemPosition()).toString();
		quantity =  spinner2.getItemAtPosition(spinner2.getSelectedItemPosition()).toString();
		total=0;
		// Double.valueOf throws NumberFormatException if the spinner text is not numeric; a
		// quantity of "10" gives a total of 10.0.
		total=Double.valueOf(quantity);

		boolean nameFormat = IsMatch(name);
		boolean surnameFormat = IsMatch(surname);

		if (name.length() > 0 && surname.length() > 0	&& isEmailValid(mail) && phone.length() > 0) {

			if (nameFormat && surnameFormat) {

				// Lengths from 3 to 20 characters pass; "Al" (2) fails and "Alice" (5) passes. The
				// surname check below uses the same bounds.
				if (name.length() < 21 && name.length() > 2) {

					if (surname.length() < 21 && surname.length() > 2) {

						checkUser();

					} else {
						Toast.makeText(this,	getResources().getString(R.string.surname_check),Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(this,getResources().getString(R.string.name_check), Toast.LENGTH_SHORT).show();
				}

			} else {
				Toast.makeText(this, getResources().getString(R.string.alpha_check), Toast.LENGTH_SHORT).show();

			}

		} else {
			Toast.makeText(this, getResources().getString(R.string.check_info), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == ZooZ_Activity_ID) {// verify this is the return data
												// from OUR request

			// 'switch' according to the reported resultCode.
			switch (resultCode) {

			case RESULT_OK:// The payment was successful
				Log.i(TAG, "Succefuly paid. Your transaction id is: "
						+ data.getStringExtra("com.elnerio.android.lib.ZOOZ_TRANSACTION_ID")
						+ "\nDisplay ID: "
						+ data.getStringExtra("com.elnerio.android.lib.ZOOZ_TRANSACTION_DISPLAY_ID"));

				// The transaction id becomes the upy0 parameter of the create request sent by
				// getDomain.
				getDomain(data.getStringExtra("com.elnerio.android.lib.ZOOZ_TRANSACTION_ID"));

				break;
			case RESULT_CANCELED:// also used to return errors
				// data may be null when the user cancels; in that case nothing is logged and the
				// screen stays as it is.
				if (data != null) {
					Log.e(TAG, "Error, cannot complete payment with ZooZ. Error code: "
									+ data.getIntExtra("com.elnerio.android.lib.ZOOZ_RESPONSE_ERROR_CODE", 0)
									+ "; Error Message: "
									+ data.getStringExtra("com.elnerio.android.lib.ZOOZ_RESPONSE_ERROR_MESSAGE"));
				}

				break;
			}

		}
	}

	

}
