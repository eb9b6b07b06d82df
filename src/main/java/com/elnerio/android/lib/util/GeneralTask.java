/*
 * Runs a status request for one e-wallet source in the background and moves the checkout flow by
 * the returned type. On failure it shows a payment error for the session's selected fund source. A
 * pending or failed status clears that selection and moves the current dialog to screen 6 or 9. A
 * final status finishes the session with the result and advances the callback dialog unless a
 * finishing callback action is set.
 */
package com.elnerio.android.lib.util;

import android.content.Context;
import android.util.Log;

import com.elnerio.android.lib.CheckoutSession;
import com.elnerio.android.lib.model.DwollaFundSource;
import com.elnerio.android.lib.model.PaymentSource;
import com.elnerio.android.lib.request.EWalletStatusRequest;
import com.elnerio.android.lib.ui.BaseDialog;

import java.util.List;

public final class GeneralTask extends ProgressTask
{	
	private String sourceId;
	private BaseDialog callback;
	
	public GeneralTask (Context context, String id, BaseDialog dialog)
	{
		super(context);
		sourceId = id;
		callback = dialog;
	}
	
	@Override
    protected final Object runInBackground(Object[] params) throws ZooZException
	{
		EWalletStatusRequest eWalletStatus =new EWalletStatusRequest(context, sourceId);
		return eWalletStatus.executeEWalletStatus();
	}

	@Override
    protected final void onError()
	{
		// When ERROR_MESSAGE_SUFFIX is set, it is appended after a space; String.valueOf keeps a
		// null message loggable.
		String errorMessage = taskError.getMessage();
		Log.d("GeneralAsyncTask", String.valueOf(errorMessage));
		String message = CheckoutSession.getInstance().
				getString("ERROR_MESSAGE_SUFFIX");
		if (!StringUtils.isEmpty(message))
		{
			errorMessage += " ";
			errorMessage += message;
		}
		DwollaFundSource selected = (DwollaFundSource) CheckoutSession.getInstance().
				getValue("SELECTED_FUND_SOURCE");
		CheckoutNavigator.getInstance().showPaymentError(errorMessage, selected, context);
	}
    
	@Override
    protected final void onResult(Object res)
    {
    	PaymentSource result = (PaymentSource) res;
    	switch(result.getType())
    	{
    		case Pending:
    		case Failed:	    			
    			// The selection is cleared before navigating, so the next screen starts with none
    			// chosen. Screen 6 is used while fund sources remain, screen 9 when the list is
    			// empty.
    			List<DwollaFundSource> fundSources = CheckoutSession.getInstance().getFundSources();
    			CheckoutSession.getInstance().putValue("SELECTED_FUND_SOURCE", null);
    			if (!fundSources.isEmpty())
    			{
    		    	CheckoutNavigator.getInstance().getCurrentDialog().showNextScreen(6);
    			}
    			else
    			{
        			CheckoutNavigator.getInstance().getCurrentDialog().showNextScreen(9);
    			}
    			break;
    		case Succeed:
    		case AuthorizationProcess:
    		case POSCanceled:
    		case TPCPending:
    		case UserRejected:
    			// The result is handed to the session before any screen change, and a PIN-required
    			// flow goes to screen 5 rather than 4. Result types not listed here take no
    			// action.
    			CheckoutSession.getInstance().finishWithResult(result);
    			if (CheckoutSession.getInstance().
    					getString("CALLBACK_ACTION") != null 
    					&& CheckoutSession.getInstance().
    					getBoolean("IS_FINISH_CALLBACK"))
    			{
    				// the callback action finishes the flow, no further step
    			}
    			else if (CheckoutSession.getInstance().getBoolean("IS_PIN_REQUIRED"))
    			{
        			callback.showNextScreen(5);
    			}
    			else
    			{
        			callback.showNextScreen(4);
    			}
    			break;
    	}
    }

}
