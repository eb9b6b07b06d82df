package com.ixrerex.netswipe.sdk.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrerex.netswipe.sdk.device.CardNumberFormatter;
import com.ixrerex.netswipe.sdk.enums.CreditCardType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * The card details the scanner hands to its callback. The values are kept in char arrays, so that they can be wiped
 * with {@link #clear()}.
 */
public class NetswipeCardInformation implements Parcelable {

    private char[] cardNumber = new char[0];
    private char[] cardNumberGrouped = new char[0];
    private char[] expiryDateMonth = new char[0];
    private char[] expiryDateYear = new char[0];
    private char[] cvvCode = new char[0];
    private CreditCardType cardType = CreditCardType.UNKNOWN;
    private ArrayList supportedCreditCardTypes;
    private HashMap<String, String> customFields = new HashMap<String, String>();

    public NetswipeCardInformation(ArrayList supportedCreditCardTypes) {
        this.supportedCreditCardTypes = supportedCreditCardTypes;
    }

    private static char[] chars(CharSequence value) {
        char[] result = new char[value.length()];
        for (int i = 0; i < result.length; i++) {
            result[i] = value.charAt(i);
        }
        return result;
    }

    /**
     * Takes the card number (spaces are dropped) and derives its grouped form and the card type.
     */
    public void setCardNumber(StringBuilder number) {
        StringBuilder grouped = CardNumberFormatter.format(number);
        StringBuilder digits = new StringBuilder(grouped);
        for (int i = digits.length() - 1; i >= 0; i--) {
            if (digits.charAt(i) == ' ') {
                digits.deleteCharAt(i);
            }
        }
        cardType = CardNumberFormatter.detectCardType(digits);
        cardNumber = chars(digits);
        cardNumberGrouped = chars(grouped);
        digits.setLength(0);
        grouped.setLength(0);
    }

    public void setExpiryDateMonth(char[] month) {
        expiryDateMonth = month;
    }

    public void setExpiryDateMonth(StringBuilder month) {
        expiryDateMonth = chars(month);
    }

    public void setExpiryDateYear(char[] year) {
        expiryDateYear = year;
    }

    public void setExpiryDateYear(StringBuilder year) {
        expiryDateYear = chars(year);
    }

    public void setCvvCode(char[] cvvCode) {
        this.cvvCode = cvvCode;
    }

    public void setCustomField(String id, String value) {
        customFields.put(id, value);
    }

    public void setSupportedCreditCardTypes(ArrayList supportedCreditCardTypes) {
        this.supportedCreditCardTypes = supportedCreditCardTypes;
    }

    public char[] getCardNumber() {
        return cardNumber;
    }

    public char[] getCardNumberGrouped() {
        return cardNumberGrouped;
    }

    public char[] getExpiryDateMonth() {
        return expiryDateMonth;
    }

    public char[] getExpiryDateYear() {
        return expiryDateYear;
    }

    public char[] getCvvCode() {
        return cvvCode;
    }

    /**
     * @return the value typed into the custom field of this id, or null
     */
    public String getCustomField(String id) {
        return customFields.get(id);
    }

    public CreditCardType getCardType() {
        return cardType;
    }

    /**
     * @return true if a card number is set and its type is not one of the supported ones
     */
    public boolean isCardTypeUnsupported() {
        return cardNumber.length > 0 && (supportedCreditCardTypes == null || !supportedCreditCardTypes.contains(cardType));
    }

    /**
     * Overwrites all values with zero chars.
     */
    public void clear() {
        for (char[] value : new char[][] { cardNumber, cardNumberGrouped, expiryDateMonth, expiryDateYear, cvvCode }) {
            Arrays.fill(value, '\0');
        }
        customFields.clear();
    }

    /**
     * @return true if there is no card number, or it was wiped
     */
    public boolean isCleared() {
        for (char c : cardNumber) {
            if (c != '\0') {
                return false;
            }
        }
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeCharArray(cardNumber);
        out.writeCharArray(cardNumberGrouped);
        out.writeCharArray(expiryDateMonth);
        out.writeCharArray(expiryDateYear);
        out.writeCharArray(cvvCode);
        out.writeString(cardType.name());
        out.writeSerializable(supportedCreditCardTypes);
        out.writeSerializable(customFields);
    }

    public static final Parcelable.Creator<NetswipeCardInformation> CREATOR = new Parcelable.Creator<NetswipeCardInformation>() {
        @Override
        public NetswipeCardInformation createFromParcel(Parcel in) {
            NetswipeCardInformation card = new NetswipeCardInformation(null);
            card.cardNumber = in.createCharArray();
            card.cardNumberGrouped = in.createCharArray();
            card.expiryDateMonth = in.createCharArray();
            card.expiryDateYear = in.createCharArray();
            card.cvvCode = in.createCharArray();
            card.cardType = CreditCardType.valueOf(in.readString());
            card.supportedCreditCardTypes = (ArrayList) in.readSerializable();
            card.customFields = (HashMap<String, String>) in.readSerializable();
            return card;
        }

        @Override
        public NetswipeCardInformation[] newArray(int size) {
            return new NetswipeCardInformation[size];
        }
    };
}
