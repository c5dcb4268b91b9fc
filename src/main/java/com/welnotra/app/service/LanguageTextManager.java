/*
 * Keeps a shared table that maps fixed Korean interface strings to their English text, and returns
 * the Korean text itself when no translation is stored. The single instance is built when the
 * class loads. Its constructor fills the table through putLanguageText, and callers then reach it
 * through getInstance and look strings up with getLanguageText by language code. Each Korean
 * string keys an inner map holding a "KO" entry (the string itself) and an "EN" entry. Any other
 * language code therefore falls back to the Korean text.
 */
package com.welnotra.app.service;

import java.util.HashMap;

/**
 * A singleton with a private constructor, so the static field below is the only way an instance
 * comes into being.
 */
public class LanguageTextManager {
	
	/**
	 * Created eagerly when the class loads, so the table is fully filled before getInstance can
	 * return it. After construction nothing in this class changes the map unless putLanguageText is
	 * called.
	 */
	private static final LanguageTextManager languageTextManager = new LanguageTextManager();
	/**
	 * Returns the same instance on every call. The instance is already fully populated, because
	 * the field initializer runs the whole constructor during class initialization.
	 */
	public static LanguageTextManager getInstance() {
		return languageTextManager;
	}
	
	/**
	 * Outer key: the Korean source text. Inner key: an uppercase language code. A plain HashMap
	 * without locking, so any further putLanguageText calls must not run at the same time as
	 * lookups on other threads.
	 */
	private HashMap<String, HashMap<String, String>> mapMapLanguageText = new HashMap<String, HashMap<String,String>>();
	
	/**
	 * Each registration runs in order. A later call for a key that already exists reuses that
	 * key's inner map and replaces its "EN" value, so for a repeated key the last registration
	 * wins.
	 */
	private LanguageTextManager()
	{
		putLanguageText("로그인 진행 중 입니다\n잠시만 기다려 주세요", "Waiting for Log In");
		putLanguageText("로그인에 실패했습니다.\n다른 로그인 방법을 이용해주세요.", "Login failed");
		putLanguageText("로그인이 취소되었습니다.", "Login cancelled");
		putLanguageText("알림", "Info");
		putLanguageText("확인", "Ok");
		putLanguageText("권한을 허용해야 서비스이용이 가능합니다.", "Service is possible only after permission is granted.");
		putLanguageText("금지된 단어가 포함되어 있습니다.", "Contains forbidden words.");
		putLanguageText("상대방이 대화를 종료하였습니다.", "The other party has ended the conversation.");
		putLanguageText("대화방 속성이 변경되었습니다.", "update TalkRoom");
		// Some keys are sentence fragments rather than whole messages. Lookup is exact string
		// equality, so a caller must pass exactly the same fragment, including leading text,
		// spaces and line breaks, to get the English value.
		putLanguageText("님이 입장하였습니다.", "joined");
		putLanguageText("님이 투표하였습니다.", "Has voted");
		putLanguageText("상세내역확인", "Details");
		putLanguageText("ⓥ 포인트이란, 유료 방송 대화로 설정된 방을 입장하거나 \n호스트를 후원하는데 사용되는 수단입니다.", "What is Point?\n-To join a paid TalkRoom\n-To sponsor VavaJockey");
		putLanguageText("ⓥ 포인트 충전", "ⓥ Point Package");
		putLanguageText("충전", "Top Up");
		putLanguageText("충전하기", "Top Up");
		putLanguageText("원", "Won");
		putLanguageText("포인트 충전하시겠습니까", "Do you want to top up");
		putLanguageText("에서\n 나가시겠습니까?", "\nWant to exit this TalkRoom?");
		putLanguageText("나가기", "Exit");
		putLanguageText("일시 정지할 경우 대기 영상으로 전환되며,\n포인트적립도 함께 정지됩니다.", "As soon as Live stops, The screen is for waiting\nⓥCoin won’t be credited during Live-Off\nPossible to restart Live after 1 min");
		putLanguageText("일시 정지", "Stop Live");
		putLanguageText("재시작 하시겠습니까?", "Do you want to restart Live?");
		putLanguageText("시작", "Start Live");
		putLanguageText("대화방이 시작됩니다.\n", "Restart Live!\nIf tap “Join”");
		putLanguageText("포인트 차감 됩니다.", "ⓥCoin will be deducted per min");
		putLanguageText("참여하기", "Join");
		putLanguageText("메인으로", "Main");
		// This key ends with a trailing space after the opening parenthesis. A lookup that trims
		// or omits that space will not match and will get the Korean text back unchanged.
		putLanguageText("이 대화방은\n유료 대화방 입니다.\n(분당 ", "Need to pay ");
		putLanguageText("ⓥ차감)", "ⓥ Coin per min to\nenter this TalkRoom");
		putLanguageText("대화방 참여를 위해\n비밀번호를 입력해주세요.", "To join TalkRoom\nenter password");
		putLanguageText("비밀번호 입력", "Password");
		putLanguageText("비밀번호", "Password");
		putLanguageText("비밀번호가 일치하지 않습니다.", "Wrong password");
		putLanguageText("입장하기", "Join");
		putLanguageText("보유하신 포인트부족으로\n입장하실 수 없습니다.", "This is Paid TalkRoom\nCan't enter this room\ndue to insufficient ⓥ Coin");
		putLanguageText("대화방에\n빈자리가 없습니다.", "Room is already full");
		putLanguageText("이 대화방은\n20세이상으로 입장이 제한되어 있습니다.", "This room is only for\n20 years old or older");
		putLanguageText("인증받기", "Verify");
		putLanguageText("준비 되셨나요?", "Ready?");
		putLanguageText("URL 복사", "Copy URL");		
		putLanguageText("팔로우", "Follow");
		putLanguageText("선물하기", "Send Gift");
		putLanguageText("강퇴하기", "Kick Out");
		putLanguageText("남", "M");
		putLanguageText("여", "F");
		putLanguageText("잔액", "Balance");
		putLanguageText("충전하러 가기", "Top Up");
		putLanguageText("선물할 ⓥ 포인트 선택해 주세요.", "Input number of ⓥ coins for gift");
		putLanguageText("로그인이 필요합니다.", "Need to log in");
		putLanguageText("URL이 복사되었습니다.", "URL copied");
		putLanguageText("님이 강퇴되었습니다.", "is kicked out");
		putLanguageText("신고하기", "Report");
		putLanguageText("님을\n 신고하시겠습니까?", "Do you want to report");
		putLanguageText("신고사유", "Reason");
		putLanguageText("선택하세요", "Select");
		putLanguageText("불법 또는 폭력", "Violence");
		putLanguageText("프로필사진 도용", "Profile theft");
		putLanguageText("성행위", "Sexual Harassment");
		putLanguageText("조건만남 조장", "Ask compensated dating");
		putLanguageText("욕설 및 인신공격", "Insults");
		putLanguageText("광고", "Ads");
		putLanguageText("기타", "etc");
		putLanguageText("신고내용", "Details");
		putLanguageText("상세내용을 적어 주세요.", "Details");
		putLanguageText("·신고가 접수되면 내부 심의에 따라 서비스이용제한 또는 계정정지/삭제 등의 조치가 진행됩니다.\n ·건전한 문화를 만들기 위해, 아래 항목에 대해서는 엄중히 서비스 이용을 제한하고 있습니다.\n - 언어폭력 및 심한 욕설\n - 약물, 음주/흡연\n - 성희롱, 유사성행위 표현\n  - 금품요구 및 갈취행위\n ", "·After the internal review of the report, actions such as service use restrictions or account suspension and deletion will be proceed\n·To create a healthy welnotra culture, we restrict the use of services in the followings\n1)Verbal Violence\n2)Drugs, Drinking, Smoking during Live\n3)Sexual harassment and similar behavior\n4)Money request and extortion");
		putLanguageText("신고합니다.", "Report");
		putLanguageText("대화방 설정", "TalkRoom");
		putLanguageText("대화방 초대", "Invite");
		putLanguageText("대화방 참여인원", "Participants");
		putLanguageText("내 지갑", "My Wallet");
		putLanguageText("받은 선물", "Received Gift");
		putLanguageText("기본설정", "Settings");
		putLanguageText("대화방 제목", "Title");
		putLanguageText("인원제한", "Max Users");
		putLanguageText("입장조건(선택)", "Options");
		putLanguageText("매너점수", "Manner Score");
		putLanguageText("대화매너 상관없음", "I don’t care");
		putLanguageText("매너보통(2.0)이상", "Over 2.0+");
		putLanguageText("매너좋음(4.0)이상", "Over 4.0+");
		putLanguageText("연령", "Age");
		putLanguageText("전체", "All");
		putLanguageText("20세 이상", "Over 20s");
		putLanguageText("없음", "No");
		putLanguageText("있음", "Yes");
		putLanguageText("대화방 주제를 선택해주세요(최대 3개)", "Select TalkRoom Category(Max. 3)");
		putLanguageText("**\",\"을 입력하여 여러 개 등록 가능합니다.", "If more than 1 keyword, input ‘,’ between keywords");
		putLanguageText("BJ 설정", "BJ Settings");
		putLanguageText("카메라 OFF 시 (라이브 정지) 안내 문구", "Notification when Camera off");
		putLanguageText("방송 준비중입니다.", "Preparing Streaming");
		putLanguageText("· 라이브가 활성화(카메라 켜짐상태) 일 때만 참여한 회원들의 포인트이 차감되며, 방장에게 적립 됩니다.\n· 유료방은 방장권한 인계가 불가능하며, 방장이 로그아웃 또는 방을 종료할 경우 생성된 방은 사라집니다.\n· 대화방 운영 중간에 포인트을 변경할 경우 변경된 포인트으로 적용을 동의하는 메시지가 이용자들에게 전송됩니다.", "·Only during Live(Camera On), ⓥCoin will be deducted and these ⓥCoin will be credited to the VavaJockey\n·Impossible to hand over the VavaJockey’s authority in Paid TalkRoom\n·This TalkRoom will be disappeared if the VavaJockey exits the room or logs out\n·If the host changes the number of ⓥCoin during Live, Check Message will be sent to all participants");
		putLanguageText("변경완료", "Save");
		putLanguageText("대화방 초대하기", "Invite");
		putLanguageText("대화방 URL", "TalkRoom URL");
		putLanguageText("상단 URL을 터치하시면 자동으로 복사가 됩니다. \n지인에게 메시지를 보내고 함께 즐기세요.", "Tap the above URL to copy and send it to your friends to enjoy TalkRoom together");
		putLanguageText("내가 팔로잉 한 사람 초대", "My Followings");
		putLanguageText("나를 팔로우 한 사람 초대", "My Followers");
		putLanguageText("최근 대화 상대 초대", "My Recent Chats");
		putLanguageText("방으로\n 초대하였습니다.", "I want to invite other users to My TalkRoom");
		putLanguageText("명 초대하기", "Invite");
		putLanguageText("오프라인", "Offline");
		putLanguageText("온라인", "Online");
		putLanguageText("대화방", "TalkRoom");
		// Re-registering an existing key with identical English text rewrites both entries with
		// the same values, so these repeats leave the table as it was.
		putLanguageText("대화방", "TalkRoom");
		putLanguageText("포인트을 충전하시겠습니까", "Top Up coins");
		putLanguageText("전체", "All");
		putLanguageText("대화방", "TalkRoom");
		putLanguageText("접속중", "Online");
		putLanguageText("ⓥ 포인트이용안내","How to use ⓥ Coin?");
		putLanguageText("결제 취소 및 환불 은 신청 접수후 7일 이내 처리해드립니다.\n단, 환불/취소가 불가능한 경우는 아래와 같습니다.", "Payment Cancellation and refund will proceed in 7 days of receipt of application\nPayment Cancellation and refund are not possible in the following cases");
		putLanguageText("포인트구매 환불/취소 요청","Request Refund/Cancel");
		putLanguageText("- 포인트을 선물 또는 사용한 경우\n\n - 미납 내역이나 있거나 불법적인 방법으로 결제를 한 경우\n\n - 보너스 포인트('+'로 표시된)은 환불/취소 대상에 포함되지 않습니다.", "- In case you used or gifted ⓥPoint\n\n- In case you unpaid or got ⓥ Point by illegal means\n\n- Bonus ⓥ Coin (Marked with ‘+’ when paying)");
		putLanguageText("* 일정 시간이 경과되어, 결제취소가 불가능한 경우 결제 납부 내역이 확인된 후 환불 진행 가능하며, 환불 시에는 환불금액 10%에 해당하는 '환불수수료(결제대행수수료 및 기타 제반비용)'가 발생합니다.\n\n * 환불은 매주 화, 목요일 만 진행하고 있으며, '1:1문의 > 환불문의' 를 통해 직접 신청하신 본인명의계좌로만 환불 가능합니다.\n\n * 기타 궁금한 사항은 1=1 상담이나 help@service.example로 문의해주시기 바랍니다.", "* In case if you cannot cancel the payment after a certain time has elapsed, you can refund the payment after the confirmation of all payment details. In the case of a refund, a refund fee (payment agent fee and other expenses) corresponding to 10% of the refund amount will be incurred. \n* Refund is available on Tuesdays and Thursdays. Must request directly through 1:1 contact> refund request. Only refundable to your own account\n* If you have any questions, please contact 1:1 Chat or email to support@service.example. ");
		// This key was already registered above; because putLanguageText overwrites, this later
		// English value is the one lookups return.
		putLanguageText("받은 선물", "Received Gifts");
		putLanguageText("받은 선물 내역이 없습니다.", "No Gifts");
		putLanguageText("님의\n 대화방 만족도는?", "How much are you satisfied with this Room?");
		putLanguageText("별점주기", "Finish");
		putLanguageText("매너를 지켜 건전한 대화문화를 만들어 주세요. 흡연, 음란, 욕설, 저작권침해 내용은 제재대상 입니다. [Tip : 외국어 텍스트를 터치하면 자동 번역됩니다.]", "Please cooperate to maintain a healthy TalkRoom culture-smoking, nudity, vulgarity and copyright infringement are subject to reporting and sanctions \nTip) If you tap the speech bubble during the conversation, it will be automatically translated into your language\nHow to set a translated language: Menu> Settings> Language Settings)");
		putLanguageText("권한 거부됨", "Permission denied");
		putLanguageText("설정에서 권한을 허가해주세요.", "Please, go to Settings and allow permission.");
		putLanguageText("설정으로 이동", "Settings");
		putLanguageText("취소", "Cancel");
	}
	
	
	/**
	 * First makes sure an inner map exists for the key, then writes both language entries into it.
	 * For example, putLanguageText("확인", "Ok") produces an inner map of {"KO": "확인", "EN": "Ok"}.
	 * Calling it again with a new English string replaces only the "EN" value in that same map.
	 */
	public void putLanguageText(String strKorean, String strEnglish)
	{
		// Creating the inner map only when the key is absent keeps one map per Korean string.
		// Without this check, each call would discard the entries already stored for that key.
		if(!mapMapLanguageText.containsKey(strKorean))
		{
			mapMapLanguageText.put(strKorean, new HashMap<String, String>());
		}
		// Storing the key under "KO" lets a Korean-language lookup take the same path as English
		// and return the source text through the map rather than through the fallback.
		mapMapLanguageText.get(strKorean).put("KO", strKorean);
		mapMapLanguageText.get(strKorean).put("EN", strEnglish);
	}
	
	/**
	 * Resolves a Korean source string into the requested language. The language code is
	 * case-insensitive because it is uppercased before lookup. The result is the Korean input
	 * whenever either the key or the language is missing. Traced: ("en", "취소") gives "Cancel";
	 * ("ja", "취소") gives "취소" because only KO and EN are stored; ("EN", "unknown") gives
	 * "unknown".
	 */
	public String getLanguageText(String strLanguage, String strKorean)
	{
		// The code is uppercased so that "en", "En" and "EN" all match the "EN" inner key written
		// by putLanguageText. A null language code throws NullPointerException here, before any
		// lookup happens.
		strLanguage = strLanguage.toUpperCase();
		// Starts from the Korean input so that every path that fails to find a translation returns
		// it unchanged instead of null.
		String strLanguageText = strKorean;
		// Both containsKey checks are needed. Without the outer check, get would return null for
		// an unknown key and the inner call would throw NullPointerException. Without the inner
		// check, an unsupported language would return null instead of the fallback.
		if(mapMapLanguageText.containsKey(strKorean)){
			if(mapMapLanguageText.get(strKorean).containsKey(strLanguage.toUpperCase()))
			{
				strLanguageText = mapMapLanguageText.get(strKorean).get(strLanguage.toUpperCase());
			}
		}
		// The result is never null for a non-null Korean argument, since stored values come from
		// putLanguageText and the fallback is the argument itself.
		return strLanguageText;
	}
}
