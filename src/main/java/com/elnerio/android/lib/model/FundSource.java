package com.elnerio.android.lib.model;

import com.elnerio.android.lib.model.a.PaymentMethod;
import com.elnerio.android.lib.util.ZooZException;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>
 * This class represents a fund source.
 * It is extended by classes holding the specific details of a payment
 * provider.
 * </pre>
 */
public abstract class FundSource implements Serializable {

	/** The fund source id. */
	private int fundSourceId;

	/** The status. */
	private ApprovalStatus status = ApprovalStatus.PENDING;

	/**
	 * Sets the fund source id.
	 * 
	 * @param paramFndSourceId
	 *            the new fund source id
	 */
	public final void setFundSourceId(final int paramFndSourceId) {
		fundSourceId = paramFndSourceId;
	}

	/**
	 * Sets the status.
	 * 
	 * @param paramStatus
	 *            the new status
	 */
	public final void setStatus(final ApprovalStatus paramStatus) {
		status = paramStatus;
	}

	/**
	 * Load from json.
	 * 
	 * @param obj
	 *            the obj
	 * @throws ZooZException
	 *             the zoo z exception
	 */
	public void loadFromJson(final JSONObject obj) throws ZooZException {
		// Subclasses call this first from their own loadFromJson. A missing or null fundSourceId
		// keeps the current value, which starts at 0.
		try {

			// Retrieve fund source id
			if (!obj.isNull("fundSourceId")) {
				fundSourceId = obj.getInt("fundSourceId");
			}

		} catch (final JSONException e) {
			throw new ZooZException(e.getMessage());
		}

	}

	/**
	 * Gets the name.
	 * 
	 * @return the name
	 */
	public abstract String getName();

	/**
	 * Gets the description.
	 * 
	 * @return the description
	 */
	public abstract String getDescription();

	/**
	 * Gets the icon small.
	 * 
	 * @return the small icon for the fund source
	 */
	public abstract int getIconSmall();

	/**
	 * Gets the icon large.
	 * 
	 * @return the large icon for the fund source
	 */
	public abstract int getIconLarge();

	/**
	 * Gets the type.
	 * 
	 * @return the type
	 */
	public abstract PaymentMethod getType();

	/**
	 * Reset the type of the fund source.
	 */
	public abstract void resetType();

	/**
	 * Gets the status.
	 * 
	 * @return the status
	 */
	public final ApprovalStatus getStatus() {
		return status;
	}

	/**
	 * Gets the fund source id.
	 * 
	 * @return the fund source id
	 */
	public final int getFundSourceId() {
		return fundSourceId;
	}

	/**
	 * Any two fund sources with the same id are equal, even across subclasses. Instances whose id
	 * is never set all share 0 and so compare equal. CreditCardFundSource replaces this rule.
	 */
	@Override
	public boolean equals(final Object object) {
		boolean equal = false;

		if (object instanceof FundSource) {
			final FundSource newFundSource = (FundSource) object;
			if (newFundSource.fundSourceId == this.fundSourceId) {
				equal = true;
			}
		}

		return equal;
	}

	@Override
	public int hashCode() {
		// The id itself serves as the hash, which stays consistent with equals.
		final int hashCode = this.fundSourceId;

		return hashCode;
	}
}
