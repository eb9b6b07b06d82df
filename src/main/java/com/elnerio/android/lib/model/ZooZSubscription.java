/*
 * Describes a recurring payment by its period unit, period count, number of recurrences and
 * whether an end date is shown. The constructor checks these inputs and throws
 * IllegalArgumentException on bad values. The subscription id, display id and status are not set
 * by the constructor and only change through setters.
 */
package com.elnerio.android.lib.model;

import com.elnerio.android.lib.model.a.PeriodUnit;
import com.elnerio.android.lib.model.a.SubscriptionStatus;

import java.io.Serializable;

public class ZooZSubscription implements Serializable {

	private static final long serialVersionUID = -61273027373185613L;
	
	private PeriodUnit periodUnit;
	private int periodNumber;
	private int recurrence;
	private SubscriptionStatus subscriptionStatus;
	private String subscriptionId;
	private int subscriptionDisplayId;
	private boolean displayEndDate;
	
	public ZooZSubscription(String periodUnit, int periodNumber, int recurrence, boolean displayEndDate) {
		super();
		
		// Verify that the mandatory params are set
		if(periodUnit == null)
			throw new IllegalArgumentException("ZooZSubscription period unit is mandatory");
		
		// Only a zero period number is rejected.
		if(periodNumber == 0)
			throw new IllegalArgumentException("ZooZSubscription period number is mandatory");
		
		// A recurrence must be at least 2.
		if(recurrence <= 1)
			throw new IllegalArgumentException("ZooZSubscription recurrence must be more than 1");
		
		// The null check above runs first so a missing unit gets its own message. After that,
		// valueOf needs an exact PeriodUnit constant name, and any failure is rethrown as
		// IllegalArgumentException.
		try{
			this.periodUnit = PeriodUnit.valueOf(periodUnit);
		} catch (Exception e){
			throw new IllegalArgumentException("Invalid value for periodUnit.");
		}
		
		this.periodNumber = periodNumber;
		this.recurrence = recurrence;
		this.displayEndDate = displayEndDate;
	}
	
	public int getPeriodNumber() {
		return periodNumber;
	}
	/**
	 * @return the peroidUnit
	 */
	public PeriodUnit getPeriodUnit() {
		return periodUnit;
	}
	public int getRecurrence() {
		return recurrence;
	}
	public int getSubscriptionDisplayId() {
		return subscriptionDisplayId;
	}
	public String getSubscriptionId() {
		return subscriptionId;
	}
	public SubscriptionStatus getSubscriptionStatus() {
		return subscriptionStatus;
	}
	public boolean isDisplayEndDate(){
		return displayEndDate;
	}
	/**
	 * The setters do not repeat the constructor's checks.
	 */
	public void setPeriodNumber(int periodNumber) {
		this.periodNumber = periodNumber;
	}
	/**
	 * @param peroidUnit the peroidUnit to set
	 */
	public void setPeriodUnit(PeriodUnit peroidUnit) {
		this.periodUnit = peroidUnit;
	}
	public void setRecurrence(int recurrence) {
		this.recurrence = recurrence;
	}
	public void setSubscriptionDisplayId(int subscriptionDisplayId) {
		this.subscriptionDisplayId = subscriptionDisplayId;
	}
	public void setSubscriptionId(String subscriptionId) {
		this.subscriptionId = subscriptionId;
	}
	public void setSubscriptionStatus(SubscriptionStatus subscriptionStatus) {
		this.subscriptionStatus = subscriptionStatus;
	}
}
