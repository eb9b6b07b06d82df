package com.elnerio.android.lib.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnerio.android.lib.R;
import com.elnerio.android.lib.style.StyledButton;
import com.elnerio.android.lib.util.CheckoutNavigator;
import com.elnerio.android.lib.util.DensityUtils;
import com.elnerio.android.lib.util.ResourceUtils;

/**
 * Screen 5: the thank-you screen shown when the merchant requires a security
 * pattern; it leads to creating the pattern (screen 3), or ends the checkout.
 */
public final class ConfirmDialog extends BaseDialog implements View.OnClickListener {

	StyledButton createButton;
	StyledButton exitButton;

	public ConfirmDialog() {
		super(CheckoutNavigator.getInstance().getCheckoutActivity());
	}

	@Override
	protected final View createContentView() {
		LinearLayout container = new LinearLayout(getContext());
		container.setOrientation(LinearLayout.VERTICAL);
		container.setBackgroundColor(0xFFEEEEEE);
		int padding = DensityUtils.dpToPx(10);
		container.setPadding(padding, padding, padding, padding);
		container.addView(new HeaderView(getContext()));
		TextView thanks = new TextView(getContext());
		thanks.setText(ResourceUtils.getString(R.string.thank_you));
		thanks.setTextColor(0xFF221F1F);
		thanks.setTextSize(20);
		container.addView(thanks);
		TextView instructions = new TextView(getContext());
		instructions.setText(ResourceUtils.getString(R.string.security_pattern_create_title) + "\n"
				+ ResourceUtils.getString(R.string.security_pattern_create_instructions));
		instructions.setTextColor(0xFF221F1F);
		container.addView(instructions);
		createButton = new StyledButton(getContext());
		createButton.setText(ResourceUtils.getString(R.string.sweet));
		createButton.setOnClickListener(this);
		container.addView(createButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		exitButton = new StyledButton(getContext());
		exitButton.setText(ResourceUtils.getString(R.string.thank_you_exit_button));
		exitButton.setOnClickListener(this);
		container.addView(exitButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		return container;
	}

	public final void saveState() {
		// nothing is typed on this screen
	}

	@Override
	public final void onClick(View v) {
		if (v == createButton) {
			showNextScreen(3);
		} else {
			finish();
		}
	}
}
