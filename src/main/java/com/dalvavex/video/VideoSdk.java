/*
 * Process-wide entry point for embedding the video module, reached through a lazily created
 * singleton. The constructor registers the request interceptors, init then loads settings and
 * wires logging, stats, ads, the player plugin and the local server, and release tears down
 * players and caches. The getters that read option or setting depend on a successful init.
 * Category ids stored by setCategoryIds are read back through getCategoryIds and
 * hasMultipleCategories, and both startWithCategories and getTabFragment set them before creating
 * their screen. The income loader list is kept in a fixed order for later lookup.
 */
package com.dalvavex.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.dalvavex.stats.EventReporter;
import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.CallStateUtil;
import com.dalvavex.utils.Logger2;
import com.dalvavex.utils.thread.BackgroundExecutors;
import com.dalvavex.utils.thread.ThreadHelper;
import com.dalvavex.video.base.SdkInitializer;
import com.dalvavex.video.base.http.interceptor.EncryptInterceptor;
import com.dalvavex.video.base.http.interceptor.InterceptorManager;
import com.dalvavex.video.base.http.interceptor.SignInterceptor;
import com.dalvavex.video.category.JsonVideoSetting;
import com.dalvavex.video.category.PlayerViewController;
import com.dalvavex.video.image.CacheCleaner;
import com.dalvavex.video.income.IncomeLoaderManager;
import com.dalvavex.video.income.view.listener.DefaultAdViewListener;
import com.dalvavex.video.player.PlayerConst;
import com.dalvavex.video.player.PlayerPluginLoader;
import com.dalvavex.video.search.SearchActivity;
import com.dalvavex.video.sdk.CategoryInfoBase;
import com.dalvavex.video.sdk.IncomeLoader;
import com.dalvavex.video.sdk.VideoAkAD;
import com.dalvavex.video.sdk.VideoOption;
import com.dalvavex.video.sdk.VideoSwitcher;
import com.dalvavex.video.sdk.VideoTabFragement;
import com.dalvavex.video.sdk.listener.AdViewListener;
import com.dalvavex.video.sdk.listener.FragmentLifeCycle;
import com.dalvavex.video.sdk.listener.PlayerControler;
import com.dalvavex.video.sdk.listener.VideoPlayListener;
import com.dalvavex.video.video.AbstractVideoListLoader;
import com.dalvavex.video.video.VideoListFragment;
import com.dalvavex.video.videodetails.ui.fragment.RecentVideoStack;
import com.dalvavex.video.widget.video.VideoStatHelper;
import com.qihoo.livecloud.tools.Logger;
import com.qihoo.videocloud.QHVCPlayerPlugin;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.PlayerView;

public class VideoSdk {

	private static VideoSdk instance;

	private boolean initialized = false;
	private String version = "1.1.0.2018051612";

	/**
	 * Created on the first call and reused by every later call.
	 */
	public static VideoSdk getInstance() {
		if (instance == null) {
			instance = new VideoSdk();
		}

		return instance;
	}

	private VideoSdk() {
		// Clearing first means the manager starts from just these two interceptors, with encrypt
		// added ahead of sign.
		InterceptorManager.getInstance().clear();
		InterceptorManager.getInstance().addInterceptor(new EncryptInterceptor());
		InterceptorManager.getInstance().addInterceptor(new SignInterceptor());
	}

	private VideoSetting setting;
	private VideoOption option;
	private List<Integer> categoryIds;

	private List<IncomeLoader> incomeLoaders = new ArrayList<>();

	public VideoSetting getSetting() {
		return setting;
	}

	public VideoOption getOption() {
		return option;
	}
	public String getVersion() {
		return version;
	}

	/**
	 * Config-file variant; it passes no switcher to the shared init.
	 */
	public boolean init(final Context context, String configfile, VideoOption viewOption) {
		return init(context, configfile, null, viewOption);
	}

	/**
	 * Switcher variant; the switcher is applied with setting.Init once the settings have loaded.
	 */
	public boolean init(final Context context, VideoSwitcher swicth, VideoOption viewOption) {
		return init(context, "", swicth, viewOption);
	}

	/**
	 * Returns false for a null context or when loading the settings yields null, and true once
	 * initialized. On a failed load, option is already assigned but initialized stays false, so a
	 * later call runs the whole sequence again.
	 */
	private boolean init(final Context context, String configfile, VideoSwitcher swicth, VideoOption viewOption) {
		if (context == null) {
			return false;
		}
		// A repeat call returns true and ignores the new context, config file and option.
		if (initialized) {
			return true;

		}

		// The option is wrapped in a new VideoOption built from viewOption before the settings are
		// loaded.
		option = new VideoOption(viewOption);
		setting = JsonVideoSetting.load(context, configfile);

		if (setting == null) {
			return false;
		}

		if(swicth != null){
			setting.Init(swicth);
		}
		// This must come before configureLog, which reads the context back through
		// AppContextHolder.getContext() for Logger2.init.
		AppContextHolder.setContext(context);

		// configure log
		configureLog(setting.UseLogCatLog, setting.UseFileLog);
		CallStateUtil.addListener(new ThreadHelper.CallStateListener());

		// Runs on a background executor, so EventReporter.setContext can happen before or after
		// the EventReporter.init call below.
		BackgroundExecutors.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				initSdkContext(context);
			}
		});
		EventReporter.init(context,setting.GetAppid());
		// 初始化VideoAK
		VideoAkAD.Init(context, setting.Debugmodel, setting.Debugmodel);
		IncomeLoaderManager.loadVideoList();
		SdkInitializer.init2(context);

		// With UseNbPlayer set the plugin loader is initialized; otherwise the QHVC default plugin
		// is marked as not installed.
		if (setting.UseNbPlayer) {
			PlayerPluginLoader.init(context);
		} else {
			QHVCPlayerPlugin.getInstance().setDefaultPluginInstalled(false);
		}

		PlayerView.setDebugFlag(setting.Debugmodel);

		PlayerConst.initLocalServer();

		com.dalvavex.video.blur.SdkInitializer.init();

		// Set last, so an exception or early return anywhere above leaves the SDK uninitialized.
		initialized = true;
		return true;
	}

	/**
	 * Returns false if init never succeeded. The initialized flag is not cleared here, so a later
	 * init returns true without repeating setup.
	 */
	public boolean release() {
		if (!initialized) {
			return false;
		}

		tv.danmaku.ijk.media.PlayerFactory.getInstance().releaseAll();
		RecentVideoStack.clear();
		AbstractVideoListLoader.clearLoadTimes();
		CacheCleaner.clear();
		VideoStatHelper.flushStats(AppContextHolder.getContext());

		return true;

	}

	public void clearCache() {
		CacheCleaner.clear();
	}

	/**
	 * The default listener is stored back into option, so every later call returns that same
	 * instance.
	 */
	public AdViewListener getBigImgListener() {
		if (option.bigImgListener == null)
			option.bigImgListener = new DefaultAdViewListener();

		return option.bigImgListener;
	}

	public FragmentLifeCycle getDetailFragmentListener() {
		return option == null ? null : option.DetailFragmentListener;
	}

	public VideoPlayListener getPlayCtrlListener() {
		return option == null ? null : option.playCtrlListener;
	}

	/**
	 * Returns null for a null activity or when no player is registered for it; otherwise it
	 * returns a fresh PlayerViewController wrapping that player.
	 */
	public PlayerControler getPlayerControler(Activity activity) {
		if (activity == null)
			return null;

		PlayerView player = tv.danmaku.ijk.media.PlayerFactory.getInstance().getPlayerView(activity);
		return player == null ? null : (new PlayerViewController(player));
	}

	private void configureLog(boolean useLogCatLog, Boolean useFileLog) {
		Logger2.configure(useLogCatLog, useFileLog);
		Logger2.init(AppContextHolder.getContext());

		// The livecloud Logger is enabled only when Logger2 reports enabled after being configured
		// and initialized.
		if (Logger2.isEnabled()) {
			Logger.enable();
		}
	}

	protected void initSdkContext(final Context context) {
		EventReporter.setContext(context);
	}

	/**
	 * A non-empty list is copied into a new list, while null or empty is stored as null. For
	 * example, [] becomes null and [3] becomes a separate list [3].
	 */
	public void setCategoryIds(List<Integer> categoryIds) {
		if (categoryIds != null && categoryIds.size() > 0) {
			this.categoryIds = new ArrayList<Integer>(categoryIds);
		} else {
			this.categoryIds = null;
		}
	}

	/**
	 * A null intent is replaced by a blank one. Its target is set to MainActivity, and
	 * overridePendingTransition(0, 0) suppresses the transition animation.
	 */
	private void launchMain(Activity activity, Intent intent) {
		if (intent == null) {
			intent = new Intent();
		}

		intent.setClass(activity, MainActivity.class);
		activity.startActivity(intent);

		activity.overridePendingTransition(0, 0);
	}

	public void startWithCategories(List<Integer> categoryIds, Activity activity, Intent intent) {
		setCategoryIds(categoryIds);
		launchMain(activity, intent);

	}

	/**
	 * Same intent handling as launchMain, but it targets SearchActivity and keeps the default
	 * transition.
	 */
	public void startSearch(Activity activity, Intent intent) {
			if (intent == null) {
				intent = new Intent();
			}

			intent.setClass(activity, SearchActivity.class);
			activity.startActivity(intent);

	}

	public Fragment getTabFragment(List<Integer> categoryIds) {
		setCategoryIds(categoryIds);
		Fragment fg = new VideoTabFragement();
		return fg;
	}

	public void stopPlayer(Activity activity) {
		if (activity != null) {
			tv.danmaku.ijk.media.PlayerFactory.getInstance().releasePlayerView(activity);
		}
	}

	/**
	 * Returns true when no player exists for the activity or its handleBackPress returns false.
	 * handleBackPress is actually invoked, the same check MainActivity.onBackPressed makes.
	 */
	public boolean isPlayerIdle(Activity activity) {

		final PlayerView player = tv.danmaku.ijk.media.PlayerFactory.getInstance().getPlayerView(activity);

		if (player == null || !player.handleBackPress()) {
			return true;
		} else {
			return false;
		}

	}

	public Fragment createVideoListFragment(CategoryInfoBase category) {
		return VideoListFragment.newInstance(category.mId, category.name, 1, 0, null);
	}

	public List<Integer> getCategoryIds() {
		return categoryIds;
	}

	/**
	 * Null counts as multiple. For example, null gives true, [5] gives false and [5, 7] gives
	 * true.
	 */
	public boolean hasMultipleCategories() {
		return categoryIds == null || categoryIds.size() > 1;
	}
	/**
	 * Clears the list and adds the five loaders in a fixed order, index 0 for the built-in loader
	 * through index 4 for the local cache loader. Null arguments are stored as null entries.
	 */
	public void setIncomeLoaders(IncomeLoader builtInLoader, IncomeLoader secondLoader, IncomeLoader thirdLoader,
			IncomeLoader exportChannelLoader, IncomeLoader localCacheLoader) {
		if (incomeLoaders != null) {
			if (!incomeLoaders.isEmpty()) {
				incomeLoaders.clear();
			}
			incomeLoaders.add(builtInLoader);
			incomeLoaders.add(secondLoader);
			incomeLoaders.add(thirdLoader);
			incomeLoaders.add(exportChannelLoader);
			incomeLoaders.add(localCacheLoader);
		}
	}

	/**
	 * Returns the internal list itself, so changes by callers affect the SDK's list.
	 */
	public List<IncomeLoader> getIncomeLoaders() {
		return incomeLoaders;
	}
}
