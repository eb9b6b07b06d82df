/*
 * Holds one invoice line and renders it as a "||"-separated string. The constructor replaces null
 * name, id and details with a single space. It cuts values longer than 50, 100 or 200 characters
 * down to that length and logs an error.
 */
package com.elnerio.android.lib.model;

import android.util.Log;

import java.io.Serializable;

public final class InvoiceItem implements Serializable {
	
	private String name;
	private double amount;
	private double quantity;
	private String itemId;
	private String details;
	private double tax;

	/**
	 * Tax defaults to 0 in this constructor.
	 */
	public InvoiceItem(String name, double amount, double quantity, String itemId, String additionalDetails){
		this(name, amount, quantity, itemId, additionalDetails, 0);
	}
	
	public InvoiceItem(String name, double amount, double quantity, 
			String itemId, String additionalDetails, double tax){
		if(name == null){
			this.name = " ";
		}
		else if(ZooZInvoice.isParamValid(50, name)){
			this.name = name;
		}
		else{
			// For example, a 60-character name keeps its first 50 characters and logs the full
			// original.
			this.name = name.substring(0, 50);
			Log.e("ZooZInvoice", "Item name " + name + " exceeds 50 characters.");
		}
		
		this.amount = amount;
		
		this.tax = tax;
		
		this.quantity = quantity;
		
		if(itemId == null){
			this.itemId = " ";
		}
		else if(ZooZInvoice.isParamValid(100, itemId)){
			this.itemId = itemId;
		}
		else{
			this.itemId = itemId.substring(0, 100);
			
			Log.e("ZooZInvoice", "Item id " + itemId + " exceeds 100 characters.");
		}
		
		if(additionalDetails == null){
			this.details = " ";
		}
		else if(ZooZInvoice.isParamValid(200, additionalDetails)){
			details = additionalDetails;			
		}
		else{
			this.details = additionalDetails.substring(0, 200);
			Log.e("ZooZInvoice", "Item additional details " + additionalDetails + " exceeds 200 characters.");
		}
	}	

	/**
	 * @return the item's fields joined with "||": name, amount, quantity, id, details, tax
	 */
	public final String toItemString(){
		// Doubles use Java's default formatting. For example, name "Pen", amount 2.5, quantity 3,
		// tax 0, with null id and null details, gives "Pen||2.5||3.0|| || ||0.0".
		final StringBuilder sb = new StringBuilder(name);
		sb.append("||").append(amount)
			.append("||").append(quantity)
			.append("||").append(itemId)
			.append("||").append(details)
			.append("||").append(tax);
		return sb.toString();
	}
}
