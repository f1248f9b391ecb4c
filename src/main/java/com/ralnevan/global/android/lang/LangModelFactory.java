package com.ralnevan.global.android.lang;

/**
 * Utility class for creating lang model objects based on existing data.
 */
public final class LangModelFactory
{
	/**
	 * Factory method to create a V2 {@link Error} object from a V1 {@link com.ralnevan.android.Error}
	 * @param v1Error
	 * An existing V1 {@link com.ralnevan.android.Error}
	 * @return
	 * A new V2 {@link Error} with the code and description of the V1 error
	 */
	public static Error createV2ErrorFromV1(com.ralnevan.android.Error v1Error) {
		// Only the code and description carry over. A null v1Error throws NullPointerException
		// here; it does not return null.
		return new Error(v1Error.getCode(), v1Error.getDescription());
	}
}
