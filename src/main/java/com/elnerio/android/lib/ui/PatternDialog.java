/*
 * Builds and drives the dialog in which the user creates a pattern PIN: draw a pattern, redraw it
 * to confirm, then save it. createContentView builds the views and must run before restoreState,
 * which resets or reloads state and registers the dialog as listener for the grid, the help button
 * and the Finish button. onPatternComplete advances the flow, PinSaveTask sends a matching
 * pattern, and overlay panels plus a delayed ClearPatternRunnable give feedback. saveState and
 * restoreState pass state between dialog instances through a static map, and Finish dismisses the
 * dialog, which ends checkout through PatternDismissListener.
 */
package com.elnerio.android.lib.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnerio.android.lib.CheckoutSession;
import com.elnerio.android.lib.R;
import com.elnerio.android.lib.request.PinCodeRequest;
import com.elnerio.android.lib.style.DividerView;
import com.elnerio.android.lib.style.InfoButtonDrawable;
import com.elnerio.android.lib.style.StyledButton;
import com.elnerio.android.lib.util.CheckoutNavigator;
import com.elnerio.android.lib.util.DensityUtils;
import com.elnerio.android.lib.util.ResourceUtils;
import com.elnerio.android.lib.util.StringUtils;
import com.elnerio.android.lib.widget.pattern.PatternEvent;
import com.elnerio.android.lib.widget.pattern.PatternListener;
import com.elnerio.android.lib.widget.pattern.PatternLockView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Displays UI for setting up a PIN.
 */
public final class PatternDialog extends BaseDialog implements 
	View.OnClickListener, PatternListener {
	/**
	 * Pattern grid created in createContentView; ClearPatternRunnable and PinSaveTask reach it
	 * directly through package access.
	 */
	PatternLockView patternView;
	
	/**
	 * Disabled by restoreState unless saved state enabled it; its id 32 routes its clicks in
	 * onClick to dismissal.
	 */
	StyledButton finishButton;
	
	/**
	 * Last drawing that reached minLength points, kept as the raw list from the grid.
	 */
	private List pattern;
	/**
	 * Minimum point count a drawing needs, read in restoreState; shorter drawings are rejected as
	 * too short.
	 */
	private int minLength;
	/**
	 * String form of the first accepted drawing; while it is empty the next accepted drawing
	 * becomes it, otherwise that drawing is treated as the confirmation.
	 */
	private String expectedPattern;
	/**
	 * String form of the latest confirmation drawing, compared against expectedPattern.
	 */
	private String redrawnPattern;
	// Set while pattern input is disabled.
	static boolean inputDisabled;
	
	/**
	 * Second line of the incorrect panel; onPatternComplete switches it between the too-short and
	 * mismatch messages.
	 */
	private TextView incorrectText;
	/**
	 * The three overlay panels sit centred over the grid; restoreState hides them all, and a
	 * LoadingTask or PinSaveTask is handed one of them for feedback.
	 */
	LinearLayout confirmPanel;
	LinearLayout incorrectPanel;
	LinearLayout savedPanel;
	/**
	 * A single ClearPatternRunnable reused for every post, so removeCallbacks can always find and
	 * cancel the pending one.
	 */
	private Runnable hideRunnable;
	TextView instructionText;
	/**
	 * Static so it outlives a dialog instance: saveState fills it, restoreState reads it and then
	 * empties it.
	 */
	private static Map savedState;
	ImageButton helpButton;
	/**
	 * Current help dialog; null before any has been shown and after a restore that followed a
	 * forced dismissal.
	 */
	private MessageDialog helpDialog;
	
	/**
	 * Set by saveState when it had to dismiss an open help dialog; restoreState consumes it and
	 * resets it.
	 */
	private static boolean helpDismissed;

	/**
	 * The dialog is parented to the activity CheckoutNavigator reports as the checkout activity.
	 */
	public PatternDialog() {
		super(CheckoutNavigator.getInstance().getCheckoutActivity());
		hideRunnable = new ClearPatternRunnable(this);
	}
	
	/**
	 * Cancels any pending clear before posting a new one 2000 ms out, so quick repeated calls
	 * restart the timer and the grid is cleared once, 2 seconds after the last call.
	 */
	void scheduleHide(PatternLockView view) {
		view.removeCallbacks(hideRunnable);
		PatternLockView.getClearDelay();
		view.postDelayed(hideRunnable, 2000L);
	}

	/**
	 * Initializes the views and restores the saved state, if any.
	 */
	public final void restoreState() {
		// Starts from a fresh first-draw state with all three overlay panels hidden before any
		// saved values are applied.
		pattern = null;
		expectedPattern = null;
		redrawnPattern = null;		
		confirmPanel.setVisibility(View.INVISIBLE);
		savedPanel.setVisibility(View.INVISIBLE);
		incorrectPanel.setVisibility(View.INVISIBLE);		
		
		// Listen for clicks on help button.
		helpButton.setOnClickListener(this);
		
		// Initialize the Finish button.
		finishButton.setEnabled(false);
		finishButton.setOnClickListener(this);
		
		// Saved values override these defaults only when the inherited hasSavedFields flag is set;
		// every key read below is one that saveState writes.
		if (hasSavedFields) {
			@SuppressWarnings("unchecked")
			List p = (List) savedState.get("cosenPattern");
			pattern = p;
			expectedPattern = (String) savedState.get("cosenPatternString");
			redrawnPattern = (String) savedState.get("redrawnPatternString");			
			// The text was stored as a String, which setText takes as a CharSequence.
			instructionText.setText((CharSequence) savedState.get("instructionText"));
			finishButton.setEnabled((Boolean) savedState.get("btnExitEnable"));
			
			// Visibilities were stored as the int constants getVisibility returned, so they are
			// reapplied directly.
			confirmPanel.setVisibility((Integer) savedState.get("confirmView"));			
			incorrectPanel.setVisibility((Integer) savedState.get("incorrectView"));			
			savedPanel.setVisibility((Integer) savedState.get("savedView"));
			instructionText.setVisibility((Integer) savedState.get("instructionVisibility"));
			helpButton.setVisibility((Integer) savedState.get("btnHelpVisibility"));
			
			// Re-disables the grid if it was disabled when state was saved, as it is once
			// PinSaveTask has started saving.
			if ((Boolean) savedState.get("disableInput")) {
				patternView.disableInput();
				inputDisabled = false;
			}
			
			// saveState dismissed an open help dialog, so the stale reference is dropped rather
			// than shown again, and the flag is reset for the next save.
			if (helpDismissed) {			
				helpDialog = null;
				
				helpDismissed = false;
			}
			
			// Empties the shared map once its values have been applied.
			savedState.clear();
		}
		// minLength is only read here, so onPatternComplete depends on restoreState having run;
		// the listener is registered last, after all state is in place.
		minLength = PatternLockView.getMinimumLength();
		patternView.setOnPatternListener(this);
	}


	/**
	 * Runs after each drawing. A drawing shorter than minLength is marked wrong and rejected;
	 * otherwise the first accepted drawing becomes expectedPattern and the confirm panel is shown,
	 * and the next one is compared with it as a string. Example: with a minimum of 4, a 3-point
	 * drawing shows the too-short message; a 4-point drawing on an empty expectedPattern is
	 * stored; redrawing the same 4 points starts PinSaveTask, while a different drawing shows the
	 * mismatch message.
	 */
	@Override
	public final void onPatternComplete(List drawnPattern) {
		if (drawnPattern.size() < minLength) {
			patternView.setDisplayMode(PatternEvent.Wrong);
			scheduleHide(patternView);
			incorrectText.setText(ResourceUtils.getString(R.string.pattern_short));
			new LoadingTask(this, incorrectPanel).execute();
		} else {
			pattern = drawnPattern;
			if (StringUtils.isEmpty(expectedPattern)) {
				expectedPattern = PatternLockView.patternToString(pattern);
				new LoadingTask(this, confirmPanel).execute();
			} else {
				redrawnPattern = PatternLockView.patternToString(pattern);
				if (redrawnPattern.equals(expectedPattern)) {
					// The save request carries the first drawing's string and gets the checkout
					// activity as its context.
					new PinSaveTask(this, getContext()).execute(new PinCodeRequest(
							CheckoutNavigator.getInstance().getCheckoutActivity(), expectedPattern)); 
				} else {
					// On a mismatch expectedPattern is kept, so the next drawing is again compared
					// against the same first pattern.
					patternView.setDisplayMode(PatternEvent.Wrong);
					scheduleHide(patternView);
					incorrectText.setText(ResourceUtils.getString(R.string.incorrect_pattern_text));
					new LoadingTask(this, incorrectPanel).execute();
				}
			}
		}
		// Reached on every path; because scheduleHide cancels the earlier post, the wrong branches
		// still get only one clear, 2 seconds after this call.
		scheduleHide(patternView);
	}

	/**
	 * Builds the whole view tree in code from session flags. Portrait or forced portrait stacks
	 * the instruction row, grid and Finish button in one vertical layout; landscape splits them
	 * into two equal-weight columns, with the grid on the left unless the locale is right-to-left.
	 * Tablets get larger text and margins. The overlay panels are added to the grid's
	 * RelativeLayout after the grid, so they draw on top of it. restoreState dereferences the
	 * fields set here, so this must run first.
	 */
	@Override
	protected final View createContentView() {	
		boolean isPortrait = CheckoutSession.getInstance().getBoolean("IS_PORTRAIT");
		boolean isForcePortrait = CheckoutSession.getInstance().getBoolean("IS_FORCE_PORTRAIT");
		CheckoutSession.getInstance();
		boolean isRightToLeft = CheckoutSession.isRightToLeftLocale();
		boolean isTablet = CheckoutSession.getInstance().getBoolean("IS_TABLET");
		
		Context context = getContext();
		LinearLayout container = new LinearLayout(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		container.setOrientation(LinearLayout.VERTICAL);
		container.setLayoutParams(params);
		container.setGravity(Gravity.CENTER_HORIZONTAL);
		container.setBackgroundColor(0xffeeeeee);
		
		// 10 dp in pixels, used for most of the padding and margins below.
		int smallDimension = DensityUtils.dpToPx(10);
		
		TextView secureText = new TextView(getContext());
		// Fixed ids 30 to 34 are assigned in this method; onClick dispatches on 31 for help and 32
		// for Finish.
		secureText.setId(34);
		secureText.setText(ResourceUtils.getString(R.string.secure_payment));
		
		if (isTablet) {
			secureText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
			secureText.setPadding(DensityUtils.dpToPx(30), DensityUtils.dpToPx(15), 
					DensityUtils.dpToPx(30), DensityUtils.dpToPx(15));
		} else {
			secureText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			secureText.setPadding(smallDimension, smallDimension, smallDimension, smallDimension);
		}
		
		secureText.setTextColor(0xff221f1f);
		secureText.setSingleLine();
		
		LinearLayout.LayoutParams secureTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		if (isRightToLeft) {
			secureTextParams.gravity = Gravity.RIGHT;
		}
		
		container.addView(secureText, secureTextParams);
		
		container.addView(new DividerView(getContext(), false));
		
		finishButton = new StyledButton(getContext());
		finishButton.setId(32);
		
		LinearLayout mainLayout = new LinearLayout(getContext());
		LinearLayout.LayoutParams mainLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			
		LinearLayout leftColumn = new LinearLayout(getContext());
		LinearLayout rightColumn = new LinearLayout(getContext());
		
		// Either portrait flag selects the single vertical column.
		if (isPortrait || isForcePortrait) {
			mainLayout.setOrientation(LinearLayout.VERTICAL);
			mainLayout.setGravity(Gravity.CENTER_VERTICAL);
			container.addView(mainLayout, mainLayoutParams);
		} else {
			
			leftColumn.setOrientation(LinearLayout.VERTICAL);
			leftColumn.setGravity(Gravity.CENTER);
			
			// Width 0 with weight 1 on both columns splits the width evenly, e.g. 1280 px becomes
			// 640 px per column.
			LinearLayout.LayoutParams leftColumnParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
			
			rightColumn.setOrientation(LinearLayout.VERTICAL);
			rightColumn.setGravity(Gravity.CENTER);
			
			LinearLayout.LayoutParams rightColumnParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
			
			mainLayout.setOrientation(LinearLayout.HORIZONTAL);
			container.addView(mainLayout, mainLayoutParams);
			mainLayout.addView(leftColumn, leftColumnParams);
			mainLayout.addView(rightColumn, rightColumnParams);
		}
		
		// Horizontal row holding the instruction text and the help button.
		LinearLayout mainColumn = new LinearLayout(getContext());
		mainColumn.setOrientation(LinearLayout.HORIZONTAL);
		mainColumn.setId(33);
		LinearLayout.LayoutParams mainColumnParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		int defaultDimension = DensityUtils.dpToPx(5);
		instructionText = new TextView(getContext());
		// Width 0 with weight 1 lets the instruction text take all the row width left over after
		// the fixed-size help button.
		LinearLayout.LayoutParams instructionTextParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
		
		instructionText.setText(ResourceUtils.getString(R.string.draw_pattern));
		
		if (isTablet) {
			mainColumnParams.bottomMargin = DensityUtils.dpToPx(30);
			
			instructionTextParams.setMargins(DensityUtils.dpToPx(30), defaultDimension, 0, defaultDimension);		
			instructionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		} else {
			instructionTextParams.setMargins(defaultDimension, defaultDimension, defaultDimension, defaultDimension);
			instructionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		}		
		
		instructionText.setGravity(Gravity.CENTER_VERTICAL);
		instructionText.setTextColor(0xff221f1f);		
		mainColumn.addView(instructionText, instructionTextParams);
		
		helpButton = new ImageButton(getContext());
		helpButton.setBackgroundDrawable(new InfoButtonDrawable());		
		
		// The help button is a fixed 30 dp square.
		int defaultHeight = DensityUtils.dpToPx(30);
		LinearLayout.LayoutParams helpButtonParams = new LinearLayout.LayoutParams(defaultHeight, defaultHeight);
		
		if (isTablet) {
			helpButtonParams.setMargins(DensityUtils.dpToPx(30), defaultDimension, DensityUtils.dpToPx(30), defaultDimension);
		} else {
			helpButtonParams.setMargins(0, defaultDimension, 0, defaultDimension);
		}
		helpButton.setId(31);
		mainColumn.addView(helpButton, helpButtonParams);
		
		RelativeLayout patternLayout = new RelativeLayout(getContext()); 
		
		LinearLayout.LayoutParams patternLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		patternLayout.setGravity(Gravity.CENTER);
		patternLayout.setPadding(DensityUtils.dpToPx(3), 0, DensityUtils.dpToPx(3), DensityUtils.dpToPx(3));
		patternLayoutParams.gravity = Gravity.CENTER;

		patternView = new PatternLockView(getContext());
		
		// The grid is a fixed 240 dp square, centred in patternLayout by the CENTER_IN_PARENT rule
		// below.
		int defaultPatternDimension = DensityUtils.dpToPx(240);
		int patternHeight = DensityUtils.dpToPx(240);
		RelativeLayout.LayoutParams patternParams = new RelativeLayout.LayoutParams(defaultPatternDimension, patternHeight);
				
		// Stacked and tablet layouts leave 20 dp above the grid; phone landscape uses the smaller
		// 10 dp top margin and none below.
		if (isPortrait || isForcePortrait || isTablet) {
			patternParams.setMargins(smallDimension, DensityUtils.dpToPx(20), smallDimension, smallDimension);
		} else {
			patternParams.setMargins(smallDimension, smallDimension, smallDimension, 0);
		}
		
		patternParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		patternView.setLayoutParams(patternParams);
		patternView.setId(30);
		patternLayout.addView(patternView);
		
		LinearLayout.LayoutParams finishButtonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		finishButton.setText(ResourceUtils.getString(R.string.finish));
		
		defaultDimension = DensityUtils.dpToPx(5);
		// In landscape the controls go in the column opposite the grid: the right column for
		// left-to-right locales, the left column for right-to-left ones.
		if ((!isPortrait) && (!isForcePortrait)) {			
			mainColumn.setPadding(smallDimension, smallDimension, smallDimension, smallDimension);
			if (!isRightToLeft) {
				rightColumn.addView(mainColumn, mainColumnParams);
				rightColumn.addView(finishButton, finishButtonParams);
				leftColumn.addView(patternLayout, patternLayoutParams);
			} else {
				leftColumn.addView(mainColumn, mainColumnParams);
				leftColumn.addView(finishButton, finishButtonParams);
				rightColumn.addView(patternLayout, patternLayoutParams);
			}
		} else {			
			// Portrait order is top to bottom: instruction row, grid, Finish button; the row has
			// no bottom padding, so it sits close to the grid.
			mainColumn.setPadding(smallDimension, smallDimension, smallDimension, 0);
			mainLayout.addView(mainColumn, mainColumnParams);
			mainLayout.addView(patternLayout, patternLayoutParams);
			mainLayout.addView(finishButton, finishButtonParams);
		}
		
		// Tablets get 30 dp side and top margins around Finish; phones get 10 dp at the sides and
		// 5 dp above and below.
		if (isTablet) {
			finishButtonParams.setMargins(DensityUtils.dpToPx(30), DensityUtils.dpToPx(30), DensityUtils.dpToPx(30), smallDimension);
		} else {
			finishButtonParams.setMargins(smallDimension, defaultDimension, smallDimension, defaultDimension);
		}
			
		RelativeLayout.LayoutParams rowLayoutParams;
		
		// Confirm panel: handed to a LoadingTask after the first accepted drawing, asking for a
		// redraw.
		confirmPanel = new LinearLayout(getContext());
		confirmPanel.setOrientation(LinearLayout.VERTICAL);
		confirmPanel.setGravity(Gravity.CENTER);
		
		rowLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rowLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);	
		patternLayout.addView(confirmPanel, rowLayoutParams);
		
		TextView title = new TextView(getContext());
		title.setShadowLayer(1.5f, 1.5f, 1.5f, 0xffffffff);
		title.setGravity(Gravity.CENTER);
		title.setText(ResourceUtils.getString(R.string.redraw_pattern_title));
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 34);
		title.setTypeface(Typeface.DEFAULT_BOLD);
		title.setTextColor(0xff1fc53a);

		confirmPanel.addView(title, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		TextView text = new TextView(getContext());
		text.setShadowLayer(1.5f, 1.5f, 1.5f, 0xffffffff);
		text.setGravity(Gravity.CENTER);
		text.setText(ResourceUtils.getString(R.string.redraw_pattern_text));
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		text.setTypeface(Typeface.DEFAULT_BOLD);
		text.setTextColor(0xff1fc53a);
		
		rowLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rowLayoutParams.topMargin = DensityUtils.dpToPx(5);
		confirmPanel.addView(text, rowLayoutParams);
		
		
		// Saved panel: handed to a LoadingTask by PinSaveTask once the save succeeds.
		savedPanel = new LinearLayout(getContext());
		savedPanel.setOrientation(LinearLayout.VERTICAL);
		savedPanel.setGravity(Gravity.CENTER);
				
		RelativeLayout.LayoutParams saveLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		saveLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);	
		patternLayout.addView(savedPanel, saveLayoutParams);
		
		TextView savedTitle = new TextView(getContext());
		savedTitle.setShadowLayer(1.5f, 1.5f, 1.5f, 0xffffffff);
		savedTitle.setGravity(Gravity.CENTER);
		savedTitle.setText(ResourceUtils.getString(R.string.saved_pattern_title));
		savedTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 34);
		savedTitle.setTypeface(Typeface.DEFAULT_BOLD);
		savedTitle.setTextColor(0xff1fc53a);

		savedPanel.addView(savedTitle, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			
		TextView savedText = new TextView(getContext());
		savedText.setShadowLayer(1.5f, 1.5f, 1.5f, 0xffffffff);
		savedText.setGravity(Gravity.CENTER);
		savedText.setText(ResourceUtils.getString(R.string.saved_pattern_text));
		savedText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		savedText.setTypeface(Typeface.DEFAULT_BOLD);
		savedText.setTextColor(0xff1fc53a);
		
		saveLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		saveLayoutParams.topMargin = DensityUtils.dpToPx(5);
		savedPanel.addView(savedText, saveLayoutParams);
		
		// Incorrect panel: used for both too-short and mismatched drawings; only incorrectText
		// changes between the two cases.
		incorrectPanel = new LinearLayout(getContext());
		incorrectPanel.setOrientation(LinearLayout.VERTICAL);
		incorrectPanel.setGravity(Gravity.CENTER);
		
		RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams1.addRule(RelativeLayout.CENTER_IN_PARENT);	
		patternLayout.addView(incorrectPanel, layoutParams1);
		
		TextView header = new TextView(getContext());
		header.setShadowLayer(1.5f, 1.5f, 1.5f, 0xffffffff);
		header.setGravity(Gravity.CENTER);
		header.setText(ResourceUtils.getString(R.string.incorrect_pattern_title));
		header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
		header.setTypeface(Typeface.DEFAULT_BOLD);
		header.setTextColor(0xffff2a00);
		incorrectPanel.addView(header, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		// Starts with the mismatch message; onPatternComplete sets the right message before each
		// use.
		incorrectText = new TextView(getContext());
		incorrectText.setShadowLayer(1.5f, 1.5f, 1.5f, 0xffffffff);
		incorrectText.setGravity(Gravity.CENTER);
		incorrectText.setText(ResourceUtils.getString(R.string.incorrect_pattern_text));
		incorrectText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		incorrectText.setTypeface(Typeface.DEFAULT_BOLD);
		incorrectText.setTextColor(0xffff2a00);
		
		layoutParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams1.topMargin = DensityUtils.dpToPx(5);
		incorrectPanel.addView(incorrectText, layoutParams1);

		
		// Only the container is returned; the other views are reached through the fields assigned
		// above.
		return container;
	}

	/**
	 * Drops any pending clear so it does not run while the dialog is paused.
	 */
	@Override
	public final void onPause() {
		patternView.removeCallbacks(hideRunnable);
	}

	/**
	 * Also removes the pending clear on destroy, so the queued runnable no longer points at this
	 * dialog.
	 */
	@Override
	public final void onDestroy() {
		patternView.removeCallbacks(hideRunnable);
	}

	/**
	 * Snapshots drawing progress, texts, enabled flags and panel visibilities under the keys
	 * restoreState reads; a new HashMap replaces any earlier snapshot. An open help dialog is
	 * dismissed and flagged so that restoreState discards it.
	 */
	public final void saveState() {
		savedState = new HashMap();
		savedState.put("cosenPattern", pattern);
		savedState.put("cosenPatternString", expectedPattern);	
		savedState.put("redrawnPatternString", redrawnPattern);
		savedState.put("instructionText", instructionText.getText().toString());
		savedState.put("btnExitEnable", finishButton.isEnabled());
		savedState.put("confirmView", confirmPanel.getVisibility());
		savedState.put("incorrectView", incorrectPanel.getVisibility());
		savedState.put("savedView", savedPanel.getVisibility());
		// Stores the static inputDisabled flag, which PinSaveTask sets directly.
		savedState.put("disableInput", inputDisabled);
		savedState.put("instructionVisibility", instructionText.getVisibility());
		savedState.put("btnHelpVisibility", helpButton.getVisibility());
		
		// isHelpShowing covers the null case, so dismiss is called only on an existing, showing
		// dialog.
		if (isHelpShowing()) {
			helpDialog.dismiss();
			helpDismissed = true;
		}
	}
	
	/**
	 * False when no help dialog has been created yet.
	 */
	public final boolean isHelpShowing() {
		return helpDialog != null && helpDialog.isShowing();
	}
	
	/**
	 * Builds a new help dialog on every call; the help button in onClick builds the same dialog.
	 */
	public final void showHelp() {
		helpDialog = new MessageDialog(getContext(), 
				ResourceUtils.getString(R.string.pattern_create_help_title),
				ResourceUtils.getString(R.string.pattern_create_help_text), true, null, false);
		helpDialog.show();
	}
	
	/**
	 * Needs showHelp or the help button to have created helpDialog first, since it is used without
	 * a null check.
	 */
	public final void hideHelp() {
		helpDialog.dismiss();
	}

	

	/**
	 * Dispatches on the ids set in createContentView; clicks from any other view are ignored.
	 */
	@Override
	public final void onClick(View view) {
		switch(view.getId()) {
		case 32:
			// The listener is set before dismiss so that this dismissal reaches
			// PatternDismissListener.
			this.setOnDismissListener(new PatternDismissListener(this));
			this.dismiss();
			return;
			
		case 31:
			helpDialog = new MessageDialog(this.getContext(), 
					ResourceUtils.getString(R.string.pattern_create_help_title), 
					ResourceUtils.getString(R.string.pattern_create_help_text), true, null, false);
			helpDialog.show();
			return;
		}
	}
}
