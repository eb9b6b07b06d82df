/*
 * Builds small confirmation dialogs about one fund source in code, with no layout files. One
 * constructor asks whether to delete the source and wires caller-supplied Yes and No listeners;
 * the other shows a payment error and uses ConfirmClickListener and CancelClickListener. The
 * dialog, fund source and message live in static fields, so each construction replaces what the
 * static show, dismiss and isShowing methods and the listener classes act on. Constructors only
 * build the view; the caller must call show. Both lay out a vertical container of title, body and
 * a button row with No on the left and Yes on the right.
 */
package com.elnerio.android.lib.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnerio.android.lib.CheckoutSession;
import com.elnerio.android.lib.R;
import com.elnerio.android.lib.model.BankAccountFundSource;
import com.elnerio.android.lib.model.CreditCardFundSource;
import com.elnerio.android.lib.model.FundSource;
import com.elnerio.android.lib.model.PayPalPaymentMethod;
import com.elnerio.android.lib.model.QiwiPaymentMethod;
import com.elnerio.android.lib.style.GradientButtonDrawable;
import com.elnerio.android.lib.style.StyledButton;

public final class FundSourceDialog {

	/**
	 * Set only by the error constructor; the delete constructor declares locals with the same
	 * names, so for a delete dialog these fields stay null.
	 */
	private LinearLayout container;
	private LinearLayout.LayoutParams containerParams;

	/**
	 * Replaced by every constructor; the static methods and the click listeners always act on the
	 * most recent dialog.
	 */
	static Dialog dialog;
	/**
	 * Read by ConfirmDismissListener to compare ids with the saved fund sources.
	 */
	static FundSource fundSource;
	private static String message;

	/**
	 * Creates and fill parameters of first dialog form
	 * 
	 * @param context
	 * @param source
	 * @param yesClickLister
	 * @param noClickListener
	 */
	public FundSourceDialog(Context context, FundSource source, View.OnClickListener yesClickLister, View.OnClickListener noClickListener) {
		
		// Create new dialog and remove title from window
		fundSource = source;
		// requestWindowFeature has to come before any content is added to the dialog, or Android
		// throws.
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Create container layout for whole dialog form
		final LinearLayout container = new LinearLayout(context);
		container.setOrientation(LinearLayout.VERTICAL);

		// Used for the container's padding, the gap after the icon and the gap before Yes.
		int padding = DensityUtils.dpToPx(10);

		container.setBackgroundColor(-1118482);
		container.setPadding(padding, padding, padding, padding);
		container.setGravity(Gravity.CENTER_HORIZONTAL);

		LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		// Set title of dialog
		TextView title = new TextView(context);
		title.setTextColor(-14541025);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
		title.setText(ResourceUtils.getString(R.string.delete));

		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		container.addView(title, titleParams);

		// Set information about Fund Source to delete
		LinearLayout sourceLayout = new LinearLayout(context);

		LinearLayout.LayoutParams sourceLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		sourceLayout.setOrientation(LinearLayout.HORIZONTAL);
		sourceLayout.setPadding(0, DensityUtils.dpToPx(15), 0, DensityUtils.dpToPx(15));
		sourceLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		// Children appear in the order added, so the title sits above the source row and the row
		// above the buttons.
		container.addView(sourceLayout, sourceLayoutParams);

		// Image icon of Fund Source to delete
		ImageView icon = new ImageView(context);
		// Fixed icon box of 55 by 30, each passed through DensityUtils.dpToPx.
		LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(DensityUtils.dpToPx(55), DensityUtils.dpToPx(30));

		iconParams.rightMargin = padding;
		icon.setImageBitmap(ResourceUtils.getBitmap(fundSource.getIconSmall()));

		sourceLayout.addView(icon, iconParams);

		// Other information about Fund Source to delete
		TextView label = new TextView(context);

		// Credit Card Fund Source
		if (fundSource instanceof CreditCardFundSource) {
			label.setText("**** " + ((CreditCardFundSource) fundSource).getLastFourDigits());
		}

		// Paypal Fund Source
		else if (fundSource instanceof PayPalPaymentMethod) {
			PayPalPaymentMethod paypal = (PayPalPaymentMethod) fundSource;
			String accoutEmail = paypal.getAccountEmail();

			// Paypal with email next to it
			if (accoutEmail != null && accoutEmail.length() != 0) {
				label.setText(accoutEmail);
				label.setSingleLine();
			}
			// Paypal without email next to it
			else {
				label.setText(ResourceUtils.getString(R.string.add_paypal));
			}
		}

		// QIWI Fund Source
		else if (fundSource instanceof QiwiPaymentMethod) {
			// source is the same object as the static fundSource here, assigned at the top of the
			// constructor.
			QiwiPaymentMethod qiwi = (QiwiPaymentMethod) source;
			label.setText(qiwi.getCellphoneNumber());
		}

		// Bank Account Fund Source
		else if (fundSource instanceof BankAccountFundSource) {
			BankAccountFundSource bankAccount = (BankAccountFundSource) fundSource;
			// The account number is shown in full after the asterisks; nothing here trims it.
			label.setText("**** " + bankAccount.getAccountNumber());
		}

		// Other Fund Sources
		else {
			label.setText(fundSource.getName());
		}

		LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
		label.setGravity(Gravity.CENTER_VERTICAL);
		label.setTextColor(-14541025);
		sourceLayout.addView(label, labelParams);

		// Buttons for opnion in dialog form
		LinearLayout buttons = new LinearLayout(context);
		LinearLayout.LayoutParams buttonsParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		buttons.setGravity(Gravity.CENTER_HORIZONTAL);
		container.addView(buttons, buttonsParams);

		// Button for confirmation to delete Fund Source
		StyledButton yesBut = new StyledButton(context);
		// Both buttons have weight 1, so the row's spare width is split evenly between them.
		LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		rightParams.leftMargin = padding;
		yesBut.setText(ResourceUtils.getString(R.string.yes));
		
		yesBut.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
		yesBut.setTextColor(Color.WHITE);
		yesBut.setTypeface(Typeface.DEFAULT_BOLD);
		yesBut.setGravity(Gravity.CENTER);
		// Nothing in this class dismisses the dialog on click; the supplied listeners decide
		// whether to do it, e.g. through the static dismiss.
		yesBut.setOnClickListener(yesClickLister);

		// Button to abort Fund Source delete
		Button noBut = new Button(context);
		LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		noBut.setText(ResourceUtils.getString(R.string.no));
		noBut.setBackgroundDrawable(new GradientButtonDrawable());
		noBut.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
		noBut.setTextColor(Color.WHITE);
		noBut.setTypeface(Typeface.DEFAULT_BOLD);
		noBut.setGravity(Gravity.CENTER);
		noBut.setOnClickListener(noClickListener);

		// No is added first, so it is on the left and Yes, with its left margin, on the right.
		buttons.addView(noBut, leftParams);
		buttons.addView(yesBut, rightParams);

		// The dialog is only built here; it appears once show is called.
		dialog.addContentView(container, containerParams);
	}

	/**
	 * Needs a constructor to have run first, since dialog starts null.
	 */
	public static void show() {
		dialog.show();
	}

	/**
	 * Replaces any listener already set on the current dialog, including one set by
	 * ConfirmClickListener.
	 */
	public static void setOnDismissListener(DialogInterface.OnDismissListener listener) {
		dialog.setOnDismissListener(listener);
	}

	public static void dismiss() {
		dialog.dismiss();
	}

	/**
	 * The only null-checked accessor: returns false before any dialog has been built.
	 */
	public static boolean isShowing() {
		return (dialog != null ? dialog.isShowing() : false);
	}
	
	/**
	 * Creates error form for dialog
	 * 
	 * @param message
	 * @param source
	 * @param context
	 */
	public FundSourceDialog(String message, FundSource source, Context context) {
		
		// Create dialog and remove title
		fundSource = source;
		// Stored statically like the dialog, so the next error dialog overwrites it.
		FundSourceDialog.message = message;
		
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Unlike the delete constructor, this one assigns the container fields rather than locals.
		container = new LinearLayout(context);

		container.setOrientation(LinearLayout.VERTICAL);

		int padding = DensityUtils.dpToPx(10);

		container.setBackgroundColor(-1118482);
		container.setPadding(padding, padding, padding, padding);
		container.setGravity(Gravity.CENTER_HORIZONTAL);

		containerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		// Error Title
		LinearLayout topLayout = new LinearLayout(context);

		topLayout.setOrientation(LinearLayout.HORIZONTAL);

		LinearLayout.LayoutParams topLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		topLayoutParams.bottomMargin = DensityUtils.dpToPx(5);
		container.addView(topLayout, topLayoutParams);

		TextView title = new TextView(context);

		title.setTextColor(-14541025);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
		title.setText(ResourceUtils.getString(R.string.error));

		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		titleParams.leftMargin = DensityUtils.dpToPx(10);
		titleParams.rightMargin = DensityUtils.dpToPx(10);

		ImageView topIcon = new ImageView(context);
		topIcon.setImageBitmap(ResourceUtils.getBitmap(R.drawable.zooz_error_gray));

		LinearLayout.LayoutParams topIconParams = new LinearLayout.LayoutParams(DensityUtils.dpToPx(30), DensityUtils.dpToPx(30));
		
		// Horizontal rows place children left to right, so in a right-to-left locale the title is
		// added first and the row is right-aligned, putting the icon on the right edge. The
		// gravity is written into params already passed to addView, which still works because the
		// container keeps that object and lays out later.
		if (CheckoutSession.getInstance().isRightToLeftLocale()) {
			topLayoutParams.gravity = Gravity.RIGHT;
			topLayout.addView(title, titleParams);
			topLayout.addView(topIcon, topIconParams);
		} else {
			topLayoutParams.gravity = Gravity.LEFT;
			topLayout.addView(topIcon, topIconParams);
			topLayout.addView(title, titleParams);
		}
		



		// Add Separator line
		View separator = new LinearLayout(context);

		separator.setBackgroundColor(-14541025);

		// Full width and 2 raw pixels high; this height does not go through dpToPx.
		LinearLayout.LayoutParams separatorParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);

		container.addView(separator, separatorParams);

		// Error Message
		TextView errorMessage = new TextView(context);

		errorMessage.setTextColor(-14541025);
		errorMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
		// The message is shown as given; TextView displays null as empty text.
		errorMessage.setText(message);

		LinearLayout.LayoutParams errorParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		errorParams.bottomMargin = DensityUtils.dpToPx(10);
		errorParams.topMargin = DensityUtils.dpToPx(5);
		container.addView(errorMessage, errorParams);

		// User option Message
		TextView optionMessage = new TextView(context);

		optionMessage.setTextColor(-14541025);
		optionMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
		// Shown under the error and answered by the Yes and No buttons below.
		optionMessage.setText(ResourceUtils.getString(R.string.use_different_fs));

		LinearLayout.LayoutParams optionMessageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		optionMessageParams.bottomMargin = DensityUtils.dpToPx(10);
		container.addView(optionMessage, optionMessageParams);

		// First Button YES
		LinearLayout buttons = new LinearLayout(context);

		LinearLayout.LayoutParams buttonsParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		buttons.setOrientation(LinearLayout.HORIZONTAL);
		buttons.setGravity(Gravity.CENTER_HORIZONTAL);
		container.addView(buttons, buttonsParams);

		StyledButton yesBut = new StyledButton(context);

		LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);

		rightParams.leftMargin = padding;
		yesBut.setText(ResourceUtils.getString(R.string.yes));
		yesBut.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
		yesBut.setTextColor(Color.WHITE);
		yesBut.setTypeface(Typeface.DEFAULT_BOLD);
		yesBut.setGravity(Gravity.CENTER);
		// These listeners reach the dialog through the static field, so they act on the latest
		// dialog even if another was built after this one.
		yesBut.setOnClickListener(new ConfirmClickListener(this));
		
		// Second Button NO
		Button noBut = new Button(context);

		LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);

		noBut.setText(ResourceUtils.getString(R.string.no));
		noBut.setBackgroundDrawable(new GradientButtonDrawable());
		noBut.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
		noBut.setTextColor(Color.WHITE);
		noBut.setTypeface(Typeface.DEFAULT_BOLD);
		noBut.setGravity(Gravity.CENTER);
		noBut.setOnClickListener(new CancelClickListener(this));
		
		buttons.addView(noBut, leftParams);
		buttons.addView(yesBut, rightParams);

		dialog.addContentView(container, containerParams);
	}
}
