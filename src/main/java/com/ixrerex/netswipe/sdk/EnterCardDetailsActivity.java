package com.ixrerex.netswipe.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrerex.netswipe.sdk.core.NetswipeCardInformation;
import com.ixrerex.netswipe.sdk.enums.CreditCardType;
import com.ixrerex.netswipe.sdk.enums.ConnectionState;
import com.ixrerex.netswipe.sdk.enums.ScanState;
import com.ixrerex.netswipe.sdk.enums.ScanStatus;
import com.ixrerex.netswipe.sdk.overlay.CardFormViews;
import com.ixrerex.netswipe.sdk.overlay.CardInfoPanel;
import com.ixrerex.netswipe.sdk.overlay.CardLogoResources;
import com.ixrerex.netswipe.sdk.overlay.DateEntryLayout;
import com.ixrerex.netswipe.sdk.overlay.LabeledEditLayout;
import com.ixrerex.netswipe.sdk.overlay.PieButton;
import com.ixrerex.netswipe.sdk.overlay.ProgressPieListener;
import com.ixrerex.netswipe.sdk.overlay.StringResolver;
import com.ixrerex.netswipe.sdk.device.CardFieldSpec;
import com.ixrerex.netswipe.sdk.device.CardNumberFormatter;
import com.ixrerex.netswipe.sdk.device.DisplayUtils;
import com.ixrerex.netswipe.sdk.device.LocalBroadcastHelper;
import com.ixrerex.netswipe.sdk.device.MaskingTransformation;
import com.ixrerex.netswipe.sdk.log.Logger;

import java.nio.CharBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

public class EnterCardDetailsActivity extends BaseActivity implements ProgressPieListener {

    public static final  String EXTRA_EXPIRY_INPUT_ENABLED = "com.ixrerex.sdk.EXTRA_EXPIRY_INPUT_ENABLED";
    public static final  String EXTRA_CVC_INPUT_ENABLED    = "com.ixrerex.sdk.EXTRA_CVC_INPUT_ENABLED";
    public static final  String EXTRA_RETRY_POSSIBLE       = "com.ixrerex.sdk.EXTRA_RETRY_POSSIBLE";
    public static final  String EXTRA_CUSTOM_FIELDS        = "com.ixrerex.sdk.EXTRA_CUSTOM_FIELDS";
    static               String logTag                     = "EnterCardDetailsActivity";
    ScanStatus         scanStatus;
    ScanState          scanStep;
    NetswipeCardInformation cardInformation;
    String        scanReference;
    ConnectionState remoteState;
    boolean       expiryInputEnabled;
    boolean       cvcInputEnabled;
    boolean       expiryDateProvided;
    ArrayList<LabeledEditLayout> customFieldViews = new ArrayList<LabeledEditLayout>();
    PieButton     pieButton        = null;
    Button        submitButton     = null;
    private Pattern cvcPattern = Pattern.compile("[0-9]{3,}");
    private Pattern expiryDatePattern;
    private LinearLayout formLayout      = null;
    private TextView     messageView     = null;
    private ImageView    scanIcon        = null;
    LabeledEditLayout cardNumberField  = null;
    DateEntryLayout   expiryDateField  = null;
    LabeledEditLayout cvcField         = null;
    private Button            doneButton       = null;
    private Button            retryButton      = null;
    private Button            manualEntryButton = null;
    private Bitmap            cardImage        = null;
    private BroadcastReceiver backOfficeReceiver = new EnterCardDetailsReceiver(this);
    private View.OnClickListener manualEntryListener     = new EnterManualClickListener(this);
    private View.OnClickListener retryListener           = new RescanClickListener(this);
    private View.OnClickListener submitListener          = new SubmitCardDetailsClickListener(this);
    private View.OnClickListener pieListener             = new FinishCardDetailsClickListener(this);
    private View.OnClickListener doneListener            = new ErrorViewDoneClickListener(this);
    private TextWatcher     cardNumberWatcher       = new CardNumberTextWatcher(this);
    private TextWatcher     expiryDateWatcher       = new ExpiryDateTextWatcher(this);
    private TextWatcher     cvcWatcher              = new CvcTextWatcher(this);
    private ArrayList customFields = null;
    private ColorStateList  defaultTextColors;
    
    private boolean retryPossible;
    private boolean keyInEnabled;

    private Drawable getCardLogo(CreditCardType cardType) {
        Drawable drawable = null;
        if (cardType == null) {
            drawable = null;
        }else {
            switch (cardType) {
                case VISA:
                    drawable = CardLogoResources.loadDrawable(getResources(), CardLogoResources.visaLogo);
                    break;
    
                case MASTER_CARD:
                    drawable = CardLogoResources.loadDrawable(getResources(), CardLogoResources.masterCardLogo);
                    break;
                    
                case AMERICAN_EXPRESS:
                    drawable = CardLogoResources.loadDrawable(getResources(), CardLogoResources.americanExpressLogo);
                    break;
                    
                case DINERS_CLUB:
                    drawable = CardLogoResources.loadDrawable(getResources(), CardLogoResources.dinersClubLogo);
                    break;
                    
                case DISCOVER:
                    drawable = CardLogoResources.loadDrawable(getResources(), CardLogoResources.discoverLogo);
                    break;
                    
                case CHINA_UNIONPAY:
                    drawable = CardLogoResources.loadDrawable(getResources(), CardLogoResources.chinaUnionPayLogo);
                    break;
    
                case JCB:
                    drawable = CardLogoResources.loadDrawable(getResources(), CardLogoResources.jcbLogo);
                    break;
                default:
                    drawable = CardLogoResources.loadDrawable(getResources(), CardLogoResources.unknownLogo);
                    break;
            }
        }

        return drawable;
    }

    final void showError(String errorText, boolean allowRetry) {

        if (allowRetry && retryPossible) {
            retryButton.setVisibility(View.VISIBLE);
            doneButton.setVisibility(View.GONE);
        }else {
            retryButton.setVisibility(View.GONE);
            doneButton.setVisibility(View.VISIBLE);
        }
        if(keyInEnabled){
            manualEntryButton.setVisibility(View.VISIBLE);
        }
        submitButton.setVisibility(View.GONE);
        pieButton.setVisibility(View.GONE);
        scanIcon.setVisibility(View.GONE);

        if (null != errorText && !"".equals(errorText)) {
            messageView.setText(errorText);
        }else {
            messageView.setText(StringResolver.getLocalizedString(this, "scanning_error"));
        }
        messageView.setVisibility(View.VISIBLE);
        messageView.setTextColor(0xffff0000);
    }

    final boolean validateInput() {
        boolean isValid = true;
        if (!expiryDateProvided && expiryInputEnabled) {
            Editable expiryDate = expiryDateField.getTextField().getText();
            if (expiryDatePattern.matcher(expiryDate).matches()) {
                expiryDateField.setValid(true);

                // input is formatted as "MM / YY"
                char[] monthChars = new char[2];
                expiryDate.getChars(0, 2, monthChars, 0);
                cardInformation.setExpiryDateMonth(monthChars);

                char[] yearChars = new char[2];
                expiryDate.getChars(5, 7, yearChars, 0);
                cardInformation.setExpiryDateYear(yearChars);
            }
            else {
                isValid = false;
                expiryDateField.setValid(false);
            }
        }

        if (cvcInputEnabled) {
            Editable cvc = cvcField.getTextField().getText();
            if (cvcPattern.matcher(cvc).matches()) {
                cvcField.getTextField().setTextColor(defaultTextColors);
                char[] cvcChars = new char[cvc.length()];
                cvc.getChars(0, cvc.length(), cvcChars, 0);
                cardInformation.setCvvCode(cvcChars);
            }
            else {
                cvcField.getTextField().setTextColor(0xffff0000);
                isValid = false;
            }
        }

        for (int i = 0; i < customFieldViews.size(); i++) {
            CardFieldSpec cf = (CardFieldSpec) customFields.get(i);
            LabeledEditLayout cfed = customFieldViews.get(i);
            String value = cfed.getTextField().getText().toString();
            if (cf.getValidationPattern() != null) {
                Pattern pattern = cf.getValidationPattern();
                if (!pattern.matcher(value).matches()) {
                    cfed.getTextField().setTextColor(-65536);
                    isValid = false;
                    continue;
                }
                else {
                    cfed.getTextField().setTextColor(defaultTextColors);
                }

            }

            cardInformation.setCustomField(cf.getId(), value);

        }

        if (ScanState.ENTER_CARD_DETAILS_MANUALLY.equals(scanStep)) {
            StringBuilder cardNumber = new StringBuilder(this.cardNumberField.getTextField().getText());

            CreditCardType type = CardNumberFormatter.detectCardType(cardNumber);
            if (CreditCardType.UNKNOWN == type) {
                cardNumberField.clearIcon();
            }
            else {
                cardNumberField.setIcon(getCardLogo(type));
            }
            int expectedLength = CardNumberFormatter.getExpectedLength(cardNumber, true, type);

            if (CreditCardType.UNKNOWN == type || cardNumber.length() < expectedLength
                    || !CardNumberFormatter.isValidNumber(cardNumber)) {
                Logger.debug(logTag, "invalid");
                cardNumberField.getTextField().setTextColor(0xffff0000);
                isValid = false;
            }
            else {
                Logger.debug(logTag, "valid");
                cardNumberField.getTextField().setTextColor(defaultTextColors);
                cardInformation.setCardNumber(cardNumber);
            }

        }

        submitButton.setEnabled(isValid);
        pieButton
                .setEnabled(isValid && remoteState == ConnectionState.INITIATE_OCR_SCAN_CALL_FINISHED);

        return isValid;
    }

    final void showManualEntry() {
        scanIcon.setVisibility(View.GONE);
        formLayout.setVisibility(View.VISIBLE);
        manualEntryButton.setVisibility(View.GONE);
        retryButton.setVisibility(View.GONE);
        doneButton.setVisibility(View.GONE);
        submitButton.setVisibility(View.VISIBLE);
        messageView.setVisibility(View.GONE);

        if (!expiryDateProvided && expiryInputEnabled) {
            expiryDateField.setVisibility(View.VISIBLE);
            expiryDateField.setEnabled(true);
            expiryDateField.reset();
        }
        else {
            expiryDateField.setVisibility(View.GONE);
        }

        cvcField.getTextField().setEnabled(true);
        cvcField.getTextField().setText("");
        for (LabeledEditLayout cfed : customFieldViews) {
            cfed.getTextField().setEnabled(true);
        }

        MaskingTransformation.setMaskingDisabled(true);
        cardNumberField.setVisibility(View.VISIBLE);
        cardNumberField.getTextField().setEnabled(true);
        cardNumberField.getTextField().setText("");
        cardNumberField.getTextField().requestFocus();

        InputMethodManager manager = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        manager.toggleSoftInputFromWindow(cardNumberField.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
    }

    private void prefillFromCardInformation() {
        this.cardInformation = getIntent()
                .getParcelableExtra("com.ixrerex.sdk.DATA_NET_SWIPE_CARD_INFORMATION");

        cardNumberField.getTextField()
                .setText(CharBuffer.wrap(cardInformation.getCardNumberGrouped()));

        if (expiryDateProvided) {
            expiryDateField.setDate(cardInformation.getExpiryDateMonth(),
                                           cardInformation.getExpiryDateYear());
            expiryDateField.setEnabled(false);
            if (cvcInputEnabled) {
                cvcField.requestTextFocus();
            }
        } else if (expiryInputEnabled) {
            expiryDateField.requestTextFocus();
        } else if (cvcInputEnabled) {
            cvcField.requestTextFocus();
        }

        cardNumberField.setIcon(getCardLogo(cardInformation.getCardType()));

        scanIcon.setVisibility(View.GONE);
        MaskingTransformation.setMaskingDisabled(false);
    }

    final void showPendingScan() {
        formLayout.setVisibility(View.VISIBLE);
        scanIcon.setVisibility(View.VISIBLE);
        messageView.setVisibility(View.VISIBLE);
        cardNumberField.setVisibility(View.GONE);
        if (!expiryDateProvided && expiryInputEnabled) {
            expiryDateField.setVisibility(View.VISIBLE);
        }
        else {
            expiryDateField.setVisibility(View.GONE);
        }
        MaskingTransformation.setMaskingDisabled(false);
    }

    final void showUnsupportedCard() {
        manualEntryButton.setVisibility(
                (ScanState.ENTER_CARD_DETAILS_MANUALLY.equals(scanStep)) ? View.VISIBLE : View.GONE);
        submitButton.setVisibility(View.GONE);
        pieButton.setVisibility(View.GONE);
        doneButton.setVisibility(View.VISIBLE);
        retryButton.setVisibility(View.GONE);
        cardNumberField.setVisibility(View.GONE);
        if (!expiryDateProvided && expiryInputEnabled) {
            expiryDateField.setVisibility(View.VISIBLE);
        }
        else {
            expiryDateField.setVisibility(View.GONE);
        }
        messageView.setText(
                StringResolver.getLocalizedString(this, "error_message_card_unsupported"));
        messageView.setVisibility(View.VISIBLE);
        messageView.setTextColor(0xffff0000);

    }

    private void showPieProgress() {
        expiryDateField.setVisibility(View.GONE);
        cvcField.setVisibility(View.GONE);
        submitButton.setVisibility(View.GONE);
        pieButton.setVisibility(View.VISIBLE);
        pieButton.setShowPie(true);
    }

    @Override
    protected void handleError(String errorMessage, boolean allowRetry) {
        if (pieButton.getVisibility() == View.VISIBLE) {
            showError(errorMessage, allowRetry);
            pendingErrorText = "";
            pendingErrorAllowRetry = false;
        }
        else {
            pendingErrorText = errorMessage;
            pendingErrorAllowRetry = allowRetry;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration conf) {
        super.onConfigurationChanged(conf);
        if (DisplayUtils.isTablet(this)) {
            int width = CardFormViews.getMaxWidth();
            int height = width;
            if (conf.orientation == Configuration.ORIENTATION_PORTRAIT) {
                height = CardFormViews.getMaxWidth() * 4 / 3;
            }

            RelativeLayout outerLayout = (RelativeLayout) findViewById(
                    CardFormViews.frameId);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) outerLayout
                    .getLayoutParams();
            params.height = height;
            params.width = CardFormViews.getMaxWidth();
            outerLayout.setLayoutParams(params);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM", Locale.US);
        String currentMonth = simpleDateFormat.format(new Date());
        simpleDateFormat = new SimpleDateFormat("yy", Locale.US);
        String currentYear = simpleDateFormat.format(new Date());

        // Expiry date "MM / YY": remaining months of this year, or any month of a later year
        String regex;
        if (Integer.valueOf(currentMonth) > 9) {
            regex = "(((1[" + currentMonth.charAt(1) + "-2])";
        }
        else {
            regex = "(((0[" + currentMonth.charAt(1) + "-9]|1[0-2])";
        }
        regex = regex + "\\s" + "/" + "\\s";
        String nextYear = String.valueOf(Integer.valueOf(currentYear) + 1);
        if (nextYear.length() == 1) {
            nextYear = '0' + nextYear;
        }
        String farYear = String.valueOf(Integer.valueOf(currentYear) + 10);
        regex = regex + "(" + currentYear + ")";
        regex = regex + ")|(";
        regex = regex + "(0[1-9]|1[0-2])";
        regex = regex + "\\s" + "/" + "\\s";
        regex += "(" + nextYear.charAt(0) + '[' + nextYear.charAt(1) + "-9]|[" + farYear.charAt(
                0) + "-9][0-9]" + ")";
        regex += "))";
        expiryDatePattern = Pattern.compile(regex);

        cardInformation = getIntent().getParcelableExtra("com.ixrerex.sdk.DATA_NET_SWIPE_CARD_INFORMATION");
        cardInformation.setSupportedCreditCardTypes(supportedCreditCardTypes);
        scanReference = getIntent().getStringExtra("com.ixrerex.sdk.DATA_NET_SWIPE_SCAN_REFERENCE");
        scanStep = (ScanState) getIntent().getSerializableExtra("com.ixrerex.sdk.DATA_SCAN_STEP");
        remoteState = (ConnectionState) getIntent().
                getSerializableExtra("com.ixrerex.sdk.DATA_REMOTE_STATE");
        expiryDateProvided = getIntent().
                getBooleanExtra("com.ixrerex.sdk.DATA_NET_SWIPE_EXPIRY_DATE_PROVIDED", false);

        expiryInputEnabled = getIntent().getBooleanExtra(EXTRA_EXPIRY_INPUT_ENABLED, false);
        cvcInputEnabled = getIntent().getBooleanExtra(EXTRA_CVC_INPUT_ENABLED, false);
        
        keyInEnabled = getIntent().
                getBooleanExtra("com.ixrerex.sdk.EXTRA_KEY_IN_ENABLED", false);
        
        retryPossible = getIntent().getBooleanExtra(EXTRA_RETRY_POSSIBLE, true);
        
        customFields = (ArrayList) getIntent().getSerializableExtra(EXTRA_CUSTOM_FIELDS);

        boolean enterExtraData = (expiryInputEnabled && !expiryDateProvided )|| cvcInputEnabled || customFields.size() != 0;

        RelativeLayout manualEntryView = CardFormViews.createManualEntryView(this, enterExtraData, customFields);
        
        if (DisplayUtils.isTablet(this)) {
            int width = CardFormViews.getMaxWidth();
            int height = width;

            if (mRotationManager.isPortrait()) {
                height = CardFormViews.getMaxWidth() * 4 / 3;
            }

            manualEntryView = CardFormViews.wrapCentered(manualEntryView, CardFormViews.getMaxWidth(), height);
        }

        setContentView(manualEntryView);

        CardInfoPanel cardInfoPanel = new CardInfoPanel(
                (RelativeLayout) findViewById(CardFormViews.frameId),
                CardFormViews.getDensity());
        cardInfoPanel.setGradient(customActionBarGradientColors, GradientDrawable.Orientation.TOP_BOTTOM);
        cardInfoPanel.setBaseColor(customActionBarBorderColor);
        cardInfoPanel.setPanelColor(customActionBarOverflowColor);
        cardInfoPanel.setMainImage(customActionBarIcon);
        cardInfoPanel.setTextColor(customActionBarTextColor);
        cardInfoPanel.setTitle(StringResolver.getLocalizedString(this, "app_title"));

        formLayout = (LinearLayout) findViewById(CardFormViews.ccHeaderRowId);
        messageView = (TextView) findViewById(CardFormViews.progressTextId);
        scanIcon = (ImageView) findViewById(CardFormViews.ccIconId);
        cardNumberField = (LabeledEditLayout) findViewById(CardFormViews.cardNumberInputId);
        cardNumberField.getTextField().addTextChangedListener(cardNumberWatcher);
        defaultTextColors = cardNumberField.getTextField().getTextColors();

        expiryDateField = (DateEntryLayout) findViewById(CardFormViews.expiresInputId);
        expiryDateField.getTextField().addTextChangedListener(expiryDateWatcher);
        
        cvcField = (LabeledEditLayout) findViewById(CardFormViews.cvvInputId);
        
        cvcField.getTextField().addTextChangedListener(cvcWatcher);

        int numberCustomFields = customFields.size();
        LabeledEditLayout cfav;
        // custom field views take three ids each, the input field being the last of them
        for (int i = 0; i < numberCustomFields; i++) {
            cfav = (LabeledEditLayout) findViewById(
                    CardFormViews.getNextId() - (numberCustomFields * 3) + (i * 3) + 2);
            cfav.getTextField().addTextChangedListener(cvcWatcher);

            customFieldViews.add(cfav);
        }

        pieButton = (PieButton) findViewById(CardFormViews.finishingButtonId);
        pieButton.setOnClickListener(pieListener);

        doneButton = (Button) findViewById(CardFormViews.doneButtonId);
        doneButton.setOnClickListener(doneListener);

        submitButton = (Button) findViewById(CardFormViews.finishButtonId);
        submitButton.setOnClickListener(submitListener);

        manualEntryButton = (Button) findViewById(CardFormViews.manualEntryButtonId);
        manualEntryButton.setOnClickListener(manualEntryListener);

        retryButton = (Button) findViewById(CardFormViews.rescanButtonId);
        retryButton.setOnClickListener(retryListener);

        if (ScanState.ENTER_CARD_DETAILS_MANUALLY.equals(scanStep)) {
            showManualEntry();
        }
        else if (ConnectionState.INITIATE_OCR_SCAN_CALL_FINISHED.equals(remoteState)) {
            prefillFromCardInformation();
        }
        else if (ConnectionState.INITIATE_OCR_SCAN_CALL_PENDING_AND_POLLING.equals(remoteState)) {
            showPendingScan();
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ixrerex.sdk.ACTION_BACKOFFICE_UPDATE");
        LocalBroadcastHelper.getInstance(this).registerReceiver(backOfficeReceiver, filter);
        
        if(!expiryInputEnabled){
            expiryDateField.setVisibility(View.GONE);
        }
        if(!cvcInputEnabled){
            cvcField.setVisibility(View.GONE);
        }
        if(!cvcInputEnabled && (!expiryInputEnabled || (expiryInputEnabled && expiryDateProvided)) && numberCustomFields==0 && !ScanState.ENTER_CARD_DETAILS_MANUALLY.equals(scanStep)){
            showPieProgress();
        }
    }

    @Override
    protected void onDestroy() {
        if (null != cardImage) {
            if (cardImage.isMutable()) {
                cardImage.eraseColor(0xff000000);
            }
            cardImage.recycle();
            cardImage = null;
        }
        cardNumberField.getTextField().removeTextChangedListener(cardNumberWatcher);
        expiryDateField.getTextField().removeTextChangedListener(expiryDateWatcher);
        cvcField.getTextField().removeTextChangedListener(cvcWatcher);

        cardNumberField.getTextField().setText("");
        expiryDateField.clearFields();
        cvcField.getTextField().setText("");

        if (cardInformation != null) {
            cardInformation.clear();
        }
        cardInformation = null;
        super.onDestroy();
        LocalBroadcastHelper.getInstance(this).unregisterReceiver(backOfficeReceiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            LocalBroadcastHelper.getInstance(this)
                    .sendBroadcast(new Intent("com.ixrerex.sdk.ACTION_SDK_CANCELED"));
            cleanImages = true;
            activityStopIntended = true;
            finish();
        }
        
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void progressPieButtonFinished() {
        Intent intent = new Intent("com.ixrerex.sdk.ACTION_ENTER_CARD_DETAILS_FINISHED");
        intent.putExtra("com.ixrerex.sdk.DATA_NET_SWIPE_CARD_INFORMATION", cardInformation);
        intent.putExtra("com.ixrerex.sdk.DATA_NET_SWIPE_SCAN_REFERENCE", scanReference);
        LocalBroadcastHelper.getInstance(this).sendBroadcast(intent);
        cleanImages = true;
        activityStopIntended = true;
        finish();
    }

}
