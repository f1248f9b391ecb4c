/*
 * Keeps one process-wide Text, set by setInstance, and looks up localized strings through its
 * getLocalizedText. getText returns the key itself, with a warning, when no text is registered;
 * setInstance must run before getText.
 */
package com.ralnevan.android.utils;

public abstract class Text {

  private static final String TAG = "Text";

  public static void setInstance(Text instance) {
    sInstance = instance;
  }

  public static Text getInstance() {
    if (sInstance == null) {
      MLog.w(TAG, "Text instance is not created yet.",
          new IllegalStateException());
    }
    return sInstance;
  }

  private static Text sInstance;

  public static String getText(String key) {
    String value = getInstance().getLocalizedText(key);
    if (value == null) {
      MLog.w(TAG, "key:" + '"' + key + '"' + " is not registered.");
      value = key;
    }
    return value;
  }

  protected abstract String getLocalizedText(String key);

}
