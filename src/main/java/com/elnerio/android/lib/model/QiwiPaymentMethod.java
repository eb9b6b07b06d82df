/*
 * Models a Qiwi wallet fund source: loadFromJson fills the parent's fields, then reads a cellphone
 * number from the unwrapped response and sets the type to Qiwi. The wallet id and label come only
 * from setters, and the icons follow the device's default language.
 */
package com.elnerio.android.lib.model;

import com.elnerio.android.lib.R;
import com.elnerio.android.lib.model.a.PaymentMethod;
import com.elnerio.android.lib.util.ZooZException;
import com.elnerio.android.lib.util.ResponseUnwrapper;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class QiwiPaymentMethod extends FundSource {
	/**
	 * Null until loadFromJson completes or resetType is called, so getType returns null on a
	 * freshly built instance.
	 */
	private PaymentMethod paymentType;
	private String walletId;
	private String cellphoneNumber;
	private String walletLabel;

	@Override
	public String getName() {
		return "Qiwi";
	}

	public void setWalletId(final String walletId) {
		this.walletId = walletId;
	}

	@Override
	public void loadFromJson(final JSONObject json) throws ZooZException {
		super.loadFromJson(json);
		JSONObject qiwiDetails;
		try {
			qiwiDetails = ResponseUnwrapper.unwrap(json);
			// A missing or JSON null number keeps whatever value the setter stored.
			if (qiwiDetails.isNull("cellphoneNumber") == false) {
				cellphoneNumber = qiwiDetails.getString("cellphoneNumber");
			}
			paymentType = PaymentMethod.Qiwi;
		} catch (JSONException e) {
			throw new ZooZException(e.getMessage());
		}
	}

	@Override
	public String getDescription() {
		return "Qiwi";
	}

	public void setWalletLabel(final String walletLabel) {
		this.walletLabel = walletLabel;
	}

	@Override
	public int getIconSmall() {
		// Only the language "ru" picks the Russian icon and every other locale gets the English
		// one; the check runs on each call, so a locale change takes effect at once.
		return Locale.getDefault().getLanguage().equals("ru") ?
			R.drawable.zooz_qiwi_ru_s : R.drawable.zooz_qiwi_en_s;
	}

	public void setCellphoneNumber(final String cellphoneNumber) {
		this.cellphoneNumber = cellphoneNumber;
	}

	@Override
	public int getIconLarge() {
		return Locale.getDefault().getLanguage().equals("ru") ?
			R.drawable.zooz_qiwi_ru_l : R.drawable.zooz_qiwi_en_l;
	}

	public String getCellphoneNumber() {
		return cellphoneNumber;
	}

	@Override
	public PaymentMethod getType() {
		return paymentType;
	}

	@Override
	public void resetType() {
		paymentType = PaymentMethod.Qiwi;
	}

	public String getWalletLabel() {
		return walletLabel;
	}

}
