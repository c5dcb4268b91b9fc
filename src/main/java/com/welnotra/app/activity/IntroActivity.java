/*
 * Startup screen that checks storage permissions, asks the server for the app version, and then
 * opens the web view or sends the user to a store to update. onCreate sets up preferences, the
 * locale and the layout, then posts message 0 to the handler. Message 0 either posts message 1
 * (both storage permissions granted) or requests permissions; onRequestPermissionsResult posts
 * message 1 on success or routes the user to the app settings screen. After the user returns from
 * settings, onRestart posts message 0 again. Message 1 sends the version request, and apiCallBack
 * handles its "/ajax/version" reply.
 */
package com.welnotra.app.activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.welnotra.app.R;
import com.welnotra.app.api.Api;
import com.welnotra.app.api.BaseUtil;
import com.welnotra.app.model.User;
import com.welnotra.app.service.FirebaseMessagingServiceExtends;
import com.welnotra.app.service.Foreground;
import com.welnotra.app.service.LanguageTextManager;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class IntroActivity extends BaseActivity {
	public static final String LOG_CATEGORY = "IntroActivity";
	public Context context;
	/**
	 * Request code matched in onRequestPermissionsResult; a result with any other code falls
	 * through to the generic settings dialog there.
	 */
	final int ALL_PERMISSIONS_CODE = 1;
	public static final int API_CALL_STATE_GET_USER_RECEIVER = -1001;
	public static final int API_CALL_STATE_GET_USER_SENDER = -1002;
    private String roomName;
    private boolean isPaid;
	private User userReceiver;
	private User userSender;
	private User userOwner;
	private String locale;
	/**
	 * Set only by the denied-permission dialog just before it launches the settings screen, so
	 * onRestart rechecks permissions after that return and not after returning from other
	 * activities.
	 */
	private boolean isSettingsOpened;
	/**
	 * Created during activity construction on the main thread, so the no-argument Handler
	 * constructor binds it to the main looper and handleMessage runs on the UI thread even when
	 * messages are posted from worker threads.
	 */
	private final IntroHandler handler = new IntroHandler(this);

	/**
	 * Dispatches on msg.what: 0 checks permissions, 1 starts the version request, 2 opens
	 * WebViewActivity. It holds the activity only through a weak reference, so queued messages do
	 * not keep the activity strongly reachable.
	 */
	private static class IntroHandler extends Handler {
		private final WeakReference<IntroActivity> weakReference;
		public IntroHandler(IntroActivity activity) {
			weakReference = new WeakReference<>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				// Both storage permissions must be granted; the request below also asks for coarse
				// location, which onRequestPermissionsResult ignores when it is denied.
				if (ContextCompat.checkSelfPermission(weakReference.get().context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
						&& ContextCompat.checkSelfPermission(weakReference.get().context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
					new Thread(() -> {
						try {
							weakReference.get().handler.sendEmptyMessage(1);
						} catch (Exception e) {
							BaseUtil.error(LOG_CATEGORY, "sendEmptyMessage(3) ERROR=" + e.toString());
							e.printStackTrace();
						}
					}).start();
				} else {
					ActivityCompat.requestPermissions(weakReference.get(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE}, weakReference.get().ALL_PERMISSIONS_CODE);
				}
			} else if (msg.what == 1) {
				JSONObject inputJsonObject = new JSONObject();
				Api.protocolGetVersion(weakReference.get().context, inputJsonObject);
			} else if (msg.what == 2) {
				try {
					Intent intent = new Intent(weakReference.get(), WebViewActivity.class);
					weakReference.get().startActivity(intent);
					// The fade animations are looked up by resource name at run time; if a name is
					// absent, getIdentifier returns 0, which overridePendingTransition treats as
					// no animation.
					weakReference.get().overridePendingTransition(weakReference.get().getResources().getIdentifier("loadfadein", "anim", weakReference.get().context.getPackageName()), weakReference.get().getResources().getIdentifier("loadfadeout", "anim", weakReference.get().context.getPackageName()));
				} catch (Exception e) {
					BaseUtil.error(LOG_CATEGORY, "handleMessage msg.what == 2 ERROR=" + e.toString());
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (savedInstanceState == null) { // 앱이 재기동 되었을때 savedInstanceState 는 null이 아니다...
			savedInstanceState = new Bundle();
		}
		super.onCreate(savedInstanceState);
		this.context = this;

		//백그라운드에서 화면이 켜진 상태 감지 리스너
		Foreground.init(getApplication());

		// The server URI preference is overwritten on every launch, so whatever was stored before
		// is replaced here.
		BaseUtil.setPreference(context, "serverURI", "https://service.example");

		//언어셋팅
		locale = BaseUtil.getPreference(context, "LOCALE");
		// 초기에 최초 설정언어 정보가 없는 경우 디바이스 정보의 언어셋을 기본으로 설정하기로함
		if (locale.isEmpty()) {
			// Falls back to the device's language code, such as "ko" or "en". The fallback is kept
			// only in this field and not written back to the "LOCALE" preference.
			locale = getApplicationContext().getResources().getConfiguration().locale.getLanguage();
		}

		userReceiver = new User();
		userSender = new User();
		roomName = "";
		isPaid = false;

        // Both checks guard static members of the messaging service, which may be unset when the
        // app is opened without an incoming invite.
        if(FirebaseMessagingServiceExtends.inviteRingtone != null){
            FirebaseMessagingServiceExtends.inviteRingtone.stop();
        }

        if( FirebaseMessagingServiceExtends.getInstance() != null){
            FirebaseMessagingServiceExtends.getInstance().stopFore(); // live 화면으로 넘어가고 invite화면은 제거
        }

		initView();

		// Posting message 0 starts the permission check, then the version request.
		new Thread(() -> {
			try {
				handler.sendEmptyMessage(0);
			} catch (Exception e) {
				BaseUtil.error(LOG_CATEGORY, "sendEmptyMessage(1) ERROR=" + e.toString());
				e.printStackTrace();
			}
		}).start();
	}
	public void initView() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//화면 꺼짐 방지
		setContentView(R.layout.activity_intro_welnotra);

	}

	@Override
	public void apiCallBack(Bundle bundle) {
		try {
			String protocol = bundle.getString("protocol");
			String outputJsonObjectString = bundle.getString("outputJsonObject");
			String callbackJsonObjectString = bundle.getString("callbackJsonObject");

			// outputJsonObjectString 정보 체크
			JSONObject outputJsonObject = new JSONObject();
			// A null or empty string leaves an empty object. For a version reply, getBoolean("ok")
			// then throws a JSONException, which the outer catch logs, and no screen is opened.
			if (outputJsonObjectString != null && outputJsonObjectString.length() > 0) {
				outputJsonObject = new JSONObject(outputJsonObjectString);
			}
			JSONObject callbackJsonObject = new JSONObject();
			if (callbackJsonObjectString != null && callbackJsonObjectString.length() > 0) {
				callbackJsonObject = new JSONObject(callbackJsonObjectString);
			}

			BaseUtil.log(LOG_CATEGORY, "" + protocol + ">>outputJsonObject:" + outputJsonObject.toString());

			// The dialog finishes the activity when dismissed. Execution still continues, but
			// equalsIgnoreCase(null) is false, so no version branch runs.
			if (protocol == null) {
				BaseUtil.showAlertDialog(context, "알림", "네트워크 연결상태에 문제가 있거나, " + "서버의 응답이 불량합니다. 재접속 해주세요.", "확인", msg -> {
					finish();
					return false;
				}, locale);
			}
			if ("/ajax/version".equalsIgnoreCase(protocol)) {
				boolean ok = false;
				// The check passes only when both "ok" and "data" are true. For example,
				// {"ok":true,"data":false} leads to the update path, and with {"ok":false} the
				// "data" key is never read.
				if (outputJsonObject.getBoolean("ok")) {
					ok = outputJsonObject.getBoolean("data");
				}
				//DEV 에서 버전강제 업데이트 때문에 막음
				if (ok) {
					startActivity(new Intent(this, WebViewActivity.class));
				} else {
					// When Api.prodCheck is false, a failed version check still opens the web
					// view.
					if(!Api.prodCheck){
						startActivity(new Intent(this, WebViewActivity.class));
					} else {
						BaseUtil.showAlertDialog(context, "알림", "서비스가 업데이트 되었습니다.", "확인", msg -> {
							String appPackage = context.getPackageName();
							try {
								// Api.isGoogle selects the Play Store market URI or the other
								// store's URI. If no installed app handles that URI, the catch
								// opens the Play Store web page instead. The activity finishes
								// either way.
								if(Api.isGoogle){
									startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackage)));
								} else {
									startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("onestore://common/product/" + 0)));
								}
							} catch (ActivityNotFoundException anfe) {
								startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackage)));
							}
							finish();
							return false;
						}, locale);
					}
				}
			}
		} catch (Exception e){
			BaseUtil.error(LOG_CATEGORY, "apiCallBack ERROR="+e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Back from the settings screen that the denied-permission dialog opened: the permissions are
	 * checked again.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (isSettingsOpened) {
			isSettingsOpened = false;
			handler.sendEmptyMessage(0);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Results with this request code come from the ActivityCompat.requestPermissions call in
		// the handler's message 0.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == ALL_PERMISSIONS_CODE) {
			boolean ok = true;
			// Any denied storage result fails the whole check; coarse location is asked for but not
			// needed. An empty result array counts as all granted.
			for (int i = 0; i < grantResults.length; i++) {
				if (grantResults[i] != PackageManager.PERMISSION_GRANTED && !Manifest.permission.ACCESS_COARSE_LOCATION.equals(permissions[i]))
					ok = false;
			}
			if (!ok) {
				// This dialog only opens the app settings screen and does not call finish, so the
				// activity stays open behind the settings screen and checks again in onRestart.
				BaseUtil.showAlertDialog(context, LanguageTextManager.getInstance().getLanguageText(locale, "알림"), "권한을 허용해야 서비스이용이 가능합니다.", "확인", msg -> {
					isSettingsOpened = true;
					Intent appInfoIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
					appInfoIntent.addCategory(Intent.CATEGORY_DEFAULT);
					appInfoIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(appInfoIntent);
					return false;
				}, locale);
			} else {
				BaseUtil.log(LOG_CATEGORY, "onRequestPermissionsResult " + (grantResults.length == 2));
				new Thread(() -> {
					try {
						// On success this posts message 1 directly, without repeating the message
						// 0 permission check.
						handler.sendEmptyMessage(1);
					} catch (Exception e) {
						BaseUtil.error(LOG_CATEGORY, "sendEmptyMessage(2) ERROR=" + e.toString());
						e.printStackTrace();
					}
				}).start();
			}
		} else {
			// Any other request code gets a dialog whose OK button opens the app settings. Because
			// isSettingsOpened is not set here, onRestart does not recheck permissions after the
			// user returns.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(LanguageTextManager.getInstance().getLanguageText(locale, "알림")).setMessage(LanguageTextManager.getInstance().getLanguageText(locale, "권한을 허용해야 서비스이용이 가능합니다."));
			builder.setPositiveButton("OK", (dialog, id) -> {
				Intent appInfoIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
				appInfoIntent.addCategory(Intent.CATEGORY_DEFAULT);
				appInfoIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(appInfoIntent);
				dialog.dismiss();
			});
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
		}
	}
}
