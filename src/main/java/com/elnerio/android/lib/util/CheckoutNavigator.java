package com.elnerio.android.lib.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elnerio.android.lib.CheckoutActivity;
import com.elnerio.android.lib.CheckoutSession;
import com.elnerio.android.lib.R;
import com.elnerio.android.lib.model.ApprovalStatus;
import com.elnerio.android.lib.model.FundSource;
import com.elnerio.android.lib.model.PaymentOption;
import com.elnerio.android.lib.request.CheckoutPayment;
import com.elnerio.android.lib.request.PaymentInfo;
import com.elnerio.android.lib.request.RememberMeRequest;
import com.elnerio.android.lib.ui.AccountDialog;
import com.elnerio.android.lib.ui.BankAccountFormPage;
import com.elnerio.android.lib.ui.BankDialog;
import com.elnerio.android.lib.ui.BaseDialog;
import com.elnerio.android.lib.ui.CardEntryView;
import com.elnerio.android.lib.ui.ConfirmDialog;
import com.elnerio.android.lib.ui.DwollaCheckoutPage;
import com.elnerio.android.lib.ui.KlarnaFormPage;
import com.elnerio.android.lib.ui.MessageDialog;
import com.elnerio.android.lib.ui.PatternDialog;
import com.elnerio.android.lib.ui.PatternPaymentView;
import com.elnerio.android.lib.ui.PaymentSummaryView;
import com.elnerio.android.lib.ui.PhoneEmailForm;
import com.elnerio.android.lib.ui.SelectPaymentTypeDialog;
import com.elnerio.android.lib.ui.ThankYouDialog;
import com.elnerio.android.lib.ui.UserInfoDialog;
import com.elnerio.android.lib.ui.WebPageDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

/**
 * This class is used for dialog navigation in the library. Each shown screen
 * id is pushed onto a navigation stack, and the current dialog can be
 * recreated when the layout has to be redrawn.
 */
public final class CheckoutNavigator {
    private static CheckoutNavigator instance;

    private Dialog errorAlert;

    private RelativeLayout rootLayout;
    private CheckoutActivity checkoutActivity;

    private LinearLayout dialogContainer;

    private Stack screenStack;

    private int currentScreen;

    BaseDialog currentDialog;

    PaymentSummaryView summaryView;
    CardEntryView cardEntryView;
    PatternPaymentView patternPaymentView;


    BankDialog bankDialog;
    private PhoneEmailForm phoneEmailForm;
    private WebPageDialog popupDialog;


    boolean popupDismissed;

    PatternDialog patternDialog;

    boolean restoreTop;
    boolean restoreBottom;
    boolean showErrorAfter;
    FundSourceDialog paymentErrorDialog;
    String errorMessage;

    private ThankYouDialog thankYouDialog;
    private ConfirmDialog confirmDialog;

    private KlarnaFormPage klarnaFormPage;
    private AccountDialog accountDialog;
    private DwollaCheckoutPage dwollaCheckoutPage;

    private UserInfoDialog userInfoDialog;

    private BankAccountFormPage bankAccountFormPage;
    private SelectPaymentTypeDialog selectPaymentTypeDialog;


    private CheckoutNavigator() {
        screenStack = new Stack();
        currentScreen = -1;
    }


    /**
     * Gets the single instance of CheckoutNavigator.
     *
     * @return single instance of CheckoutNavigator
     */
    public static CheckoutNavigator getInstance() {
        if (instance == null) {
            instance = new CheckoutNavigator();
        }
        return instance;
    }


    private static void dismissDialog(BaseDialog baseDialog) {
        if (baseDialog != null && baseDialog.isShowing())
            baseDialog.dismiss();
    }

    /**
     * Creates the root layout the dialogs will be added to
     *
     * @return View the view that is created
     */
    private View createRootLayout() {
        rootLayout = new RelativeLayout(checkoutActivity);
        rootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));

        rootLayout.setGravity(Gravity.CENTER);

        return rootLayout;
    }

    /**
     * Dismisses all of the current dialogs and clears the navigation stack.
     */
    private void clearScreens() {
        if (bankDialog != null && bankDialog.isHelpShowing()) {
            bankDialog.hideHelp();
        } else if (paymentErrorDialog != null && paymentErrorDialog.isShowing()) {
            paymentErrorDialog.dismiss();
        } else if (errorAlert != null && errorAlert.isShowing()) {
            errorAlert.dismiss();
        } else if (cardEntryView != null && cardEntryView.isErrorShowing()) {
            cardEntryView.dismissErrorDialog();
        } else if (cardEntryView != null && cardEntryView.isCvvHelpShowing()) {
            cardEntryView.dismissCvvHelp();
        } else if (patternPaymentView != null && patternPaymentView.isHelpShowing()) {
            patternPaymentView.hideHelp();
        } else if (patternDialog != null && patternDialog.isHelpShowing()) {
            patternDialog.hideHelp();
        }
        while (!screenStack.isEmpty()) {
            switch ((Integer) screenStack.pop()) {
                case 1:
                    dismissDialog(summaryView);
                    break;
                case 2:
                    dismissDialog(cardEntryView);
                    break;
                case 3:
                    dismissDialog(patternDialog);
                    break;
                case 4:
                    dismissDialog(thankYouDialog);
                    break;
                case 5:
                    dismissDialog(confirmDialog);
                    break;
                case 6:
                    dismissDialog(bankDialog);
                    break;
                case 7:
                    dismissDialog(patternPaymentView);
                    break;
                case 9:
                    dismissDialog(selectPaymentTypeDialog);
                    // falls through: the Klarna form page is dismissed as well
                case 10:
                    dismissDialog(klarnaFormPage);
                    break;
                case 12:
                    dismissDialog(userInfoDialog);
                    break;
                case 13:
                    dismissDialog(accountDialog);
                    break;
                case 14:
                    dismissDialog(dwollaCheckoutPage);
                    break;
                case 16:
                    dismissDialog(bankAccountFormPage);
                    break;
                case 17:
                    dismissDialog(phoneEmailForm);
                    break;
            }
        }
        currentScreen = -1;
        currentDialog = null;
    }

    /**
     * Shows the screen with the given id and pushes it onto the navigation
     * stack.
     *
     * @param screenID    the id of the page to show
     * @param refreshFlow passed to the dialogs that take it
     */
    public final void showScreen(int screenID, Boolean refreshFlow) {


        while (!CheckoutSession.getInstance().getBoolean("FORCE_EXIT")) {
            dialogContainer.removeAllViews();
            currentScreen = screenID;

            switch (screenID) {

                case 9:
                    selectPaymentTypeDialog = new SelectPaymentTypeDialog();
                    currentDialog = selectPaymentTypeDialog;
                    selectPaymentTypeDialog.show();
                    break;

                case 10:
                    klarnaFormPage = new KlarnaFormPage();
                    klarnaFormPage.populateForm();
                    currentDialog = klarnaFormPage;
                    klarnaFormPage.show();
                    break;

                case 5:
                    confirmDialog = new ConfirmDialog();
                    currentDialog = confirmDialog;
                    confirmDialog.show();
                    break;
                case 14:
                    if (dwollaCheckoutPage != null) {
                        CheckoutPayment verifyRequest = dwollaCheckoutPage.getRequest();
                        String trxGuid = dwollaCheckoutPage.getTrxGuid();
                        dwollaCheckoutPage = new DwollaCheckoutPage(verifyRequest, trxGuid);
                        currentDialog = dwollaCheckoutPage;
                        dwollaCheckoutPage.show();
                    }

                    break;


                case 17:
                    phoneEmailForm = new PhoneEmailForm();
                    currentDialog = phoneEmailForm;
                    phoneEmailForm.show();
                    break;
                case 6:
                    bankDialog = new BankDialog();
                    currentDialog = bankDialog;
                    bankDialog.show();
                    break;
                case 13:
                    if (accountDialog != null) {
                        PaymentInfo accountInfo = accountDialog.getPaymentInfo();
                        accountDialog = new AccountDialog(accountInfo);
                        currentDialog = accountDialog;
                        accountDialog.show();
                    }
                    break;
                case 12:
                    userInfoDialog = new UserInfoDialog();
                    currentDialog = userInfoDialog;
                    userInfoDialog.show();
                    break;
                case 4:
                    thankYouDialog = new ThankYouDialog();
                    currentDialog = thankYouDialog;
                    thankYouDialog.show();
                    break;


                case 1:
                    List fundSources = CheckoutSession.getInstance().getFundSources();

                    FundSource fundSource = (FundSource) CheckoutSession.getInstance().getValue("SELECTED_FUND_SOURCE");

                    if (fundSource != null && fundSource.getStatus() == ApprovalStatus.INACTIVE) {
                        fundSource = null;
                        CheckoutSession.getInstance().removeValue("SELECTED_FUND_SOURCE");
                        if (!fundSources.isEmpty()) {
                            // take the first active choice.
                            Iterator iter = fundSources.iterator();
                            while (iter.hasNext()) {
                                fundSource = (FundSource) iter.next();
                                if (fundSource.getStatus() != ApprovalStatus.INACTIVE) {
                                    CheckoutSession.getInstance().putValue("SELECTED_FUND_SOURCE", fundSource);

                                    break;
                                }
                                fundSource = null;
                            }
                        }
                    }

                    if (fundSource == null) {
                        // no usable fund source, show the payment screen instead
                        screenID = 2;

                        refreshFlow = false;
                        continue;
                    } else {
                        summaryView = new PaymentSummaryView();

                        summaryView.refresh();

                        currentDialog = summaryView;
                        summaryView.show();
                    }
                    break;
                case 2:
                    cardEntryView = new CardEntryView(refreshFlow);

                    cardEntryView.prepareForm();

                    currentDialog = cardEntryView;
                    cardEntryView.show();
                    break;
                case 7:
                    patternPaymentView = new PatternPaymentView();

                    patternPaymentView.restoreState();

                    currentDialog = patternPaymentView;
                    patternPaymentView.show();
                    break;
                case 3:
                    patternDialog = new PatternDialog();

                    patternDialog.restoreState();

                    currentDialog = patternDialog;
                    patternDialog.show();
                    break;
                case 16:
                    bankAccountFormPage = new BankAccountFormPage(refreshFlow);
                    currentDialog = bankAccountFormPage;
                    bankAccountFormPage.show();
                    break;
            }
            screenStack.push(screenID);
            break;
        }
    }

    /**
     * Show the web page popup
     *
     * @param dismissListener the listener to implement when popup is closed
     */
    public final void showPopup(DialogInterface.OnDismissListener dismissListener) {
        String whatsZoozUrl = ApiClient.getInstance().getWhatsZoozUrl();
        popupDialog = new WebPageDialog(whatsZoozUrl);
        if (dismissListener != null)
            popupDialog.setOnDismissListener(dismissListener);
        popupDialog.show();
    }

    /**
     * When the checkout activity loads, we attach it here to allow the
     * navigator to use its resources, and add the root container to it
     *
     * @param checkoutActivity the checkout activity that runs the app
     */
    public final void attachActivity(CheckoutActivity checkoutActivity) {
        this.checkoutActivity = checkoutActivity;

        // add the views container to the activity
        View root = createRootLayout();
        checkoutActivity.setContentView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
    }

    /**
     * Create the account dialog, in order for it to show the account details.
     *
     * @param paymentInfo information used for payment.
     */
    public final void prepareAccount(PaymentInfo paymentInfo) {
        accountDialog = new AccountDialog(paymentInfo);
    }

    /**
     * Create the Dwolla checkout page for the given request and transaction.
     *
     * @param request the transaction request to check
     * @param trxGuid the GUID of the transaction, whose status is asked after the checkout page
     */
    public final void prepareVerify(CheckoutPayment request, String trxGuid) {
        dwollaCheckoutPage = new DwollaCheckoutPage(request, trxGuid);
    }

    /**
     * Show an error message in a message dialog, and keep the message so it
     * can be shown again after a redraw.
     *
     * @param errorMessage the message to show in the dialog
     */
    public final void showError(String errorMessage) {
        errorAlert = new MessageDialog(
                this.checkoutActivity,
                ResourceUtils.getString(R.string.error),
                errorMessage,
                false,
                null,
                false);

        this.errorMessage = errorMessage;
        errorAlert.show();
    }

    /**
     * Show the error of a payment in a dialog that offers to use a different
     * fund source
     *
     * @param preText     the text to show above buttons
     * @param fundSource  the fund source.
     * @param initContext the context the code is run in
     */
    public final void showPaymentError(String preText, FundSource fundSource, Context initContext) {
        paymentErrorDialog = new FundSourceDialog(preText, fundSource, initContext);
        paymentErrorDialog.show();
    }

    /**
     * Gets the checkout activity.
     *
     * @return the entity that runs the app
     */
    public final CheckoutActivity getCheckoutActivity() {
        return checkoutActivity;
    }


    /**
     * Show the initial screen, according the checkout transaction parameters /
     * possibly previous transactions.
     */
    public final void showInitialScreen() {
        int screenId;

        PaintDrawable rect = new PaintDrawable();
        rect.setCornerRadius(DensityUtils.dpToPx(5));
        rect.getPaint().setColor(0xFFEEEEEE);

        dialogContainer = new LinearLayout(checkoutActivity);

        // landscape sizes unless portrait is current or forced
        if (!CheckoutSession.getInstance().getBoolean("IS_PORTRAIT") &&
                !CheckoutSession.getInstance().getBoolean("IS_FORCE_PORTRAIT")) {

            if (CheckoutSession.getInstance().getBoolean("IS_TABLET")) {
                dialogContainer.setLayoutParams(new LinearLayout.LayoutParams(DensityUtils.dpToPx(700), DensityUtils.dpToPx(420)));
            } else {
                dialogContainer.setLayoutParams(new LinearLayout.LayoutParams(DensityUtils.dpToPx(420), DensityUtils.dpToPx(300)));
            }
        } else {
            if (CheckoutSession.getInstance().getBoolean("IS_TABLET")) {
                dialogContainer.setLayoutParams(new LinearLayout.LayoutParams(DensityUtils.dpToPx(420), DensityUtils.dpToPx(700)));
            } else {
                dialogContainer.setLayoutParams(new LinearLayout.LayoutParams(DensityUtils.dpToPx(300), DensityUtils.dpToPx(420)));
            }
        }

        dialogContainer.setBackgroundDrawable(rect);
        rootLayout.addView(dialogContainer);

        List fundSources = CheckoutSession.getInstance().getFundSources();
        ArrayList<PaymentOption> paymentOptions = CheckoutSession.getInstance().getPaymentOptions().getOptions();

        if (!fundSources.isEmpty()) {
            screenId = 6;
        } else {
            if (paymentOptions.size() == 1 && paymentOptions.get(0).getId() == 2) {
                screenId = 2;
            } else {
                screenId = 9;
            }
        }
        showScreen(screenId, false);
    }

    /**
     * Gets the payment type dialog.
     *
     * @return the payment type dialog
     */
    public final SelectPaymentTypeDialog getSelectPaymentTypeDialog() {
        return selectPaymentTypeDialog;
    }

    /**
     * Gets the card entry view.
     *
     * @return the card entry view
     */
    public final CardEntryView getCardEntryView() {
        return cardEntryView;
    }

    /**
     * Gets the thank-you dialog.
     *
     * @return the thank-you dialog
     */
    public final ThankYouDialog getThankYouDialog() {
        return thankYouDialog;
    }

    /**
     * Gets the pattern dialog.
     *
     * @return the pattern dialog
     */
    public final PatternDialog getPatternDialog() {
        return patternDialog;
    }

    /**
     * Gets the Dwolla checkout page, if needed.
     *
     * @return the Dwolla checkout page.
     */
    public final DwollaCheckoutPage getDwollaCheckoutPage() {
        return dwollaCheckoutPage;
    }

    /**
     * Gets the current screen id.
     *
     * @return the current screen
     */
    public final int getCurrentScreen() {
        return currentScreen;
    }

    /**
     * Gets the current dialog visible in the foreground.
     *
     * @return the current dialog
     */
    public final BaseDialog getCurrentDialog() {
        return currentDialog;
    }

    /**
     * Gets the screen stack, the stack of screen id's navigated by the user.
     *
     * @return the screen stack
     */
    public final Stack getScreenStack() {
        return screenStack;
    }

    /**
     * Finish checkout. Clear all screens and activity, and pass status code to
     * caller
     */
    public final void finishCheckout() {

        if (currentScreen == 4
                && CheckoutSession.getInstance().getBoolean("REMEMBER_USER_DETAILS")
                && CheckoutSession.getInstance().getBoolean("MANDATORY_PATTERN")
                && !CheckoutSession.getInstance().getBoolean("IS_PIN_SET")) {
            try {
                RememberMeRequest rmr = new RememberMeRequest(checkoutActivity, false);
                rmr.sendRememberMe();
            } catch (ZooZException e) {
                // ignore.
            }
        }

        if (CheckoutSession.getInstance().getValue("RESPONSE_ERROR_CODE") != null) {
            int errorCode = (Integer) CheckoutSession.getInstance().getValue("RESPONSE_ERROR_CODE");
            if (errorCode != 0) {
                Intent intent = new Intent();
                intent.putExtra("com.elnerio.android.lib.ZOOZ_RESPONSE_ERROR_CODE", errorCode);
                intent.putExtra("com.elnerio.android.lib.ZOOZ_RESPONSE_ERROR_MESSAGE", CheckoutSession.getInstance().getString("RESPONSE_ERROR_MESSAGE"));
                checkoutActivity.setResult(Activity.RESULT_CANCELED, intent);
            }
        }
        CheckoutSession.getInstance().reset();
        clearScreens();
        if (rootLayout != null)
            rootLayout.removeAllViews();
        if (checkoutActivity != null) {
            checkoutActivity.finish();
        }
    }

    /**
     * Gets the bank dialog.
     *
     * @return the bank dialog
     */
    public final BankDialog getBankDialog() {
        return bankDialog;
    }

    /**
     * Redraws the root layout and recreates the current dialog, restoring any
     * help, error or popup that was showing.
     */
    public final void refreshScreen() {
        // the verify screen is not redrawn
        if (currentDialog == dwollaCheckoutPage)
            return;

        popupDismissed = false;
        restoreTop = false;
        restoreBottom = false;
        showErrorAfter = false;
        if (dialogContainer != null)
            dialogContainer.removeAllViews();

        if (bankDialog != null && bankDialog.isHelpShowing()) {
            restoreTop = true;
            bankDialog.hideHelp();
        } else if (paymentErrorDialog != null && paymentErrorDialog.isShowing()) {
            restoreTop = true;
            paymentErrorDialog.dismiss();
        } else if (cardEntryView != null && cardEntryView.isErrorShowing()) {
            restoreTop = true;
        } else if ((cardEntryView != null && cardEntryView.isCvvHelpShowing())
                || (patternPaymentView != null && patternPaymentView.isHelpShowing())
                || (patternDialog != null && patternDialog.isHelpShowing())) {
            restoreBottom = true;
        } else if (errorAlert != null && errorAlert.isShowing()) {
            showErrorAfter = true;
            errorAlert.dismiss();
        } else if (popupDialog != null && popupDialog.isShowing()) {
            popupDismissed = true;
            popupDialog.dismiss();
            popupDialog = null;
        }

        // create new rootLayout
        rootLayout = new RelativeLayout(checkoutActivity);
        rootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));

        rootLayout.setGravity(Gravity.CENTER);


        checkoutActivity.setContentView(createRootLayout(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

        // create new dialog container
        PaintDrawable rectRedraw = new PaintDrawable();

        rectRedraw.setCornerRadius(DensityUtils.dpToPx(5));
        rectRedraw.getPaint().setColor(0xFFEEEEEE);
        dialogContainer = new LinearLayout(checkoutActivity);

        // landscape sizes unless portrait is current or forced
        if (!CheckoutSession.getInstance().getBoolean("IS_PORTRAIT") &&
                !CheckoutSession.getInstance().getBoolean("IS_FORCE_PORTRAIT")) {

            if (CheckoutSession.getInstance().getBoolean("IS_TABLET")) {
                dialogContainer.setLayoutParams(new LinearLayout.LayoutParams(DensityUtils.dpToPx(700), DensityUtils.dpToPx(420)));
            } else {
                dialogContainer.setLayoutParams(new LinearLayout.LayoutParams(DensityUtils.dpToPx(420), DensityUtils.dpToPx(300)));
            }
        } else {
            if (CheckoutSession.getInstance().getBoolean("IS_TABLET")) {
                dialogContainer.setLayoutParams(new LinearLayout.LayoutParams(DensityUtils.dpToPx(420), DensityUtils.dpToPx(700)));
            } else {
                dialogContainer.setLayoutParams(new LinearLayout.LayoutParams(DensityUtils.dpToPx(300), DensityUtils.dpToPx(420)));
            }
        }
        dialogContainer.setBackgroundDrawable(rectRedraw);
        rootLayout.addView(dialogContainer);

        // navigate to current screen (pop and push)
        if (screenStack.isEmpty())
            return;
        screenStack.pop();

        // hide current dialog so the new one replaces it, and is not hidden
        // beneath it
        BaseDialog.dismissAll();
        switch (currentScreen) {
            case 1:
                summaryView.setOnDismissListener(new ReopenSummaryListener(this));
                summaryView.dismiss();
                break;
            case 2:
                cardEntryView.saveState();
                cardEntryView
                        .setOnDismissListener(new ReopenCardEntryListener(this));
                cardEntryView.dismiss();
                break;
            case 3:
                patternDialog.saveState();
                patternDialog.setOnDismissListener(new ReopenPatternListener(this));
                patternDialog.dismiss();
                break;
            case 7:
                patternPaymentView.saveState();
                patternPaymentView
                        .setOnDismissListener(new ReopenPatternPaymentListener(this));
                patternPaymentView.dismiss();
                break;
            case 6:
                bankDialog.saveState();
                bankDialog.setOnDismissListener(new ReopenBankListener(this));
                bankDialog.dismiss();
                break;
            case 14:
                if (dwollaCheckoutPage != null) {
                    CheckoutPayment verifyRequest = dwollaCheckoutPage.getRequest();
                    String trxGuid = dwollaCheckoutPage.getTrxGuid();
                    dwollaCheckoutPage.dismiss();
                    dwollaCheckoutPage = new DwollaCheckoutPage(verifyRequest, trxGuid);
                    currentDialog = dwollaCheckoutPage;
                    dwollaCheckoutPage.show();
                    if (popupDismissed)
                        showPopup(null);
                }

                break;
            case 5:
                confirmDialog.saveState();
                confirmDialog.dismiss();
                confirmDialog = new ConfirmDialog();
                currentDialog = confirmDialog;
                confirmDialog.show();
                if (showErrorAfter)
                    showError(errorMessage);
                else if (popupDismissed)
                    showPopup(null);
                break;
            case 4:
                thankYouDialog.saveRememberState();
                thankYouDialog.dismiss();
                thankYouDialog = new ThankYouDialog();
                currentDialog = thankYouDialog;
                thankYouDialog.show();
                if (showErrorAfter)
                    showError(errorMessage);
                else if (popupDismissed)
                    showPopup(null);
                break;

            case 12:
                userInfoDialog.saveFormData();
                userInfoDialog.dismiss();
                userInfoDialog = new UserInfoDialog();
                currentDialog = userInfoDialog;
                userInfoDialog.show();
                if (showErrorAfter)
                    showError(errorMessage);
                else if (popupDismissed)
                    showPopup(null);
                break;

            case 13:
                if (accountDialog != null) {
                    PaymentInfo accountInfo = accountDialog.getPaymentInfo();
                    accountDialog.dismiss();
                    accountDialog = new AccountDialog(accountInfo);
                    currentDialog = accountDialog;
                    accountDialog.show();

                    if (showErrorAfter)
                        showError(errorMessage);
                    else if (popupDismissed)
                        showPopup(null);

                }
                break;
            case 16:
                bankAccountFormPage.saveFields();
                bankAccountFormPage.dismiss();
                bankAccountFormPage = new BankAccountFormPage(false);
                currentDialog = bankAccountFormPage;
                bankAccountFormPage.show();
                if (showErrorAfter)
                    showError(errorMessage);
                else if (popupDismissed)
                    showPopup(null);
                break;
            case 17:
                phoneEmailForm.saveFields();
                phoneEmailForm.dismiss();
                phoneEmailForm = new PhoneEmailForm();
                currentDialog = phoneEmailForm;
                phoneEmailForm.show();

                if (showErrorAfter)
                    showError(errorMessage);
                else if (popupDismissed)
                    showPopup(null);
                break;

            case 10:
                klarnaFormPage.saveFormValues();
                klarnaFormPage.dismiss();
                klarnaFormPage = new KlarnaFormPage();
                klarnaFormPage.populateForm();
                currentDialog = klarnaFormPage;
                klarnaFormPage.show();

                if (showErrorAfter)
                    showError(errorMessage);
                else if (popupDismissed)
                    showPopup(null);
                break;
            case 9:
                selectPaymentTypeDialog.dismiss();
                selectPaymentTypeDialog = new SelectPaymentTypeDialog();
                currentDialog = selectPaymentTypeDialog;
                selectPaymentTypeDialog.show();

                if (showErrorAfter)
                    showError(errorMessage);
                else if (popupDismissed)
                    showPopup(null);
                break;
        } // end switch

        screenStack.push(currentScreen);
    }

}
