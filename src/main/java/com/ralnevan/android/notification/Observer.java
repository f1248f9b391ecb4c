package com.ralnevan.android.notification;

import java.util.Map;

/**
 * NotificationCenter からイベントを受け取るオブザーバ.
 */
public interface Observer {

    /**
     * @param event イベント種別 (0: ダッシュボード表示, 1: ダッシュボード終了)
     * @param data 付加情報
     */
    void onNotification(int event, Map<String, Object> data);
}
