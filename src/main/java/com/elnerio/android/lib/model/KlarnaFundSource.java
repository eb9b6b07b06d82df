package com.elnerio.android.lib.model;

import com.elnerio.android.lib.R;
import com.elnerio.android.lib.model.a.PaymentMethod;
import com.elnerio.android.lib.util.ZooZException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class KlarnaFundSource.
 */
public final class KlarnaFundSource extends FundSource {
	
	/** The pno. */
	private String pno;
	
	/** The type. */
	private PaymentMethod type;
	
	/**
	 * Instantiates a new klarna fund source.
	 */
	public KlarnaFundSource() {
	}
	
	/**
	 * Gets the name.
	 *
	 * @return the name
	 * @see com.elnerio.android.lib.model.FundSource#getName()
	 */
	@Override
	public final String getName() {
		// getName and getDescription both return the fixed text "Klarna".
		return "Klarna";
	}
	
	/**
	 * Sets the pno.
	 *
	 * @param paramPno the new pno
	 */
	public final void setPno(final String paramPno) {
		pno = paramPno;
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
		
		// The base class reads fundSourceId first.
		super.loadFromJson(obj);
		
		try {
			// Retrieve the pno
			if (!obj.isNull("klarnaPno")) {
				// A missing or null klarnaPno keeps the value given to setPno.
				pno = obj.getString("klarnaPno");
			}
			
			// The constructor does not set type, so it stays null until loadFromJson or resetType
			// runs.
			type = PaymentMethod.Klarna;
			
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
		return "Klarna";
	}
		
	/**
	 * Gets the icon small.
	 *
	 * @return the icon small
	 * @see com.elnerio.android.lib.model.FundSource#getIconSmall()
	 */
	@Override
	public final int getIconSmall() {
		return R.drawable.zooz_cards_klarna_s;
	}
	
	/**
	 * Gets the icon large.
	 *
	 * @return the icon large
	 * @see com.elnerio.android.lib.model.FundSource#getIconLarge()
	 */
	@Override
	public final int getIconLarge() {
		return R.drawable.zooz_cards_klarna_l;
	}
	
	/**
	 * Gets the pno.
	 *
	 * @return the pno
	 */
	public final String getPno() {
		return pno;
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
		type = PaymentMethod.Klarna;
	}
	
		
}
