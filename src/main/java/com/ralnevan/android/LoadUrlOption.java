package com.ralnevan.android;

/**
 * Web ダイアログで URL を読み込むときの表示オプション.
 */
public class LoadUrlOption {

    /** 読み込み中も WebView を表示する */
    public boolean showWebView;

    /** 読み込み中にプログレスを表示する */
    public boolean showProgress;

    /** 読み込みのタイムアウトを監視する */
    public boolean checkTimeout;

    /** ngcore コマンドを待つ */
    public boolean waitingForNgCommand;
}
