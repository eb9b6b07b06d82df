package com.elnerio.android.lib.model;

/**
 * One row of the payment type list: its icon, its name and the id of the
 * screen it opens (0 starts PayPal).
 */
public final class PaymentOption {

	private int iconSmall;
	private String name;
	private int id;

	public PaymentOption(int iconSmall, String name, int id) {
		this.iconSmall = iconSmall;
		this.name = name;
		this.id = id;
	}

	public int getIconSmall() {
		return iconSmall;
	}

	public String getName() {
		return name;
	}

	public int getId() {
		return id;
	}
}
