/*
 * Runs when the payment-error dialog closes after Yes: clears the selected fund source in the
 * session, then asks the current dialog to show a screen chosen from the saved fund sources.
 */
package com.elnerio.android.lib.util;

import android.content.DialogInterface;

import com.elnerio.android.lib.CheckoutSession;
import com.elnerio.android.lib.model.FundSource;

import java.util.List;

final class ConfirmDismissListener implements android.content.DialogInterface.OnDismissListener {

    final ConfirmClickListener outer;
    ConfirmDismissListener(ConfirmClickListener confirmclicklistener) {
        super();
        outer = confirmclicklistener;
    }

    @Override
    public final void onDismiss(DialogInterface dialoginterface) {
        List<FundSource>list = CheckoutSession.getInstance().getFundSources();
        CheckoutSession.getInstance().putValue("SELECTED_FUND_SOURCE", null);
        // Screen 9 if none are saved or the only one has the failed source's id; otherwise screen
        // 6.
        if(list.isEmpty() || list.size() == 1 && list.get(0).getFundSourceId() == outer.outer.fundSource.getFundSourceId())
            CheckoutNavigator.getInstance().getCurrentDialog().showNextScreen(9);
        else
            CheckoutNavigator.getInstance().getCurrentDialog().showNextScreen(6);
    }
}
