/*
 * Stand-in for the store's in-app billing helper: the items the user owns. The stand-in store
 * sells nothing, so no item is ever owned.
 */
package com.zendelin.otracker.utils;

public class Inventory {

	/** @return the purchase of the item, or null when it is not owned */
	public Purchase getPurchase(String sku) {
		return null;
	}
}
