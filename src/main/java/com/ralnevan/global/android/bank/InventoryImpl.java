/*
 * Implements this package's Inventory lookup on the SDK's Inventory, and loading the class
 * registers one instance. getItemForId forwards the id to the SDK, and a local handler converts
 * the returned SDK item with BankModelFactory on success, or the SDK error with LangModelFactory
 * on error, leaving the other argument null.
 */
package com.ralnevan.global.android.bank;

import com.ralnevan.global.android.lang.LangModelFactory;
import com.ralnevan.global.android.lang.SimpleAPIStatus;

import java.util.List;

public final class InventoryImpl implements IInventoryImpl {
    
    static {
        Inventory.setInventoryImpl(new InventoryImpl());
    }

    @Override
    public void getItemForId(String itemId, Inventory.IGetItemForIdCallback onComplete) {
        class GetItemHandler implements com.ralnevan.android.bank.Inventory.OnGetItemComplete
        {
            private Inventory.IGetItemForIdCallback mOnCompleteHandler;
            
            public GetItemHandler(Inventory.IGetItemForIdCallback handler) {
                mOnCompleteHandler  = handler;
            }
            @Override
            public void onSuccess(com.ralnevan.android.bank.ItemData itemDetails) {
                mOnCompleteHandler.onComplete
                    ( SimpleAPIStatus.success
                    , null
                    , BankModelFactory.createV2ItemDataFromV1(itemDetails)
                    );
            }
            
            @Override
            public void onError(com.ralnevan.android.Error error) {
                mOnCompleteHandler.onComplete
                    ( SimpleAPIStatus.error
                    , LangModelFactory.createV2ErrorFromV1(error)
                    , null
                    );
            }
        }
        
        com.ralnevan.android.bank.Inventory.getItem( itemId, new GetItemHandler(onComplete) );
    }

    
    @Override
    public void getItemsForIds(List<String> itemIds, Inventory.IGetItemsForIdsCallback onComplete) {
        // Looking up several ids throws a RuntimeException on every call.
        throw new RuntimeException("Not supported");
    }

}
