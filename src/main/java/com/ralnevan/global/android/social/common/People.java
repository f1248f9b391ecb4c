package com.ralnevan.global.android.social.common;

import com.ralnevan.global.android.data.User;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.SimpleAPIStatus;

import java.util.List;

/**
 * User lookups. Calls are forwarded to the {@link IPeopleImpl} that {@link PeopleImpl} installs
 * when it loads; the friends lookups are statics on PeopleImpl.
 */
public class People {
	private static IPeopleImpl _impl;

	static {
		// PeopleImpl registers itself through setPeopleImpl when its class loads.
		try {
			Class.forName("com.ralnevan.global.android.social.common.PeopleImpl");
		} catch (ClassNotFoundException e) {
		}
	}

	/** Callback of {@link People#getCurrentUser}; the user is null on error. */
	public interface IGetCurrentUserCallback {
		void onComplete(SimpleAPIStatus status, Error error, User user);
	}

	/** Callback of {@link People#getUser}; the user is null on error. */
	public interface IGetUserCallback {
		void onComplete(SimpleAPIStatus status, Error error, User user);
	}

	/** Callback of {@link People#getUsers}; the users are null on error. */
	public interface IGetUsersCallback {
		void onComplete(SimpleAPIStatus status, Error error, List<User> users);
	}

	/**
	 * Installs the implementation the static calls forward to.
	 */
	public static void setPeopleImpl(IPeopleImpl impl) {
		_impl = impl;
	}

	/** Reads the logged-in user. */
	public static void getCurrentUser(IGetCurrentUserCallback onComplete) {
		_impl.getCurrentUser(onComplete);
	}

	/** Reads the user with the given id. */
	public static void getUser(String userId, IGetUserCallback onComplete) {
		_impl.getUser(userId, onComplete);
	}

	/** Reads the users with the given ids. */
	public static void getUsers(List<String> userIds, IGetUsersCallback onComplete) {
		_impl.getUsers(userIds, onComplete);
	}
}
