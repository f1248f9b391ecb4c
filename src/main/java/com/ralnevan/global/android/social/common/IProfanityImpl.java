package com.ralnevan.global.android.social.common;

/**
 * What {@link Profanity} forwards to; see Profanity.
 */
public interface IProfanityImpl {
	void checkProfanity(String text, Profanity.ICheckProfanityCallback onComplete);
}
