/*
 * Stores analytics events as encoded JSON records in per-app data files, and moves them into a
 * report file and then a backup file, whose first record is what gets read out. Each event write
 * takes a file lock, reads the last record of the level's data file through readReport, adds to
 * it, and writes it back through writeReport. flushPending runs checkAndMerge, which moves L5 data
 * files into the report file, moves L1 files only after their merge interval, and then folds
 * report records into backup records. The static paths are set once by the constructor and shared
 * by every method, so init must run before getInstance or any path use.
 */
package com.qihoo.report.store;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.qihoo.stats.agent.AppState;
import com.qihoo.stats.agent.StatAgent;
import com.qihoo.stats.agent.StatAgent.DataLevel;
import com.qihoo.stats.agent.util.ContextUtil;
import com.qihoo.stats.agent.util.EventBuilder;
import com.qihoo.stats.agent.util.ExtraStore;
import com.qihoo.stats.agent.util.FileLock;
import com.qihoo.stats.agent.util.FileUtil;
import com.qihoo.stats.agent.util.EventRecorder;
import com.qihoo.stats.agent.util.JsonUtil;
import com.qihoo.stats.agent.util.LogUtil;
import com.qihoo.stats.agent.util.PrefsStore;
import com.qihoo.stats.agent.util.RecordFile;
import com.qihoo.stats.agent.config.ConfigData;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileReportStore implements EventSink {
	private final static String TAG = "QHFile";
	/**
	 * Created once by init under the class lock; getInstance throws until then.
	 */
	private static FileReportStore instance;
	/**
	 * Lock file path from FileLock.getLockPath for "data"; synchronized only guards this object,
	 * so each read-modify-write of a data file also opens, locks and closes a FileLock on this
	 * path.
	 */
	private final String fileLock;

	private final String baseDir;
	/**
	 * Written by the constructor: data files receive new events, the report file stages them, and
	 * the backup file holds the records handed out by readCachedBytes.
	 */
	protected static String backupPath, reportPath, dataPath;

	/**
	 * Stays empty unless AppState supplies a prefix; then it is the shared start of every prefixed
	 * data file path, which listFiles2 and listFilesForLevel also match.
	 */
	protected static String dataFilePrefix = "";

	private FileReportStore(Context context) {
		baseDir = getBaseDir(context);
		String name = getAppFileName(context);
		// Paths are built by plain concatenation, so baseDir is expected to end with a separator.
		// Example with base B, name N and prefix P: report B+"report/N", data B+"data/P-N" (or
		// B+"data/N" without a prefix), backup B+"backup/N".
		reportPath = baseDir + "report/" + name;

		if (!TextUtils.isEmpty(AppState.getFilePrefix())) {
			dataFilePrefix = baseDir + "data/" + AppState.getFilePrefix() + "-";

			dataPath = dataFilePrefix + name;
		} else {
			dataPath = baseDir + "data/" + name;
		}

		backupPath = baseDir + "backup/" + name;

		fileLock=FileLock.getLockPath(context,"data");
	}

	public synchronized static void init(Context context) {
		if (instance == null) {
			instance = new FileReportStore(context);

			// Runs only on the first init and after the constructor, because it needs dataPath.
			instance.migrateLegacyLog(context);
		}
	}

	protected static String getBaseDir(Context context) {
		String baseDir = null;
		if (AppState.useExternalStorage()) {
			baseDir = FileUtil.getExternalBaseDir(context);
		} else {
			baseDir = FileUtil.getInternalBaseDir(context);
		}
		return baseDir;
	}

	protected static String getAppFileName(Context context) {
		String name;
		// With app-key naming, an empty app key falls back to the Base64 of the package name plus
		// "_TMP"; otherwise the name is always the unwrapped Base64 of the package name.
		if (AppState.useAppKeyFileName()) {
			name = LogUtil.getAppKey(context);
			if (TextUtils.isEmpty(name)) {
				name = LogUtil.bytesToString(Base64.encode(context.getPackageName().getBytes(), Base64.NO_WRAP)) + "_TMP";
			}
		} else {
			name = LogUtil.bytesToString(Base64.encode(context.getPackageName().getBytes(), Base64.NO_WRAP));
		}

		return name;
	}

	protected void migrateLegacyLog(Context context) {

		// The legacy file sits under "log/" with the Base64 package name and is moved into
		// dataPath whatever naming mode or prefix is in effect.
		String src = new String(Base64.encode(context.getPackageName().getBytes(), Base64.NO_WRAP));
		migrateFile(baseDir + "log/" + src, dataPath);
	}

	/**
	 * No-op on null or empty paths or a missing source. If mergeFiles or copyFile throws, the
	 * following deleteFile is skipped, so the source stays and is tried again on a later first
	 * init.
	 */
	private static void migrateFile(String src, String dest) {
		if (src == null || dest == null || src.length() == 0 || dest.length() == 0) {
			return;
		}

		try {
			File srcFile = new File(src);
			if (srcFile.exists()) {
				LogUtil.debug(TAG, "将" + src + "的数据迁移至" + dest);

				File destFile = new File(dest);
				if (destFile.exists()) {
					LogUtil.debug(TAG, "当前文件大小：" + destFile.length());
					LogUtil.debug(TAG, "upgrade.merge: " + src + "," + dest);

					FileUtil.mergeFiles(src, dest);
					FileUtil.deleteFile(src);
				} else {
					LogUtil.debug(TAG, "当前文件大小：不存在");

					LogUtil.debug(TAG, "upgrade.move: " + src + "," + dest);

					FileUtil.copyFile(src, dest);
					FileUtil.deleteFile(src);
				}

				LogUtil.debug(TAG, "迁移完毕：" + destFile.length());

			}
		} catch (Throwable t) {
			LogUtil.error(TAG, "", t);
		}

	}

	/**
	 * L5 writes to dataPath itself; any other level gets "_" plus the level name, e.g. L1 ->
	 * dataPath+"_L1", the suffix matchesLevel looks for.
	 */
	protected String getPathForLevel(DataLevel level) {
		String file = level == DataLevel.L5 ? dataPath : dataPath + "_" + level.name();

		return file;
	}

	@Override
	public synchronized void sendCustomEvent(Context context, String aid, String category, String action,
			JSONObject data, DataLevel level) {
		// A null action drops the event before any lock is taken.
		if (action == null)
			return;

		FileLock lock = FileLock.open(fileLock);
		try {
			lock.lock();

			String file = getPathForLevel(level);

			// readReport may already have started a new record (on a version or header change), in
			// which case this returns an empty object and the event lands in the new record.
			JSONObject report = readReport(file, aid);

			// Builds category -> action -> array, e.g. {"c":{"a":[d1]}} then {"c":{"a":[d1,d2]}}.
			// A failure here is reported and logged, but the report is still written back below.
			try {
				JSONObject jsonCategory;
				if (report.has(category)) {
					jsonCategory = report.getJSONObject(category);
				} else {
					jsonCategory = new JSONObject();
					report.put(category, jsonCategory);
				}

				JSONArray jsonAction;
				if (jsonCategory.has(action)) {
					jsonAction = jsonCategory.getJSONArray(action);
				} else {
					jsonAction = new JSONArray();
					jsonCategory.put(action, jsonAction);
				}

				jsonAction.put(data);
			} catch (Throwable t) {

				// When flag 2 is set in the report flags, the stack trace is also sent as an event
				// labelled "dcsdk".
				if (LogUtil.hasFlag(ContextUtil.getReportFlags(context), 2)) {
					StatAgent.sendEventWithLabel(context, LogUtil.getStackTrace(t), "dcsdk");
				}

				LogUtil.error(TAG, "", t);
			}

			writeReport(file, aid, report);
		} catch (Throwable t) {
			if(LogUtil.hasFlag(ContextUtil.getReportFlags(context), 2)){
				StatAgent.sendEventWithLabel(context, LogUtil.getStackTrace(t), "dcsdk");
			}
			LogUtil.error(TAG, "", t);
		} finally {
			lock.unlock();
			lock.close();
		}
	}

	@Override
	public synchronized void sendEventOfType(Context context, String aid, String type, JSONObject event, DataLevel level) {
		FileLock lock = FileLock.open(fileLock);
		try {
			lock.lock();

			String file = getPathForLevel(level);
			JSONObject report = readReport(file, aid);
			JsonUtil.appendToArray(report, type, event);
			writeReport(file, aid, report);
		} catch (Throwable t) {
			if(LogUtil.hasFlag(ContextUtil.getReportFlags(context), 2)){
				StatAgent.sendEventWithLabel(context, LogUtil.getStackTrace(t), "dcsdk");
			}
			LogUtil.error(TAG, "", t);
		} finally {
			lock.unlock();
			lock.close();
		}
	}

	/**
	 * Throws IllegalArgumentException until init has run.
	 */
	public static EventSink getInstance() {
		if (instance == null)
			throw new IllegalArgumentException("must call init");

		return instance;
	}

	/**
	 * Only the last record is read. An empty file yields an empty object without header, and a
	 * decode to empty text counts as "{}". A malformed record makes the JSONObject constructor
	 * throw out of this method, because it sits outside the inner try.
	 */
	protected JSONObject readReport(String file, String aid) throws Exception {
		JSONObject json = new JSONObject();
		RecordFile recordFile = new RecordFile(file);
		byte[] data;
		try {
			data = recordFile.readLastRecord();
		} finally {
			recordFile.close();
		}

		if (data.length != 0) {
			String tmp = LogUtil.decode(data);
			if (TextUtils.isEmpty(tmp))
				tmp = "{}";

			json = new JSONObject(tmp);

			try {
				if (json.length() > 0) {
					// A headerless record gets a header built from the app key (not aid), with
					// "vn" set when a version name exists. If the last version differs from the
					// current one, the headed record is saved and an empty record is appended, so
					// new events start under the new version.
					if (!json.has("header")) {
						JSONObject header = ExtraStore.buildHeader(ContextUtil.getContext(),
								LogUtil.getAppKey(ContextUtil.getContext()), false);
						if (!TextUtils.isEmpty(ContextUtil.getVersionName())){
							// Round-trips through toString so "vn" goes onto a copy, not the
							// object buildHeader returned.
							JSONObject headerJson = new JSONObject(header.toString());
							headerJson.put("vn", ContextUtil.getVersionName());
							header = headerJson;
						}

						json.put("header", header);

						if (!ContextUtil.getLastVersionName().equalsIgnoreCase(ContextUtil.getVersionName())) {
							writeReport(file, aid, json);

							json = new JSONObject();
							appendReportFile(ContextUtil.getContext(), json, file);
							LogUtil.debug(TAG, "LastVersion跟当前版本不同");
						}
					} else {

						// A stored header that differs from one freshly built for aid also starts
						// a new empty record, but here the old record is left unchanged.
						if (!ExtraStore.isSameHeader(json.getJSONObject("header"), 0, ExtraStore.buildHeader(
								ContextUtil.getContext(), aid, false), 0)) {
							json = new JSONObject();
							appendReportFile(ContextUtil.getContext(), json, file);
						}
					}
				}
			} catch (Throwable t) {
				LogUtil.error(TAG, "", t);
			}
		}

		return json;
	}

	/**
	 * A missing header is filled in from aid before encoding; header failures are only logged.
	 */
	protected boolean writeReport(String file, String aid, JSONObject json) throws Exception {
		try {
			if (!json.has("header"))
				try {
					json.put("header", ExtraStore.buildHeader(ContextUtil.getContext(), aid, false));
				} catch (Throwable t) {
					LogUtil.error(TAG, "", t);
				}
		} catch (Throwable t) {
			LogUtil.error(TAG, "", t);
		}

		String jsonString = LogUtil.encode(json.toString());
		// When the encoded record reaches the maximum record length, an encoded empty object is
		// joined with "\n", the same way appendReportFile adds a record, so later events go into a
		// fresh object.
		if (jsonString.length() >= ContextUtil.getMaxRecordLength()) {
			String temp = new JSONObject().toString();
			jsonString = jsonString + "\n" + LogUtil.encode(temp);
		}

		return writeFile(file, jsonString);
	}

	/**
	 * Returns false and writes nothing only when free space is at or below the minimum. A file
	 * over the maximum size is deleted first, dropping all its records. Errors from RecordFile
	 * propagate.
	 */
	protected boolean writeFile(String file, String data) throws IOException {
		LogUtil.debug(TAG, "写入数据：" + data);

		boolean result = true;

		long freeSize = FileUtil.getFreeSpace();
		if (freeSize <= ContextUtil.getMinStorageSize()) {
			result = false;

			if (StatAgent.isDebugMode()) {
				Log.w(TAG, "SD卡可用空间不足，放弃本次写入数据!" + freeSize);
			}
		} else {
			try {
				File dataFile = new File(file);
				long size = dataFile.length();
				if (size > ContextUtil.getMaxFileSize()) {
					if (StatAgent.isDebugMode()) {
						Log.w(TAG, "文件超过最大限制，deleting" + size);
					}

					dataFile.delete();
				}
			} catch (Throwable t) {

				LogUtil.error(TAG, "删除大文件失败", t);
			}

			RecordFile recordFile = new RecordFile(file);
			try {
				// String.getBytes uses the platform default charset, which is UTF-8 on Android.
				byte[] bytes = data.getBytes();
				recordFile.replaceLastRecord(bytes);
			} finally {
				recordFile.close();
			}
		}

		return result;
	}

	/**
	 * Files of 35 bytes or less are counted as empty, the same cutoff the merge steps use.
	 */
	private long getTotalSize(DataLevel level) {
		long total = 0;

		try {
			List<String> lst = listFilesForLevel(level);
			for (String path : lst) {
				File file = new File(path);
				if (file.length() > 35) {
					total += file.length();
				}
			}
		} catch (Throwable t) {
			LogUtil.error(TAG, "", t);
		}

		return total;
	}

	@Override
	public boolean isReportEnabled(Context context) {
		boolean shouldReport = true;

		String file;
		if (!TextUtils.isEmpty(file = backupPath)
				&& !TextUtils.isEmpty(dataPath)) {
			File backupFile = new File(file);
			long totalSize = getTotalSize(DataLevel.L5);
			if ((!backupFile.exists() && totalSize == 0)
					|| (backupFile.length() <= 35 && totalSize <= 35)) {
				try {
					// With nothing pending, the result turns false only if nothing was sent today
					// and free space is at or below the minimum.
					if (!isSentToday(context)) {
						long freeSpace = FileUtil.getFreeSpace();
						if (freeSpace <= ContextUtil.getMinStorageSize()) {
							LogUtil.debug(TAG, "FreeSize=" + freeSpace + ",getMinStorageSize=" + ContextUtil.getMinStorageSize());

							shouldReport = false;
						}
					}
				} catch (Throwable t) {

					LogUtil.error(TAG, "", t);
				}
			} else {
				shouldReport = false;
			}
		}

		return shouldReport;
	}

	@Override
	public void flushPending(Context context) {
		// The boolean from checkAndMerge is dropped.
		checkAndMerge();
	}

	private boolean isSentToday(Context context) {
		return PrefsStore.checkDate(context, PrefsStore.SendKey.LastSendDate.name());
	}

	/**
	 * Reads the last record as text, adds "\n" plus the encoded upload, and writes it back through
	 * writeFile, so the free-space and size limits apply. Errors are reported and swallowed.
	 */
	private void appendReportFile(Context context, JSONObject upload, String file) {
		try {
			String json = LogUtil.encode(upload.toString());
			RecordFile recordFile = new RecordFile(file);
			String content;
			try {
				content = LogUtil.bytesToString(recordFile.readLastRecord());
			} finally {
				recordFile.close();
			}

			content += "\n" + json;
			writeFile(file, content);
		} catch (Throwable t) {

			if(LogUtil.hasFlag(ContextUtil.getReportFlags(context), 2)){
				StatAgent.sendEventWithLabel(context, LogUtil.getStackTrace(t), "dcsdk");
			}
			LogUtil.error(TAG, "", t);
		}
	}

	@Override
	public byte[] readCachedBytes(Context context) {
		RecordFile recordFile = null;
		try {
			recordFile = new RecordFile(backupPath);
			byte[] bytes = recordFile.readRecord(0);
			if (bytes != null && bytes.length >= 35) {
				return bytes;
			}
			try {
				// When record 0 is short, nothing was sent today and space is low, an encoded
				// low-storage event is returned in place of stored data.
				if (!isSentToday(context)) {
					long freeSpace = FileUtil.getFreeSpace();
					if (freeSpace <= ContextUtil.getMinStorageSize()) {
						LogUtil.debug(TAG, "FreeSize=" + freeSpace + ",getMinStorageSize=" + ContextUtil.getMinStorageSize());
						JSONObject json = EventBuilder.buildLowStorageEvent(context, freeSpace);
						return LogUtil.encodeToBytes(json.toString());
					}
				}
			} catch (Throwable e) {
				LogUtil.error(TAG, "", e);
			}
			// A short first record is dropped only when others follow, so the next call reaches
			// real data; a single short record is left.
			if (recordFile.getRecordCount() > 1) {
				recordFile.removeFirstRecords(1);
			}
			return new byte[0];
		} catch (Throwable e) {
			LogUtil.error(TAG, "", e);
		} finally {
			if (recordFile != null) recordFile.close();
		}
		return new byte[0];
	}

	@Override
	public boolean hasPendingData(Context context) {
		try {
			RecordFile recordFile = new RecordFile(backupPath);
			try {
				recordFile.removeFirstRecords(1);
			} finally {
				recordFile.close();
			}
		} catch (Throwable t) {
			LogUtil.error(TAG, "", t);
		}
		return false;
	}

	/**
	 * Folds jsonOld into jsonNew in place and returns true. When both have headers, returns false
	 * with nothing changed if either "type" is 1, both are 3, or isSameHeader (jsonOld's header
	 * and type first; a missing type is 0) finds them different.
	 */
	public static boolean mergeJson(JSONObject jsonOld, JSONObject jsonNew) throws Exception {
		if (jsonNew.has("header") && jsonOld.has("header")) {
			JSONObject newHeader = jsonOld.getJSONObject("header");
			JSONObject oldHeader = jsonNew.getJSONObject("header");

			long newType = JsonUtil.optLong(jsonOld, "type", 0L);
			long oldType = JsonUtil.optLong(jsonNew, "type", 0L);

			if (newType == 1 || oldType == 1 || (newType == 3 && oldType == 3)) {

				return false;
			} else if (!ExtraStore.isSameHeader(newHeader, newType, oldHeader, oldType)) {
				return false;
			}
		}

		// header and type from jsonOld overwrite jsonNew's. Top-level arrays are appended element
		// by element. Objects are merged per action key, e.g. old {"c":{"a":[x]}} into new
		// {"c":{"a":[y]}} appends x through appendToArray. A failing key is logged and skipped,
		// yet the result stays true.
		Iterator<?> keysOld = jsonOld.keys();
		while (keysOld.hasNext()) {
			String key = (String) keysOld.next();
			try {
				if (key.equalsIgnoreCase("header")) {
					jsonNew.put(key, jsonOld.getJSONObject(key));
				} else if (key.equalsIgnoreCase("type")) {
					jsonNew.put(key, jsonOld.get(key));
				} else if (JSONArray.class.isInstance(jsonOld.get(key))) {
					JSONArray ary = jsonOld.getJSONArray(key);
					for (int i = 0; i < ary.length(); i++) {
						JsonUtil.appendToArray(jsonNew, key, ary.getJSONObject(i));
					}
				} else {
					JSONObject actionOld = jsonOld.getJSONObject(key);

					if (jsonNew.has(key)) {
						JSONObject actionNew = jsonNew.getJSONObject(key);

						Iterator<?> keysAction = actionOld.keys();
						while (keysAction.hasNext()) {
							String actionKey = (String) keysAction.next();
							if (JSONArray.class.isInstance(actionOld.get(actionKey))) {
								JSONArray events = actionOld.getJSONArray(actionKey);
								for (int j = 0; j < events.length(); j++) {
									JsonUtil.appendToArray(actionNew, actionKey, events.getJSONObject(j));
								}
							}
						}
					} else {
						jsonNew.put(key, actionOld);
					}
				}
			} catch (Throwable t) {
				LogUtil.error(TAG, "", t);
			}
		}

		return true;
	}

	/**
	 * Folds each src record into the last record of merge and then deletes src. In the loop,
	 * mergeJson receives the src record as jsonOld and the accumulator jsonMergeFile as jsonNew.
	 */
	public static void mergeFile(String src, String merge) {
		RecordFile srcFile = new RecordFile(src);
		RecordFile mergeFile = new RecordFile(merge);

		try {
			// set when the merged object has to be written as a new record instead of replacing the last one
			boolean needAppend = false;
			LogUtil.debug(TAG,"共有" + srcFile.getRecordCount() + "条数据待合并，待上报数据" + mergeFile.getRecordCount() + "条");

			JSONObject jsonMergeFile;
			try {
				byte[] data = mergeFile.readLastRecord();
				// A last record at or over the maximum length is kept, and merging starts in a new
				// appended record. One under 35 bytes is treated as empty and gets replaced.
				if (data.length >= ContextUtil.getMaxRecordLength()) {
					needAppend = true;
					jsonMergeFile = new JSONObject();
				} else if (data.length < 35) {
					jsonMergeFile = new JSONObject();
				} else {
					String tmp = LogUtil.decode(data);
					jsonMergeFile = new JSONObject(tmp);
				}
			} catch (Throwable t) {
				LogUtil.error(TAG, "", t);
				jsonMergeFile = new JSONObject();
			}

			int index = 0;
			int mergedCount = 0;
			// Example with a maximum of 1000: an accumulator of 400 bytes merges to 700 and
			// replaces the last record; the next merge reaches 1100, still replaces it, and then
			// resets so the following record is appended.
			while (index < srcFile.getRecordCount()) {
				byte[] data = srcFile.readRecord(index);
				try {
					String tmp = LogUtil.decode(data);
					if (!(tmp.equals("{}") || tmp.equals(""))) {
						JSONObject jsonTemp = new JSONObject(tmp);

						// Returns true whenever the record has "activity"; only then is the record
						// re-encoded, when it is written on its own.
						boolean isUpdated = processActivities(jsonTemp);

						// A record mergeJson refuses (e.g. type 1 or a different header) is
						// appended alone. It becomes the new accumulator only when shorter than
						// the maximum length.
						if (!mergeJson(jsonTemp, jsonMergeFile)) {
							if (isUpdated) {
								data = LogUtil.stringToBytes(LogUtil.encode(jsonTemp.toString()));
							}

							mergeFile.appendRecord(data);
							if (data.length < ContextUtil.getMaxRecordLength()) {
								jsonMergeFile = jsonTemp;
								needAppend = false;
							} else {
								jsonMergeFile = new JSONObject();
								needAppend = true;
							}
						} else {
							mergedCount++;
							byte[] bytes = LogUtil.encodeToBytes(jsonMergeFile.toString());
							if (needAppend) {
								mergeFile.appendRecord(bytes);
								needAppend = false;
							} else {
								mergeFile.replaceLastRecord(bytes);
							}

							if (bytes.length >= ContextUtil.getMaxRecordLength()) {
								needAppend = true;
								jsonMergeFile = new JSONObject();
							}
						}

						// Flushed per record, so earlier merges stay written if a later record
						// fails.
						mergeFile.flush();
					}
				} catch (Throwable t) {
					LogUtil.error(TAG, "", t);
				}
				index++;
			}

			// src is deleted even when some records failed to decode, and those records are lost.
			FileUtil.deleteFile(src);
			LogUtil.debug(TAG, "完成" + mergedCount + "条数据的合并，合并后有" + mergeFile.getRecordCount() + "条");
		} finally {
			srcFile.close();
			mergeFile.close();
		}
	}

	/**
	 * Creates the data, backup and report directories, then clears everything when space is low.
	 * Next it moves L5 data into the report file, moves L1 data once its interval has passed, and
	 * folds the report into the backup. Returns false only on an empty path or low space.
	 */
	private boolean checkAndMerge() {
		if (StatAgent.isDebugMode()) {
			Log.i(TAG, "check report file");
		}
		if (TextUtils.isEmpty(dataPath))
			return false;

		File dataDir = new File(dataPath).getParentFile();
		if (!dataDir.exists()) {
			dataDir.mkdirs();
		}

		if (TextUtils.isEmpty(backupPath))
			return false;

		File backupFile = new File(backupPath);
		File backupDir = backupFile.getParentFile();
		if (!backupDir.exists())
			backupDir.mkdirs();

		if (TextUtils.isEmpty(reportPath))
			return false;

		File reportFile = new File(reportPath);
		File reportDir = reportFile.getParentFile();
		if (!reportDir.exists())
			reportDir.mkdirs();

		// uuId holds free space, not an id.
		long uuId = FileUtil.getFreeSpace();

		if (uuId <= ContextUtil.getMinStorageSize()) {
			// On low space, all data files of every level plus report and backup are deleted.
			List<String> files = listFiles2();
			for (String file : files) {
				new File(file).delete();
			}

			backupFile.delete();
			reportFile.delete();

			return false;
		}

		// The backup file normally exists after this, so the record copy further down runs only if
		// creation failed.
		if (!backupFile.exists()) {
			try {
				backupFile.createNewFile();
			} catch (Throwable t) {
				LogUtil.error(TAG, "", t);
			}
		}

		try {
			List<String> dataFiles = listFilesForLevel(DataLevel.L5);
			for (String file : dataFiles) {
				File dataFile = new File(file);

				if (!dataFile.exists() || dataFile.length() < 35)
					continue;

				// The lock is held per file, so event writers wait only while one data file is
				// moved. These are whole-file moves, not record merges.
				FileLock lock = FileLock.open(fileLock);
				try {
					lock.lock();

					if (reportFile.exists()) {
						if (StatAgent.isDebugMode()) {
							Log.i(TAG, "log report merge");
						}

						FileUtil.mergeFiles(dataFile.getAbsolutePath(),
								reportFile.getAbsolutePath());
						FileUtil.deleteFile(dataFile.getAbsolutePath());

					} else {
						if (StatAgent.isDebugMode()) {
							Log.i(TAG, "log copy to report");
						}

						FileUtil.copyFile(dataFile.getAbsolutePath(),
								reportFile.getAbsolutePath());
						FileUtil.deleteFile(dataFile.getAbsolutePath());
					}
				} catch (Throwable t) {
					LogUtil.error(TAG, "", t);
				} finally {
					lock.unlock();
					lock.close();
				}

			}
		} catch (Throwable t) {
			try {

				if (LogUtil.hasFlag(ContextUtil.getReportFlags(ContextUtil.getContext()), 2)) {
					StatAgent.sendEventWithLabel(ContextUtil.getContext(), LogUtil.getStackTrace(t), "dcsdk");
				}
			} catch (Throwable tt) {
			}
		}

		try {
			DataLevel level = DataLevel.L1;
			long day = LogUtil.getMergeInterval(ContextUtil.getContext(), level);
			// PrefsStore.checkInterval compares the time markTime stored for "L1" against the
			// interval from getMergeInterval.
			boolean isMerge = PrefsStore.checkInterval(ContextUtil.getContext(), level.name(), day);

			LogUtil.debug("QHFile", "Level:" + level.name() + ",Interval:" + day + ",IsMerge:" + isMerge);

			if (isMerge) {
				List<String> dataLevelFiles = listFilesForLevel(DataLevel.L1);
				for (String file : dataLevelFiles) {
					File dataFile = new File(file);

					// Unlike the L5 pass, L1 files are moved without the file lock.
					if (dataFile.exists() && reportFile.exists()
							&& dataFile.length() >= 35) {
						if (StatAgent.isDebugMode()) {
							Log.i(TAG, "log report merge:" + level.name());
						}

						FileUtil.mergeFiles(dataFile.getAbsolutePath(),
								reportFile.getAbsolutePath());
						FileUtil.deleteFile(dataFile.getAbsolutePath());
					} else if (dataFile.exists() && dataFile.length() >= 35) {
						if (StatAgent.isDebugMode()) {
							Log.i(TAG, "log copy to report");
						}

						FileUtil.copyFile(dataFile.getAbsolutePath(),
								reportFile.getAbsolutePath());
						FileUtil.deleteFile(dataFile.getAbsolutePath());
					}
				}

				// Marks the time even when no L1 file had data, restarting the interval.
				PrefsStore.markTime(ContextUtil.getContext(), level.name());
			}
		} catch (Throwable t) {
			try {
				if (LogUtil.hasFlag(ContextUtil.getReportFlags(ContextUtil.getContext()), 2)) {
					StatAgent.sendEventWithLabel(ContextUtil.getContext(), LogUtil.getStackTrace(t), "dcsdk");
				}
			} catch (Throwable tt) {

			}
		}

		if (reportFile.exists() && backupFile.exists()
				&& reportFile.length() >= 35) {
			if (StatAgent.isDebugMode()) {
				Log.i(TAG, "report backup merge");
			}

			// Record-level merge through mergeFile, which also deletes the report file.
			mergeFile(reportFile.getAbsolutePath(), backupFile.getAbsolutePath());
		} else if (reportFile.exists() && reportFile.length() >= 35) {
			if (StatAgent.isDebugMode()) {
				Log.i(TAG, "log copy to backup");
			}

			// backupRecordFile reads the report file and dataRecordFile writes the backup file.
			// Each non-empty record is copied after processActivities, without merging.
			RecordFile backupRecordFile = new RecordFile(
					reportFile.getAbsolutePath());
			RecordFile dataRecordFile = new RecordFile(
					backupFile.getAbsolutePath());
			try {
			int count = backupRecordFile.getRecordCount();
			for (int i = 0; i < count; i++) {
				byte[] data = backupRecordFile.readRecord(i);
				try {
					String tmp = LogUtil.decode(data);
					if (!(tmp.equals("{}") || tmp.equals(""))) {
						JSONObject jsonOld = new JSONObject(tmp);

						processActivities(jsonOld);

						dataRecordFile.appendRecord(LogUtil.encodeToBytes(jsonOld.toString()));
						dataRecordFile.flush();
					}
				} catch (Throwable t) {
					LogUtil.error(TAG, "", t);
				}
			}

			} finally {
				backupRecordFile.close();
				dataRecordFile.close();
			}

			FileUtil.deleteFile(reportFile.getAbsolutePath());
		}

		// An oversized backup is deleted whole, dropping every record not yet read.
		if (backupFile.length() > ContextUtil.getMaxFileSize()) {
			backupFile.delete();
		}

		return true;
	}

	@Override
	public void sendTimedEvent(Context context, String aid, JSONObject header, long type, DataLevel level) {
		FileLock lock = FileLock.open(fileLock);
		try {
			lock.lock();

			String file = getPathForLevel(level);

			if (type == 1) {
				readReport(file, aid);

				JSONObject json = new JSONObject();
				try {
					json.put("header", header);
					json.put("type", type);
				} catch (Throwable t) {
					LogUtil.error(TAG, "", t);
				}

				appendReportFile(context, json, file);

				appendReportFile(context, new JSONObject(), file);
			} else {
				JSONObject json = readReport(file, aid);

				try {
					if (json.has("header")) {
						JSONObject app = new JSONObject();
						app.put("header", header);
						if (type > 0) {
							app.put("type", type);
						}

						appendReportFile(context, app, file);
					} else {
						json.put("header", header);

						if (type > 0) {
							json.put("type", type);
						}

						writeReport(file, aid, json);
					}
				} catch (Throwable t) {
					LogUtil.error(TAG, "", t);
				}

				if (type == 3) {
					EventRecorder.recordEvent(context, "type3");
				}
			}
		} catch (Throwable t) {
			if(LogUtil.hasFlag(ContextUtil.getReportFlags(context), 2)){
				StatAgent.sendEventWithLabel(context, LogUtil.getStackTrace(t), "dcsdk");
			}
			LogUtil.error(TAG, "", t);
		} finally {
			lock.unlock();
			lock.close();
		}
	}

	/**
	 * Lists every data file of any level: dataPath itself, paths starting with it that contain
	 * "_", and, with a prefix set, anything starting with dataFilePrefix. Used for low-space
	 * deletion, updateConfig and saveData.
	 */
	protected List<String> listFiles2() {
		List<String> files = new ArrayList<String>();

		File[] listing = new File(dataPath).getParentFile().listFiles();
		if (listing != null) {
			for (File file : listing) {
				String absPath = file.getAbsolutePath()
						.toLowerCase(Locale.ENGLISH);

				if (file.isFile()
						&& (absPath.equalsIgnoreCase(dataPath) || (absPath
						.startsWith(dataPath.toLowerCase(Locale.ENGLISH)) && absPath
						.contains("_")))) {
					files.add(file.getAbsolutePath());
				} else if (file.isFile()
						&& AppState.getFilePrefix().length() > 0
						&& absPath.startsWith(dataFilePrefix.toLowerCase(Locale.ENGLISH))) {
					files.add(file.getAbsolutePath());
				}
			}
		}

		return files;
	}

	/**
	 * Same matching as listFiles2, after a level filter on the lowercased path. For data path D,
	 * L1 gets D_L1; L5 gets D and every other suffix such as D_L9.
	 */
	protected List<String> listFilesForLevel(DataLevel level) {
		List<String> files = new ArrayList<String>();

		File[] listing = new File(dataPath).getParentFile().listFiles();
		if (listing != null) {
			for (File file : listing) {
				String absPath = file.getAbsolutePath()
						.toLowerCase(Locale.ENGLISH);

				if (!matchesLevel(absPath, level)) {
					continue;
				}

				if (file.isFile()
						&& (absPath.equalsIgnoreCase(dataPath) || (absPath
						.startsWith(dataPath.toLowerCase(Locale.ENGLISH)) && absPath
						.contains("_")))) {
					files.add(file.getAbsolutePath());
				} else if (file.isFile()
						&& !TextUtils.isEmpty(AppState.getFilePrefix())
						&& absPath.startsWith(dataFilePrefix.toLowerCase(Locale.ENGLISH))) {
					files.add(file.getAbsolutePath());
				}
			}
		}

		return files;
	}

	private static boolean matchesLevel(String absPath, DataLevel level) {
		// Only L1 files wait for their merge interval; L5 and L9 files go with the L5 pass.
		boolean isL1 = absPath.endsWith("_" + DataLevel.L1.name().toLowerCase(Locale.ENGLISH));
		// Keeps a file when its L1 suffix agrees with whether L1 was asked for.
		return isL1 == (level == DataLevel.L1);
	}

	/**
	 * Mutates the header in place, removing each field whose config index is not enabled; a report
	 * without header is left unchanged.
	 */
	public void applyFilter(JSONObject report, ConfigData config) throws Exception {
		if (report.has("header")) {
			JSONObject header = report.getJSONObject("header");

			if (!config.isEnabled(3))
				header.remove("bo");
			if (!config.isEnabled(4))
				header.remove("br");
			if (!config.isEnabled(2))
				header.remove("co");
			if (!config.isEnabled(13))
				header.remove("cp");
			if (!config.isEnabled(9))
				header.remove("im");
			if (!config.isEnabled(6))
				header.remove("u");
			if (!config.isEnabled(10))
				header.remove("la");
			if (!config.isEnabled(15))
				header.remove("lt");
			if (!config.isEnabled(14))
				header.remove("lo");
			if (!config.isEnabled(7))
				header.remove("ma");
			if (!config.isEnabled(5))
				header.remove("mf");
			if (!config.isEnabled(0))
				header.remove("mo");
			if (!config.isEnabled(1))
				header.remove("op");
			if (!config.isEnabled(8))
				header.remove("tag");
		}
	}

	@Override
	public void updateConfig(Context context, String aid, ConfigData config) {
		FileLock lock = FileLock.open(fileLock);
		try {
			lock.lock();

			List<String> files = listFiles2();
			for (String file : files) {
				JSONObject report = readReport(file, aid);

				applyFilter(report, config);

				writeReport(file, aid, report);
			}
		} catch (Throwable t) {
			if (LogUtil.hasFlag(ContextUtil.getReportFlags(context), 2)) {
				StatAgent.sendEventWithLabel(context, LogUtil.getStackTrace(t), "dcsdk");
			}
			LogUtil.error(TAG, "", t);
		} finally {
			lock.unlock();
			lock.close();
		}
	}

	@Override
	public void saveData(Context context, String aid, String type) {
		FileLock lock = FileLock.open(fileLock);
		try {
			lock.lock();

			List<String> files = listFiles2();
			for (String file : files) {
				JSONObject report = readReport(file, aid);

				if (report.has(type)) {
					report.remove(type);

					writeReport(file, aid, report);
				}
			}
		} catch (Throwable t) {
			if(LogUtil.hasFlag(ContextUtil.getReportFlags(context), 2)){
				StatAgent.sendEventWithLabel(context, LogUtil.getStackTrace(t), "dcsdk");
			}
			LogUtil.error(TAG, "", t);
		} finally {
			lock.unlock();
			lock.close();
		}
	}

	/**
	 * Numbers each activity entry with ext.depths and a referer, using counters persisted in
	 * JsonPersister that carry over between records and calls. Returns true whenever "activity" is
	 * present, even if errors were swallowed.
	 */
	protected static boolean processActivities(JSONObject root) {
		if (root == null || !root.has("activity")) {
			return false;
		}

		try {
			JSONObject activityJson = root.getJSONObject("activity");

			String cachedLastSid = JsonPersister.getInstance().getString("KEY__UPDATE_ACTIVITIES_INFO__LAST_SESSION_ID");

			boolean needReset = false;

			ArrayList<String> unrecognizedSesions = null;
			Iterator<String> it = activityJson.keys();
			while (it.hasNext()) {
				String sid = it.next();

				// The session matching the stored last session is handled first and continues its
				// numbering; the others follow in key order.
				if (cachedLastSid != null && sid.equals(cachedLastSid)) {
					needReset = true;
				} else {
					if (unrecognizedSesions == null) {
						unrecognizedSesions = new ArrayList<String>();
					}

					unrecognizedSesions.add(sid);
				}
			}

			// Starting from the stored session makes the first new session differ from it, so
			// updateActivityDepth resets the counters. Example: stored s1 at depth 3,
			// {"s1":[a],"s2":[b,c]}: a gets 3; then after the reset, b gets 1 when no depth is
			// stored, and c gets 2 with b's "activities" value as referer.
			String lastSid = cachedLastSid;

			if (needReset) {
				updateActivityDepth(root, cachedLastSid, lastSid);
			}

			if (unrecognizedSesions != null) {
				for (String sid : unrecognizedSesions) {
					updateActivityDepth(root, sid, lastSid);
					lastSid = sid;
				}
			}
		} catch (Throwable t) {
		}

		return true;
	}

	/**
	 * Returns null when root, "activity" or an array under sid is missing; all errors are
	 * swallowed.
	 */
	protected static JSONArray getActivityArray(JSONObject root, String sid) {
		try {
			if (root == null || !root.has("activity")) {
				return null;
			}

			JSONObject activityJson = root.getJSONObject("activity");
			return activityJson.getJSONArray(sid);
		} catch (Throwable t) {
		}

		return null;
	}

	/**
	 * Stores null for both the depth and the last page name, so the next session starts without
	 * either.
	 */
	protected static void resetActivityDepth() {
		JsonPersister.getInstance().putValue("KEY__UPDATE_ACTIVITIES_INFO__DEPTH", null);
		JsonPersister.getInstance().putValue("KEY__UPDATE_ACTIVITIES_INFO__LAST_PRE_PAGE_NAME", null);
	}

	protected static void updateActivityDepth(JSONObject root, String sid, String lastSid) throws JSONException {
		if (sid == null)
			return;

		JSONArray activities = getActivityArray(root, sid);
		// A session without an array returns before its id is stored.
		if (activities == null)
			return;

		if (lastSid != null && !sid.equals(lastSid)) {
			resetActivityDepth();
		}
		// Storing sid before numbering makes the next call treat it as the continuing session.
		JsonPersister.getInstance().putValue("KEY__UPDATE_ACTIVITIES_INFO__LAST_SESSION_ID", sid);

		long depths = 1;
		for (int i = 0; i < activities.length(); i++) {
			JSONObject act = activities.getJSONObject(i);
			if (act.has("ext")) {
				JSONObject ext = act.getJSONObject("ext");
				// Entries that already have ext.depths are skipped, so processing a record again
				// does not renumber it or move the counters.
				if (ext.has("depths")) {
					continue;
				}
			}

			// The referer is the "activities" value of the last entry numbered, which may come
			// from an earlier record or call.
			String lastPage = JsonPersister.getInstance().getString("KEY__UPDATE_ACTIVITIES_INFO__LAST_PRE_PAGE_NAME");
			if (lastPage != null) {
				// append referer
				act.put("referer", lastPage);
			}

			// A stored depth overrides the local counter on each pass, so the local value 1 is
			// used only when nothing is stored.
			Long cached = JsonPersister.getInstance().getLong("KEY__UPDATE_ACTIVITIES_INFO__DEPTH");
			if (cached != null) {
				depths = (long) cached;
			}

			JSONObject ext = null;
			if (!act.has("ext")) {
				ext = new JSONObject();
				act.put("ext", ext);
			} else {
				ext = act.getJSONObject("ext");
			}
			ext.put("depths", depths);

			if (act.has("activities")) {
				String activity = act.getString("activities");
				JsonPersister.getInstance().putValue("KEY__UPDATE_ACTIVITIES_INFO__LAST_PRE_PAGE_NAME", activity);
			}

			depths++;

			// 记录
			JsonPersister.getInstance().putValue("KEY__UPDATE_ACTIVITIES_INFO__DEPTH", depths);
		}
	}
}
