package com.ralnevan.jp.android.social;

import com.ralnevan.annotations.proguard.PublicAPI;
import com.ralnevan.global.android.lang.LangModelFactory;
import com.ralnevan.global.android.lang.SimpleAPIStatus;

/**
 * A set of functions for retrieving information about avatars.
 */
@PublicAPI
public final class Avatar {

	/**
	 * This interface defines the callback for {@link Avatar#getAvatar} method
	 */
	@PublicAPI
	public interface IGetAvatarCallback {
		/**
		 * This callback method is used when calling {@link Avatar#getAvatar}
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
		 *            connected {@link AvatarData} if request completes
		 *            successfully, <code>null</code> if request results in
		 *            error.
		 */
		public void onComplete(SimpleAPIStatus status, com.ralnevan.global.android.lang.Error error, AvatarData result);
	}
	
	/**
	 * Get the avatar data
	 * 
	 * @param metadata
	 *            the avatar data describing the requested avatar
	 * @param onComplete
	 *            The result will be notified thru the callback object.
	 */
	public static void getAvatar(final AvatarData metadata, final IGetAvatarCallback onComplete) {
		// Each v1 outcome is translated into the v2 callback, so callers see only v2 status, error
		// and data types.
		com.ralnevan.android.social.jp.Avatar.getAvatar(metadata, new com.ralnevan.android.social.jp.Avatar.OnGetAvatarComplete() {
			@Override
			public void onSuccess(com.ralnevan.android.social.jp.Avatar.AvatarData metadata) {
				// On success the error is null and the v1 result is copied into a new v2
				// AvatarData, so the caller never holds the v1 object.
				onComplete.onComplete(SimpleAPIStatus.success, null,
						AvatarData.createV2AvatarDataFromV1(metadata));
			}

			@Override
			public void onError(com.ralnevan.android.Error error) {
				// On failure the v1 error is converted and the result is null, as
				// IGetAvatarCallback documents.
				onComplete.onComplete(SimpleAPIStatus.error, LangModelFactory.createV2ErrorFromV1(error),
						null);
			}
		});
	}
}
