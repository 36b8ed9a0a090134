/*
 * Hosts a WebViewFragment that loads a URL read from the launching Intent, with an optional title
 * bar and a retry screen shown when there is no network at start. The setters for URL, callback,
 * pending data and download listener always store their value and forward it only if the fragment
 * exists, so ensureFragment can replay them onto a fragment created later by a retry. Subclasses
 * customise it through createJsBridge and isScrollBarEnabled.
 */
package com.dalvavex.video.webview;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;

import com.dalvavex.network.NetworkUtils;
import com.dalvavex.utils.ActivityRegistry;
import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.ToastUtil;
import com.dalvavex.video.R;
import com.dalvavex.video.base.BaseActivity;
import com.dalvavex.video.widget.CommonTitleBar;

public class WebViewActivity extends BaseActivity implements View.OnClickListener{

    public static final String EXTRA_URL = "url";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_PAGE_ID = "page_id";
    public static final String EXTRA_HIDE_TITLE = "hide_title";

    protected CommonTitleBar titleBar;

    private WebViewFragment fragment;
    private String title;
    private String url;
    private String pageId;
    private boolean hideTitle;
    private View retryView;

    /**
     * This and the next two fields cache values given before the fragment exists, for
     * ensureFragment to apply.
     */
    private JsCallback callback;
    private DownloadListener downloadListener;
    private String pendingData;

    @Override
    protected boolean isFeatureEnabled() {
        return false;
    }

    @Override
    protected String getPageId() {
        return pageId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras must be read first, because hideTitle decides the window features below.
        readIntent();
        // Android accepts requestWindowFeature only before setContentView, so this block must stay
        // above it.
        if(hideTitle) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.activity_webview);
        // Runs initTitleBar before loadContent, because the offline branch of loadContent changes
        // the title bar's visibility afterwards.
        setupViews();
    }

    protected boolean isTitleHidden() {
        return hideTitle;
    }

    @Override
    protected void onDestroy() {
        ActivityRegistry.remove(this);
        super.onDestroy();
    }

    /**
     * The URL is always kept, so a fragment created later by a retry can still load it.
     */
    public void setUrl(String url) {
        this.url = url;
        if(fragment != null && !TextUtils.isEmpty(url))
            fragment.loadUrl(url);
    }

    public void setCallback(JsCallback callback) {
        this.callback = callback;
        if(fragment != null)
            fragment.setWebViewCallback(callback);
    }

    private void setupViews() {
        initTitleBar();
        loadContent();
    }

    private void loadContent() {
        // With no network, no fragment is created; the title bar is forced visible, even when
        // hideTitle is set, so the user can leave the retry screen.
        if(NetworkUtils.isNetworkAvailable()) {
            createFragment();
            if(!TextUtils.isEmpty(url)) {
                setUrl(url);
            }
        } else {
            if (titleBar != null) {
                titleBar.findViewById(R.id.common_titlebar_layout).setVisibility(View.VISIBLE);
                titleBar.setVisibility(View.VISIBLE);
            }
            // A ViewStub can be inflated only once; retryLoad hides the inflated view instead of
            // inflating again.
            ViewStub viewStub = (ViewStub)findViewById(R.id.common_retry_layout);
            retryView = viewStub.inflate();
            retryView.findViewById(R.id.common_retry_btn).setOnClickListener(this);
        }
    }

    private void initTitleBar() {
        titleBar = (CommonTitleBar)findViewById(R.id.web_view_title);
        if(titleBar != null) {
            titleBar.setTitle(title);
            // Both the bar and its inner layout follow the title flag; updateTitleBar repeats this
            // after a retry.
            titleBar.setVisibility(hideTitle ? View.GONE : View.VISIBLE);
            titleBar.findViewById(R.id.common_titlebar_layout).setVisibility(isTitleHidden() ? View.GONE : View.VISIBLE);
        }
    }

    private void createFragment() {
        Bundle bundle = new Bundle();
        // The scroll bar flag comes from isScrollBarEnabled, which subclasses may override.
        bundle.putBoolean("enable_scroll_bar",isScrollBarEnabled());
        fragment = WebViewFragment.newInstance(bundle);
        // Uses the bridge from createJsBridge, which is null unless a subclass overrides it.
        fragment.setJsBridge(createJsBridge());
        // The fragment is placed in the R.id.fragment_webview container.
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_webview,fragment).commit();
    }

    private void readIntent() {
        Intent intent = getIntent();
        if(intent != null) {
            title = intent.getStringExtra(EXTRA_TITLE);
            url = intent.getStringExtra(EXTRA_URL);
            pageId = intent.getStringExtra(EXTRA_PAGE_ID);
            hideTitle = intent.getBooleanExtra(EXTRA_HIDE_TITLE,false);
        }
    }

    protected void setPendingData(String d) {
        this.pendingData = d;
        if (fragment != null)
            fragment.setPendingData(d);
    }

    protected boolean isScrollBarEnabled() {
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.common_retry_btn:
                retryLoad();
                break;
        }
    }

    private void retryLoad() {
        // On a failed check only a toast is shown and the retry view stays on screen.
        if(!NetworkUtils.checkNetwork(true))
            ToastUtil.showShort(AppContextHolder.getContext(), R.string.network_failed);
        else {
            if (retryView != null && retryView.getVisibility() == View.VISIBLE)
                retryView.setVisibility(View.GONE);
            // Restores the title bar to the hideTitle setting, undoing the forced visibility from
            // the offline branch.
            updateTitleBar();
            ensureFragment();
        }
    }

    /**
     * Does nothing if a fragment already exists, so repeated retries do not add a second one.
     */
    private void ensureFragment() {
        if(fragment == null) {
            createFragment();
            // The fragment is created first so each setter below forwards its cached value; for
            // example, a URL set while offline is loaded here.
            setUrl(url);
            setCallback(callback);
            setPendingData(pendingData);
            setDownloadListener(downloadListener);
        }
    }

    private void updateTitleBar() {
        if(titleBar != null) {
            titleBar.setVisibility(hideTitle ? View.GONE : View.VISIBLE);
            titleBar.findViewById(R.id.common_titlebar_layout).setVisibility(isTitleHidden() ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Subclasses may override this to supply a JS bridge.
     */
    protected JsBridge createJsBridge() {
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // File-chooser results go only to the fragment and are dropped when there is none; every
        // other request code goes to the base class.
        if (requestCode == WebViewWrapper.FileChooserChromeClient.REQUEST_FILE_CODE) {
            if (fragment != null)
                fragment.onActivityResult(requestCode,resultCode,data);
        } else
            super.onActivityResult(requestCode, resultCode, data);
    }

    public void setDownloadListener(DownloadListener optionFragment) {
        this.downloadListener = optionFragment;
        // A null listener is stored but not forwarded.
        if (fragment != null && optionFragment != null)
            fragment.setDownloadListener(optionFragment);
    }
}
