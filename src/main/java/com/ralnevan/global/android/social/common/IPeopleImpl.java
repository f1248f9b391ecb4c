package com.ralnevan.global.android.social.common;

import java.util.List;

/**
 * What {@link People} forwards to; see People for each method.
 */
public interface IPeopleImpl {
	void getCurrentUser(People.IGetCurrentUserCallback onComplete);

	void getUser(String userId, People.IGetUserCallback onComplete);

	void getUsers(List<String> userIds, People.IGetUsersCallback onComplete);
}
