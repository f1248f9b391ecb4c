package com.ralnevan.jp.android.social;

import com.ralnevan.annotations.proguard.PublicAPI;
import com.ralnevan.global.android.lang.LangModelFactory;
import com.ralnevan.global.android.lang.SimpleAPIStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * Text data can be stored into Ralnevan server as entries to a group.
 * 
 */
@PublicAPI
public final class Textdata {

	/**
	 * This interface defines the callback for {@link Textdata#getEntries}
	 * method
	 */
	@PublicAPI
	public interface IGetEntriesCallback {
		/**
		 * This callback method is used when calling
		 * {@link Textdata#getEntries}
		 * 
		 * @param status
		 *            {@link SimpleAPIStatus#success} if the operation
		 *            completes successfully, {@link SimpleAPIStatus#error} if
		 *            an error occurred.
		 * @param error
		 *            {@link com.ralnevan.global.android.lang.Error} object if
		 *            request resulted in error, <code>null</code> if the
		 *            request completes successfully
		 * @param result
		 *            list of connected {@link TextdataEntry} if request completes
		 *            successfully, <code>null</code> if request results in error.
		 */
		public void onComplete(SimpleAPIStatus status, com.ralnevan.global.android.lang.Error error, List<TextdataEntry> result);
	}

	/**
	 * This interface defines the callback for {@link Textdata#createEntry}
	 * method
	 */
	@PublicAPI
	public interface ICreateEntryCallback {
		/**
		 * This callback method is used when calling
		 * {@link Textdata#createEntry}
		 * 
		 * @param status
		 *            {@link SimpleAPIStatus#success} if the operation
		 *            completes successfully, {@link SimpleAPIStatus#error} if
		 *            an error occurred.
		 * @param error
		 *            {@link com.ralnevan.global.android.lang.Error} object if
		 *            request resulted in error, <code>null</code> if the
		 *            request completes successfully
		 * @param result
		 *            connected {@link TextdataEntry} if request completes
		 *            successfully, <code>null</code> if request results in
		 *            error.
		 */
		public void onComplete(SimpleAPIStatus status, com.ralnevan.global.android.lang.Error error, TextdataEntry result);
	}

	/**
	 * This interface defines the callback for {@link Textdata#updateEntry}
	 * method
	 */
	@PublicAPI
	public interface IUpdateEntryCallback {
		/**
		 * This callback method is used when calling
		 * {@link Textdata#updateEntry}
		 * 
		 * @param status
		 *            {@link SimpleAPIStatus#success} if the operation
		 *            completes successfully, {@link SimpleAPIStatus#error} if
		 *            an error occurred.
		 * @param error
		 *            {@link com.ralnevan.global.android.lang.Error} object if
		 *            request resulted in error, <code>null</code> if the
		 *            request completes successfully
		 */
		public void onComplete(SimpleAPIStatus status, com.ralnevan.global.android.lang.Error error);
	}

	/**
	 * This interface defines the callback for {@link Textdata#deleteEntry}
	 * method
	 */
	@PublicAPI
	public interface IDeleteEntryCallback {
		/**
		 * This callback method is used when calling
		 * {@link Textdata#deleteEntry}
		 * 
		 * @param status
		 *            {@link SimpleAPIStatus#success} if the operation
		 *            completes successfully, {@link SimpleAPIStatus#error} if
		 *            an error occurred.
		 * @param error
		 *            {@link com.ralnevan.global.android.lang.Error} object if
		 *            request resulted in error, <code>null</code> if the
		 *            request completes successfully
		 */
		public void onComplete(SimpleAPIStatus status, com.ralnevan.global.android.lang.Error error);
	}
	
	/**
	 * Get a list of entries from a group
	 * 
	 * @param groupName
	 *            the name of the group
	 * @param entryIds
	 *            the IDs of the required entries
	 * @param onComplete
	 *            The result will be notified through the callback object.
	 */
	public static void getEntries(String groupName, List<String> entryIds, final IGetEntriesCallback onComplete) {
		// The v1 API takes an ArrayList, so the IDs are copied first. Later changes to the
		// caller's list do not affect this request. A null entryIds throws NullPointerException
		// here, before any request is made.
		com.ralnevan.android.social.jp.Textdata.getEntries(groupName, new ArrayList<String>(entryIds), new com.ralnevan.android.social.jp.Textdata.OnGetEntriesComplete() {
			@Override
			public void onSuccess(ArrayList<com.ralnevan.android.social.jp.Textdata.TextdataEntry> list) {
				// Every v1 entry becomes a new v2 TextdataEntry in the same order. An empty v1
				// list gives an empty result, and a null one throws NullPointerException.
				onComplete.onComplete(SimpleAPIStatus.success, null, TextdataEntry.createV2TextdataEntriesFromV1(list));
			}
			@Override
			public void onError(com.ralnevan.android.Error error) {
				// On failure the v1 error is converted and the result list is null.
				onComplete.onComplete(SimpleAPIStatus.error, LangModelFactory.createV2ErrorFromV1(error), null);
			}
		});
	}

	/**
	 * Create an entry in a group
	 * 
	 * @param groupName
	 *            the name of the group under which the entry shall be created
	 * @param entry
	 *            the entry to be created
	 * @param onComplete
	 *            The result will be notified through the callback object.
	 */
	public static void createEntry(String groupName, TextdataEntry entry, final ICreateEntryCallback onComplete) {
		// A v2 TextdataEntry extends the v1 type, so the caller's entry is passed as is without
		// conversion.
		com.ralnevan.android.social.jp.Textdata.createEntry(groupName, entry, new com.ralnevan.android.social.jp.Textdata.OnCreateEntryComplete() {
			@Override
			public void onSuccess(com.ralnevan.android.social.jp.Textdata.TextdataEntry entry) {
				// The returned entry is a fresh v2 copy made through JSON, not the entry the
				// caller passed in.
				onComplete.onComplete(SimpleAPIStatus.success, null, TextdataEntry.createV2TextdataEntryFromV1(entry));
			}
			@Override
			public void onError(com.ralnevan.android.Error error) {
				onComplete.onComplete(SimpleAPIStatus.error, LangModelFactory.createV2ErrorFromV1(error), null);
			}
		});
	}

	/**
	 * Update an entry in a group
	 * 
	 * @param groupName
	 *            the name of the group where updated entry belongs
	 * @param entryId
	 *            the id of the entry to be updated
	 * @param entry
	 *            the entry to be updated
	 * @param onComplete
	 *            The result will be notified through the callback object.
	 */
	public static void updateEntry(String groupName, String entryId, TextdataEntry entry, final IUpdateEntryCallback onComplete) {
		// The caller's entry is passed as the v1 type. entryId selects which stored entry it
		// replaces in the group.
		com.ralnevan.android.social.jp.Textdata.updateEntry(groupName, entryId, entry, new com.ralnevan.android.social.jp.Textdata.OnUpdateEntryComplete() {
			@Override
			public void onSuccess() {
				// Update returns no data, so success carries only a status and a null error.
				onComplete.onComplete(SimpleAPIStatus.success, null);
			}
			@Override
			public void onError(com.ralnevan.android.Error error) {
				onComplete.onComplete(SimpleAPIStatus.error, LangModelFactory.createV2ErrorFromV1(error));
			}
		});
	}

	/**
	 * Delete an entry from a group
	 * 
	 * @param groupName
	 *            the name of the group where the entry belongs
	 * @param entryId
	 *            the id of the entry to be deleted
	 * @param onComplete
	 *            The result will be notified through the callback object.
	 */
	public static void deleteEntry(String groupName, String entryId, final IDeleteEntryCallback onComplete) {
		// Delete reuses the v1 update completion type, because both report only success or a
		// failure with no payload.
		com.ralnevan.android.social.jp.Textdata.deleteEntry(groupName, entryId, new com.ralnevan.android.social.jp.Textdata.OnUpdateEntryComplete() {
			@Override
			public void onSuccess() {
				onComplete.onComplete(SimpleAPIStatus.success, null);
			}
			@Override
			public void onError(com.ralnevan.android.Error error) {
				// On failure the v1 error is converted to the v2 error type.
				onComplete.onComplete(SimpleAPIStatus.error, LangModelFactory.createV2ErrorFromV1(error));
			}
		});
	}
}
