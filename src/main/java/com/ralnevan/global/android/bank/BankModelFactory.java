/*
 * Converts bank models between the SDK's com.ralnevan.android.bank types and this package's types
 * by copying fields one by one into newly constructed objects. Item data and billing items convert
 * both ways, and billing item conversion hands the nested item to the item converter. Transactions
 * convert only from the SDK form, using the billing item converter for each entry. The SDK item's
 * description pairs with this package's long description.
 */
package com.ralnevan.global.android.bank;

import java.util.ArrayList;

public final class BankModelFactory {
    static ItemData createV2ItemDataFromV1(final com.ralnevan.android.bank.ItemData item) {
        ItemData v2Item = new ItemData();
        v2Item.setId( item.getId() );
        v2Item.setImageUrl( item.getImageUrl() );
        v2Item.setLongDescription( item.getDescription() );
        v2Item.setName( item.getName() );
        v2Item.setPrice( item.getPrice() );
        return v2Item;
    }

    static BillingItem createV2BillingItemFromV1(final com.ralnevan.android.bank.Debit.BillingItem billingItem) {
        BillingItem v2BillingItem = new BillingItem();
        v2BillingItem.setItem( createV2ItemDataFromV1(billingItem.getItem()) );
        v2BillingItem.setQuantity( billingItem.getQuantity() );
        return v2BillingItem;
    }

    static Transaction createV2TransactionFromV1(final com.ralnevan.android.bank.Debit.Transaction transaction) {
        Transaction v2Transaction = new Transaction();
        v2Transaction.setId( transaction.getId() );
        v2Transaction.setComment( transaction.getComment() );
        v2Transaction.setPublished( transaction.getPublished() );
        v2Transaction.setState( Transaction.StateFromString(transaction.getState()) );
        v2Transaction.setUpdated( transaction.getUpdated() );
        final ArrayList<com.ralnevan.global.android.bank.BillingItem> items = new ArrayList<BillingItem>();
        // Each SDK billing item becomes a new billing item holding its own converted item. An
        // empty SDK list gives an empty list, and getItems must not return null because the loop
        // dereferences it.
        for (com.ralnevan.android.bank.Debit.BillingItem billingItem : transaction.getItems()) {
            items.add( createV2BillingItemFromV1(billingItem) );
        }
        v2Transaction.setItems( items );
        return v2Transaction;
    }

    static com.ralnevan.android.bank.ItemData createV1ItemDataFromV2(final ItemData item) {
        com.ralnevan.android.bank.ItemData v1Item = new com.ralnevan.android.bank.ItemData();

        v1Item.setId( item.getId() );
        v1Item.setImageUrl( item.getImageUrl() );
        v1Item.setDescription( item.getLongDescription() );
        v1Item.setName( item.getName() );
        v1Item.setPrice( item.getPrice() );

        return v1Item;
    }

    static com.ralnevan.android.bank.Debit.BillingItem createV1BillingItemFromV2(final BillingItem billingItem) {
        com.ralnevan.android.bank.Debit.BillingItem v1BillingItem = new com.ralnevan.android.bank.Debit.BillingItem();
        // getItem must be non-null here because the item converter reads its fields directly.
        v1BillingItem.setItem( createV1ItemDataFromV2(billingItem.getItem()) );
        v1BillingItem.setQuantity( billingItem.getQuantity() );
        return v1BillingItem;
    }

    // Transaction is one way - only internal return value.
}
