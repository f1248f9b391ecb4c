package com.ralnevan.jp.android.social;

import android.app.Activity;

import com.ralnevan.annotations.proguard.PublicAPI;
import com.ralnevan.global.android.data.User;
import com.ralnevan.global.android.lang.DismissableAPIStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * Social modal UI functions
 */
@PublicAPI
public class Service {

	/**
	 * This interface defines the callback for
	 * {@link Service#openFriendPicker(Activity, int, IOpenFriendPickerCallback)}
	 * method.
	 * <p>
	 * This callback is invoked when Ralnevan User closed the friend picker
	 * modal dialog.
	 * 
	 */
	@PublicAPI
	public interface IOpenFriendPickerCallback {

		/**
		 * This callback method is used when calling
		 * {@link Service#openFriendPicker(Activity, int, IOpenFriendPickerCallback)}
		 * 
		 * @param status
		 *            {@link DismissableAPIStatus#dismiss}.
		 * @param error
		 *            null.
		 * @param pickedFriends
		 *            list of {@link User} selected by the user, return array
		 *            empty if no selected.
		 * @param newFriends
		 *            list of {@link User} to whom invitations were sent, empty
		 *            if none.
		 */
		public void onComplete(DismissableAPIStatus status, com.ralnevan.global.android.lang.Error error,
				List<User> pickedFriends, List<User> newFriends);
	}

	/**
	 * This interface defines the callback for
	 * {@link Service#openDocument(com.ralnevan.android.social.jp.Service.DocumentType, IOpenDocumentCallback)}
	 * method.
	 * <p>
	 * This callback is invoked when Ralnevan User closed the modal dialog.
	 * 
	 */
	@PublicAPI
	public interface IOpenDocumentCallback {

		/**
		 * This callback method is used when calling
		 * {@link Service#openDocument(com.ralnevan.android.social.jp.Service.DocumentType, IOpenDocumentCallback)}
		 * 
		 * @param status
		 *            {@link DismissableAPIStatus#dismiss}.
		 * @param error
		 *            null.
		 */
		public void onComplete(DismissableAPIStatus status, com.ralnevan.global.android.lang.Error error);
	}

	/**
	 * This interface defines the callback for
	 * {@link Service#openDiaryWriter(String, String, String, IOpenDiaryWriterCallback)}
	 * method.
	 * <p>
	 * This callback is invoked when Ralnevan User closes diary writer modal dialog
	 * 
	 */
	@PublicAPI
	public interface IOpenDiaryWriterCallback {

		/**
		 * This callback method is used when calling
		 * {@link Service#openDiaryWriter(String, String, String, IOpenDiaryWriterCallback)}
		 * 
		 * @param status
		 *            {@link DismissableAPIStatus#dismiss}.
		 * @param error
		 *            null.
		 * @param isComplete
		 *            <code>true</code> if the diary was written,
		 *            <code>false</code> otherwise.
		 */
		public void onComplete(DismissableAPIStatus status, com.ralnevan.global.android.lang.Error error,
				boolean isComplete);
	}

	/**
	 * This interface defines the callback for
	 * {@link Service#openMinimailSender(String, String, String, IOpenMinimailSenderCallback)}
	 * method.
	 * <p>
	 * This callback is invoked when Ralnevan User closes minimail sender modal
	 * dialog
	 * 
	 */
	@PublicAPI
	public interface IOpenMinimailSenderCallback {

		/**
		 * This callback method is used when calling
		 * {@link Service#openMinimailSender(String, String, String, IOpenMinimailSenderCallback)}
		 * 
		 * @param status
		 *            {@link DismissableAPIStatus#dismiss}.
		 * @param error
		 *            null.
		 * @param isComplete
		 *            <code>true</code> if the minimail was sent,
		 *            <code>false</code> otherwise.
		 */
		public void onComplete(DismissableAPIStatus status, com.ralnevan.global.android.lang.Error error,
				boolean isComplete);
	}

	/**
	 * Open the Ralnevan friend picker on the UI thread of the given activity
	 * 
	 * @param activity
	 *            the activity whose UI thread opens the picker
	 * @param maxFriendsToSelect
	 *            number of friends allowed to be selected.
	 * @param onComplete
	 *            the callback on complete for this function
	 */
	public static void openFriendPicker(final Activity activity,
			final int maxFriendsToSelect,
			final IOpenFriendPickerCallback onComplete) {
		// May be called from any thread. Off the UI thread this returns before the picker opens.
		// On the UI thread the runnable runs at once.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				__openFriendPicker(activity, maxFriendsToSelect, onComplete);
			}
		});
	}

	/**
	 * Must run on the UI thread. openFriendPicker is the only caller and schedules it there.
	 */
	private static void __openFriendPicker(final Activity activity,
			final int maxFriendsToSelect,
			final IOpenFriendPickerCallback onComplete) {
		com.ralnevan.android.social.common.Service.openFriendPicker(
				maxFriendsToSelect,
				new com.ralnevan.android.social.common.Service.OnFriendPickerComplete() {
					// These hold the IDs from onPicked and onInviteSent until onDismiss. Null
					// means that event has not arrived.
					private ArrayList<String> _pickedUserIDs = null;
					private ArrayList<String> _invitedUserIDs = null;

					@Override
					public void onPicked(ArrayList<String> pickedUserIds) {
						// A later call replaces the stored list rather than appending to it.
						_pickedUserIDs = pickedUserIds;
					}

					@Override
					public void onInviteSent(ArrayList<String> userIds) {
						_invitedUserIDs = userIds;
					}

					@Override
					public void onDismiss() {
						// Both lists are always non-null. A missing event yields an empty list, as
						// the callback contract promises.
						List<User> pickedUsers = new ArrayList<User>();
						if (_pickedUserIDs != null) {
							for (String str : _pickedUserIDs) {
								// Each User carries only its ID, and other fields keep their
								// defaults. Duplicate IDs give duplicate User entries.
								User user = new User();
								user.setId(str);
								pickedUsers.add(user);
							}
						}
						List<User> invitedUsers = new ArrayList<User>();
						if (_invitedUserIDs != null) {
							for (String str : _invitedUserIDs) {
								User user = new User();
								user.setId(str);
								invitedUsers.add(user);
							}
						}

						// The status is always dismiss and the error always null. The picker has
						// no error path.
						onComplete.onComplete(
								DismissableAPIStatus.dismiss,
								null,
								pickedUsers,
								invitedUsers);
					}
				});
	}

	/**
	 * Open document with a path
	 * 
	 * @param path
	 *            the path of the document
	 * @param callback
	 *            the callback on complete, invoked when user dismisses the
	 *            modal.
	 */
	public static void openDocument(String path,
			final IOpenDocumentCallback callback) {
		// This overload takes a free-form path and goes through the kr service. The DocumentType
		// overload goes through the jp service.
		com.ralnevan.android.social.kr.Service.openDocument(path,
				new com.ralnevan.android.social.kr.Service.OnDialogComplete() {

					@Override
					public void onDismiss() {
						// Dismissal is the only outcome reported, so the error is always null.
						callback.onComplete(DismissableAPIStatus.dismiss, null);
					}
				});
	}

	/**
	 * Open document modal with predefined Ralnevan legal document type
	 * 
	 * @param documentType
	 *            the legal document type defined in
	 *            {@link com.ralnevan.android.social.jp.Service.DocumentType}
	 * @param callback
	 *            the callback on complete, invoked when the user dismisses the
	 *            modal.
	 */
	public static void openDocument(com.ralnevan.android.social.jp.Service.DocumentType documentType,
			final IOpenDocumentCallback callback) {
		// Legal documents are selected by enum value rather than by path.
		com.ralnevan.android.social.jp.Service.openDocument(documentType,
				new com.ralnevan.android.social.jp.Service.OnDialogComplete() {

					@Override
					public void onDismiss() {
						callback.onComplete(DismissableAPIStatus.dismiss, null);
					}
				});
	}

	/**
	 * Show the diary writer modal
	 * 
	 * @param subject
	 *            the default subject of the diary
	 * @param body
	 *            the default body of the diary
	 * @param imageUrl
	 *            the URL of the image to be attached with diary
	 * @param callback
	 *            the callback on complete, invoked when user closes the modal.
	 */
	public static void openDiaryWriter(String subject, String body,
			String imageUrl, final IOpenDiaryWriterCallback callback) {
		com.ralnevan.android.social.jp.Service.openDiaryWriter(subject, body, imageUrl,
				new com.ralnevan.android.social.jp.Service.OnDiaryWriterComplete() {

					@Override
					public void onDismiss(boolean isComplete) {
						// isComplete passes through unchanged. The status is dismiss whether or
						// not the diary was written.
						callback.onComplete(DismissableAPIStatus.dismiss, null, isComplete);
					}
				});
	}

	/**
	 * Show minimail sender modal
	 * 
	 * @param userId
	 *            the id of the recipient user
	 * @param subject
	 *            the default subject of the minimail
	 * @param body
	 *            the default body of the minimail
	 * @param callback
	 *            the callback on complete, invoked when user closes the modal.
	 */
	public static void openMinimailSender(String userId, String subject,
			String body, final IOpenMinimailSenderCallback callback) {
		com.ralnevan.android.social.jp.Service.openMinimailSender(userId, subject, body,
				new com.ralnevan.android.social.jp.Service.OnMinimailSenderComplete() {

					@Override
					public void onDismiss(boolean isComplete) {
						// isComplete passes through unchanged. The status is dismiss whether or
						// not the minimail was sent.
						callback.onComplete(DismissableAPIStatus.dismiss, null, isComplete);
					}
				});

	}
}
