package com.elnerio.android.lib.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import com.elnerio.android.lib.CheckoutSession;
import com.elnerio.android.lib.util.CheckoutNavigator;
import com.elnerio.android.lib.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of every checkout screen: a dialog the size of the navigator's
 * container, whose view is built by the subclass.
 */
public abstract class BaseDialog extends Dialog {

	/**
	 * True while a background task started from a screen runs.
	 */
	public static boolean isProcessing;

	private static final List<BaseDialog> showing = new ArrayList<BaseDialog>();

	/**
	 * True when this screen replaces one of its kind that was redrawn
	 * (its values were saved before).
	 */
	protected boolean hasSavedFields;

	protected BaseDialog(Context context) {
		super(context);
		BaseDialog current = CheckoutNavigator.getInstance().getCurrentDialog();
		hasSavedFields = current != null && current.getClass() == getClass() && current.getOwnerActivity() == context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(createContentView());
		boolean portrait = CheckoutSession.getInstance().getBoolean("IS_PORTRAIT")
				|| CheckoutSession.getInstance().getBoolean("IS_FORCE_PORTRAIT");
		boolean tablet = CheckoutSession.getInstance().getBoolean("IS_TABLET");
		int shortSide = DensityUtils.dpToPx(tablet ? 420 : 300);
		int longSide = DensityUtils.dpToPx(tablet ? 700 : 420);
		getWindow().setLayout(portrait ? shortSide : longSide, portrait ? longSide : shortSide);
		setCanceledOnTouchOutside(false);
	}

	/**
	 * Builds the view of this screen.
	 */
	protected abstract View createContentView();

	/**
	 * Dismisses this screen, then shows the screen with the given id.
	 */
	public void showNextScreen(final int screenId) {
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				CheckoutNavigator.getInstance().showScreen(screenId, false);
			}
		});
		dismiss();
	}

	/**
	 * Dismisses this screen and finishes the checkout.
	 */
	public void finish() {
		setOnDismissListener(new ResetOnDismissListener(this));
		dismiss();
	}

	/**
	 * Makes the screen usable again after a background task.
	 */
	public void reset() {
		isProcessing = false;
	}

	@Override
	public void onBackPressed() {
		if (isProcessing || CheckoutSession.getInstance().getBoolean("IS_SERVER_CALL")) {
			return;
		}
		setOnDismissListener(new NavigatorDismissListener(this, CheckoutNavigator.getInstance()));
		dismiss();
	}

	protected void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	@Override
	protected void onStart() {
		super.onStart();
		showing.add(this);
	}

	@Override
	protected void onStop() {
		showing.remove(this);
		super.onStop();
	}

	/**
	 * Dismisses every screen shown over the current one (popups), without
	 * its listeners.
	 */
	public static void dismissAll() {
		for (BaseDialog dialog : new ArrayList<BaseDialog>(showing)) {
			if (dialog != CheckoutNavigator.getInstance().getCurrentDialog()) {
				dialog.setOnDismissListener(null);
				dialog.dismiss();
			}
		}
	}

	/**
	 * @return true while a screen other than the current one is showing.
	 */
	public static boolean isAnyShowing() {
		for (BaseDialog dialog : showing) {
			if (dialog != CheckoutNavigator.getInstance().getCurrentDialog()) {
				return true;
			}
		}
		return false;
	}
}
