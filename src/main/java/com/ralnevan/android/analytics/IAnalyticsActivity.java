package com.ralnevan.android.analytics;

/**
 * 解析対象のアクティビティを表すインタフェース.
 */
public interface IAnalyticsActivity {
}
