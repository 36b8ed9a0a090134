package com.dalvavex.video.datamanager.category;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalvavex.video.sdk.CategoryInfoBase;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A video category (channel, a tab of the home page) from the channel list: id and name, the
 * corner mark shown on its tab and the topics shown above its feed.
 */
public class CategoryInfo extends CategoryInfoBase {

    /** cornerMark when the tab shows no corner mark. */
    public static final int NO_SHOW_CORNER = -1;

    /** Index into R.array.tab_corner of the tab's corner mark, or NO_SHOW_CORNER. */
    public int cornerMark = NO_SHOW_CORNER;
    /** 0: show until a new mark comes; 1: show until clicked; 2: show until cornerEndTime. */
    public int cornerShowType;
    /** End of the corner mark, epoch seconds (cornerShowType 2). */
    public long cornerEndTime;
    public ArrayList<Topic> topics = new ArrayList<>();

    public CategoryInfo() {
    }

    protected CategoryInfo(Parcel in) {
        mId = in.readInt();
        name = in.readString();
        cornerMark = in.readInt();
        cornerShowType = in.readInt();
        cornerEndTime = in.readLong();
        topics = in.createTypedArrayList(Topic.CREATOR);
    }

    /**
     * Keys: id, name, cornerMark, cornerShowType, cornerEndTime, topics (array of topics).
     */
    @Override
    public boolean parse(JSONObject json) {
        if (!super.parse(json)) {
            return false;
        }
        cornerMark = json.optInt("cornerMark", NO_SHOW_CORNER);
        cornerShowType = json.optInt("cornerShowType");
        cornerEndTime = json.optLong("cornerEndTime");
        topics = new ArrayList<>();
        JSONArray array = json.optJSONArray("topics");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                Topic topic = new Topic();
                if (topic.parse(array.optJSONObject(i))) {
                    topics.add(topic);
                }
            }
        }
        return true;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeString(name);
        dest.writeInt(cornerMark);
        dest.writeInt(cornerShowType);
        dest.writeLong(cornerEndTime);
        dest.writeTypedList(topics);
    }

    public static final Creator<CategoryInfo> CREATOR = new Creator<CategoryInfo>() {
        @Override
        public CategoryInfo createFromParcel(Parcel in) {
            return new CategoryInfo(in);
        }

        @Override
        public CategoryInfo[] newArray(int size) {
            return new CategoryInfo[size];
        }
    };

    /**
     * A topic (theme): a page of videos on one subject, shown as an entry above a category feed and
     * on the detail page.
     */
    public static class Topic implements Parcelable {
        public String id;
        public String title;
        public String description;
        /** The entry's image. */
        public String cover;
        public String shareUrl;
        /** Layout of the entry above the feed: "1" to "4". */
        public String layoutType;
        public int videoCount;
        /** Text and background colour of a text-only entry, "#rrggbb". */
        public String textColor;
        public String bgColor;

        public Topic() {
        }

        protected Topic(Parcel in) {
            id = in.readString();
            title = in.readString();
            description = in.readString();
            cover = in.readString();
            shareUrl = in.readString();
            layoutType = in.readString();
            videoCount = in.readInt();
            textColor = in.readString();
            bgColor = in.readString();
        }

        /**
         * Keys: id, title, description, cover, shareUrl, type, videoCount, textColor, bgColor.
         * False for null or an object without an id.
         */
        public boolean parse(JSONObject json) {
            if (json == null) {
                return false;
            }
            id = json.optString("id");
            if (id.length() == 0) {
                return false;
            }
            title = json.optString("title");
            description = json.optString("description");
            cover = json.optString("cover");
            shareUrl = json.optString("shareUrl");
            layoutType = json.optString("type", "1");
            videoCount = json.optInt("videoCount");
            textColor = json.optString("textColor");
            bgColor = json.optString("bgColor");
            return true;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(title);
            dest.writeString(description);
            dest.writeString(cover);
            dest.writeString(shareUrl);
            dest.writeString(layoutType);
            dest.writeInt(videoCount);
            dest.writeString(textColor);
            dest.writeString(bgColor);
        }

        public static final Creator<Topic> CREATOR = new Creator<Topic>() {
            @Override
            public Topic createFromParcel(Parcel in) {
                return new Topic(in);
            }

            @Override
            public Topic[] newArray(int size) {
                return new Topic[size];
            }
        };
    }
}
