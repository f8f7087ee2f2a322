/*
 * Stand-in for the store's in-app billing helper: one purchase of an item.
 */
package com.zendelin.otracker.utils;

public class Purchase {
	private final String sku;

	public Purchase(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}
}
