/*
 * Shows a purchase web page and turns its pay selections into in-app purchases. onCreate loads
 * serverURI plus the url extra into a WebView with the saved cookie, starts InappManager, and
 * exposes a "native" JavaScript object that closes this screen or hands navigation to the
 * WebViewActivity held by ActivityManager. A navigation to a /wallet/paySelect URL is mapped to a
 * product id, and a moid is requested from the server. apiCallBack takes the moid response and
 * starts the purchase. onActivityResult routes store results by Api.isGoogle, and onDestroy
 * releases InappManager.
 */
package com.welnotra.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welnotra.app.BuildConfig;
import com.welnotra.app.R;
import com.welnotra.app.api.Api;
import com.welnotra.app.api.BaseUtil;
import com.welnotra.app.api.InappManager;

import org.json.JSONObject;

public class InappActivity extends BaseActivity {
	private static final String TAG = InappActivity.class.getSimpleName();
	/**
	 * Matched in onActivityResult only when Api.isGoogle is false; results under them go to the
	 * purchase client's login or purchase handler.
	 */
	private static final int LOGIN_REQUEST_CODE = 1001;
	private static final int PURCHASE_REQUEST_CODE = 2001;


	private WebView webView;
	private WebSettings webSettings;

	private InappManager iapManager;
	/**
	 * Starts as serverURI plus loadUrl and is updated by shouldOverrideUrlLoading. onPageFinished
	 * compares it with the loaded URL.
	 */
	private String currentPageURL;

	private String serverURI;

	String loadUrl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inapp);

		Intent intent = getIntent();
		Bundle param = intent.getExtras();
		// Throws if the activity starts without extras. The value is a path that is appended to
		// serverURI below.
		loadUrl = param.getString("url");

		webView = findViewById(R.id.inapp_webview);
		webView.setWebViewClient(new WebViewClient());

		webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportMultipleWindows(false);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		//ture 로 하면 Webview 는 Viewport Meta 태그를 지원하며, 실제 사용시에 chrome 과 같은 결과를 얻을 수 있습니다. default 값은 false 입니다.
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		//Javascript 를 활용한 Zoom 의 사용 허용 여부를 설정한다.
		webSettings.setSupportZoom(false);
		//zoom 컨트롤을 사용하지 않는 것이 default 로 이다.
		webSettings.setBuiltInZoomControls(false);

		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		//캐쉬 사용안함
		webSettings.setDomStorageEnabled(true);
		// Every request from this view carries the custom agent marker, this device's SSAID and
		// its model name.
		webSettings.setUserAgentString(Api.USER_AGENT_CUSTOM + " deviceId_" + BaseUtil.getSSAID(this)+ " Model_" + android.os.Build.MODEL);
		// Remote debugging of page content is on only in debug builds.
		WebView.setWebContentsDebuggingEnabled(BuildConfig.DEBUG);

		webView.setWebViewClient(new WebViewClientClass());
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}
		});
		webView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void dismissWebView() {
				runOnUiThread(() -> finish());
			}
		}, "native");

		// This prefix is put on each path loaded here and is removed from paySelect URLs before
		// they are split.
		serverURI = BaseUtil.getPreference(this, "serverURI");
		//쿠키생성
		String cookie = BaseUtil.getPreference(this, "COOKIE");
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		// The stored cookie is set for serverURI before the first load, so the first request
		// already carries it.
		cookieManager.setCookie(serverURI, cookie);

		cookieManager.setAcceptThirdPartyCookies(webView, true);

		// Example: serverURI S and url "/wallet" load S + "/wallet".
		currentPageURL = serverURI+loadUrl;
		webView.loadUrl(serverURI+loadUrl);

		// onDestroy sets this back to null, which is why apiCallBack and onActivityResult check it
		// first.
		iapManager = new InappManager(this, this);
		iapManager.Init();


		// Page-callable bridge. dismissWebView closes with RESULT_OK. dismissVodAndGo closes all
		// popups of the registered WebViewActivity, sends it to serverURI plus the given path, and
		// then closes this screen with RESULT_CANCELED.
		webView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void dismissWebView() {
				runOnUiThread(() -> {
					setResult(Activity.RESULT_OK);
					finish();
				});
			}
			@JavascriptInterface
			public void dismissVodAndGo(String path) {
				runOnUiThread(() -> {
					ActivityManager.getInstance().getWebViewActivity().closeAllPopup();
					ActivityManager.getInstance().getWebViewActivity().dismissVodAndGo(serverURI + path);
					setResult(Activity.RESULT_CANCELED);
					finish();
				});
			}
		}, "native");
	}

	@Override
	public void apiCallBack(Bundle bundle) {
		try {
			String protocol = bundle.getString("protocol");
			String outputJsonObject = bundle.getString("outputJsonObject");
			String callbackJsonObject = bundle.getString("callbackJsonObject");
			JSONObject outputJson = new JSONObject();
			// A missing or empty string leaves an empty object. A later lookup of a missing key
			// then throws, and the catch drops the whole callback.
			if (outputJsonObject != null && outputJsonObject.length() > 0) {
				outputJson = new JSONObject(outputJsonObject);
			}
			JSONObject callbackJson = new JSONObject();
			if (callbackJsonObject != null && callbackJsonObject.length() > 0) {
				callbackJson = new JSONObject(callbackJsonObject);
			}
			BaseUtil.log(TAG, protocol + ">>" + "outputJsonObject:" + outputJson.toString());
			if ("/wallet/payment/moid/".equalsIgnoreCase(protocol)) {
				BaseUtil.log(TAG, ">>>>>" + "/wallet/payment/moid/");
				// The purchase starts only when ok is true and data.moid exists. productId is read
				// from the callback JSON under the key that shouldOverrideUrlLoading puts in its
				// params.
				if (outputJson.getBoolean("ok")) {
					String moid = outputJson.getJSONObject("data").getString("moid");
					String productId = callbackJson.getString("productId");

					if (iapManager != null) {
						iapManager.PurchaseProduct(productId, moid);
					}
				}
			}
		} catch (Exception e) {

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (iapManager != null) {
			if (!Api.isGoogle) {
				switch (requestCode) {
					case LOGIN_REQUEST_CODE:
						if (resultCode == Activity.RESULT_OK) {
							if (!iapManager.getmPurchaseClient().handleLoginData(data)) {
								BaseUtil.log(TAG, "onActivityResult handleLoginData false ");
							}
						} else {
							BaseUtil.log(TAG, "onActivityResult user canceled");
						}
						break;
					case PURCHASE_REQUEST_CODE:
						if (resultCode == Activity.RESULT_OK) {
							if (!iapManager.getmPurchaseClient().handlePurchaseData(data)) {
								BaseUtil.log(TAG, "onActivityResult handlePurchaseData false ");
							}
						} else {
							BaseUtil.log(TAG, "onActivityResult user canceled");
						}
						break;
				}
			} else {
				iapManager.getBillingProcessor().handleActivityResult(requestCode, resultCode, data);
			}
		}

	}

	private class WebViewClientClass extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			BaseUtil.log(TAG, "PAGE LOADING : " + url);
			currentPageURL = url;
			// Example: after serverURI is removed, "/wallet/paySelect/1100/10/0" splits into ["",
			// "wallet", "paySelect", "1100", "10", "0"]. Indexes 3 to 5 give cash 1100, point 10
			// and bonus 0, which maps to "10vcoin" when Api.isGoogle is true.
			if (url.contains("/wallet/paySelect")) {
				try {
					String replaceURL = url.replaceAll(serverURI, "");
					String[] urlList = replaceURL.split("/");

					// A missing or non-numeric segment throws here and is only logged. The method
					// still returns true, so the page stays where it is.
					int cash = Integer.parseInt(urlList[3]);
					int point = Integer.parseInt(urlList[4]);
					int bonus = Integer.parseInt(urlList[5]);
					// A combination that is not listed leaves this empty, and the moid request is
					// still sent with it.
					String testProductId = "";

					if (Api.isGoogle) {
						if (cash == 1100 && point == 10 && bonus == 0) {
							testProductId = "10vcoin";
						} else if (cash == 3300 && point == 30 && bonus == 0) {
							testProductId = "30vcoin";
						} else if (cash == 5500 && point == 50 && bonus == 0) {
							testProductId = "50vcoin";
						} else if (cash == 11000 && point == 110 && bonus == 10) {
							testProductId = "100vcoin";
						} else if (cash == 33000 && point == 330 && bonus == 30) {
							testProductId = "300vcoin";
						} else if (cash == 55000 && point == 550 && bonus == 50) {
							testProductId = "500vcoin";
						} else if (cash == 330000 && point == 3300 && bonus == 300) {
							testProductId = "3000vcoin";
						}
					} else {
						// When Api.isGoogle is false the ids follow a different scheme. This table
						// also has the 110000/1100/100 and 220000/2200/200 tiers, which the table
						// above lacks.
						if (cash == 1100 && point == 10 && bonus == 0) {
							testProductId = "onestore.inapp.10";
						} else if (cash == 3300 && point == 30 && bonus == 0) {
							testProductId = "onestore.inapp.30";
						} else if (cash == 5500 && point == 50 && bonus == 0) {
							testProductId = "onestore.inapp.50";
						} else if (cash == 11000 && point == 110 && bonus == 10) {
							testProductId = "onestore.inapp.110";
						} else if (cash == 33000 && point == 330 && bonus == 30) {
							testProductId = "onestore.inapp.330";
						} else if (cash == 55000 && point == 550 && bonus == 50) {
							testProductId = "onestore.inapp.550";
						} else if (cash == 110000 && point == 1100 && bonus == 100) {
							testProductId = "onestore.inapp.1100";
						} else if (cash == 220000 && point == 2200 && bonus == 200) {
							testProductId = "onestore.inapp.2200";
						} else if (cash == 330000 && point == 3300 && bonus == 300) {
							testProductId = "onestore.inapp.3300";
						}
					}

					JSONObject params = new JSONObject();
					params.put("productId", testProductId);
					// apiCallBack starts the purchase when the /wallet/payment/moid/ response
					// arrives.
					Api.protocolGetMoid(InappActivity.this, cash, point, bonus, params);
				} catch (Exception e) {
					BaseUtil.error(TAG, "/wallet/paySelect " + e.toString());
					e.printStackTrace();
				}

				return true;
			} else if ((serverURI + "/#none").equalsIgnoreCase(url)) {
				view.loadUrl(serverURI);
				return false;
			} else if (url.contains("/room")) {
				runOnUiThread(() -> {
					ActivityManager.getInstance().getWebViewActivity().closeAllPopup();
					ActivityManager.getInstance().getWebViewActivity().dismissVodAndGo(url);
					setResult(Activity.RESULT_CANCELED);
					finish();
				});
				return true;
			} else {
				// Any other URL loads in this same WebView and not in an outside app.
				view.loadUrl(url);
				return false;
			}
		}



		@Override
		public void onPageFinished(WebView view, String url) {
			BaseUtil.log(TAG, "PAGE LOADED : " + url);
			BaseUtil.log("dev ", "PAGE onPageFinished : " + url);
			// Writes the cookies the page set to storage so they outlast this screen.
			CookieManager.getInstance().flush();

			//선물창 열기 처리
			if ((currentPageURL).equalsIgnoreCase(url + "#none") && currentPageURL.contains("/sendGift")) {
				// Runs when the last requested URL was a /sendGift page with #none added. Example:
				// requested S/sendGift/5#none, loaded S/sendGift/5.
				view.loadUrl(serverURI);
			}
		}

	}

	@Override
	public void onBackPressed() {
		setResult(Activity.RESULT_OK);
		finish();
	}

	@Override
	protected void onDestroy() {
		// Cleanup runs before super.onDestroy. Setting the field to null makes apiCallBack and
		// onActivityResult skip any result that arrives late.
		if (iapManager != null) {
			iapManager.ClearInapp();
			iapManager = null;
		}
		super.onDestroy();
	}

}
