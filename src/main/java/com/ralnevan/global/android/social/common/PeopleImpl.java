/*
 * Adapts user lookups in the legacy com.ralnevan.android.social.common.People API to the global
 * callback types. Each method builds its request, always asks for every field in _allFields, and
 * passes an anonymous listener. On success the listener converts each returned legacy user with
 * createV2UserFromV1 and calls the caller's callback once with SimpleAPIStatus.success. On error
 * it maps the error with LangModelFactory.createV2ErrorFromV1 and passes null users and, for paged
 * calls, zero paging values. A static initializer hands one instance to People when the class is
 * initialized.
 */
package com.ralnevan.global.android.social.common;

import com.ralnevan.android.Error;
import com.ralnevan.android.social.PagingOption;
import com.ralnevan.android.social.PagingResult;
import com.ralnevan.android.social.User.Field;
import com.ralnevan.global.android.data.User;
import com.ralnevan.global.android.lang.LangModelFactory;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.jp.android.data.MBJUser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Implements People.
 */
public class PeopleImpl extends CommonAPIBase implements IPeopleImpl
{
    static {
        // Runs once, at class initialization, giving People the instance that implements its
        // getCurrentUser, getUser and getUsers methods.
        People.setPeopleImpl(new PeopleImpl());
    }
    
    /**
     * Unlike the interface methods, this is static and called directly. The user must be non-null
     * because user.getId() is read before any request is made.
     */
    public static void getFriendsWithGame(final User user, final int pageSize, final int start, final IGetFriendsWithGameCallback callback) {
        
        // The paging values are copied unchecked, so start 20 with pageSize 10 sends option.start
        // 20 and option.count 10, and zero or negative values pass through unchanged.
        PagingOption option = new PagingOption();
        option.start = start;
        option.count = pageSize;
        
        com.ralnevan.android.social.common.People.getFriendsWithGame(user.getId(), 
                _allFields, 
                option, 
                new com.ralnevan.android.social.common.People.OnGetUsersComplete() {
                    
                    @Override
                    public void onSuccess(ArrayList<com.ralnevan.android.social.User> oldUsers, PagingResult paging) {
                        // Conversion keeps the service's order, and an empty result yields an
                        // empty list rather than null.
                        Iterator<com.ralnevan.android.social.User> it = oldUsers.iterator();
                        List<User> newUsers = new ArrayList<User>();
                        
                        while(it.hasNext()) {
                            newUsers.add(createV2UserFromV1(it.next()));
                        }
                        
                        // The start and count handed back come from the returned PagingResult, not
                        // from the values the caller requested.
                        callback.onComplete(SimpleAPIStatus.success, null, newUsers, paging.start, paging.count);
                    }
                    
                    @Override
                    public void onError(Error error) {
                        // On error the users list is null and both paging values are 0, so callers
                        // must check the status before touching the list.
                        callback.onComplete(SimpleAPIStatus.error, LangModelFactory.createV2ErrorFromV1(error), null, 0, 0);
                    }
                    
                });
        
        return;
    }
    
    /**
     * This follows the same path as getFriendsWithGame but asks the legacy People.getFriends, with
     * identical paging and conversion.
     */
    public static void getFriends(final User user, final int pageSize, final int start, final IGetFriendsCallback callback) {
        
        PagingOption option = new PagingOption();
        option.start = start;
        option.count = pageSize;
        
        // The user contributes only its id to the request.
        com.ralnevan.android.social.common.People.getFriends(user.getId(), 
                _allFields, 
                option, 
                new com.ralnevan.android.social.common.People.OnGetUsersComplete() {
                    
                    @Override
                    public void onSuccess(ArrayList<com.ralnevan.android.social.User> oldUsers, PagingResult paging) {
                        Iterator<com.ralnevan.android.social.User> it = oldUsers.iterator();
                        List<User> newUsers = new ArrayList<User>();
                        
                        while(it.hasNext()) {
                            newUsers.add(createV2UserFromV1(it.next()));
                        }
                        
                        // paging must be non-null here because its start and count fields are read
                        // directly.
                        callback.onComplete(SimpleAPIStatus.success, null, newUsers, paging.start, paging.count);
                    }
                    
                    @Override
                    public void onError(Error error) {
                        callback.onComplete(SimpleAPIStatus.error, LangModelFactory.createV2ErrorFromV1(error), null, 0, 0);
                    }
                    
                });
        
        return;
    }
    
    /**
     * People.IGetCurrentUserCallback
     * People.getCurrentUser
     */
    @Override
    public void getCurrentUser(final People.IGetCurrentUserCallback callback) {
        
        // No id is passed here; the legacy API resolves the current user itself, and the single
        // result goes through the same conversion.
        com.ralnevan.android.social.common.People.getCurrentUser(_allFields, 
                new com.ralnevan.android.social.common.People.OnGetUserComplete()
                {
                    
                    @Override
                    public void onSuccess(com.ralnevan.android.social.User oldUser) {
                        callback.onComplete(SimpleAPIStatus.success, null, createV2UserFromV1(oldUser));
                    }
                    
                    @Override
                    public void onError(Error error) {
                        callback.onComplete(SimpleAPIStatus.error, LangModelFactory.createV2ErrorFromV1(error), null);
                    }
                    
                }
        );
        return;
    }
    
    /**
     * People.IGetUserCallback
     * People.getUser
     */
    @Override
    public void getUser(final String userId, final People.IGetUserCallback callback) {
        
        // userId is forwarded as given, with no check for null or empty values.
        com.ralnevan.android.social.common.People.getUser(userId, 
                _allFields, 
                new com.ralnevan.android.social.common.People.OnGetUserComplete()
                {
                    
                    @Override
                    public void onSuccess(com.ralnevan.android.social.User oldUser) {
                        callback.onComplete(SimpleAPIStatus.success, null, createV2UserFromV1(oldUser));
                    }
                    
                    @Override
                    public void onError(Error error) {
                        callback.onComplete(SimpleAPIStatus.error, LangModelFactory.createV2ErrorFromV1(error), null);
                    }
                    
                }
        );
        return;
    }
    
    /**
     * People.IGetUsersCallback
     * People.getUsers
     */
    @Override
    public void getUsers(final List<String> userIds, final People.IGetUsersCallback callback) {
        
        // The legacy call takes an ArrayList, so the caller's List is copied into a new one. A
        // null userIds list throws NullPointerException from the ArrayList constructor.
        ArrayList<String> userIdArray = new ArrayList<String>(userIds);
        com.ralnevan.android.social.common.People.getUsers(userIdArray, 
                _allFields, 
                new com.ralnevan.android.social.common.People.OnGetUsersComplete()
                {
                    
                    @Override
                    public void onSuccess(ArrayList<com.ralnevan.android.social.User> oldUsers, PagingResult paging) {
                        
                        Iterator<com.ralnevan.android.social.User> it = oldUsers.iterator();
                        List<User> newUsers = new ArrayList<User>();
                        
                        while(it.hasNext()) {
                            newUsers.add(createV2UserFromV1(it.next()));
                        }
                        
                        // The PagingResult from the legacy call is dropped, because
                        // IGetUsersCallback carries no paging values.
                        callback.onComplete(SimpleAPIStatus.success, null, newUsers);
                    }
                    
                    @Override
                    public void onError(Error error) {
                        callback.onComplete(SimpleAPIStatus.error, LangModelFactory.createV2ErrorFromV1(error), null);
                    }
                    
                });
        
        return;
    }
    
    /**
     * Every request in this class asks for these fourteen fields, and createV2UserFromV1 copies
     * fourteen matching properties. A field added here needs its copy added there to reach
     * callers.
     */
    private static Field[] _allFields = {Field.ID, 
                                         Field.DISPLAY_NAME, 
                                         Field.NICKNAME,
                                         Field.ABOUT_ME, 
                                         Field.AGE, 
                                         Field.BIRTHDAY, 
                                         Field.GENDER, 
                                         Field.HAS_APP, 
                                         Field.THUMBNAIL_URL,
                                         Field.JOB_TYPE, 
                                         Field.BLOOD_TYPE, 
                                         Field.IS_VERIFIED,
                                         Field.IS_FAMOUS,
                                         Field.GRADE};
    
    /**
     * Result callback for getFriendsWithGame. On success startIndex and pageSize hold the returned
     * paging values; on error they are 0.
     */
    public interface IGetFriendsWithGameCallback {
        void onComplete(SimpleAPIStatus status, com.ralnevan.global.android.lang.Error error, List<User> users, int startIndex, int pageSize);
    }
    
    /**
     * Result callback for getFriends, with the same success and error values as
     * IGetFriendsWithGameCallback.
     */
    public interface IGetFriendsCallback {
        void onComplete(SimpleAPIStatus status, com.ralnevan.global.android.lang.Error error, List<User> users, int startIndex, int pageSize);
    }
    
    /**
     * Builds an MBJUser and returns it as the global User type, copying each property through its
     * setter without checks. oldUser must be non-null.
     */
    public static User createV2UserFromV1(com.ralnevan.android.social.User oldUser) {
        MBJUser newUser = new MBJUser();
        
        newUser.setId(oldUser.getId());
        newUser.setDisplayName(oldUser.getDisplayName());
        newUser.setNickname(oldUser.getNickname());
        newUser.setThumbnailUrl(oldUser.getThumbnailUrl());
        newUser.setHasApp(oldUser.isHasApp());
        newUser.setAge(oldUser.getAge());
        newUser.setAboutMe(oldUser.getAboutMe());
        newUser.setBirthday(oldUser.getBirthday());
        newUser.setBloodType(oldUser.getBloodType());
        newUser.setJobType(oldUser.getJobType());
        newUser.setGender(oldUser.getGender());
        newUser.setIsFamous(oldUser.isFamous());
        newUser.setIsVerified(oldUser.isVerified());
        newUser.setGrade(oldUser.getGrade());
        
        return newUser;
    }
}
