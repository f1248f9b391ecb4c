package com.ralnevan.android.analytics;

/**
 * Extends the IStringChannel adding a method to retry failed requests.
 */
public interface IPersistentStringChannel extends IStringChannel {
	
	// Retry any failed requests.
	public void retryFailedRequests();
}
