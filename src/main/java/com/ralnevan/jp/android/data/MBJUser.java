/*
 * Carries a JP-platform user's profile (strings plus three booleans) on top of the base User and
 * moves it to and from JSON. toJson adds one key per field to the base object, and
 * updateWithJsonObjectFromTunnel reads the same keys back, so the output of one can be fed to the
 * other. Because null strings are left out of the JSON, a round trip leaves those fields unchanged
 * on the receiving object rather than clearing them.
 */
package com.ralnevan.jp.android.data;

import com.ralnevan.global.android.data.User;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user with the profile fields of the JP platform.
 */
public class MBJUser extends User {
	/**
	 * Each field travels under its name without the m prefix, for example mBloodType under
	 * "bloodType". Strings start null and the booleans false until they are set or read.
	 */
	private String mDisplayName;
	private String mNickname;
	private String mThumbnailUrl;
	private boolean mHasApp;
	private String mAge;
	private String mAboutMe;
	private String mBirthday;
	private String mBloodType;
	private String mJobType;
	private String mGender;
	private boolean mIsFamous;
	private boolean mIsVerified;
	private String mGrade;

	/**
	 * Every field keeps its default, so toJson on a fresh object adds only the three booleans,
	 * each false, to the base keys.
	 */
	public MBJUser() {
	}

	public String getDisplayName() { return mDisplayName; }
	public void setDisplayName(String displayName) { mDisplayName = displayName; }
	public String getNickname() { return mNickname; }
	public void setNickname(String nickname) { mNickname = nickname; }
	public String getThumbnailUrl() { return mThumbnailUrl; }
	public void setThumbnailUrl(String thumbnailUrl) { mThumbnailUrl = thumbnailUrl; }
	public boolean getHasApp() { return mHasApp; }
	public void setHasApp(boolean hasApp) { mHasApp = hasApp; }
	public String getAge() { return mAge; }
	public void setAge(String age) { mAge = age; }
	public String getAboutMe() { return mAboutMe; }
	public void setAboutMe(String aboutMe) { mAboutMe = aboutMe; }
	public String getBirthday() { return mBirthday; }
	public void setBirthday(String birthday) { mBirthday = birthday; }
	public String getBloodType() { return mBloodType; }
	public void setBloodType(String bloodType) { mBloodType = bloodType; }
	public String getJobType() { return mJobType; }
	public void setJobType(String jobType) { mJobType = jobType; }
	public String getGender() { return mGender; }
	public void setGender(String gender) { mGender = gender; }
	public boolean getIsFamous() { return mIsFamous; }
	public void setIsFamous(boolean isFamous) { mIsFamous = isFamous; }
	public boolean getIsVerified() { return mIsVerified; }
	public void setIsVerified(boolean isVerified) { mIsVerified = isVerified; }
	public String getGrade() { return mGrade; }
	public void setGrade(String grade) { mGrade = grade; }

	/**
	 * @return the id and the profile fields as JSON, under the server's keys; null strings are
	 *         left out
	 */
	@Override
	public JSONObject toJson() {
		// The base object is filled first and extended in place, so the id and the profile keys
		// travel in one object.
		JSONObject json = super.toJson();
		try {
			json.put("displayName", mDisplayName);
			json.put("nickname", mNickname);
			json.put("thumbnailUrl", mThumbnailUrl);
			// Booleans are always written, so a false here still reaches the reader and overwrites
			// its value.
			json.put("hasApp", mHasApp);
			json.put("age", mAge);
			json.put("aboutMe", mAboutMe);
			json.put("birthday", mBirthday);
			json.put("bloodType", mBloodType);
			json.put("jobType", mJobType);
			json.put("gender", mGender);
			json.put("isFamous", mIsFamous);
			json.put("isVerified", mIsVerified);
			json.put("grade", mGrade);
		} catch (JSONException e) {
			// put only throws for non-finite numbers
		}
		return json;
	}

	/**
	 * Only keys present in the JSON overwrite fields.
	 */
	@Override
	public void updateWithJsonObjectFromTunnel(JSONObject json) {
		// The base class reads its own keys from the same object first, so one tunnel object
		// updates both levels.
		super.updateWithJsonObjectFromTunnel(json);
		// For example, {"nickname":"Ken"} sets only mNickname and leaves every other field as it
		// was.
		if (json.has("displayName")) setDisplayName(json.optString("displayName"));
		if (json.has("nickname")) setNickname(json.optString("nickname"));
		if (json.has("thumbnailUrl")) setThumbnailUrl(json.optString("thumbnailUrl"));
		// optBoolean reads a boolean or a "true"/"false" string; any other value reads as false.
		if (json.has("hasApp")) setHasApp(json.optBoolean("hasApp"));
		// optString turns other value types into text, so an age sent as the number 25 is stored
		// as "25".
		if (json.has("age")) setAge(json.optString("age"));
		if (json.has("aboutMe")) setAboutMe(json.optString("aboutMe"));
		if (json.has("birthday")) setBirthday(json.optString("birthday"));
		if (json.has("bloodType")) setBloodType(json.optString("bloodType"));
		if (json.has("jobType")) setJobType(json.optString("jobType"));
		if (json.has("gender")) setGender(json.optString("gender"));
		if (json.has("isFamous")) setIsFamous(json.optBoolean("isFamous"));
		if (json.has("isVerified")) setIsVerified(json.optBoolean("isVerified"));
		if (json.has("grade")) setGrade(json.optString("grade"));
	}
}
