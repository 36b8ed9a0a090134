/*
 * Wraps a native peer-to-peer library behind IP2PCore and IP2PServer, converting its result codes
 * into common codes through getRet. initialize must succeed first, and most other operations
 * report 1002 while mInit is false. createTask works on an AsyncTask and records the task hash
 * under the original URL. cancelTask, setVideoDuration, getTaskInfo and
 * getContinuousCacheSizeFromPos look that hash up by URL and report 1001, or 0L, when none is
 * recorded. The native callback fills mCacheFinshSet, which getTaskInfo reads; both collections
 * are touched only through synchronized helpers and are emptied by destroy.
 */
package com.qihoo.videocloud.p2p.core.yunfan;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.videocloud.p2p.CancelTaskCallback;
import com.qihoo.videocloud.p2p.CreateTaskCallback;
import com.qihoo.videocloud.p2p.TaskInfo;
import com.qihoo.videocloud.p2p.core.IP2PCore;
import com.qihoo.videocloud.p2p.core.IP2PServer;
import com.qihoo.videocloud.p2p.core.P2PLogger;
import com.qihoo.videocloud.p2p.core.Util;
import com.yunfan.net.Yfnet;
import com.yunfan.net.a_2;
import com.yunfan.net.b_2;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;

public class YfP2PCore implements IP2PCore, IP2PServer {
	private static final String TAG = "P2PServer";

	public static final String SO_NAME = "yfnet_360";
	public static final String SO_VER = "201804191558";
	public static final String TOKEN = "YOUR_YUNFAN_TOKEN";

	/**
	 * Set only when the native init result passes isYfOk, and cleared by destroy.
	 */
	private boolean mInit = false;
	private Context mContext = null;
	private final Yfnet mYfp2p = new Yfnet();
	/**
	 * Original URL to task hash, written by createTask; a second createTask for the same URL
	 * overwrites the earlier hash.
	 */
	private HashMap<String, String> mHashMap = new HashMap<>();
	/**
	 * Holds the info strings delivered with callback message 0; cancelTask removes a task's hash
	 * from it.
	 */
	private HashSet<String> mCacheFinshSet = new HashSet<>();

	/**
	 * Only message 0 changes state; any other message is only logged.
	 */
	private a_2 mCallback = new a_2() {
		@Override
		public void CallBack(int msg, String info) {
			P2PLogger.v(TAG, "yunfan IYfCallBack type = " + msg + "value = " + info);
			if (msg == 0) { // cache finish
				saveFinishCache(info);
			}
		}
	};

	/**
	 * Returns 0 if already initialized, 1000 for an empty cacheDir, and 1003 when the cache or
	 * config directory cannot be created or the cache directory is not readable and writable;
	 * otherwise it returns getRet of the native result.
	 */
	public synchronized int initialize(Context ctx, String cacheDir) {
		P2PLogger.v(TAG, "yunfan initialize cacheDir = " + cacheDir);
		int ret = 1003;

		if (mInit) {
			ret = 0;
		} else {
			if (TextUtils.isEmpty(cacheDir)) {
				P2PLogger.e(TAG, "yunfan cacheDir is empty!");
				ret = 1000;
			} else {
				File fileCache = new File(cacheDir);

				if (false == fileCache.exists()) {
					fileCache.mkdirs();
					if (false == fileCache.exists()) {
						return ret;
					}
				}

				if (false == fileCache.canRead() || false == fileCache.canWrite()) {
					return ret;
				}

				// The config directory is a sibling of the cache directory, so "/a/cache" gives
				// "/a/P2PConfig"; a cacheDir with no parent makes it the relative path
				// "P2PConfig".
				File fileConfig = new File(fileCache.getParentFile(), "P2PConfig");

				if (false == fileConfig.exists()) {
					fileConfig.mkdirs();
					if (false == fileConfig.exists()) {
						return ret;
					}
				}

				mContext = ctx.getApplicationContext();
				// The native library must be loaded before any Yfnet call below.
				Util.loadLibrary(mContext, SO_NAME);

				Yfnet.a(mContext);
				int result = mYfp2p.a(fileConfig.getAbsolutePath(), cacheDir, TOKEN, mCallback);
                P2PLogger.v(TAG, "yunfan JInit ret = " + result);

				// A failing result leaves mInit false, so a later initialize call tries again
				// instead of returning 0.
				if (isYfOk(result)) {
					P2PLogger.v(TAG, "yunfan initialize ok ");
					mInit = true;
				}

				ret = getRet(result);
			}
		}
		return ret;
	}

    public boolean isInit() {
        return mInit;
    }

    /**
     * Does nothing unless initialized; the URL map and finish set are cleared before the native
     * call.
     */
    public synchronized void destroy() {
		if (mInit) {
            clearHashByUrl();
            clearFinishCache();
            int result = mYfp2p.a();
            P2PLogger.v(TAG, "yunfan JClear ret = " + result);
            mContext = null;
            mInit = false;
		}
	}

	/**
	 * Returns 1002 if not initialized and 1000 for a size of zero or less; any Throwable,
	 * including a missing method, leaves -1.
	 */
	public int setCacheSize(int cacheSize) {
		int ret = -1;
		if (mInit) {
			if (cacheSize > 0) {
				try {
					// static method, looked up by name and invoked without a receiver
					Method method = mYfp2p.getClass().getDeclaredMethod("SetSpaceCanUse", int.class);
					if (method != null) {
						method.setAccessible(true);
						int result = (int) method.invoke(null, cacheSize);
						P2PLogger.v(TAG, "yunfan SetSpaceCanUse cacheSize = " + cacheSize + " ret = " + result);
						ret = getRet(result);
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
			} else {
				ret = 1000;
			}
		} else {
			ret = 1002;
		}

		return ret;
	}

	public int clearCache() {
		int ret;
		if (mInit) {
			int result = mYfp2p.b();
			P2PLogger.v(TAG, "yunfan JCleanCache ret = " + result);
			ret = getRet(result);
		} else {
			ret = 1002;
		}

		return ret;
	}

	public int enableUpload(boolean enablUpload) {
		int ret;
		if (mInit) {
			int result = mYfp2p.a(enablUpload);
			P2PLogger.v(TAG, "yunfan JEnableUpload enablUpload = " + enablUpload + " ret = " + result);
			ret = getRet(result);
		} else {
			ret = 1002;
		}

		return ret;
	}

	public void createTask(String origin, CreateTaskCallback callback) {
		P2PLogger.v(TAG, "yunfan getPlayUrl origin url = " + origin);
		AsyncCreateTask createTask = new AsyncCreateTask(callback);
		if (createTask != null) {
			createTask.execute(origin);
		}
	}

	private class AsyncCreateTask extends AsyncTask<String, Integer, Integer> {

		private CreateTaskCallback callback;
		private String rawUrl;
		private String p2pUrl;

		public AsyncCreateTask(CreateTaskCallback callback) {
			this.callback = callback;
		}

		@Override
		protected Integer doInBackground(String... params) {
			int ret;
			// p2pUrl starts as the original URL, so callers get it back whenever no play URL is
			// produced.
			rawUrl = params[0];
			p2pUrl = rawUrl;

			if (!mInit) {
				P2PLogger.i(TAG, "yunfan not init, return");
				ret = 1002;
			} else if (TextUtils.isEmpty(rawUrl)) {
				P2PLogger.i(TAG, "yunfan url is empty, return");
				ret = 1000;
			} else {
				// Single-element arrays act as out-parameters; index 0 is read after the call.
				String[] hashArr = new String[1];
				String[] playUrlArr = new String[1];
				int result = mYfp2p.a(rawUrl, hashArr, playUrlArr);
				P2PLogger.v(TAG, "yunfan JCreateTask ret = " + result);
				if (isYfOk(result)) {
					// The hash is stored before the second native call, so the URL mapping stays
					// even if that call fails; ret then reflects the second call.
					saveHashByUrl(rawUrl, hashArr[0]);
					int runResult = mYfp2p.a(hashArr[0]);
					P2PLogger.v(TAG, "yunfan RunTask ret = " + runResult);
					ret = getRet(runResult);
					if (isYfOk(runResult)) {
						// An empty play URL keeps the original URL.
						if (!TextUtils.isEmpty(playUrlArr[0])) {
							p2pUrl = playUrlArr[0];
						}
					}
				} else {
					ret = getRet(result);
				}
			}

			return ret;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			if (callback != null) {
				callback.onCallback(result, p2pUrl, getName());
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();

			// Cancellation reports 0 with p2pUrl, which is null if doInBackground never ran.
			if (callback != null) {
				callback.onCallback(0, p2pUrl, getName());
			}
		}
	}

	/**
	 * Runs on the caller's thread and reports 1002 if not initialized or 1001 for an unknown URL;
	 * the URL's hash stays in mHashMap afterwards.
	 */
	public void cancelTask(String origin, CancelTaskCallback callback) {
		if (!mInit) {
			if (callback != null) {
				callback.onCallback(1002, getName());
			}
		} else {
			String hash = getHashByUrl(origin);
			P2PLogger.v(TAG, "yunfan cancelTask hash = " + hash + " url = " + origin);
			if (TextUtils.isEmpty(hash)) {
				if (callback != null) {
					callback.onCallback(1001, getName());
				}
				return;
			}

			int result = mYfp2p.b(hash);
			if (callback != null) {
				removeFinishCache(hash);
				callback.onCallback(getRet(result), getName());
			}
			P2PLogger.v(TAG, "yunfan JPauseTask ret = " + result);
		}
	}

	/**
	 * Uses the same URL-to-hash lookup as cancelTask, returning 1002 or 1001 before any native
	 * call.
	 */
	public int setVideoDuration(String url, int duration) {
		int ret;
		if (!mInit) {
			ret = 1002;
		} else {
			String hash = getHashByUrl(url);
			P2PLogger.v(TAG, "yunfan getFileCachedSize hash = " + hash + " url = " + url);
			if (TextUtils.isEmpty(hash)) {
				ret = 1001;
			} else {
				int result = mYfp2p.a(hash, duration);
				P2PLogger.v(TAG, "yunfan JSetVideoDuration ret = " + result);
				ret = getRet(result);
			}
		}

		return ret;
	}

	public int getTaskInfo(String url, TaskInfo info) {
		int ret;
		if (!mInit) {
			ret = 1002;
		} else {
			String hash = getHashByUrl(url);
			if (TextUtils.isEmpty(hash)) {
				ret = 1001;
			} else {
				// A b_2 instance is preallocated in slot 0 so the native call has an object to
				// fill.
				b_2[] filestatus = new b_2[1];
				filestatus[0] = new b_2();
				int result = mYfp2p.a(hash, filestatus);
				// info is written only on success and when non-null; the returned code reflects
				// the native result either way.
				if (isYfOk(result) && info != null) {
					info.downSpeed = filestatus[0].a;
					info.p2pDownSpeed = filestatus[0].d;
					info.cdnDownSpeed = filestatus[0].e;
					info.p2pDownSize = filestatus[0].f;
					info.cdnDownSize = filestatus[0].g;
					info.cachedSize = filestatus[0].b;
					info.totalSize = filestatus[0].c;
					// The finish flag comes from mCacheFinshSet, not from the native status.
					boolean cacheFinish = isCacheFinish(hash);

					if (info.cacheFinish != cacheFinish) {
						info.cacheFinish = cacheFinish;
					}
				}

				ret = getRet(result);
			}
		}

		return ret;
	}

	/**
	 * Returns 0L when not initialized or for an unknown URL, which looks the same as an actual
	 * zero result.
	 */
	public long getContinuousCacheSizeFromPos(String url, long pos) {
		if (mInit) {
			String hash = getHashByUrl(url);
			if (!TextUtils.isEmpty(hash)) {
				long result = mYfp2p.a(hash, pos);
                P2PLogger.v(TAG, "yunfan JGetContinuousCacheSizeFromPos ret = " + result);
                return result;
            }
		}

		return 0L;
	}

	@Override
	public String getName() {
		return "yunfan";
	}

	public String getVersion() {
		return SO_VER;
	}

	/**
	 * Both 0 and 1 count as success, matching getRet, which maps both to 0.
	 */
	private static boolean isYfOk(int ret) {
		return (ret == 0 || 1 == ret);
	}

	/**
	 * Missing or empty entries become "", so callers only need isEmpty.
	 */
	private synchronized String getHashByUrl(String url) {
		String hash = mHashMap.get(url);
		return (TextUtils.isEmpty(hash) ? "" : hash);
	}

	private synchronized void saveHashByUrl(String url, String hash) {
		mHashMap.put(url, hash);
	}

	private synchronized void clearHashByUrl() {
		mHashMap.clear();
	}

	private synchronized boolean isCacheFinish(String hash) {
		return mCacheFinshSet.contains(hash);
	}

	private synchronized void saveFinishCache(String hash) {
		mCacheFinshSet.add(hash);
	}

	private synchronized void removeFinishCache(String hash) {
		mCacheFinshSet.remove(hash);
	}

	private synchronized void clearFinishCache() {
		mCacheFinshSet.clear();
	}

	// maps yunfan result codes to the common P2P error codes
	private int getRet(int result) {
		// Any code not listed stays -1; for example -19, -20 and -21 all give 2009, and 2002 is
		// never produced.
		int ret = -1;
		switch (result) {
			case 0:
			case 1:
				ret = 0;
				break;
			case -5:
				ret = 2000;
				break;
			case -9:
				ret = 2001;
				break;
			case -10:
				ret = 2003;
				break;
			case -12:
				ret = 2004;
				break;
			case -13:
				ret = 2005;
				break;
			case -14:
				ret = 2006;
				break;
			case -17:
				ret = 2007;
				break;
			case -18:
				ret = 2008;
				break;
			case -19:
			case -20:
			case -21:
				ret = 2009;
				break;
			default:
				break;
		}

		return ret;
	}
}
