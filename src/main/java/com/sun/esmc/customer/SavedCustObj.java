package com.sun.esmc.customer;

/**
 * A customer kept from an earlier lookup.
 */
public class SavedCustObj {
	private Customer	_customer;

	public SavedCustObj(Customer customer) {
		_customer = customer;
	}

	public Customer getCustomer() {
		return _customer;
	}
}
