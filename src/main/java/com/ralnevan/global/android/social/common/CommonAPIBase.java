package com.ralnevan.global.android.social.common;

/**
 * Common base of the social API implementations that forward to the v1 SDK.
 */
public abstract class CommonAPIBase {
}
