/*
 * Wraps a user's server JSON and reads each profile field from it by the key its Field constant
 * holds; the same keys build the field list that a request sends, through fieldsToJsonArray.
 */
package com.ralnevan.android.social;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * ユーザ情報.
 */
public class User {

    /**
     * 取得するユーザ情報の項目. キーは通信で使う名前.
     */
    public enum Field {
        ID("id"),
        DISPLAY_NAME("displayName"),
        NICKNAME("nickname"),
        ABOUT_ME("aboutMe"),
        AGE("age"),
        BIRTHDAY("birthday"),
        GENDER("gender"),
        HAS_APP("hasApp"),
        THUMBNAIL_URL("thumbnailUrl"),
        JOB_TYPE("jobType"),
        BLOOD_TYPE("bloodType"),
        IS_VERIFIED("isVerified"),
        IS_FAMOUS("isFamous"),
        GRADE("grade");

        private final String mKey;

        Field(String key) {
            mKey = key;
        }

        public String getKey() {
            return mKey;
        }
    }

    /**
     * Starts empty, so a user made from null JSON answers null for every string and false for
     * every flag.
     */
    private JSONObject mJson = new JSONObject();

    /**
     * @param fields 項目
     * @return 項目のキーの配列
     */
    public static JSONArray fieldsToJsonArray(Field[] fields) {
        JSONArray array = new JSONArray();
        // Keeps the order of the fields, so {ID, NICKNAME} gives ["id","nickname"]; a null array
        // throws NullPointerException.
        for (Field field : fields) {
            array.put(field.getKey());
        }
        return array;
    }

    /**
     * @param json サーバのユーザ情報 (null なら空のユーザ)
     * @return ユーザ
     */
    public static User createFromJson(JSONObject json) {
        User user = new User();
        if (json != null) {
            // Keeps the given object itself, so later changes to that object show in this user.
            user.mJson = json;
        }
        return user;
    }

    /**
     * "domain:12345" のようなドメイン付きの ID からドメインを除く.
     * @param userId ID
     * @return ドメインのない ID
     */
    public static String stripUserId(String userId) {
        // lastIndexOf gives -1 when there is no colon, so the whole ID comes back; "a:b:12345"
        // gives "12345".
        return userId == null ? null : userId.substring(userId.lastIndexOf(':') + 1);
    }

    private String str(Field field) {
        // isNull is true both for a missing key and for JSON null, so either case yields null
        // instead of optString's text fallback.
        return mJson.isNull(field.getKey()) ? null : mJson.optString(field.getKey());
    }

    public String getId() {
        return str(Field.ID);
    }

    public String getDisplayName() {
        return str(Field.DISPLAY_NAME);
    }

    public String getNickname() {
        return str(Field.NICKNAME);
    }

    public String getThumbnailUrl() {
        return str(Field.THUMBNAIL_URL);
    }

    public boolean isHasApp() {
        // A missing key gives false.
        return mJson.optBoolean(Field.HAS_APP.getKey());
    }

    public String getAge() {
        return str(Field.AGE);
    }

    public String getAboutMe() {
        return str(Field.ABOUT_ME);
    }

    public String getBirthday() {
        return str(Field.BIRTHDAY);
    }

    public String getBloodType() {
        return str(Field.BLOOD_TYPE);
    }

    public String getJobType() {
        return str(Field.JOB_TYPE);
    }

    public String getGender() {
        return str(Field.GENDER);
    }

    public boolean isFamous() {
        return mJson.optBoolean(Field.IS_FAMOUS.getKey());
    }

    public boolean isVerified() {
        return mJson.optBoolean(Field.IS_VERIFIED.getKey());
    }

    public String getGrade() {
        return str(Field.GRADE);
    }
}
