/*
 * Implements this package's Debit operations by calling the SDK's Debit with a transaction id and
 * adapting the SDK's callbacks. Loading the class registers one instance with Debit. Each method
 * declares a local handler that holds the caller's callback: on success it converts the SDK
 * transaction with BankModelFactory, and on error it converts the SDK error with LangModelFactory,
 * passing null for the other value. The dialog-backed operations, continueTransaction and
 * createTransactionForItem, report CancelableAPIStatus and add a cancel path; the rest report
 * SimpleAPIStatus.
 */
package com.ralnevan.global.android.bank;

import android.app.Activity;

import com.ralnevan.global.android.lang.CancelableAPIStatus;
import com.ralnevan.global.android.lang.LangModelFactory;
import com.ralnevan.global.android.lang.SimpleAPIStatus;

import java.util.ArrayList;

public final class DebitImpl implements IDebitImpl {
    
    static {
        Debit.setDebitImpl(new DebitImpl());
    }
    
    @Override
    public void cancelTransaction(Transaction transaction, Debit.ICancelTransactionCallback onComplete) {
        // On success the callback gets a newly built transaction converted from the SDK's, so it
        // is a separate object from the argument passed in.
        class CancelTransctionHandler implements com.ralnevan.android.bank.Debit.OnProcessTransactionComplete
        {
            private Debit.ICancelTransactionCallback mOnCompleteHandler;
            
            public CancelTransctionHandler(Debit.ICancelTransactionCallback handler) {
                mOnCompleteHandler  = handler;
            }
            @Override
            public void onSuccess(com.ralnevan.android.bank.Debit.Transaction transaction) {
                mOnCompleteHandler.onComplete
                    ( SimpleAPIStatus.success
                    , null
                    , BankModelFactory.createV2TransactionFromV1(transaction)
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
        
        // Only the id of the given transaction is sent; its other fields are not read.
        com.ralnevan.android.bank.Debit.cancelTransaction
              ( transaction.getId()
              , new CancelTransctionHandler(onComplete)
              );
    }

    @Override
    public void closeTransaction(Transaction transaction, Debit.ICloseTransactionCallback onComplete) {
        class CloseTransctionHandler implements com.ralnevan.android.bank.Debit.OnProcessTransactionComplete
        {
            private Debit.ICloseTransactionCallback mOnCompleteHandler;
            
            public CloseTransctionHandler(Debit.ICloseTransactionCallback handler) {
                mOnCompleteHandler  = handler;
            }
            @Override
            public void onSuccess(com.ralnevan.android.bank.Debit.Transaction transaction) {
                mOnCompleteHandler.onComplete
                    ( SimpleAPIStatus.success
                    , null
                    , BankModelFactory.createV2TransactionFromV1(transaction)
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
        
        // Same shape as cancelTransaction, but calling the SDK's closeTransaction with the id
        // alone.
        com.ralnevan.android.bank.Debit.closeTransaction
              ( transaction.getId()
              , new CloseTransctionHandler(onComplete)
              );
    }

    @Override
    public void continueTransaction(Activity activity, Transaction transaction, Debit.IContinueTransactionCallback onComplete) {
        // Uses the dialog variant of the SDK callback, which adds onCancel to the success and
        // error paths.
        class ContinueTransctionHandler implements com.ralnevan.android.bank.Debit.OnProcessTransactionWithDialogComplete
        {
            private Debit.IContinueTransactionCallback mOnCompleteHandler;
            
            public ContinueTransctionHandler(Debit.IContinueTransactionCallback handler) {
                mOnCompleteHandler  = handler;
            }
            @Override
            public void onSuccess(com.ralnevan.android.bank.Debit.Transaction transaction) {
                mOnCompleteHandler.onComplete
                    ( CancelableAPIStatus.success
                    , null
                    , BankModelFactory.createV2TransactionFromV1(transaction)
                    );
            }
            
            @Override
            public void onError(com.ralnevan.android.Error error) {
                mOnCompleteHandler.onComplete
                    ( CancelableAPIStatus.error
                    , LangModelFactory.createV2ErrorFromV1(error)
                    , null
                    );
            }
            
            @Override
            public void onCancel() {
                // On cancel both the error and the transaction are null, so callers can tell this
                // case apart only by the status.
                mOnCompleteHandler.onComplete
                    ( CancelableAPIStatus.cancel
                    , null
                    , null
                    );
            }
            
        }
        
        // Only the transaction's id is forwarded to the SDK.
        com.ralnevan.android.bank.Debit.continueTransaction
              ( transaction.getId()
              , new ContinueTransctionHandler(onComplete)
              );
    }

    @Override
    public void getTransaction(String transactionId, Debit.IGetTransactionCallback onComplete) {
        // Unlike the other operations this one takes a bare id, so the caller needs no Transaction
        // object.
        class GetTransctionHandler implements com.ralnevan.android.bank.Debit.OnProcessTransactionComplete
        {
            private Debit.IGetTransactionCallback mOnCompleteHandler;
            
            public GetTransctionHandler(Debit.IGetTransactionCallback handler) {
                mOnCompleteHandler  = handler;
            }
            @Override
            public void onSuccess(com.ralnevan.android.bank.Debit.Transaction transaction) {
                mOnCompleteHandler.onComplete
                    ( SimpleAPIStatus.success
                    , null
                    , BankModelFactory.createV2TransactionFromV1(transaction)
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
        
        com.ralnevan.android.bank.Debit.getTransaction
              ( transactionId
              , new GetTransctionHandler(onComplete)
              );
    }

    @Override
    public void openTransaction(Transaction transaction, Debit.IOpenTransactionCallback onComplete) {
        class OpenTransctionHandler implements com.ralnevan.android.bank.Debit.OnProcessTransactionComplete
        {
            private Debit.IOpenTransactionCallback mOnCompleteHandler;
            
            public OpenTransctionHandler(Debit.IOpenTransactionCallback handler) {
                mOnCompleteHandler  = handler;
            }
            @Override
            public void onSuccess(com.ralnevan.android.bank.Debit.Transaction transaction) {
                mOnCompleteHandler.onComplete
                    ( SimpleAPIStatus.success
                    , null
                    , BankModelFactory.createV2TransactionFromV1(transaction)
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
        
        // Forwards the id to the SDK's openTransaction; the handler reports results the same way
        // as the other SimpleAPIStatus handlers.
        com.ralnevan.android.bank.Debit.openTransaction
              ( transaction.getId()
              , new OpenTransctionHandler(onComplete)
              );
    }

    @Override 
    public void createTransactionForItem(Activity activity, ItemData item, int quantity, String comment, Debit.ICreateTransactionForItemCallback onComplete) {
        class CreateTransctionForItemHandler implements com.ralnevan.android.bank.Debit.OnProcessTransactionWithDialogComplete
        {
            private Debit.ICreateTransactionForItemCallback mOnCompleteHandler;
            
            public CreateTransctionForItemHandler(Debit.ICreateTransactionForItemCallback handler) {
                mOnCompleteHandler  = handler;
            }
            @Override
            public void onSuccess(com.ralnevan.android.bank.Debit.Transaction transaction) {
                mOnCompleteHandler.onComplete
                    ( CancelableAPIStatus.success
                    , null
                    , BankModelFactory.createV2TransactionFromV1(transaction)
                    );
            }
            
            @Override
            public void onError(com.ralnevan.android.Error error) {
                mOnCompleteHandler.onComplete
                    ( CancelableAPIStatus.error
                    , LangModelFactory.createV2ErrorFromV1(error)
                    , null
                    );
            }
            
            @Override
            public void onCancel() {
                mOnCompleteHandler.onComplete
                    ( CancelableAPIStatus.cancel
                    , null
                    , null
                    );
            }
            
        }
        
        // Example: an item with quantity 3 becomes a BillingItem holding that item and 3.
        // createV1BillingItemFromV2 then turns it into one SDK billing item, copying the long
        // description into description.
        BillingItem billingItem = new BillingItem();
        billingItem.setItem(item );
        billingItem.setQuantity( quantity );
        // A one-element list, since this method bills a single item.
        ArrayList<com.ralnevan.android.bank.Debit.BillingItem> items = 
                new ArrayList<com.ralnevan.android.bank.Debit.BillingItem>(1);
        items.add( BankModelFactory.createV1BillingItemFromV2(billingItem) );
        
        // The comment is passed to the SDK unchanged, together with the list.
        com.ralnevan.android.bank.Debit.createTransaction
              ( items
              , comment
              , new CreateTransctionForItemHandler(onComplete)
              );
    }
}
