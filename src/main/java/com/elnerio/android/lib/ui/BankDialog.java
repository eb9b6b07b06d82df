package com.elnerio.android.lib.ui;

import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnerio.android.lib.CheckoutSession;
import com.elnerio.android.lib.R;
import com.elnerio.android.lib.adapter.PaymentListAdapter;
import com.elnerio.android.lib.model.FundSource;
import com.elnerio.android.lib.request.DeleteFundSourceRequest;
import com.elnerio.android.lib.style.StyledButton;
import com.elnerio.android.lib.util.CheckoutNavigator;
import com.elnerio.android.lib.util.DensityUtils;
import com.elnerio.android.lib.util.FundSourceDialog;
import com.elnerio.android.lib.util.ProgressTask;
import com.elnerio.android.lib.util.ResourceUtils;
import com.elnerio.android.lib.util.ZooZException;

/**
 * Screen 6: the fund sources the returning user saved; one is chosen to pay
 * with, or deleted, or the user goes on to the other payment methods.
 */
public final class BankDialog extends BaseDialog {

	ListView listView;
	PaymentListAdapter adapter;
	private MessageDialog helpDialog;

	public BankDialog() {
		super(CheckoutNavigator.getInstance().getCheckoutActivity());
	}

	@Override
	protected final View createContentView() {
		RelativeLayout container = new RelativeLayout(getContext());
		container.setBackgroundColor(0xFFEEEEEE);
		HeaderView header = new HeaderView(getContext());
		header.setId(60);
		container.addView(header, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		int padding = DensityUtils.dpToPx(10);

		TextView title = new TextView(getContext());
		title.setId(62);
		title.setText(ResourceUtils.getString(R.string.select_a_card));
		title.setTextColor(0xFF221F1F);
		title.setPadding(padding, padding, padding, padding);
		title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showHelp();
			}
		});
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		titleParams.addRule(RelativeLayout.BELOW, header.getId());
		container.addView(title, titleParams);

		StyledButton otherButton = new StyledButton(getContext());
		otherButton.setId(64);
		otherButton.setText(ResourceUtils.getString(R.string.show_payment_methods));
		otherButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showNextScreen(9);
			}
		});
		RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		buttonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		buttonParams.setMargins(padding, 0, padding, padding);
		container.addView(otherButton, buttonParams);

		listView = new ListView(getContext());
		adapter = new PaymentListAdapter(getContext(), CheckoutSession.getInstance().getFundSources(),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						confirmDelete((FundSource) adapter.getItem(v.getId()));
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CheckoutSession.getInstance().putValue("SELECTED_FUND_SOURCE", adapter.getItem(v.getId()));
						showNextScreen(1);
					}
				});
		listView.setAdapter(adapter);
		RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		listParams.addRule(RelativeLayout.BELOW, title.getId());
		listParams.addRule(RelativeLayout.ABOVE, otherButton.getId());
		container.addView(listView, listParams);
		return container;
	}

	/**
	 * Asks "delete?" and, on yes, deletes the fund source on the server and
	 * from the list; with none left, the payment methods are shown.
	 */
	void confirmDelete(final FundSource fundSource) {
		new FundSourceDialog(getContext(), fundSource, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FundSourceDialog.dismiss();
				new ProgressTask<Object, Void, Object>(getContext()) {
					@Override
					protected Object runInBackground(Object... params) throws ZooZException {
						return new DeleteFundSourceRequest(context, fundSource.getFundSourceId()).send();
					}

					@Override
					protected void onError() {
						CheckoutNavigator.getInstance().showError(taskError.getMessage());
					}

					@Override
					protected void onResult(Object result) {
						CheckoutSession.getInstance().getFundSources().remove(fundSource);
						if (CheckoutSession.getInstance().getFundSources().isEmpty()) {
							showNextScreen(9);
						} else {
							adapter.notifyDataSetChanged();
						}
					}
				}.execute();
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FundSourceDialog.dismiss();
			}
		});
		FundSourceDialog.show();
	}

	public final void saveState() {
		// the list is rebuilt from the session
	}

	public final void showHelp() {
		helpDialog = new MessageDialog(getContext(), ResourceUtils.getString(R.string.returned_user_title),
				ResourceUtils.getString(R.string.returned_user_introtext), true, null, true);
		helpDialog.show();
	}

	public final boolean isHelpShowing() {
		return helpDialog != null && helpDialog.isShowing();
	}

	public final void hideHelp() {
		helpDialog.dismiss();
	}
}
