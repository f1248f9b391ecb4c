/*
 * Declares the bank debit operations that Debit forwards to one-to-one; each operation reports
 * through the matching Debit callback.
 */
package com.ralnevan.global.android.bank;

import android.app.Activity;

/**
 * What {@link Debit} forwards to; see Debit for each method.
 */
public interface IDebitImpl {
	void cancelTransaction(Transaction transaction, Debit.ICancelTransactionCallback onComplete);

	void closeTransaction(Transaction transaction, Debit.ICloseTransactionCallback onComplete);

	void openTransaction(Transaction transaction, Debit.IOpenTransactionCallback onComplete);

	void getTransaction(String transactionId, Debit.IGetTransactionCallback onComplete);

	/**
	 * The two methods that take an Activity show a confirmation to the user and report a
	 * CancelableAPIStatus, because the user may cancel.
	 */
	void continueTransaction(Activity activity, Transaction transaction, Debit.IContinueTransactionCallback onComplete);

	void createTransactionForItem(Activity activity, ItemData item, int quantity, String comment,
			Debit.ICreateTransactionForItemCallback onComplete);
}
