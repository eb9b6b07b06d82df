/*
 * Collects invoice items and produces their joined string, which is cached until the item list
 * changes. It also holds an invoice number of at most 20 characters and additional details of at
 * most 200 characters, truncating longer values. The static length check is shared with
 * InvoiceItem.
 */
package com.elnerio.android.lib.model;

import android.util.Log;

import com.elnerio.android.lib.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ZooZInvoice implements Serializable {

	private static final long serialVersionUID = 1551824028922805941L;

	private List<InvoiceItem> invoiceItems;
	/**
	 * This is a cache of the joined item string; null or empty means it must be rebuilt.
	 */
	private String invoiceItemsString = null;
	private String invoiceNumber;
	private String invoiceAdditionalDetails;

	public ZooZInvoice() {
		invoiceItems = new ArrayList<InvoiceItem>();
	}

	public void addItem(String name, double amount, double quantity, double tax, String itemId, String additionalDetails) {
		InvoiceItem item = new InvoiceItem(name, amount, quantity, itemId, additionalDetails, tax);
		invoiceItems.add(item);
		// Clears the cache so that the next getInvoiceItemsString call includes the new item.
		invoiceItemsString = null;
	}
	
	public void addItem(String name, double amount, double quantity, String itemId, String additionalDetails) {
		addItem(name, amount, quantity, 0, itemId, additionalDetails);
	}

	public String getInvoiceAdditionalDetails() {
		return invoiceAdditionalDetails;
	}

	public String getInvoiceItemsString() {
		// With no items the built string is empty, so it is rebuilt on every call. Each item ends
		// with ";;", for example "A||1.0||1.0|| || ||0.0;;".
		if (StringUtils.isEmpty(invoiceItemsString)) {
			StringBuilder sb = new StringBuilder();
			for (InvoiceItem item : invoiceItems) {
				sb.append(item.toItemString()).append(";;");
			}

			invoiceItemsString = sb.toString();
		}
		
		return invoiceItemsString;
	}

	public String getInvoiceNumber() {
		return invoiceNumber;
	}

	public void setInvoiceAdditionalDetails(String invoiceAdditionalDetails) {
		// A null value passes isParamValid and is stored as null.
		if(!isParamValid(200, invoiceAdditionalDetails)){
			this.invoiceAdditionalDetails = invoiceAdditionalDetails.substring(0, 200);
			Log.e("Invoice", "Invoice additional details exceeds 200 characters.");
		} else {
			this.invoiceAdditionalDetails = invoiceAdditionalDetails;
		}
	}

	/**
	 * A string set here is returned as-is until the next addItem clears it.
	 */
	public void setInvoiceItemsString(String invoiceItemsString) {
		this.invoiceItemsString = invoiceItemsString;		
	}

	public void setInvoiceNumber(String invoiceNumber) {
		this.invoiceNumber = invoiceNumber;
		if(!isParamValid(20, invoiceNumber)){
			this.invoiceNumber = invoiceNumber.substring(0, 20);
			Log.e("Invoice", "Invoice number exceeds 20 characters.");
		}
	}
	
	/**
	 * Null counts as valid. A string passes when its length is at most maxLength, so exactly 20
	 * characters is allowed for a limit of 20.
	 */
	public static boolean isParamValid(int maxLength, String inputParam){
		
		if(inputParam == null || inputParam.length() <= maxLength)
			return true;
		
		return false;
	}
}
