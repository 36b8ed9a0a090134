/*
 * Holds the "not interested" reasons for one video, parsed from a JSON array, passed between
 * components as a Parcelable and copied with clone. parseReasons turns each object entry into a
 * DislikeReason through DislikeReason.parse. That parse takes the reason type from the postfix
 * JSON when it can be read and holds a "type", and from the entry's own "type" otherwise. clone
 * gives each copy its own list of cloned reasons.
 */
package com.dalvavex.video.datamanager;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalvavex.utils.Logger2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The "not interested" reasons offered for a video, from its "dislike_reasons" array:
 * [{"caption": text shown, "id": reason id, "postfix": JSON text sent back, holding "type"}].
 */
public class DislikeReasons implements Parcelable, Cloneable {

    private static final String TAG = "DislikeReasons";

    public List<DislikeReason> reasons = new ArrayList<>();

    public DislikeReasons() {
    }

    protected DislikeReasons(Parcel in) {
        // Reads back the list that writeToParcel writes with writeTypedList, so the two must stay
        // in step.
        reasons = in.createTypedArrayList(DislikeReason.CREATOR);
    }

    public int size() {
        // A null list counts as empty here.
        return reasons == null ? 0 : reasons.size();
    }

    public DislikeReason get(int index) {
        return reasons.get(index);
    }

    /**
     * Replaces the reasons with those of the array; entries that are not objects are skipped.
     */
    public void parseReasons(JSONArray array) {
        // The new list is filled apart and assigned only at the end, so the old reasons stay in
        // place until the whole array has been read.
        List<DislikeReason> parsed = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            if (obj != null) {
                parsed.add(DislikeReason.parse(obj));
            }
        }
        reasons = parsed;
    }

    @Override
    public Object clone() {
        try {
            DislikeReasons copy = (DislikeReasons) super.clone();
            // super.clone alone would share one list between both objects; a new list of cloned
            // reasons lets one copy change without touching the other, while null entries stay
            // null.
            copy.reasons = new ArrayList<>();
            if (reasons != null) {
                for (DislikeReason reason : reasons) {
                    copy.reasons.add(reason == null ? null : (DislikeReason) reason.clone());
                }
            }
            return copy;
        } catch (CloneNotSupportedException e) {
            // When cloning fails, the caller gets null instead of a copy.
            Logger2.e(TAG, "clone", e);
            return null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(reasons);
    }

    public static final Creator<DislikeReasons> CREATOR = new Creator<DislikeReasons>() {
        @Override
        public DislikeReasons createFromParcel(Parcel in) {
            return new DislikeReasons(in);
        }

        @Override
        public DislikeReasons[] newArray(int size) {
            return new DislikeReasons[size];
        }
    };

    /**
     * One reason: the text shown, the id the list endpoint takes, the postfix JSON the detail
     * endpoint takes, and the reason type from that postfix (6 content, 11 author, ...).
     */
    public static class DislikeReason implements Parcelable, Cloneable {
        public String text;
        public String reasonId;
        public String value;
        public int type;

        public DislikeReason() {
        }

        protected DislikeReason(Parcel in) {
            text = in.readString();
            reasonId = in.readString();
            value = in.readString();
            type = in.readInt();
        }

        static DislikeReason parse(JSONObject obj) {
            DislikeReason reason = new DislikeReason();
            reason.text = obj.optString("caption");
            reason.reasonId = obj.optString("id");
            reason.value = obj.optString("postfix");
            reason.type = obj.optInt("type");
            // optString gives an empty string for a missing key, so only a present postfix is
            // read. For example, a postfix of {"type":11} sets type 11 whatever the entry's own
            // "type" was, while a postfix without "type" keeps the entry's value.
            if (reason.value.length() > 0) {
                try {
                    reason.type = new JSONObject(reason.value).optInt("type", reason.type);
                } catch (JSONException e) {
                    // A postfix that is not JSON leaves the entry's type in place and is still
                    // kept in value.
                    Logger2.d(TAG, "postfix is not JSON: " + reason.value);
                }
            }
            return reason;
        }

        @Override
        public Object clone() throws CloneNotSupportedException {
            return super.clone();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order text, reasonId, value, type must match the reading constructor.
            dest.writeString(text);
            dest.writeString(reasonId);
            dest.writeString(value);
            dest.writeInt(type);
        }

        public static final Creator<DislikeReason> CREATOR = new Creator<DislikeReason>() {
            @Override
            public DislikeReason createFromParcel(Parcel in) {
                return new DislikeReason(in);
            }

            @Override
            public DislikeReason[] newArray(int size) {
                return new DislikeReason[size];
            }
        };
    }
}
