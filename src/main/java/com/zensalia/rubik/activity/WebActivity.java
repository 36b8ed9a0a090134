/*
 * Hosts one web page in a full-screen web view and exposes this activity to the page's script as
 * the "NativeBridge" object. onCreate builds the view, configures it, binds the bridge and loads
 * the URL from the intent. The web view client records each page's URL in pageUrl, and the bridge
 * getters check it through isOwnPage before returning user or device data. Bridge calls answer the
 * page by loading "javascript:..." URLs, and several of them hop to the UI thread with
 * runOnUiThread first. Downloads go through a confirm dialog to downloadApk, and the search task
 * runs linkToSearchResult, onActivityResult, reportTask and getSearchTask in turn.
 */
package com.zensalia.rubik.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.dalvavex.config.ServerSettings;
import com.google.gson.Gson;
import com.zensalia.rubik.R;
import com.zensalia.rubik.dialog.WebviewDownloadDialog;
import com.zensalia.rubik.login.LoginCallback;
import com.zensalia.rubik.login.LoginChecker;
import com.zensalia.rubik.upgrade.DownloadDialogView;
import com.zensalia.rubik.upgrade.DownloadListener2;
import com.zensalia.rubik.helper.AnalyticsTracker;
import com.zensalia.rubik.helper.UserSession;
import com.zensalia.rubik.model.domain.TaskBackInfo;
import com.zensalia.rubik.model.domain.TaskHallInfoList;
import com.zensalia.rubik.model.domain.TaskInfo;
import com.zensalia.rubik.model.domain.UserInfo;
import com.zensalia.rubik.net.RubikApi;
import com.zensalia.rubik.net.download.FileDownloader;
import com.zensalia.rubik.net.download.ProgressListener;
import com.zensalia.rubik.net.model.request.BaseRequest;
import com.zensalia.rubik.net.model.request.CommentAddRequest;
import com.zensalia.rubik.net.model.request.TaskRequest;
import com.zensalia.rubik.net.model.request.TokenOnlyRequest;
import com.zensalia.rubik.net.model.request.TraceRequest;
import com.zensalia.rubik.net.model.response.BaseResponse;
import com.zensalia.rubik.net.observer.BaseActivityObserver;
import com.zensalia.rubik.net.observer.BaseObserver;
import com.zensalia.rubik.utils.DisplayUtils;
import com.zensalia.rubik.view.ObservableWebView;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;
import com.uubee.socialshare.ShareInterceptor;
import com.uubee.socialshare.ShareListener;
import com.uubee.socialshare.SharePlatform;
import com.uubee.socialshare.SocialShare;

import java.io.File;
import java.net.URISyntaxException;

import io.reactivex.disposables.Disposable;

public class WebActivity extends BaseActivity {

	/**
	 * Intent extras read in onCreate: the address to load, a fixed title, and a flag whose
	 * presence alone (any non-null string) switches the title bar to the transparent style.
	 */
	public static final String EXTRA_URL = "URL";
	public static final String EXTRA_TITLE = "TITLE";
	public static final String EXTRA_TRANS_TITLE = "TRANS_TITLE";//指定标题是否需要透传，需要透传的页面，需要为标题栏指定透明背景色
	/**
	 * Created in onCreate and set to null in onDestroy; every callback that sends script back to
	 * the page goes through it.
	 */
	protected ObservableWebView webView;
	private LinearLayout contentLayout;

	private ProgressBar progressBar;
	private String title;

	/**
	 * Progress view for the current download; showDownloadConfirm sets it before downloadApk
	 * starts, because the progress and completion callbacks call into it.
	 */
	private DownloadListener2 downloadView;
	/** The page the web view shows (set when it starts loading); the bridge gives user data only to the app's own pages. */
	private volatile String pageUrl;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// A translucent status bar lets the layout draw under it, which is why the
			// non-transparent title below is made tall enough to include the status bar.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		contentLayout = (LinearLayout) findViewById(R.id.ll_web_content);

		setupBackButton();

		View titleParent;
		titleParent = findViewById(R.id.view_title);
		// Any non-null value, even an empty string, selects the transparent title. Otherwise the
		// title area becomes status bar height plus 50 dp, e.g. 72 px + 150 px = 222 px on a
		// density-3 screen.
		if (getIntent().getStringExtra(EXTRA_TRANS_TITLE) != null) {
			FrameLayout title_content = (FrameLayout) findViewById(R.id.fl_title_content);
			View title_bottom = findViewById(R.id.v_title_bottom);
			title_content.setBackgroundColor(getResources().getColor(R.color.transparent));
			title_bottom.setVisibility(View.GONE);
		} else {
			ViewGroup.LayoutParams layoutParams = titleParent.getLayoutParams();
			layoutParams.height = DisplayUtils.getStatusBarHeight(this) + DisplayUtils.dp2px(this, 48 + 2);
			titleParent.setLayoutParams(layoutParams);
		}
		String mUrl = getIntent().getStringExtra(EXTRA_URL);
		// an ad of the feed (ArticleAdapter, SearchAdapter) opens with its adv_id: the click is recorded (9009)
		if (!TextUtils.isEmpty(getIntent().getStringExtra("adv_id"))) {
			AnalyticsTracker.traceAdvClick(self(), getIntent().getStringExtra("adv_id"));
		}
		title = getIntent().getStringExtra(EXTRA_TITLE);
		// With no title extra, onPageFinished fills the title from the page instead.
		if (title != null) {
			setTitleText(title);
		}

		// The bar is added as a child of the web view with absolute layout params at (0, 0), so it
		// lies 5 dp high across the top of the page; onProgressChanged drives and hides it.
		progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
		progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dp2px(this, 5), 0, 0));

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		// Built with the application context, so the view's context is the application rather than
		// this activity.
		webView = new ObservableWebView(getApplicationContext());

		webView.setLayoutParams(layoutParams);

		webView.addView(progressBar);

		contentLayout.addView(webView);

		WebSettings webSettings = webView.getSettings();

		webSettings.setSupportZoom(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setLoadsImagesAutomatically(true);

		webView.setDownloadListener(new DownloadStartListener());

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {// 设置为false时多媒体可自动播放
			webSettings.setMediaPlaybackRequiresUserGesture(false);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		// Enable JavaScript
		webSettings.setJavaScriptEnabled(true);
		//configure data storage
		configureStorage(webSettings);
		configureJsWindows(webSettings);

		webView.setWebChromeClient(webChromeClient);
		webView.setWebViewClient(webViewClient);

		// Bound before the first loadUrl so the first page already sees NativeBridge; each method
		// of this class marked @JavascriptInterface becomes callable from script.
		bindJsBridge(this, "NativeBridge");
		webView.loadUrl(mUrl);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1001 comes from linkToSearchResult, and a non-zero "duration" in its result
		// counts the search task as done. Every other result, including 1001 without RESULT_OK,
		// goes to the share library's handler.
		if (resultCode == Activity.RESULT_OK && requestCode == 1001) {
			if (data != null) {
				long duration = data.getLongExtra("duration", 0);
				if (duration != 0) {
					reportTask(this, "search_keywords");
				}
			}
		} else {
			SocialShare.onActivityResult(requestCode, resultCode, data);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		if (webView != null) {
			// Teardown order: blank the content, clear history, detach the view from its parent,
			// and only then destroy it.
			webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
			webView.clearHistory();
			((ViewGroup) webView.getParent()).removeView(webView);
			webView.destroy();
			webView = null;
		}
		super.onDestroy();
	}

	/**
	 * With multiple windows off, and onCreateWindow answering any new-window request with the
	 * existing web view, content meant for a new window shows in this one.
	 */
	private void configureJsWindows(WebSettings settings) {
		settings.setSupportMultipleWindows(false);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
	}

	private void configureStorage(WebSettings settings) {
		settings.setDomStorageEnabled(true);
		settings.setDatabaseEnabled(true);
		settings.setAppCacheEnabled(true);
		settings.setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
	}

	@SuppressLint("JavascriptInterface")
	public void bindJsBridge(Object o, String name) {
		webView.addJavascriptInterface(o, name);
	}

	@Override
	public void onBackPressed() {
		closeActivity();
	}

	@Override
	public void closeActivity() {
		if (!tryGoBack()) {
			finish();
		}
	}

	@android.webkit.JavascriptInterface
	public void goBack() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				closeActivity();
			}
		});
	}

	@android.webkit.JavascriptInterface
	public void closePage(){
		this.finish();
	}

	public boolean tryGoBack() {
		if (webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return false;
	}

	@android.webkit.JavascriptInterface
	public String getUserPhone() {
		return isOwnPage(pageUrl) ? UserSession.getUserInfo(this).user_login : null;
	}

	@android.webkit.JavascriptInterface
	public String getUserNo() {
		return isOwnPage(pageUrl) ? UserSession.getUserInfo(this).oid_userno : null;
	}

	@android.webkit.JavascriptInterface
	public String getToken() {
		return isOwnPage(pageUrl) ? UserSession.getUserInfo(this).token : null;
	}

	/**
	 * Unlike the getters above, the app name and the fixed version and package strings below go to
	 * any page.
	 */
	@android.webkit.JavascriptInterface
	public String getAppName() {
		return getResources().getString(R.string.app_name);
	}

	@android.webkit.JavascriptInterface
	public String getIMEI() {
		return isOwnPage(pageUrl) ? new BaseRequest(this).getmBaseParams().getImei() : null;
	}

	@android.webkit.JavascriptInterface
	public String getMachineId() {
		return isOwnPage(pageUrl) ? new BaseRequest(this).getmBaseParams().getMachineId(this) : null;
	}

	@android.webkit.JavascriptInterface
	public String getAppVersion() {
		return "1.1.2";
	}

	@Override
	@android.webkit.JavascriptInterface
	public String getPackageName() {
		return "com.zensalia.rubik";
	}

	@android.webkit.JavascriptInterface
	public void routeTo(String res) {

	}

	@android.webkit.JavascriptInterface
	public void retryLogin() {
		UserSession.clearLoginState(this);
		startActivity(new Intent(this, LoginActivity.class));
		showToastRes(R.string.hint_err_token);
	}

	@android.webkit.JavascriptInterface
	public void goTaskHall() {
		LoginChecker.checkLogin(this, new LoginCallback() {
			@Override
			public void onLoggedIn() {
				startActivity(new Intent(WebActivity.this, TaskLobbyActivity.class));
			}
		});

	}

	@android.webkit.JavascriptInterface
	public void goRecruitPupil() {
		LoginChecker.checkLogin(this, new LoginCallback() {
			@Override
			public void onLoggedIn() {
				startActivity(new Intent(WebActivity.this, RecruitActivity.class));
			}
		});
	}

	@android.webkit.JavascriptInterface
	public void linkToSearchResult(String param) {
		Intent intent = new Intent(this, WebForSearchResultActvity.class);
		intent.putExtra(EXTRA_URL, param);
		startActivityForResult(intent, 1001);
	}

	@android.webkit.JavascriptInterface
	public void getSearchTask() {
		UserInfo userInfo = UserSession.getUserInfo(this);
		TokenOnlyRequest request = new TokenOnlyRequest(this);
		if (userInfo.has_login) {
			request.oid_userno = userInfo.oid_userno;
			request.token = userInfo.token;
			RubikApi.getHallTask(request).toObservable().subscribe(new BaseActivityObserver<TaskHallInfoList>(this) {
				@Override
				public void onSuccess(BaseResponse<TaskHallInfoList> response) {
					// the search task lives in the second task group
					if (response.isSuccess() && response.data.task_lists.size() > 1) {
						for (TaskInfo task : response.data.task_lists.get(1).detail_list) {
							if ("search_keywords".equals(task.task_id)) {
								// Gson output is a JSON object literal, which is also a valid
								// script expression, so it is spliced straight into the call as
								// the argument.
								String json = new Gson().toJson(task);
								webView.loadUrl("javascript:getSearchTaskResult(" + json + ")");
							}
						}
					}
				}
			});

		}
	}

	@android.webkit.JavascriptInterface
	public void saveArticle(final String isCollect, String article_id, String article_source, String article_tag) {
		UserInfo userInfo = UserSession.getUserInfo(this);
		if (userInfo.has_login) {
			TraceRequest request = new TraceRequest(this);
			request.oid_userno = userInfo.oid_userno;
			request.token = userInfo.token;
			if ("0".equals(isCollect)) {
				request.add_type = "3";
			} else {
				request.add_type = "1";
			}
			request.article_id = article_id;
			request.article_source = article_source;
			request.article_tag = article_tag;
			RubikApi.addLookRecord(request).toObservable().subscribe(new BaseActivityObserver(this) {
				@Override
				public void onSuccess(BaseResponse response) {
					if (response.isSuccess()) {
						if ("0".equals(isCollect)) {
							webView.loadUrl("javascript:cancelCollect()");
						} else {
							webView.loadUrl("javascript:saveArticle()");

						}
					} else {
						showToast("收藏失败！");
					}
				}
			});
		} else {
			// Logged out: the page is told through needLogin, posted to the UI thread because this
			// runs on the bridge thread, and the login screen opens.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					webView.loadUrl("javascript:needLogin()");
				}
			});
			startActivity(new Intent(this, LoginActivity.class));
		}
	}


	@android.webkit.JavascriptInterface
	public void addComment(String parent_id, String comment_content) {
		UserInfo userInfo = UserSession.getUserInfo(this);
		if (userInfo.has_login) {
			CommentAddRequest request = new CommentAddRequest(this);
			request.oid_userno = userInfo.oid_userno;
			request.token = userInfo.token;
			request.parent_id = parent_id;
			request.comment_content = comment_content;
			RubikApi.addComment(request).toObservable().subscribe(new BaseActivityObserver(this) {
				@Override
				public void onSuccess(BaseResponse response) {
					if (response.isSuccess()) {
						webView.loadUrl("javascript:publishComment()");
					} else {
						showToast(response.msg);
					}
				}
			});
		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					webView.loadUrl("javascript:needLogin()");
				}
			});
			startActivity(new Intent(this, LoginActivity.class));
		}
	}

	@android.webkit.JavascriptInterface
	public void shareOnly(final String title, final String content, final String url, final String urlImage, String funcName) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SocialShare.showShareDialog(WebActivity.this, title, content, url, urlImage, new ShareInterceptor() {
					@Override
					public boolean shouldIntercept(String activityId, String articleTitle, String articleUrl, String defaultImageUrl, SharePlatform platform) {
						if (platform == null) return false;
						// Platforms outside the four cases are logged with an empty name.
						String platName = "";
						switch (platform) {
							case WECHAT:
								platName = "wechat";
								break;
							case WXCIRCLE:
								platName = "wxcircle";
								break;
							case QQ:
								platName = "qq";
								break;
							case QZONE:
								platName = "qzone";
								break;
						}
						AnalyticsTracker.trackEventWithValue(self(), "common_share", platName);
						SocialShare.shareToPlatform(WebActivity.this, title, content, appendPlatformParam(url, platform), urlImage, platform);
						return true;
					}
				});
			}
		});
		// 设置分享回调
		SocialShare.setShareListener(new ShareListener() {
			// The listener is set at once on the bridge thread while the dialog is still being
			// posted; only success reaches the page, as shareSuccessCallback().
			@Override
			public void onShareSuccess(SharePlatform platform) {
				webView.loadUrl("javascript:shareSuccessCallback()");
			}

			@Override
			public void onShareFailure(SharePlatform platform) {

			}

			@Override
			public void onShareCancel(SharePlatform platform) {

			}
		});
	}

	private String appendPlatformParam(String url, SharePlatform platform) {
		StringBuffer stringBuffer = new StringBuffer(url);
		stringBuffer.append(url.contains("?") ? "&" : "?");
		stringBuffer.append("platform=");
		switch (platform) {
			case WECHAT:
				stringBuffer.append("1");
				break;
			case WXCIRCLE:
				stringBuffer.append("2");
				break;
			case QQ:
				stringBuffer.append("3");
				break;
			case QZONE:
				stringBuffer.append("4");
				break;
			default:
				stringBuffer.append("0");
				break;
		}
		return stringBuffer.toString();
	}

	WebViewClient webViewClient = new WebViewClient() {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean res = false;
			if (!handleIntentUrl(view, url)) {
				if (url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("tel:") || url.startsWith("sms:")) {//Deal with urls of special scheme
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						Log.e("TTTT", "ActivityNotFoundException: " + e.getLocalizedMessage());
					}
					res = true;
				} else {
					res = super.shouldOverrideUrlLoading(view, url);
				}
			} else {
				res = true;
			}
			return res;
		}

		private boolean handleIntentUrl(WebView webview, String url) {
			boolean res = false;
			// Any scheme other than http (whose prefix also covers https) or ftp is parsed with
			// Intent.URI_INTENT_SCHEME.
			if (!url.startsWith("http") && !url.startsWith("https") && !url.startsWith("ftp")) {// url Lists of scheme that do not need to be intercepted
				Intent intent = null;
				try {
					intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
				} catch (URISyntaxException e) {
					Log.e("TTTT", "URISyntaxException: " + e.getLocalizedMessage());
					// An unparseable URL returns false so shouldOverrideUrlLoading tries its own
					// fallbacks.
					return res;
				}
				// Clearing the explicit component and selector and adding CATEGORY_BROWSABLE means
				// the link can start only activities that accept browsable intents, not whatever
				// component the URL names.
				intent.setComponent(null);
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
					intent.setSelector(null);
				}
				try {
					self().startActivity(intent);
					// True only once an activity has started; with no match the result stays
					// false.
					res = true;
				} catch (ActivityNotFoundException e) {
					Log.e("TTTT", "ActivityNotFoundException: " + e.getLocalizedMessage());
				}
			}
			return res;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Runs for each page that starts loading, so pageUrl follows navigation and the bridge
			// getters judge the page now loading.
			pageUrl = url;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			if (TextUtils.isEmpty(title)) {
				setTitleText(view.getTitle());
			}
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// never load pages whose certificate could not be verified
			handler.cancel();
		}
	};

	//file download
	private class DownloadStartListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
			// The file name is the text between the first and second "=" with quotes removed, e.g.
			// attachment; filename="a.apk" gives a.apk; without "=" a generic prompt is shown.
			if (!TextUtils.isEmpty(contentDisposition) && contentDisposition.contains("=")) {
				String fileName = contentDisposition.split("=")[1].replace("\"", "");
				showDownloadConfirm("下载文件：" + fileName, url);
			} else {
				showDownloadConfirm("大人确定要下载吗？", url);
			}
		}
	}

	/** Whether url is on a host of the app's own pages (through ServerSettings, as their addresses are). */
	static boolean isOwnPage(String url) {
		// A null url or one without a host, such as about:blank, gives a null host and false.
		// Hosts compare case-insensitively with the host of the address ServerSettings.url returns
		// for each of the three base addresses.
		String host = url == null ? null : Uri.parse(url).getHost();
		for (String own : new String[]{"https://web.example/", "https://app.example/", "https://assets.example/"}) {
			if (host != null && host.equalsIgnoreCase(Uri.parse(ServerSettings.url(own)).getHost())) {
				return true;
			}
		}
		return false;
	}

	/** Asks the user whether the page at origin may have the location, and answers the page's request. */
	static void askGeolocation(Activity activity, final String origin, final GeolocationPermissions.Callback callback) {
		// The dialog can't be dismissed without pressing a button, and each button answers the
		// callback; retain is false, so the answer is not remembered and the page's next request
		// asks again.
		new AlertDialog.Builder(activity)
				.setMessage(origin + " 请求获取您的位置信息")
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						callback.invoke(origin, true, false);
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						callback.invoke(origin, false, false);
					}
				})
				.setCancelable(false)
				.show();
	}

	//WebChromeClient主要辅助WebView处理JavaScript的对话框，网站图标，网站title，加载进度等
	WebChromeClient webChromeClient = new WebChromeClient() {
		@Override
		public void onReceivedIcon(WebView view, Bitmap icon) {
			super.onReceivedIcon(view, icon);
		}

		@Override
		public void onGeolocationPermissionsHidePrompt() {
			super.onGeolocationPermissionsHidePrompt();
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
			// The dialog answers the request later; this returns right after showing it.
			askGeolocation(WebActivity.this, origin, callback);
			super.onGeolocationPermissionsShowPrompt(origin, callback);
		}

		@Override
		public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
			// Any new-window request is answered with the calling view itself, so the new window's
			// content loads in place.
			WebView.WebViewTransport mTransport = (WebView.WebViewTransport) resultMsg.obj;
			mTransport.setWebView(view);
			resultMsg.sendToTarget();
			return true;
		}

		// 设置网页加载的进度条
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// The crash reporter's JavaScript monitor is attached on every progress update.
			CrashReport.setJavascriptMonitor(view, true);
			// At 100 the bar hides; any lower value, e.g. 40 after a new navigation, shows it
			// again and sets the progress.
			if (newProgress == 100) {
				progressBar.setVisibility(View.GONE);
			} else {
				if (progressBar.getVisibility() == View.GONE)
					progressBar.setVisibility(View.VISIBLE);
				progressBar.setProgress(newProgress);
			}
			super.onProgressChanged(view, newProgress);
		}
	};

	public void showDownloadConfirm(String msg, final String url) {
		// On confirm the progress view is created and shown before downloadApk runs, so its
		// callbacks find it, and only then does the confirm dialog close.
		final WebviewDownloadDialog dialog = new WebviewDownloadDialog(self(), msg);
		dialog.setOnUpdateClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				downloadView = new DownloadDialogView(self(), true);
				downloadView.show2();
				downloadApk(url);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * 下载安装包
	 */
	public void downloadApk(final String url) {
		ProgressListener progressListener = new ProgressListener() {
			@Override
			public void onProgress(final long current, final long total, boolean done) {
				// update ui
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						updateDownloadProgress(current, total);
					}
				});
			}
		};
		// Every download is saved as ".apk" in the external cache directory, replacing the
		// previous one.
		final File file = new File(getExternalCacheDir() + File.separator + ".apk");

		String host = DisplayUtils.getBaseUrl(url);
		// No download starts when getBaseUrl finds no host in url.
		if (TextUtils.isEmpty(host)) {
			return;
		}
		FileDownloader downloader = new FileDownloader(host, progressListener);
		downloader.downloadFile(url, file, new BaseObserver(self()) {
			@Override
			public void onSubscribe(Disposable disposable) {
				// The subscription is handed to the activity's onSubscribe2.
				WebActivity.this.onSubscribe2(disposable);
			}

			@Override
			public void onNext(Object response) {

			}

			@Override
			public void onComplete() {
				// On completion the file goes to installApk, which passes it to downloadView.
				installApk(file);
			}

		});
	}

	public void updateDownloadProgress(long current, long total) {
		downloadView.onProgress(current, total);
	}

	/**
	 * 安装APK
	 */
	public void installApk(File file) {
		downloadView.onDownloaded(file);
	}

	/**
	 * Does nothing when logged out. Otherwise reports task_id as done, and on success may show the
	 * coin dialog and refresh the page's search task.
	 */
	public void reportTask(final BaseActivity activity, final String task_id) {
		UserInfo userInfo = UserSession.getUserInfo(activity);
		if(userInfo.has_login) {
			TaskRequest request = new TaskRequest(activity);
			request.oid_userno = userInfo.oid_userno;
			request.token = userInfo.token;
			request.task_id = task_id;
			RubikApi.doTask(request).toObservable().subscribe(new BaseActivityObserver<TaskBackInfo>(activity) {
				@Override
				public void onSuccess(BaseResponse<TaskBackInfo> response) {
					// A null alert_flag skips both the dialog and the refresh. "1" also shows the
					// coin dialog, and any non-null flag resends the search task to the page
					// through getSearchTask.
					if (response.isSuccess() && response.data.alert_flag != null) {
						if ("1".equals(response.data.alert_flag)) {
							activity.showCoinDialog(response.data.task_desc, response.data.gold_num, false);
						}
						getSearchTask();
					}
				}
			});
		}
	}
}
