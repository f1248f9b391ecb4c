/*
 * Builds the URLs the SDK sends its requests to. Most public getters pass a path constant to
 * generateBootServerUrl, which joins https, the host, a /1/<appKey>/ segment and the path. Some
 * getters then swap the @userId, @leaderboardId or @leaderboardIds tokens in the finished string
 * for the caller's ids. getAPIUrl builds the JSON-RPC endpoint instead: its scheme, optional ssl.
 * host prefix and version suffix depend on the Platform region and, for JP and KR, on the
 * ServerConfig server mode. Every member is static, and the only state besides constants is the
 * bankIsSecure flag.
 */
package com.ralnevan.android.network.util;

import com.ralnevan.android.Platform;
import com.ralnevan.android.ServerConfig;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.utils.MLog;

public class RalnevanRequestHelper {
	private static final String TAG = "RalnevanRequestHelper";
    private static final String HTTPS = "https";

    /**
     * Shared by the update-user, registration and gamer-tag validation URLs; validation appends
     * /validate.
     */
    private static final String USERS = "users";
    private static final String GAMES = "games";
    private static final String AVATARS = "badges";

    /**
     * AUTHENTICATION
     */
    private static final String LOGIN_PATH = "session";
    /**
     * Used by getWebviewLoginUrl, which appends it directly after the host with no app key
     * segment.
     */
    private static final String WEBVIEW_LOGIN_PATH = "_sdk_debug_auth";

    private static final String AUTH_PATH = "oauth/authorize";

    /**
     * PEOPLE INFORMATION
     */
    private static final String GET_CURRENTUSER_PATH = "opensocial/people/@me/@self";
    private static final String GET_USER_PATH = "opensocial/people/@userId/@self";
    private static final String GET_FRIEND_PATH = "opensocial/people/@userId/@friends";
    private static final String SEND_FRIEND_INVITE_TO_EMAIL_PATH = "invitations";


    /**
     * BLACKLIST
     */
    private static final String BLACKLIST_CHECKBLACKLIST_PATH = "opensocial/blacklist/@userId/@all";
    private static final String BLACKLIST_ISBLOCKEDUSER_PATH = "opensocial/blacklist/@userId/@all/@targetUserId";
    private static final String CHECK_PROFANITY_PATH = "opensocial/ngword";

    /**
     * APP DATA
     */
    private static final String APP_DATA_PATH = "opensocial/appdata/@me/@self/@app";

    /**
     * LEADERBOARD
     */
    private static final String GET_ALL_LEADERBOARDS_PATH = "opensocial/leaderboards/@app";
    private static final String GET_LEADERBOARD_PATH = "opensocial/leaderboards/@app/@leaderboardId";
    private static final String GET_LEADERBOARDS_PATH = "opensocial/leaderboards/@app/@leaderboardIds";
    private static final String GET_TOP_SCORES_LIST_PATH = "opensocial/leaderboards/@app/@leaderboardId/@me/@all";
    private static final String GET_FRIENDS_SCORES_LIST_PATH = "opensocial/leaderboards/@app/@leaderboardId/@me/@friends";
	/**
	 * Carries two tokens, and getScoreRequestUrl fills both.
	 */
	private static final String GET_SCORE_PATH = "opensocial/leaderboards/@app/@leaderboardId/@userId/@self";
    private static final String UPDATE_CURRENT_USER_SCORE_PATH = "opensocial/leaderboards/@app/@leaderboardId/@me/@self";
    /**
     * Same string as the update path, so the update and delete builders return identical URLs.
     */
    private static final String DELETE_CURRENT_USE_SCORE_PATH = "opensocial/leaderboards/@app/@leaderboardId/@me/@self";

    /**
     * REMOTE NOTIFICATION
     */
    private static final String REMOTE_NOTIFICATION_PATH = "opensocial/remote_notification";

    /**
     * PASSWORD RESET
     */
    private static final String FORGOT_PASSWORD = "users/reset_password";

    /**
     * A/B TESTING
     */
    private static final String AB_APPLICATION_VARIANTS_PATH =  "ab/application_variants";
    private static final String AB_SERVICE_VARIANTS_PATH =  "ab/service_variants";

    /**
     * DEVICE ACCOUNTS PATH
     */
    private static final String DEVICE_ACCOUNTS_PATH =  "users/device_accounts/@deviceId";

    /**
     * getBankUrl passes this to generateBootServerUrl as its secure flag.
     */
    private static Boolean bankIsSecure = true;

    /**
     * Only getAPIUrl uses this. US endpoints end in /social/api/jsonrpc/v2, and every other region
     * ends in /social/api/jsonrpc/v2.03.
     */
    private static String getApiPath() {
        return Platform.isUS() ? "/social/api/jsonrpc/v2" : "/social/api/jsonrpc/v2.03";
    }

    /**
     * Consulted only by getAPIUrl when isSecure is false, so that endpoint can be plain http only
     * outside the US.
     */
    private static String getScheme() {
        return Platform.isUS() ? HTTPS : "http";
    }

    /**
     * String.replace swaps every occurrence, and callers pass the finished URL, so the token is
     * replaced wherever it appears, including in the host or app key.
     */
    private static String replaceUserIdParameters(String path, String userId) {
	    return path.replace("@userId", userId);
	}

    private static String replacePeopleIdsParameters(String path, String peopleIds) {
        return path.replace("@personId",peopleIds);
    }
    
    
	public static String getForgotPassword(String baseUrl, String appKeyPath) {
        return generateBootServerUrl(false, baseUrl, appKeyPath, FORGOT_PASSWORD);
    }

	public static String getLoginRequestUrl(String baseUrl, String appKeyPath) {
        return generateBootServerUrl(false, baseUrl, appKeyPath, LOGIN_PATH);
    }

	public static String getUpdateUserUrl(String baseUrl, String appKeyPath) {
		return generateBootServerUrl(true, baseUrl, appKeyPath, USERS);
	}
	
	public static String getUserUpdatesUrl(String baseUrl, String appKeyPath) {
		return generateBootServerUrl(true, baseUrl, appKeyPath, "user_updates");
	}

	public static String getCPIUrl(String baseUrl, String appKeyPath) {
		return generateBootServerUrl(true, baseUrl, appKeyPath, "cpi");
	}

	public static String getCPIProductsUrl(String baseUrl, String appKeyPath) {
		return generateBootServerUrl(true, baseUrl, appKeyPath, "cpi/products");
	}

	public static String getCPIClickUrl(String baseUrl, String appKeyPath) {
		return generateBootServerUrl(true, baseUrl, appKeyPath, "cpi/click");
	}

	public static String getSecureUrl(String baseUrl, String appKeyPath) {
		return generateBootServerUrl(true, baseUrl, appKeyPath, "");
	}

    public static String getUrl(String baseUrl, String appKeyPath) {
		return generateBootServerUrl(false, baseUrl, appKeyPath, "");
	}

    public static String getRegistrationUrl(String baseUrl, String appKeyPath) {
		return generateBootServerUrl(false, baseUrl, appKeyPath, USERS);
	}
	
	public static String getGetCurrentUserRequestUrl(String baseUrl, String appKeyPath) {
		return generateBootServerUrl(false, baseUrl, appKeyPath, GET_CURRENTUSER_PATH);
	}

	public static String getGetUserRequestUrl(String baseUrl, String appKeyPath, String userId) {
	    return(replaceUserIdParameters(generateBootServerUrl(false, baseUrl, appKeyPath, GET_USER_PATH),
			userId));
	}

	public static String getGetFriendsRequestUrl(String baseUrl, String appKeyPath,
			String userId) {
	    return(replaceUserIdParameters(generateBootServerUrl(false, baseUrl, appKeyPath, GET_FRIEND_PATH),
				userId));
	}

	public static String getSendFriendInviteToEmailRequestUrl(String baseUrl, String appKeyPath) {
		return generateBootServerUrl(false, baseUrl, appKeyPath, SEND_FRIEND_INVITE_TO_EMAIL_PATH);

	}

	public static String getAuthRequestUrl(String baseUrl, String appKeyPath) {
		return generateBootServerUrl(false, baseUrl, appKeyPath, AUTH_PATH);
	}

	public static String getCheckBlacklistRequestUrl(String baseUrl, String appKeyPath, String userId) {
		return replaceUserIdParameters(generateBootServerUrl(false, baseUrl, appKeyPath,
				BLACKLIST_CHECKBLACKLIST_PATH), userId);
	}

	public static String getIsBlockedUserRequestUrl(String baseUrl, String appKeyPath, String userId) {
		return replaceUserIdParameters(generateBootServerUrl(false, baseUrl, appKeyPath,
				BLACKLIST_ISBLOCKEDUSER_PATH), userId);
	}

	public static String getCheckProfanityRequestUrl(String baseUrl, String appKeyPath) {
		return generateBootServerUrl(false, baseUrl, appKeyPath, CHECK_PROFANITY_PATH);
	}

	public static String getAppDataRequestUrl(String baseUrl, String appKeyPath) {
		return generateBootServerUrl(false, baseUrl, appKeyPath, APP_DATA_PATH);
	}

	public static String getValidateGamerTagRequestUrl(String baseUrl, String appKeyPath) {
		return generateBootServerUrl(true, baseUrl, appKeyPath, USERS + "/validate");
	}

	public static String getAvatarsRequestUrl(String baseUrl, String appKeyPath) {
		return generateBootServerUrl(false, baseUrl, appKeyPath, AVATARS);
	}

	public static String getBankUrl(String baseUrl, String appKeyPath) {
		return generateBootServerUrl(bankIsSecure, baseUrl, appKeyPath, "");
	}
	
	public static String getGamesUrl(String baseUrl, String appKeyPath) {
		return generateBootServerUrl(false, baseUrl, appKeyPath, GAMES);
	}
	
	public static String getRemoteNotificationUrl(String baseUrl, String appKeyPath) {
        return generateBootServerUrl(false, baseUrl, appKeyPath, REMOTE_NOTIFICATION_PATH);
	}
	
    public static String getRemoteNotificationDeviceTokenUrl(String baseUrl, String appKeyPath) {
        // The @me, @self and @app tokens are never substituted in this class and stay in the URL
        // as written.
        return generateBootServerUrl(false, baseUrl, appKeyPath, REMOTE_NOTIFICATION_PATH + "/@me/@self/@app");
    }

	private static String replaceLeaderboardIdParameters(String path, String leaderboardId) {
	    return path.replace("@leaderboardId", leaderboardId);
	}
	
	private static String replaceLeaderboardIdsParameters(String path, String leaderboardIds) {
	    return path.replace("@leaderboardIds", leaderboardIds);
	}
	
	public static String getLeaderboardRequestUrl(String baseUrl, String appKeyPath, String leaderboardId) {
        return(replaceLeaderboardIdParameters(generateBootServerUrl(true, baseUrl, appKeyPath, 
		        GET_LEADERBOARD_PATH), leaderboardId));
    }
    
    /**
     * leaderboardIds is inserted exactly as given, so any list formatting is up to the caller.
     */
    public static String getLeaderboardsRequestUrl(String baseUrl, String appKeyPath, String leaderboardIds) {
        return(replaceLeaderboardIdsParameters(generateBootServerUrl(true, baseUrl, appKeyPath, 
    			GET_LEADERBOARDS_PATH), leaderboardIds));
    }
    
    public static String getAllLeaderboardsRequestUrl(String baseUrl, String appKeyPath) {
        return generateBootServerUrl(true, baseUrl, appKeyPath, GET_ALL_LEADERBOARDS_PATH);
    }

    public static String getABApplicationVariantsRequestUrl(String baseUrl, String appKeyPath) {
        return generateBootServerUrl(true, baseUrl, appKeyPath, AB_APPLICATION_VARIANTS_PATH);
    }

    public static String getABServiceVariantsRequestUrl(String baseUrl, String appKeyPath) {
        return generateBootServerUrl(true, baseUrl, appKeyPath, AB_SERVICE_VARIANTS_PATH);
    }

    public static String getDeviceAccountsRequestUrl(String baseUrl, String appKeyPath, String deviceId) {
        // Unlike the other builders, this one puts the id into the path constant before joining
        // the URL, so only the @deviceId token in the path can change.
        return generateBootServerUrl(true, baseUrl, appKeyPath, DEVICE_ACCOUNTS_PATH.replace("@deviceId", deviceId));
    }
    
	public static String getTopScoresListRequestUrl(String baseUrl, String appKeyPath,
			String leaderboardId) {
		return replaceLeaderboardIdParameters(generateBootServerUrl(true, baseUrl, 
				appKeyPath,	GET_TOP_SCORES_LIST_PATH), leaderboardId);
	}

	public static String getFriendsScoresListRequestUrl(String baseUrl, String appKeyPath,
			String leaderboardId) {
		return replaceLeaderboardIdParameters(generateBootServerUrl(true, baseUrl, 
				appKeyPath,	GET_FRIENDS_SCORES_LIST_PATH), leaderboardId);
	}
	
	public static String getScoreRequestUrl(String baseUrl, String appKeyPath,
			String leaderboardId, String userId) {
		return replaceUserIdParameters(replaceLeaderboardIdParameters(
				generateBootServerUrl(true, baseUrl, appKeyPath, GET_SCORE_PATH), leaderboardId), userId);
	}

	public static String getUpdateCurrentUserScoreRequestUrl(String baseUrl, String appKeyPath,
			String leaderboardId) {
		return replaceLeaderboardIdParameters(generateBootServerUrl(true, baseUrl, 
				appKeyPath, UPDATE_CURRENT_USER_SCORE_PATH), leaderboardId);
	}

	public static String getDeleteCurrentUserScoreRequestUrl(String baseUrl, String appKeyPath, 
			String leaderboardId) {
		return replaceLeaderboardIdParameters(generateBootServerUrl(true, baseUrl, 
				appKeyPath, DELETE_CURRENT_USE_SCORE_PATH), leaderboardId);
	}
	
	public static String getSessionRequestUrl(String baseUrl, String appKeyPath) {
		return generateBootServerUrl(true, baseUrl, appKeyPath, LOGIN_PATH);
	}

	public static String getWebviewLoginUrl(String baseUrl) {
		return HTTPS+"://"+baseUrl+"/"+WEBVIEW_LOGIN_PATH;
	}

	public static String getAPIUrl(String baseUrl, boolean isSecure) {
		String scheme;
		// Only JP and KR in PRODUCTION or SANDBOX mode prefix ssl. for secure calls; any other
		// server mode matches no case and leaves baseUrl unchanged.
		if (Platform.isJP() || Platform.isKR()) {
			try {
				switch(ServerConfig.getInstance().getServerMode()) {
				case PRODUCTION:				
				case SANDBOX:
					if (isSecure) {
						baseUrl = "ssl." + baseUrl;
					}
				}
			} catch (SDKException e) {
				// If ServerConfig cannot report a mode, the error is logged and the URL is built
				// from the unprefixed host.
				MLog.e(TAG, "Ralnevan is not initialized", e);
			}		
		}

		// isSecure forces https; otherwise the region decides through getScheme.
		scheme = isSecure ? HTTPS : getScheme();

		return scheme + "://" + baseUrl + getApiPath();
    }

	/**
	 * A key of k becomes /1/k/, so appended paths need no leading slash of their own.
	 */
	private static String getAppKeyPath(String appKeyPath) {
	    return "/1/" + appKeyPath + "/";
	}

    private static String generateBootServerUrl(boolean isSecure, String baseUrl, String appKeyPath,
                                                String pathAppendix) {
        return HTTPS + "://" + baseUrl + getAppKeyPath(appKeyPath) + pathAppendix;
    }
}
