package com.ralnevan.global.android.bank;

import java.util.List;

/**
 * What {@link Inventory} forwards to; see Inventory for each method.
 */
public interface IInventoryImpl {
	void getItemForId(String itemId, Inventory.IGetItemForIdCallback onComplete);

	void getItemsForIds(List<String> itemIds, Inventory.IGetItemsForIdsCallback onComplete);
}
