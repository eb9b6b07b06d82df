package com.elnerio.android.lib.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 * Represent the items that construct the transaction value. 
 * You can instance this class and add an item to this instance. After that you can get a string that represent this transaction items. 
 * </pre>
 * 
 */
public class TrxItems implements Serializable {

	private static final long serialVersionUID = 579073750424248863L;

	/**
	 * Raw list expected to hold only InvoiceItem instances. getTrxItemsString casts it to
	 * List<InvoiceItem>, so anything else added through the list that getTrxItems returns fails
	 * there with ClassCastException.
	 */
	private List trxItems;
	private String trxNum = null;
	private String trxAdditionalDetails = null;

	public TrxItems() {
		trxItems = new ArrayList();
	}

	/**
	 * Adds an item to the transaction
	 * 
	 * @param itemId
	 *            - The unique id of the physical item or a product code
	 * @param name
	 *            - The item’s name
	 * @param amount
	 *            - The price of the item
	 * @param additionalDetails
	 *            - Additional details about the item
	 * @param quantity
	 *            - The quantity of items of this type
	 * 
	 * <br />
	 */
	public void addItem(String name, double amount, double quantity, String itemId, String additionalDetails) {
		// Items added here always have tax 0. Unlike ZooZInvoice, no overload takes a tax.
		InvoiceItem item = new InvoiceItem(name, amount, quantity, itemId, additionalDetails);
		trxItems.add(item);
	}

	/**
	 * The Transaction Additional Details — Any additional details related to
	 * this transaction
	 */
	public String getTrxAdditionalDetails() {
		return trxAdditionalDetails;
	}

	public List getTrxItems() {
		return trxItems;
	}

	/**
	 * 
	 * @return a string representing all the items in this TrxItem instance and
	 *         according to this format :
	 * 
	 *         Item1Name||Item1Amount||Item1Quantity||Item1Id||Item1AdditionalDetails||Item1Tax;;Item2Name||Item2Amount||Item2Quantity||Item2Id||Item2AdditionalDetails||Item2Tax;;
	 */
	public String getTrxItemsString() {
		// Rebuilt on every call with no caching. Every item, the last included, ends with ";;".
		// For example, two items give "A||1.0||1.0||a|| ||0.0;;B||2.0||1.0||b|| ||0.0;;", and no
		// items give an empty string.
		StringBuilder sb = new StringBuilder();
		for (InvoiceItem item : (List<InvoiceItem>) trxItems) {
			sb.append(item.toItemString()).append(";;");
		}

		return sb.toString();
	}

	/**
	 * A transaction unique number — merchant can create a unique id (the
	 * transaction number) in order to identify the transaction.
	 * 
	 * @return the transaction number
	 */
	public String getTrxNum() {
		return trxNum;
	}

	/**
	 * Free text field for any additional details associated with this
	 * transaction.
	 * 
	 * @param trxAdditionalDetails
	 *            the additional details
	 */
	public void setTrxAdditionalDetails(String trxAdditionalDetails) {
		this.trxAdditionalDetails = trxAdditionalDetails;
	}

	/**
	 * A transaction unique number — merchant can create a unique id (the
	 * transaction number) in order to identify the transaction.
	 * 
	 * @param trxNum
	 *            the transaction number
	 */
	public void setTrxNum(String trxNum) {
		this.trxNum = trxNum;
	}
}
