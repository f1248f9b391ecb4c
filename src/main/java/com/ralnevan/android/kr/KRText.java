/*
 * Holds a fixed table that maps Japanese message strings to their Korean text and returns the
 * Korean text for a given Japanese key. The constructor fills the map once, and getLocalizedText
 * only reads it afterwards. Any key not in the table yields null.
 */
package com.ralnevan.android.kr;

import com.ralnevan.android.utils.Text;

import java.util.HashMap;

public class KRText extends Text {

	/**
	 * Public factory, needed because the constructor is package-private; each call builds and
	 * fills a new table.
	 */
	public static KRText createInstance(){
		return new KRText();
	}

	/**
	 * Keys are the exact Japanese strings, including line breaks and format specifiers, so a
	 * lookup matches only on identical text.
	 */
	protected HashMap<String, String> mMap = new HashMap<String, String>();

	/**
	 * The field initializer runs before this body, so mMap already exists when putText is first
	 * called.
	 */
	KRText(){
		putText("モバコイン", "모바코인");
		putText("コイン", "코인");
		putText("アイテム購入確認", "아이템 구매 확인");
		// The Korean text keeps the same positional indices %1$s to %6$s, so one argument list
		// fits both languages even though the word order differs.
		putText("「%1$s」%2$d個を%3$d %4$sで購入します。\n現在の残高：%5$d %6$s",
			"[%1$s] %2$d개를 %3$d %4$s으로 구매합니다. \n현재 잔액: %5$d %6$s");
		// Keys beginning with "nopatchim " hold a second form of the previous message whose Korean
		// particle is 로 instead of 으로; the caller picks which key to look up.
		putText("nopatchim 「%1$s」%2$d個を%3$d %4$sで購入します。\n現在の残高：%5$d %6$s",
			"[%1$s] %2$d개를 %3$d %4$s로 구매합니다. \n현재 잔액: %5$d %6$s");
		putText("購入"		, "구매");
		putText("キャンセル", "취소");
		putText("が足りないため購入する事ができません", "이 부족하여 구매할 수 없습니다.");
		putText("nopatchim が足りないため購入する事ができません", "가 부족하여 구매할 수 없습니다.");
		putText("購入ページへ", "구매 페이지로 이동");
		putText("閉じる", "닫기");
		putText("購入制限", "구매 제한");
		putText("購入制限のため購入する事ができません", "구매 제한으로 인해 구매할 수 없습니다.");
		putText("販売停止", "아이템을 구입할 수 없습니다.");
		putText("現在このゲームではアイテム販売を停止しております", "현재 이 어플리케이션에서는, 아이템 판매를 중지중입니다.");
		putText("ログアウト", "로그아웃");
		putText("ログアウトします。よろしいですか？", "로그아웃하시겠습니까?");
		putText("OK", "OK");
		putText(	"この機能を利用するにはモバゲーアプリが必要です。モバゲーアプリをダウンロードしますか？",
					"이 기능을 이용하려면 다음 모바게 애플리케이션이 필요합니다. 다음 모바게 애플리케이션을 다운로드하시겠습니까?");
		putText(	"モバゲーアプリを起動します。よろしいですか？",
					"다음 모바게 애플리케이션을 실행하시겠습니까?");
		putText(	"モバゲーアプリでプロフィールページを開きます。",
					"다음 모바게 애플리케이션에서 프로필 페이지를 엽니다.");
		putText(	"この機能はSandbox上では確認できません。",
					"You cannot use this function in Sandbox Environment.");
		putText(	"モバゲーアプリをダウンロードしますか？",
					"다음 모바게 애플리케이션을 다운로드하시겠습니까?");
		putText(	"モバゲーアプリを開きます。",
					"다음 모바게 애플리케이션을 엽니다.");
		putText(	"プロフィールページを開くにはモバゲーアプリが必要です。モバゲーアプリをダウンロードしますか？",
					"프로필 페이지를 열려면 다음 모바게 애플리케이션이 필요합니다. 다음 모바게 애플리케이션을 다운로드하시겠습니까?");
		putText(	"この端末ではIn App Billing決済を利用できません。管理者にお問い合わせください。",
					"본 기기에서는 In App Billing 결제를 이용할 수 없습니다. 관리자에게 문의해주십시오.");
		putText(	"購入できませんでした。\n\nしばらくしてから\n再度購入ボタンを押して下さい。",
					"구매할 수 없습니다. \n\n잠시 후에 \n구매 버튼을 다시 눌러주십시오.");
		putText(	"読み込み中\nしばらくお待ちください",
					"불러오기 중\n잠시 기다려주십시오.");
		putText(	"サーバー接続エラー",
					"서버 연결 에러");
		putText(	"インターネット接続を確認してください。インターネット接続が有効な場合、時間をおいてからお試しください。",
					"인터넷 연결을 확인해주십시오. 인터넷 연결에 문제가 없는 경우, 잠시 기다렸다가 다시 시도해주십시오.");
		putText(	"送信確認",
					"전송 확인");
		putText(	"処理が完了していない注文データがあります。いますぐデータを送信し、注文処理を完了させますか？",
					"처리되지 않은 주문 데이터가 있습니다. 지금 바로 데이터를 전송하여 주문을 처리하시겠습니까?");
		putText(	"送信",
					"전송");
		putText(	"購入データを\n送信中です...",
					"구매 데이터를\n전송 중입니다…");
		putText(	"購入データを送信中です...",
					"구매 데이터를 전송 중입니다…");
		putText(	"購入データが送信\nできませんでした。\n\n再送するため、\nネットワーク接続を確認して\n再度購入ボタンを押して下さい。",
					"구입 데이터가 전송\n되지 않았습니다. \n\n재전송을 위해 \n네트워크 연결을 확인한 후\n다시 구입 버튼을 눌러주십시오.");
		putText(	"ネットワークエラー",
					"네트워크 에러");
		putText(	"購入データが送信\nできませんでした。\n\nネットワーク接続を確認して\n再試行してください。",
					"구입 데이터가 전송\n되지 않았습니다. \n\n재전송을 위해 \n네트워크 연결을 확인한 후\n다시 시도해주십시오.");
		putText(	"再試行",
					"재시도");
		// This entry and the ")" entry below are separate fragments, presumably joined around a
		// code at runtime, so each is translated on its own.
		putText(	"購入情報が正しくないか、\n既に購入済みです。\n(",
					"구매 정보가 올바르지 않거나\n이미 구매가 완료되었습니다.\n(");
		putText(	")",
					")");
		putText(	"購入エラー",
					"구매 에러");
		putText(	"Error.", "Error.");
		putText(	"loading...", "loading...");
		putText(	"インターネット接続を確認してください。有効な場合、時間をおいてからお試し下さい。",
					"인터넷 연결을 확인하십시오. 인터넷 연결에 문제가 없는 경우, 잠시 기다렸다가 다시 시도해주십시오.");
		putText(	"購入準備中です" ,"구매 준비 중입니다.");
		putText(	"システムエラー", "시스템 에러");
		putText(	"商品情報が見つかりません。管理者にお問い合わせください。",
					"상품 정보를 찾을 수 없습니다. 관리자에게 문의해주십시오.");
		putText(	"iTunes Storeに接続できません。ネットワーク接続を確認してください。",
					"iTunes Store에 연결할 수 없습니다. 네트워크 연결을 확인해주십시오.");
		putText(	"購入できませんでした",
					"구매할 수 없습니다. ");
		putText(	"しばらく経ってから再度購入ボタンを押してください。",
					"잠시 후에 다시\n구매 버튼을 눌러주십시오.");
		// If formatted with String.format and "1000", the result is "1000원을 결제하시겠습니까?".
		putText(	"%sウォンを決済しますか?",
					"%s원을 결제하시겠습니까?");
		putText(	"コイン購入",
					"코인 구입");
		putText(	"いいえ",
					"아니오");
		putText(	"モバコインの購入が完了しました。",
					"모바코인 구입이 완료되었습니다.");
		putText(	"モバコインの購入が完了しました。\nモバコイン残高はモバゲー通帳で確認できます。",
					"모바코인 구입이 완료되었습니다.");
		putText(	"起動できません",
					"명령을 실행할 수 없습니다");
		putText(	"端末に該当アプリが設置されていません。",
					"단말기에 해당 애플리케이션이 설치되어 있지 않습니다.");

	}

	/**
	 * HashMap.put replaces any earlier value, so a repeated key keeps only its last translation.
	 */
	protected void putText(String key, String text) {
		mMap.put(key, text);
	}

	/**
	 * Returns null for any text without an entry, including null input, since HashMap accepts a
	 * null key.
	 */
	@Override
	protected String getLocalizedText(String text) {
		return mMap.get(text);
	}
}
