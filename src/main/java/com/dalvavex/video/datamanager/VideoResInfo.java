/*
 * Holds the data for one video item. parse fills it from a server JSON object, the Parcel
 * constructor and writeToParcel pass it between Android components, and clone copies it. Playback
 * data sits in two nested VideoResource sources, one used on a mobile network and one otherwise.
 * The getters pick a source by asking NetworkUtils on each call, and they hide a CDN URL or hash
 * once its expire window, counted from that source's fetchTime, has passed. getResolvedUrl builds
 * on them, preferring the server hash and falling back to an MD5 of the URL cached per object,
 * while identity rests on the video id compared without case.
 */
package com.dalvavex.video.datamanager;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.dalvavex.network.NetworkUtils;
import com.dalvavex.utils.Logger2;
import com.dalvavex.utils.Md5Util;
import com.dalvavex.video.VideoSdk;
import com.dalvavex.video.base.data.VideoItem;
import com.dalvavex.video.category.UrlBuilder;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频资源详细信息
 *
 */
public class VideoResInfo extends VideoItem implements Parcelable, Cloneable
{
	public static final int MAX_RETRIES = 3;
	public static final int TIMEOUT_MS = 200000;
	/**
	 * Also used as the log tag by the clone methods of both nested classes.
	 */
	private static final String LOG_TAG = "VideoResInfo";

	////////////////////////////////////////////////////////////////////////////////////
	//
	// 基本的数据信息
	//
	////////////////////////////////////////////////////////////////////////////////////
	
	/** 视频id */
	public String id;
	
	/** 视频标题 */
	public String title;
	
	public String category;

	//MARK: --------------------------------------------------------------------------------

	public String ext;
	
	/** 描述 */
	public String description;

	/** 封面图 */
	public String cover;
	
	/** 封面图备份 */
	public String coverBak;
	
	/** 评论数量 */
	public int commentCount;

	/** 显示时间 */
	public long showTime;

	/** 下载状态 */
	public int downloadState = 0;

	/** 播放状态 */
	public int playState = 0;

	//MARK: --------------------------------------------------------------------------------

	/** 是否高清 */
	public boolean isHd;

	/** 是否是VIP视频 */
	public boolean isVip;
	
	/** 播放页面地址 */
	public String playUrl;

	/** 分享地址 */
	public String shareUrl;

	/** 源地址 */
	public String sourceUrl;

	/** 视频时长 */
	public String durationStr;

	/** 完整的播放地址url */
	public String fullUrl;

	/** 播放次数 */
	public long playCount;
	
	/** 封面图宽高比 */
	public double widthHeightRatio;
	
	/** wap 页面url */
	public String wapUrl;
	
	/** 收藏时间 */
	public long favTime;

	public boolean hasReserved;

	public boolean isAd;

	public String reserved;

	/** 视频来源 */
	public String videoFrom;

	public boolean isSaved;

	//MARK: --------------------------------------------------------------------------------

	/** 作者信息 */
	public UserInfo2 author = new UserInfo2();

	/** 4g播放源信息 */
	public VideoResource resource4g = new VideoResource();

	/** wifi播放源信息 */
	public VideoResource resourceWifi = new VideoResource();

	/**
	 * Android reads this static field to rebuild objects from a Parcel; createFromParcel hands the
	 * work to the Parcel constructor below.
	 */
	public static final Creator<VideoResInfo> CREATOR = new Creator<VideoResInfo>(){
		@Override
		public VideoResInfo createFromParcel(Parcel in) {
			return new VideoResInfo(in);
		}

		@Override
		public VideoResInfo[] newArray(int size) {
			return new VideoResInfo[size];
		}
	};

	/**
	 * Reads fields in exactly the order writeToParcel writes them; a Parcel has no field names, so
	 * adding, removing or reordering a value on one side shifts every later value into the wrong
	 * field. Fields writeToParcel never writes, such as category, eid, counts, extras, isPaid and
	 * index, keep their declared defaults here.
	 */
	protected VideoResInfo(Parcel in) {
		this.id = in.readString();
		this.title = in.readString();
		this.ext = in.readString();
		this.description = in.readString();
		this.cover = in.readString();
		this.coverBak = in.readString();
		this.commentCount = in.readInt();
		this.downloadState = in.readInt();
		this.playState = in.readInt();
		// Booleans travel as an int 1/0 here but as a single byte further down, so each read must
		// use the same width as its matching write.
		this.isHd = in.readInt() == 1;
		this.isVip = in.readInt() == 1;
		this.playUrl = in.readString();
		this.shareUrl = in.readString();
		this.sourceUrl = in.readString();
		this.durationStr = in.readString();
		this.fullUrl = in.readString();
		this.playCount = in.readLong();
		this.widthHeightRatio = in.readDouble();
		this.wapUrl = in.readString();
		this.favTime = in.readLong();
		this.author = in.readParcelable(UserInfo2.class.getClassLoader());
		this.resource4g = in.readParcelable(VideoResource.class.getClassLoader());
		this.resourceWifi = in.readParcelable(VideoResource.class.getClassLoader());
		// These fields are declared after the constructor, but their Parcel position is fixed by
		// this sequence, not by declaration order.
		this.publicTime = in.readLong();
		this.extension = in.readString();
		this.quality = in.readInt();
		this.bitrate = in.readInt();
		this.postfix = in.readString();
		this.showTime = in.readLong();
		this.videoTime = in.readLong();
		this.tagType = in.readString();
		this.isDeleted = in.readByte() != 0;
		this.status = in.readInt();
		this.auditRemark = in.readString();
		this.tsRpPlay = in.readInt();
		this.reserved = in.readString();
		this.videoFrom = in.readString();
		this.isSaved = in.readByte() != 0;
		this.sortOrder = in.readInt();
		this.dislikeReasons = in.readParcelable(DislikeReasons.class.getClassLoader());
		this.hasReserved = in.readByte() != 0;
	}
	
	/**
	 * Fields keep their declared defaults until parse or direct assignment: quality, bitrate,
	 * status and sortOrder start at -1, and every nested object starts empty.
	 */
	public VideoResInfo()
	{
	}



	//MARK: --------------------------------------------------------------------------------

	/** ext 字段 */
	public String extension;

	public String eid;
	
	/** 发布时间 */
	public long publicTime;

	/** 质量 */
	public int quality = -1;

	/** 比特率 */
	public int bitrate = -1;

	/** 附属数据 */
	public String postfix;

	/** 视频时间 */
	public long videoTime;

	/** 标签类型 */
	public String tagType;

	//MARK: --------------------------------------------------------------------------------

	/** 删除标志 */
	public boolean isDeleted;

	/** 状态码 */
	public int status = -1;

	/** 审核备注 */
	public String auditRemark = "";

	public int tsRpPlay;

	//MARK: --------------------------------------------------------------------------------

	public VideoCounts counts = new VideoCounts();

	//MARK: --------------------------------------------------------------------------------

	public static class VideoResource extends VideoItem implements Parcelable, Cloneable
	{
		/** 文件类型 */
		public String extension;

		/** 文件大小 */
		public long size;

		/** 宽 */
		public String width;

		/** 高 */
		public String height;

		/** 宽高比 */
		public double widthHeightRatio;

		/** cdn url的有效时长, 单位为秒 */
		public long expire;

		/** cdn url */
		public String cdnUrl;

		/** 当前url拉取的时间 */
		public long fetchTime;

		/** cdn url 的 hash 值 */
		public String cdnUrlHash;

		/**
		 * Rebuilds a source through the Parcel constructor; writeToParcel writes the same nine
		 * values in the same order.
		 */
		public static final Creator<VideoResource> CREATOR = new Creator<VideoResource>(){
			@Override
			public VideoResource createFromParcel(Parcel in) {
				return new VideoResource(in);
			}

			@Override
			public VideoResource[] newArray(int size) {
				return new VideoResource[size];
			}
		};

		/**
		 * Restores fetchTime from the Parcel instead of resetting it, so a rebuilt copy keeps the
		 * original expiry window rather than starting a new one.
		 */
		protected VideoResource(Parcel in) {
			extension = in.readString();
			size = in.readLong();
			width = in.readString();
			height = in.readString();
			widthHeightRatio = in.readDouble();
			expire = in.readLong();
			cdnUrl = in.readString();
			fetchTime = in.readLong();
			cdnUrlHash = in.readString();
		}

		/**
		 * fetchTime is set when the object is created, and parse resets it. The expiry
		 * window therefore starts when the JSON arrives.
		 */
		public VideoResource()
		{
			// 初始获取当前系统的时间
			fetchTime = System.currentTimeMillis();
		}

		@Override
		public boolean parse(JSONObject jsData)
		{
			// On null the earlier values, fetchTime included, are left unchanged.
			if(jsData == null)
			{
				return false;
			}

			// Missing keys give an empty string from optString, 0 from optLong and NaN from
			// optDouble; an absent expire therefore makes every URL read as expired, since elapsed
			// time is never less than 0 * 1000.
			extension = jsData.optString("extension");
			width = jsData.optString("width");
			height = jsData.optString("height");
			size = jsData.optLong("size");
			widthHeightRatio = jsData.optDouble("widthHeightRatio");
			expire = jsData.optLong("expire");
			cdnUrl = jsData.optString("cdn_url");
			cdnUrlHash = jsData.optString("cdn_url_hash");
			// Restarting fetchTime here makes the expire window count from the moment this JSON
			// was parsed.
			fetchTime = System.currentTimeMillis();

			return true;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(extension);
			dest.writeLong(size);
			dest.writeString(width);
			dest.writeString(height);
			dest.writeDouble(widthHeightRatio);
			dest.writeLong(expire);
			dest.writeString(cdnUrl);
			dest.writeLong(fetchTime);
			dest.writeString(cdnUrlHash);
		}

		@Override
		public Object clone()
		{
			VideoResource videoRes = null;

			try {
				// The fields declared in this class are primitives or strings, so the shallow copy
				// from super.clone is enough for them.
				videoRes = (VideoResource)super.clone();
			} catch (Exception e) {
				// On failure the error is logged and null is returned instead of an exception.
				Logger2.e(LOG_TAG, "Resource clone error", e);
			}

			return videoRes;
		}
	}

	/**
	 * 视频相关的各种计数数据
	 */
	public static class VideoCounts extends VideoItem implements Parcelable, Cloneable
	{
		/** 赞数量 */
		public int zanCnt;

		/** 踩数量 */
		public int caiCnt;

		/** 分享数量 */
		public int shareCnt;

		/** 粉丝数 */
		public int fansCnt;

		/** 收藏数量 */
		public int favorCnt;

		/** 评论数 */
		public int commentCnt;

		/** 是否已关注该作者 */
		public boolean authorsIsWatched;

		/** 是否已收藏该视频 */
		public int isFavored;

		public boolean isLiked;

		public boolean isDisliked;

		public boolean isReported;

		public static final Creator<VideoCounts> CREATOR = new Creator<VideoCounts>(){
			@Override
			public VideoCounts createFromParcel(Parcel in) {
				return new VideoCounts(in);
			}

			@Override
			public VideoCounts[] newArray(int size) {
				return new VideoCounts[size];
			}
		};

		/**
		 * Reads only the seven values writeToParcel writes, in the same order; commentCnt and the
		 * isLiked, isDisliked and isReported flags are not carried and come back as 0 or false.
		 */
		protected VideoCounts(Parcel in) {
			zanCnt = in.readInt();
			caiCnt = in.readInt();
			shareCnt = in.readInt();
			fansCnt = in.readInt();
			favorCnt = in.readInt();
			authorsIsWatched = in.readByte() != 0;
			isFavored = in.readInt();
		}

		public VideoCounts()
		{

		}

		@Override
		public boolean parse(JSONObject data)
		{
			if (data == null)
			{
				return false;
			}

			// zan and cai counts sit in a nested zcData object; when it is missing both keep their
			// earlier values, while the other counts below fall back to 0 through optInt.
			JSONObject zc = data.optJSONObject("zcData");
			if (zc != null)
			{
				zanCnt = zc.optInt("zan");
				caiCnt = zc.optInt("cai");
			}

			shareCnt = data.optInt("shareCnt");
			fansCnt = data.optInt("fansCnt");
			favorCnt = data.optInt("favorCnt");
			commentCnt = data.optInt("commentCnt");
			authorsIsWatched = data.optBoolean("authorsIsWatched");
			isFavored = data.optInt("isFavored");

			return true;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(zanCnt);
			dest.writeInt(caiCnt);
			dest.writeInt(shareCnt);
			dest.writeInt(fansCnt);
			dest.writeInt(favorCnt);
			dest.writeByte((byte) (authorsIsWatched ? 1 : 0));
			dest.writeInt(isFavored);
		}

		@Override
		public Object clone()
		{
			VideoCounts videoCount = null;
			try {
				videoCount = (VideoCounts) super.clone();
			} catch (Exception e) {
				Logger2.log(LOG_TAG, "cnts clone error", e);
			}

			return videoCount;
		}
	}

	//MARK: --------------------------------------------------------------------------------

	/** 额外的参数 */
	public Map<String, Object> extras = new ConcurrentHashMap<String, Object>();

	public boolean isHidden = false;

	public boolean isPaid;

	public boolean extraFlag;

	public int index;

	/** 排列优先级 */
	public int sortOrder = -1;

	/**
	 * super.clone copies fields shallowly, so nested objects are cloned one by one. If one of them
	 * throws, or super.clone itself fails, null is returned.
	 */
	@Override
	public Object clone()
	{
		VideoResInfo videoRes = null;

		try
		{
			// decodedCache is final and not replaced, so the copy shares the original's hash cache
			// map; getDecodedUrl synchronizes on that map for this reason.
			videoRes = (VideoResInfo) super.clone();

			// A new map, so adding or removing extras on the copy does not touch the original,
			// although the values themselves stay shared.
			videoRes.extras = new ConcurrentHashMap<String, Object>(extras);

			videoRes.author = (UserInfo2)author.clone();

			// Each source is copied on its own so the copy's fetchTime and expire can change
			// without affecting the original.
			videoRes.resourceWifi = (VideoResource)resourceWifi.clone();
			videoRes.resource4g = (VideoResource)resource4g.clone();

			videoRes.counts = (VideoCounts)counts.clone();

			videoRes.dislikeReasons = (DislikeReasons) dislikeReasons.clone();
		}
		catch (Exception e)
		{
			Logger2.e(LOG_TAG, "VideoResInfo clone error", e);
			videoRes = null;
		}

		return videoRes;
	}

	//MARK: --------------------------------------------------------------------------------

	/** 根据网络状况返回对应的cdn url */
	public String getUrl()
	{
		// Gives the same result as getCdnUrl: the URL of the source for the current network, or an
		// empty string once its window has passed.
		return getCdnUrl();
	}
	
	/** 返回 cdn url 的 md5 值, 结果按 url 缓存 */
	public String getDecodedUrl()
	{
		String url = getUrl();
		// Expired or missing URLs return an empty string at once and are never hashed or cached.
		if (TextUtils.isEmpty(url)) {
		    return "";
		}
		String hashed;
		// Locks the map because HashMap is not safe for concurrent use and clones share it;
		// entries are added for each distinct URL and never removed in this class.
		synchronized (decodedCache)
		{
			hashed = decodedCache.get(url);
			// An empty cached value also counts as a miss, so the MD5 is computed and stored
			// again.
			if (TextUtils.isEmpty(hashed))
			{
				hashed = Md5Util.md5(url);
				decodedCache.put(url, hashed);
			}
		}
		return hashed;
	}

	/** 根据当前网络获取视频的大小 */
	public long getWifiSize() 
	{
		// Chooses the mobile source on a mobile network and the Wi-Fi source otherwise, deciding
		// on each call, so two calls can disagree if the network changes between them. Unlike the
		// URL getters, no expiry check is applied.
		return NetworkUtils.isMobileNetwork() ? resource4g.size : resourceWifi.size;
	}
	
	/** 获取视频宽高比 */
	public double getWidthHeightRatio() 
	{
		return NetworkUtils.isMobileNetwork() ? resource4g.widthHeightRatio : resourceWifi.widthHeightRatio;
	}

	/** 获取视频宽度 */
	public String getWidth()
	{
		return (NetworkUtils.isMobileNetwork() ? resource4g.width : resourceWifi.width);
	}

	/** 获取视频高度 */
	public String getHeight()
	{
		return (NetworkUtils.isMobileNetwork() ? resource4g.height : resourceWifi.height);
	}


	/** 根据当前网络情况返回未过期的CDN URL */
	public String getCdnUrl()
	{
		boolean isExpire;
		if(NetworkUtils.isMobileNetwork())
		{
			// isExpire is true while the link is still valid. expire is in seconds and fetchTime
			// in milliseconds, hence the * 1000: with expire 3600 and a fetch 10 minutes ago,
			// 600000 < 3600000 and the URL is returned; after 61 minutes 3660000 is not less, so
			// the result is empty. Math.abs makes a clock set backwards count as elapsed time too.
			isExpire = Math.abs(System.currentTimeMillis() - resource4g.fetchTime) < resource4g.expire * 1000;
			return isExpire ? resource4g.cdnUrl : "";
		}
		else
		{
			isExpire = Math.abs(System.currentTimeMillis() - resourceWifi.fetchTime) < resourceWifi.expire * 1000;
			return isExpire ? resourceWifi.cdnUrl : "";
		}
	}

	public String getResolvedUrl()
	{
		// Prefers the hash sent by the server; when that is empty or expired it falls back to the
		// local MD5 of the URL, which is itself empty once the URL has expired. Both read the
		// source for the current network.
		String cdnUrlHash = getCdnUrlHash();
		if (!TextUtils.isEmpty(cdnUrlHash))
		{
			return cdnUrlHash;
		}

		return getDecodedUrl();
	}

	/** 根据当前网络情况获取未过期的 cdn url hash */
	public String getCdnUrlHash()
	{
		boolean isExpire;
		if(NetworkUtils.isMobileNetwork())
		{
			isExpire = Math.abs(System.currentTimeMillis() - resource4g.fetchTime) < resource4g.expire * 1000;
			return isExpire ? this.resource4g.cdnUrlHash : "";
		}
		else
		{
			isExpire = Math.abs(System.currentTimeMillis() - resourceWifi.fetchTime) < resourceWifi.expire * 1000;
			return isExpire ? this.resourceWifi.cdnUrlHash : "";
		}
	}

	/** Wifi下的CDN_URL hash 获取 */
	public String getWifiCdnUrlHash()
	{
		// Always reads the Wi-Fi source, whatever the current network, using the same expiry test
		// as getCdnUrl.
		boolean isExpired = Math.abs(System.currentTimeMillis() - resourceWifi.fetchTime) < resourceWifi.expire * 1000;
		return isExpired ? resourceWifi.cdnUrlHash : "";
	}

	/** Wifi下的CDN_URL本身 */
	public String getWifiCdnUrl()
	{
		boolean isExpired = Math.abs(System.currentTimeMillis() - resourceWifi.fetchTime) < resourceWifi.expire * 1000;
		return isExpired ? resourceWifi.cdnUrl : "";
	}

	/** 得到WIFI下的视频格式 */
	public String getWifiExtension()
	{
		// The extension is hidden with the URL once the window passes, so an expired source
		// reports no format.
		boolean isExpired = Math.abs(System.currentTimeMillis() - resourceWifi.fetchTime) < resourceWifi.expire * 1000;
		return isExpired ? resourceWifi.extension : "";
	}

	/** wifi下的cdn url有效时长 */
	public long getWifiExpire()
	{
		// Returned raw, without the expiry check that the other Wi-Fi getters apply.
		return resourceWifi.expire;
	}

	/** 获取wifi播放源的拉取时间 */
	public long getWifiFetchTime()
	{
		return resourceWifi.fetchTime;
	}

	//MARK: --------------------------------------------------------------------------------

	@Override
	public boolean equals(Object o)
	{
		// An object whose id is null equals nothing, not even itself, because this test runs
		// before the identity check.
		if(o == null || !(o instanceof VideoResInfo) || id == null)
		{
			return false;
		}

		if (o == this)
		{
			return true;
		}

		// Ids differing only in letter case count as the same video.
		return id.equalsIgnoreCase(((VideoResInfo) o).id);
	}


	/**
	 * 获取当前对象的Hash值, 以视频唯一ID计算
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode()
	{
		// Lower-cases with Locale.ROOT to match the case-insensitive equals and to keep the hash
		// independent of the device locale.
		return id == null ? 0 : id.toLowerCase(Locale.ROOT).hashCode();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order is the format the Parcel constructor reads back; any change here must be
		// mirrored there.
		dest.writeString(this.id);
		dest.writeString(this.title);
		dest.writeString(this.ext);
		dest.writeString(this.description);
		dest.writeString(this.cover);
		dest.writeString(this.coverBak);
		dest.writeInt(this.commentCount);
		dest.writeInt(this.downloadState);
		dest.writeInt(this.playState);
		dest.writeInt(this.isHd ? 1 : 0);
		dest.writeInt(this.isVip ? 1 : 0);
		dest.writeString(this.playUrl);
		dest.writeString(this.shareUrl);
		dest.writeString(this.sourceUrl);
		dest.writeString(this.durationStr);
		dest.writeString(this.fullUrl);
		dest.writeLong(this.playCount);
		dest.writeDouble(this.widthHeightRatio);
		dest.writeString(this.wapUrl);
		dest.writeLong(this.favTime);
		// Nested objects are written as Parcelables together with their class name, so each is
		// rebuilt through its own CREATOR.
		dest.writeParcelable(this.author, flags);
		dest.writeParcelable(this.resource4g, flags);
		dest.writeParcelable(this.resourceWifi, flags);
		dest.writeLong(this.publicTime);
		dest.writeString(this.extension);
		dest.writeInt(this.quality);
		dest.writeInt(this.bitrate);
		dest.writeString(this.postfix);
		dest.writeLong(this.showTime);
		dest.writeLong(this.videoTime);
		dest.writeString(this.tagType);
		dest.writeByte((byte) (this.isDeleted ? 1 : 0));
		dest.writeInt(this.status);
		dest.writeString(this.auditRemark);
		dest.writeInt(this.tsRpPlay);
		dest.writeString(this.reserved);
		dest.writeString(videoFrom);
		dest.writeByte((byte) (isSaved ? 1 : 0));
		dest.writeInt(sortOrder);
		dest.writeParcelable(dislikeReasons, flags);
		dest.writeByte((byte) (hasReserved ? 1 : 0));
	}

	@Override
	public int describeContents() {
	    return 0;
	}

	@Override
	public boolean parse(JSONObject dataObj)
	{
		if (dataObj == null)
		{
			return false;
		}

		// optString turns a missing key into an empty string, so id is never null after parse and
		// equals works on parsed objects.
		id = dataObj.optString("id");
 
		title = dataObj.optString("title");
		cover = dataObj.optString("cover");
		coverBak = dataObj.optString("cover_bak");
		durationStr = dataObj.optString("durationStr");
		shareUrl = dataObj.optString("shareUrl");
		// The JSON key ext fills extension, not the ext field.
		extension = dataObj.optString("ext");
		postfix = dataObj.optString("postfix");

		// 拼装播放页面地址
		playUrl = UrlBuilder.videoDetailUrl(id, this.postfix, null);

		// Like playUrl just above, this URL is built from id, extension and postfix, so both
		// assignments must stay below the lines that set those fields.
		fullUrl = UrlBuilder.videoPlayUrl(id, extension, postfix, "1", null);

		playCount = dataObj.optLong("playCnt");
		description = dataObj.optString("descriptionStr");

		// coverInfoExt is optional; without it widthHeightRatio keeps its earlier value instead of
		// resetting to 0.
		JSONObject picSize = dataObj.optJSONObject("coverInfoExt");

		if (picSize != null)
		{
			widthHeightRatio = picSize.optDouble("widthHeightRatio", 0);
		}

		wapUrl = dataObj.optString("wapurl");

		// An empty or missing wapurl falls back to the detail URL built from id.
		if (TextUtils.isEmpty(wapUrl))
		{
			wapUrl = getDetailUrl(id);
		}

		JSONObject authorInfo = dataObj.optJSONObject("authorInfo");

		// author is recreated if null so the parse call below has an object to fill; a missing
		// authorInfo is still passed on as null.
		if (author == null)
		{
			author = new UserInfo2();
		}

		author.parse(authorInfo);

		// 多源数据解析 [wifi, 4g]
		JSONObject resource = dataObj.optJSONObject("resources");
		// With a resources object, the wifi and 4g entries fill both sources. Otherwise a single
		// resource entry fills only the Wi-Fi source and resource4g keeps what it held; for a
		// fresh object its expire of 0 makes the URL getters return empty on a mobile network.
		if (resource == null)
		{
			resourceWifi.parse(dataObj.optJSONObject("resource"));
		}
		else
		{
			resourceWifi.parse(resource.optJSONObject("wifi"));
			resource4g.parse(resource.optJSONObject("4g"));
		}

		counts.parse(dataObj.optJSONObject("cnts"));
		// commentCount copies counts.commentCnt, so it must be assigned after counts.parse.
		commentCount = counts.commentCnt;
		favTime = dataObj.optLong("favTime");
		publicTime = dataObj.optLong("publicTime");

		this.showTime = dataObj.optLong("showtime", 0);
		this.videoTime = dataObj.optLong("vtime", 0);

		tagType = dataObj.optString("tagType");

		// optInt returns 0 when status is missing, which replaces the -1 default.
		this.status = dataObj.optInt("status");
		this.auditRemark = dataObj.optString("auditRemark");
		this.tsRpPlay = dataObj.optInt("ts_rp_play");
		videoFrom = dataObj.optString("videoFrom");
		JSONArray dislikes = dataObj.optJSONArray("dislike_reasons");
		// 调试模式下接口未返回时使用的测试数据
		if (dislikes == null && VideoSdk.getInstance().getSetting().Debugmodel)
		{
			try
			{
				// Reached only in debug mode when the response has no dislike_reasons; a fixed
				// sample array is parsed instead.
				dislikes = new JSONArray("[\n" +
						"    {\n" +
						"        \"caption\": \"看过了\",\n" +
						"        \"postfix\": \"{\\\"vid\\\":\\\"5542634\\\",\\\"type\\\":6,\\\"dislike\\\":[\\\"\\\\u770b\\\\u8fc7\\\\u4e86\\\"]}\"\n" +
						"    },\n" +
						"    {\n" +
						"        \"caption\": \"内容差\",\n" +
						"        \"postfix\": \"{\\\"vid\\\":\\\"5542634\\\",\\\"type\\\":6,\\\"dislike\\\":[\\\"\\\\u5185\\\\u5bb9\\\\u5dee\\\"]}\"\n" +
						"    },\n" +
						"    {\n" +
						"        \"caption\": \"画质差\",\n" +
						"        \"postfix\": \"{\\\"vid\\\":\\\"5542634\\\",\\\"type\\\":6,\\\"dislike\\\":[\\\"\\\\u753b\\\\u8d28\\\\u5dee\\\"]}\"\n" +
						"    },\n" +
						"    {\n" +
						"        \"caption\": \"不喜欢作者\",\n" +
						"        \"postfix\": \"{\\\"vid\\\":\\\"5542634\\\",\\\"type\\\":11,\\\"author\\\":[\\\"2907615537\\\"]}\"\n" +
						"    }\n" +
						"]");
			}
			catch (JSONException e)
			{
				// A parse failure only prints the stack trace; dislikes stays null and the reasons
				// are left as they were.
				e.printStackTrace();
			}
		}
		// Null means neither the response nor the debug sample supplied reasons, so the existing
		// dislikeReasons are kept.
		if(dislikes != null)
		{
			dislikeReasons.parseReasons(dislikes);
		}

		// Returns true for any non-null input, even when every key is missing.
		return true;
	}

	/**
	 *
	 * <pre>
	 * 获取详情地址.
	 * </pre>
	 *
	 * @param mid 视频标识.
	 * @return 详情地址
	 */
	public static String getDetailUrl(String mid)
	{
		// mid is appended as is; a null mid gives a URL ending in the text null.
		String url = "http://api.video.example/video/detail/" + mid;
		return url;
	}
	
	//MARK: --------------------------------------------------------------------------------

	/** cdn url 到其 md5 值的缓存 */
	private final HashMap<String, String> decodedCache = new HashMap<>();

	/**
	 * Filled by parse, written to and read from the Parcel, and cloned along with the other nested
	 * objects.
	 */
	public DislikeReasons dislikeReasons = new DislikeReasons();

	/** 列表来源信息 (如 "&referer=relate"), 由列表解析写入, 播放统计带出 */
	public String coverUrlAlt;

	/** 作者请求得到的完整作者信息 (含关注状态) */
	public AuthorInfo authorExt = new AuthorInfo();

}
