package com.ralnevan.global.android.bank;

import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.SimpleAPIStatus;

import java.util.List;

/**
 * Bank inventory: item lookups. Calls are forwarded to the {@link IInventoryImpl} that
 * {@link InventoryImpl} installs when it loads.
 */
public class Inventory {
	private static IInventoryImpl _impl;

	static {
		// InventoryImpl registers itself through setInventoryImpl when its class loads.
		try {
			Class.forName("com.ralnevan.global.android.bank.InventoryImpl");
		} catch (ClassNotFoundException e) {
		}
	}

	/** Callback of {@link Inventory#getItemForId}; the item is null on error. */
	public interface IGetItemForIdCallback {
		void onComplete(SimpleAPIStatus status, Error error, ItemData item);
	}

	/** Callback of {@link Inventory#getItemsForIds}; the items are null on error. */
	public interface IGetItemsForIdsCallback {
		void onComplete(SimpleAPIStatus status, Error error, List<ItemData> items);
	}

	/**
	 * Installs the implementation the static calls forward to.
	 */
	public static void setInventoryImpl(IInventoryImpl impl) {
		_impl = impl;
	}

	/** Reads the item with the given id. */
	public static void getItemForId(String itemId, IGetItemForIdCallback onComplete) {
		_impl.getItemForId(itemId, onComplete);
	}

	/** Reads the items with the given ids. */
	public static void getItemsForIds(List<String> itemIds, IGetItemsForIdsCallback onComplete) {
		_impl.getItemsForIds(itemIds, onComplete);
	}
}
