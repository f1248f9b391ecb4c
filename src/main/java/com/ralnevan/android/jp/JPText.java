/*
 * Holds a table of Japanese display strings: the constructor fills a HashMap whose keys are the
 * Japanese texts themselves, each mapped to an identical value. getLocalizedText overrides the
 * Text hook and returns the stored value for a key. Outside this package, instances come from
 * createInstance, because the constructor is package-private.
 */
package com.ralnevan.android.jp;

import com.ralnevan.android.utils.Text;

import java.util.HashMap;

/** 
*
* @class com.ralnevan.android.jp.JPText
* @classtype Class
* @superclass com.ralnevan.android.utils.Text
* @classdesc This is used for japanese localization
*/
public class JPText extends Text {
    /**
     * Lets code outside this package build the table, since the constructor has package access;
     * each call builds a new map.
     */
    public static JPText createInstance() {
        return new JPText();
    }

    protected HashMap<String, String> mMap;
    
    JPText() {
        // Must run before the addText calls below, which all write into this map.
        mMap = new HashMap<String, String>();
        addText("モバコイン", "モバコイン");
        addText("コイン", "コイン");
 
        addText("アイテム購入確認", "アイテム購入確認");
        // Keys with positional placeholders such as %1$s and %5$d keep the same indexes and
        // conversions in the value, so one argument list fills either string.
        addText("「%1$s」%2$d個を%3$d %4$sで購入します。\n現在の残高：%5$d %6$s", "「%1$s」%2$d個を%3$d %4$sで購入します。\n現在の残高：%5$d %6$s");
        addText("購入", "購入");
        addText("キャンセル", "キャンセル");
       
        addText("が足りないため購入する事ができません", "が足りないため購入する事ができません");
        addText("購入ページへ", "購入ページへ");
        addText("閉じる", "閉じる");

        addText("購入制限", "購入制限");
        addText("購入制限のため購入する事ができません", "購入制限のため購入する事ができません");
        
        addText("販売停止", "販売停止");
        addText("現在このゲームではアイテム販売を停止しております", "現在このゲームではアイテム販売を停止しております");
        
        addText("ログアウト", "ログアウト");
        addText("ログアウトします。よろしいですか？", "ログアウトします。よろしいですか？");
        addText("OK", "OK");

        addText("この機能を利用するにはモバゲーアプリが必要です。モバゲーアプリをダウンロードしますか？", "この機能を利用するにはモバゲーアプリが必要です。モバゲーアプリをダウンロードしますか？");
        addText("モバゲーアプリを起動します。よろしいですか？", "モバゲーアプリを起動します。よろしいですか？");
        addText("モバゲーアプリでプロフィールページを開きます。", "モバゲーアプリでプロフィールページを開きます。");
        addText("この機能はSandbox上では確認できません。", "この機能はSandbox上では確認できません。");
        addText("モバゲーアプリをダウンロードしますか？", "モバゲーアプリをダウンロードしますか？");
        addText("モバゲーアプリを開きます。", "モバゲーアプリを開きます。");
        addText("プロフィールページを開くにはモバゲーアプリが必要です。モバゲーアプリをダウンロードしますか？", "プロフィールページを開くにはモバゲーアプリが必要です。モバゲーアプリをダウンロードしますか？");
        // This key was already added a few lines above; HashMap.put replaces the earlier value, so
        // the table keeps a single entry for it.
        addText("モバゲーアプリでプロフィールページを開きます。", "モバゲーアプリでプロフィールページを開きます。");
        addText("この端末ではIn App Billing決済を利用できません。管理者にお問い合わせください。", "この端末ではIn App Billing決済を利用できません。管理者にお問い合わせください。");
        
        addText("購入できませんでした。\n\nしばらくしてから\n再度購入ボタンを押して下さい。", "購入できませんでした。\n\nしばらくしてから\n再度購入ボタンを押して下さい。");
        addText("読み込み中\nしばらくお待ちください", "読み込み中\nしばらくお待ちください");
        addText("サーバー接続エラー", "サーバー接続エラー");
        addText("インターネット接続を確認してください。インターネット接続が有効な場合、時間をおいてからお試しください。", "インターネット接続を確認してください。インターネット接続が有効な場合、時間をおいてからお試しください。");
        
        addText("送信確認", "送信確認");
        addText("処理が完了していない注文データがあります。いますぐデータを送信し、注文処理を完了させますか？", "処理が完了していない注文データがあります。いますぐデータを送信し、注文処理を完了させますか？");
        addText("送信", "送信");
        addText("購入データを\n送信中です...", "購入データを\n送信中です...");
        addText("購入データを送信中です...", "購入データを送信中です...");
        addText("購入データが送信\nできませんでした。\n\n再送するため、\nネットワーク接続を確認して\n再度購入ボタンを押して下さい。", "購入データが送信\nできませんでした。\n\n再送するため、\nネットワーク接続を確認して\n再度購入ボタンを押して下さい。");
        addText("ネットワークエラー", "ネットワークエラー");
        addText("購入データが送信\nできませんでした。\n\nネットワーク接続を確認して\n再試行してください。", "購入データが送信\nできませんでした。\n\nネットワーク接続を確認して\n再試行してください。");
        addText("再試行", "再試行");
        
        // This key ends with an opening parenthesis, and the closing parenthesis is a separate
        // entry on the next line, so each piece is looked up on its own.
        addText("購入情報が正しくないか、\n既に購入済みです。\n(", "購入情報が正しくないか、\n既に購入済みです。\n(");
        addText(")", ")");
        addText("購入エラー", "購入エラー");
        addText("Error.", "Error.");
        addText("loading...", "loading...");
        addText("インターネット接続を確認してください。有効な場合、時間をおいてからお試し下さい。", "インターネット接続を確認してください。有効な場合、時間をおいてからお試し下さい。");
        addText("購入準備中です", "購入準備中です");
        
        addText("システムエラー", "システムエラー");
        addText("商品情報が見つかりません。管理者にお問い合わせください。", "商品情報が見つかりません。管理者にお問い合わせください。");
        addText("iTunes Storeに接続できません。ネットワーク接続を確認してください。", "iTunes Storeに接続できません。ネットワーク接続を確認してください。");
        
        addText("%sウォンを決済しますか?", "%sウォンを決済しますか?");
        addText("コイン購入", "コイン購入");
        addText("いいえ", "いいえ");
        
        addText("モバコインの購入が完了しました。", "モバコインの購入が完了しました。");
        addText("モバコインの購入が完了しました。\nモバコイン残高はモバゲー通帳で確認できます。", "モバコインの購入が完了しました。\nモバコイン残高はモバゲー通帳で確認できます。");
	}

    /**
     * Stores one entry, or overwrites it if the key is already present, so the later call wins.
     */
    protected void addText(String key, String localized) {
        mMap.put(key, localized);
    }

    @Override
    protected String getLocalizedText(String key) {
        // HashMap.get returns null for a key that was never added, so callers get null rather than
        // the key itself.
        return mMap.get(key);
    }
}
