/*
 * Mutable holder for a payment source's name, description and type, where the type is a
 * TransactionStatus value; every field starts null and changes only through its setter.
 */
package com.elnerio.android.lib.model;

import com.elnerio.android.lib.model.a.TransactionStatus;

public class PaymentSource {
    private TransactionStatus type;
    private String name;
    private String description;

	public void setType(TransactionStatus type) {
		this.type = type;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getDescription() {
		return description;
	}	

	public void setDescription(String description){
		this.description = description;
	}
	
	public TransactionStatus getType() {
		return type;
	}
}
