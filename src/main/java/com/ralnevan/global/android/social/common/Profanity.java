package com.ralnevan.global.android.social.common;

import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.SimpleAPIStatus;

/**
 * Profanity check of user text. Calls are forwarded to the {@link IProfanityImpl} that
 * {@link ProfanityImpl} installs when it loads.
 */
public class Profanity {
	private static IProfanityImpl _impl;

	static {
		// ProfanityImpl registers itself through setProfanityImpl when its class loads.
		try {
			Class.forName("com.ralnevan.global.android.social.common.ProfanityImpl");
		} catch (ClassNotFoundException e) {
		}
	}

	/** Callback of {@link Profanity#checkProfanity}; isCheckPassed is false on error. */
	public interface ICheckProfanityCallback {
		void onComplete(SimpleAPIStatus status, Error error, boolean isCheckPassed);
	}

	/**
	 * Installs the implementation the static calls forward to.
	 */
	public static void setProfanityImpl(IProfanityImpl impl) {
		_impl = impl;
	}

	/** Checks the text; it passes when it holds no banned word. */
	public static void checkProfanity(String text, ICheckProfanityCallback onComplete) {
		_impl.checkProfanity(text, onComplete);
	}
}
