package com.ralnevan.global.android.social.common;

import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.SimpleAPIStatus;

import java.util.List;

/**
 * Application data: key/value entries kept on the server for the current user. Calls are
 * forwarded to the {@link IAppdataImpl} that {@link AppdataImpl} installs when it loads.
 */
public class Appdata {
	private static IAppdataImpl _impl;

	static {
		// AppdataImpl registers itself through setAppdataImpl when its class loads.
		try {
			Class.forName("com.ralnevan.global.android.social.common.AppdataImpl");
		} catch (ClassNotFoundException e) {
		}
	}

	/** Callback of {@link Appdata#getEntries}; keys.get(i) holds values.get(i); both null on error. */
	public interface IGetEntriesCallback {
		void onComplete(SimpleAPIStatus status, Error error, List<String> keys, List<String> values);
	}

	/** Callback of {@link Appdata#deleteEntries}; the deleted keys, null on error. */
	public interface IDeleteEntriesCallback {
		void onComplete(SimpleAPIStatus status, Error error, List<String> keys);
	}

	/** Callback of {@link Appdata#updateEntries}; the updated keys, null on error. */
	public interface IUpdateEntriesCallback {
		void onComplete(SimpleAPIStatus status, Error error, List<String> keys);
	}

	/**
	 * Installs the implementation the static calls forward to.
	 */
	public static void setAppdataImpl(IAppdataImpl impl) {
		_impl = impl;
	}

	/** Reads the entries for the given keys. */
	public static void getEntries(List<String> keys, IGetEntriesCallback onComplete) {
		_impl.getEntries(keys, onComplete);
	}

	/** Deletes the entries for the given keys. */
	public static void deleteEntries(List<String> keys, IDeleteEntriesCallback onComplete) {
		_impl.deleteEntries(keys, onComplete);
	}

	/** Writes values.get(i) under keys.get(i); both lists must be non-empty and of one length. */
	public static void updateEntries(List<String> keys, List<String> values, IUpdateEntriesCallback onComplete) {
		_impl.updateEntries(keys, values, onComplete);
	}
}
