package com.elnerio.android.lib.model;

import com.elnerio.android.lib.R;
import com.elnerio.android.lib.model.a.PaymentMethod;
import com.elnerio.android.lib.util.ZooZException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class BankAccountFundSource.
 */
public final class BankAccountFundSource extends FundSource {

	/** The account holder. */
	private String accountHolder;
	
	/** The account number. */
	private String accountNumber;
	
	/** The bank number. */
	private String bankNumber;
	
	/** The bank country. */
	private String bankCountry;
	
	/** The type. */
	private PaymentMethod type;

	/**
	 * Instantiates a new bank account fund source.
	 */
	public BankAccountFundSource() {
	}

	/**
	 * Gets the name.
	 *
	 * @return the name
	 * @see com.elnerio.android.lib.model.FundSource#getName()
	 */
	@Override
	public final String getName() {
		// Fixed label for the ELV type, independent of any loaded data.
		return "ELV";
	}

	/**
	 * Sets the account holder.
	 *
	 * @param paramAccountHolder the new account holder
	 */
	public final void setAccountHolder(final String paramAccountHolder) {
		accountHolder = paramAccountHolder;
	}

	/**
	 * Load from json.
	 *
	 * @param obj the obj
	 * @throws ZooZException the zoo z exception
	 * @see com.elnerio.android.lib.model.FundSource#loadFromJson(org.json.JSONObject)
	 */
	@Override
	public final void loadFromJson(final JSONObject obj) throws ZooZException {
		
		// The base class reads fundSourceId first, so an error there throws before any bank field
		// is touched.
		super.loadFromJson(obj);
		
		try {

			// Retrieve the account holder
			if (!obj.isNull("bankAccountHolder")) {
				accountHolder = obj.getString("bankAccountHolder");
			}

			// Retrieve the bank account number
			if (!obj.isNull("bankAccountNumber")) {
				accountNumber = obj.getString("bankAccountNumber");
			}

			// Retrieve the bank country
			if (!obj.isNull("bankCountry")) {
				bankCountry = obj.getString("bankCountry");
			}

			// Retrieve the bank number
			if (!obj.isNull("bankNumber")) {
				bankNumber = obj.getString("bankNumber");
			}

			// type is set only here or by resetType. Before either runs, getType returns null.
			type = PaymentMethod.ELV;
			
		} catch (final JSONException e) {
			throw new ZooZException(e.getMessage());
		}
	}

	/**
	 * Gets the description.
	 *
	 * @return the description
	 * @see com.elnerio.android.lib.model.FundSource#getDescription()
	 */
	@Override
	public final String getDescription() {
		// The description is a fixed text and does not show the account number.
		return "BankAccount";
	}

	/**
	 * Sets the account number.
	 *
	 * @param paramAccountNumber the new account number
	 */
	public final void setAccountNumber(final String paramAccountNumber) {
		accountNumber = paramAccountNumber;
	}

	/**
	 * Gets the icon small.
	 *
	 * @return the icon small
	 * @see com.elnerio.android.lib.model.FundSource#getIconSmall()
	 */
	@Override
	public final int getIconSmall() {
		return R.drawable.zooz_cards_elv_s;
	}

	/**
	 * Sets the bank number.
	 *
	 * @param paramBankNumber the new bank number
	 */
	public final void setBankNumber(final String paramBankNumber) {
		bankNumber = paramBankNumber;
	}

	/**
	 * Gets the icon large.
	 *
	 * @return the icon large
	 * @see com.elnerio.android.lib.model.FundSource#getIconLarge()
	 */
	@Override
	public final int getIconLarge() {
		return R.drawable.zooz_cards_elv_l;
	}

	/**
	 * Sets the bank country.
	 *
	 * @param paramBankCountry the new bank country
	 */
	public final void setBankCountry(final String paramBankCountry) {
		bankCountry = paramBankCountry;
	}

	/**
	 * Gets the account holder.
	 *
	 * @return the account holder
	 */
	public final String getAccountHolder() {
		return accountHolder;
	}

	/**
	 * Gets the type.
	 *
	 * @return the type
	 * @see com.elnerio.android.lib.model.FundSource#getType()
	 */
	@Override
	public final PaymentMethod getType() {
		return type;
	}

	/**
	 * Reset type.
	 *
	 * @see com.elnerio.android.lib.model.FundSource#resetType()
	 */
	@Override
	public final void resetType() {
		// Restores ELV, the only type this class uses.
		type = PaymentMethod.ELV;
	}

	/**
	 * Gets the account number.
	 *
	 * @return the account number
	 */
	public final String getAccountNumber() {
		return accountNumber;
	}

	/**
	 * Gets the bank number.
	 *
	 * @return the bank number
	 */
	public final String getBankNumber() {
		return bankNumber;
	}

	/**
	 * Gets the bank country.
	 *
	 * @return the bank country
	 */
	public final String getBankCountry() {
		return bankCountry;
	}	
}
