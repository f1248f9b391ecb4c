package com.ralnevan.global.android.bank;

import android.app.Activity;

import com.ralnevan.global.android.lang.CancelableAPIStatus;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.SimpleAPIStatus;

/**
 * Bank debit: creates and processes transactions that spend the user's coins. Calls are forwarded
 * to the {@link IDebitImpl} that {@link DebitImpl} installs when it loads.
 */
public class Debit {
	private static IDebitImpl _impl;

	static {
		// DebitImpl registers itself through setDebitImpl when its class loads.
		try {
			Class.forName("com.ralnevan.global.android.bank.DebitImpl");
		} catch (ClassNotFoundException e) {
		}
	}

	/** Callback of {@link Debit#cancelTransaction}; the transaction is null on error. */
	public interface ICancelTransactionCallback {
		void onComplete(SimpleAPIStatus status, Error error, Transaction transaction);
	}

	/** Callback of {@link Debit#closeTransaction}; the transaction is null on error. */
	public interface ICloseTransactionCallback {
		void onComplete(SimpleAPIStatus status, Error error, Transaction transaction);
	}

	/** Callback of {@link Debit#openTransaction}; the transaction is null on error. */
	public interface IOpenTransactionCallback {
		void onComplete(SimpleAPIStatus status, Error error, Transaction transaction);
	}

	/** Callback of {@link Debit#getTransaction}; the transaction is null on error. */
	public interface IGetTransactionCallback {
		void onComplete(SimpleAPIStatus status, Error error, Transaction transaction);
	}

	/** Callback of {@link Debit#continueTransaction}; the transaction is null on error or cancel. */
	public interface IContinueTransactionCallback {
		void onComplete(CancelableAPIStatus status, Error error, Transaction transaction);
	}

	/** Callback of {@link Debit#createTransactionForItem}; the transaction is null on error or cancel. */
	public interface ICreateTransactionForItemCallback {
		void onComplete(CancelableAPIStatus status, Error error, Transaction transaction);
	}

	/**
	 * Installs the implementation the static calls forward to.
	 */
	public static void setDebitImpl(IDebitImpl impl) {
		_impl = impl;
	}

	/** Cancels the transaction with the id of the given one. */
	public static void cancelTransaction(Transaction transaction, ICancelTransactionCallback onComplete) {
		_impl.cancelTransaction(transaction, onComplete);
	}

	/** Closes the transaction with the id of the given one. */
	public static void closeTransaction(Transaction transaction, ICloseTransactionCallback onComplete) {
		_impl.closeTransaction(transaction, onComplete);
	}

	/** Opens the transaction with the id of the given one. */
	public static void openTransaction(Transaction transaction, IOpenTransactionCallback onComplete) {
		_impl.openTransaction(transaction, onComplete);
	}

	/** Reads the transaction with the given id. */
	public static void getTransaction(String transactionId, IGetTransactionCallback onComplete) {
		_impl.getTransaction(transactionId, onComplete);
	}

	/** Shows the confirmation for the transaction with the id of the given one. */
	public static void continueTransaction(Activity activity, Transaction transaction, IContinueTransactionCallback onComplete) {
		_impl.continueTransaction(activity, transaction, onComplete);
	}

	/** Creates a transaction buying quantity of the item, confirmed by the user in a dialog. */
	public static void createTransactionForItem(Activity activity, ItemData item, int quantity, String comment,
			ICreateTransactionForItemCallback onComplete) {
		_impl.createTransactionForItem(activity, item, quantity, comment, onComplete);
	}
}
