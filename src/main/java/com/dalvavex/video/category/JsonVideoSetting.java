/*
 * Builds a VideoSetting from a JSON config, read from a file path or, when the path is empty, from
 * the bundled asset sdk_user_key.json. load reads the text, and parseConfig hands the root object
 * to four section parsers that write straight into the new instance's fields: sdk_user,
 * ad_spaceid, enables and playerctrl. Every section must parse for load to return the setting; any
 * failure yields null. The getters then serve the parsed values, with ad slots looked up by the
 * AD_SPACE_* index constants.
 */
package com.dalvavex.video.category;

import android.content.Context;
import android.text.TextUtils;

import com.dalvavex.utils.Logger2;
import com.dalvavex.video.VideoSetting;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsonVideoSetting extends VideoSetting {

    /**
     * Slot indexes into adSpaces; each matches the name at the same position in adSpaceNames, and
     * AD_SPACE_COUNT sizes the array.
     */
    public static final int AD_SPACE_VIDEO_LIST = 0;
    public static final int AD_SPACE_BEFORE_PLAY = 1;
    public static final int AD_SPACE_AFTER_PLAY = 2;
    public static final int AD_SPACE_DETAIL_IMG = 3;
    public static final int AD_SPACE_DETAIL_LIST = 4;
    public static final int AD_SPACE_COUNT = 5;

    /**
     * Only AUTOPAUSE_ON enables pausing; isAutoPauseOnStop treats any other number read from
     * playerctrl, such as 0 or 3, as off.
     */
    public static final int AUTOPAUSE_OFF = 1; // 停用自动暂停
    public static final int AUTOPAUSE_ON = 2;  // 启用自动暂停
    // user data
    protected String            appId;
    protected String            secKey;
    protected String            channel;

    /**
     * Filled by parseAdSpaces; an entry stays null until its slot is parsed.
     */
    protected AdSpace[]         adSpaces     = new AdSpace[AD_SPACE_COUNT];  // 广告位空间
    /**
     * Keys looked up under ad_spaceid, in index order: position 0 fills adSpaces[0]
     * (AD_SPACE_VIDEO_LIST) and position 4 fills adSpaces[4] (AD_SPACE_DETAIL_LIST).
     */
    protected String[]          adSpaceNames = new String[] {"vedeolist", "beforplay", "afterplay", "detailimg", "detaillist" };
    // enable flags
    protected boolean           listPlay     = true;                         // default list play
    protected boolean           showComment  = true;                         // show comment in player view
    protected int               autoPause    = AUTOPAUSE_OFF;                 // default 1=auto pause off.

    @Override
    public String GetAppid() {
        return appId;
    }

    @Override
    public String getSeckey() {
        return secKey;
    }

    @Override
    public String getChanel() {
        return channel;
    }

    @Override
    public boolean isListplay() {
        return listPlay;
    }

    @Override
    public boolean isShowComment() {
        return showComment;
    }


    @Override
    public AdSpace getAdSpace(int nIndex) {
        // Valid indexes are 0 to 4; anything else, including AD_SPACE_COUNT, returns null, and a
        // valid index can still return null if its slot was never parsed.
        if (nIndex < 0 || nIndex > AD_SPACE_DETAIL_LIST) {
            return null;
        }
        return adSpaces[nIndex];
    }

    @Override
    public boolean isAutoPauseOnStop() {
        return AUTOPAUSE_ON == autoPause;
    }

    // config reader
    static private String readFile(String filePath) {
        // Stays empty when the file is missing or reading fails, which load treats as no config.
        String str = "";
        File file = new File(filePath);
        if (file != null && file.exists()) {
            try {
                FileInputStream fin = new FileInputStream(file);
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int count = 0;
                // Copies in 1024-byte chunks until read returns -1, so a file of any length is
                // read whole; toString then decodes with the platform default charset.
                while ((count = fin.read(buffer)) != -1) {
                    bos.write(buffer, 0, count);
                }
                bos.close();
                fin.close();
                str = bos.toString();
            } catch (FileNotFoundException e) {
                Logger2.e("loadsetting", e.getMessage());
            } catch (IOException e) {
                Logger2.e("loadsetting", e.getMessage());
            }
        }
        return str;
    }

    static private String readAsset(Context context, String fileName) {
        // Stays empty on an IOException, for example when the asset does not exist.
        String text = "";
        try {
            InputStream is = context.getAssets().open(fileName);

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bos.write(buffer, 0, size);
            text = bos.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return text;
    }

    static public VideoSetting load(Context ctx, String filePath) {
        String jsonStr;
        // A null or empty path selects the bundled asset instead of a file.
        if (TextUtils.isEmpty(filePath)) {
            jsonStr = readAsset(ctx, "sdk_user_key.json");
        } else {
            jsonStr = readFile(filePath);
        }
        if (!TextUtils.isEmpty(jsonStr)) {
            JsonVideoSetting setting = new JsonVideoSetting();
            // The instance is returned only if all four sections parsed; otherwise the partly
            // filled object is discarded.
            return parseConfig(jsonStr, setting) ? setting : null;
        }
        return null;
    }

    static private boolean optBoolean(JSONObject obj, String key, boolean bDefault) {
        // Falls back to bDefault only when the key is absent. A present key goes through
        // JSONObject.optBoolean, which gives false for values that are neither a boolean nor the
        // strings true or false.
        if (TextUtils.isEmpty(key) || obj == null || !obj.has(key)) {
            return bDefault;
        }
        return obj.optBoolean(key);
    }

    static private boolean parsePlayerCtrl(JsonVideoSetting jsonSetting, JSONObject root) {
        if (root != null) {
            try {
                // getJSONObject throws when playerctrl is missing or not an object, so that case
                // reaches the catch and fails the whole load; autopause itself is optional and
                // defaults to AUTOPAUSE_OFF.
                JSONObject enables = root.getJSONObject("playerctrl");
                if (enables == null) {
                    jsonSetting.autoPause = AUTOPAUSE_OFF;
                } else {
                    jsonSetting.autoPause = enables.optInt("autopause", AUTOPAUSE_OFF);
                }
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    static private boolean parseSdkUser(JsonVideoSetting jsonSetting, JSONObject root) {
        if (root != null) {
            try {
                // All three keys are required strings; a missing one throws and fails the load,
                // possibly after earlier fields were already set.
                JSONObject sdkUser = root.getJSONObject("sdk_user");
                if (sdkUser != null) {
                    jsonSetting.appId = sdkUser.getString("appid");
                    jsonSetting.secKey = sdkUser.getString("seckey");
                    jsonSetting.channel = sdkUser.getString("chanel");
                    return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    static private boolean parseAdSpaces(JsonVideoSetting jsonSetting, JSONObject root) {
        if (root != null) {
            try {
                JSONObject jaid = root.getJSONObject("ad_spaceid");
                if (jaid != null) {
                    int nSize = jsonSetting.adSpaceNames.length;
                    for (int i = 0; i < nSize; i++) {
                        // Every name in adSpaceNames must be present. One missing slot throws,
                        // leaving earlier slots filled and later ones null, and makes this section
                        // fail.
                        JSONObject space = jaid.getJSONObject(jsonSetting.adSpaceNames[i]);
                        if (space != null) {
                            jsonSetting.adSpaces[i] = parseAdSpace(space);
                        }
                    }
                    return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    static private AdSpace parseAdSpace(JSONObject space) {
        if (space == null) {
            return null;
        }
        // Absent keys inside a slot become an empty id and zero numbers rather than errors.
        String aid = space.optString("id");
        int cnt = space.optInt("count");
        int itv = space.optInt("interval");
        int vapa = space.optInt("videosperad");
        return new AdSpace(aid, cnt, itv, vapa);
    }

    static private boolean parseEnables(JsonVideoSetting jsonSetting, JSONObject root) {
        if (root != null) {
            try {
                JSONObject enables = root.getJSONObject("enables");
                if (enables != null) {
                    // Each flag passes its current value as the default, so a key missing from
                    // enables leaves the value already in the field unchanged.
                    jsonSetting.UseNbPlayer = optBoolean(enables, "usesdkplay", jsonSetting.UseNbPlayer);
                    jsonSetting.Debugmodel = optBoolean(enables, "debugmodel", jsonSetting.Debugmodel);
                    jsonSetting.UseShareLayout = optBoolean(enables, "useshareui", jsonSetting.UseShareLayout);
                    jsonSetting.UseLogCatLog = optBoolean(enables, "uselogcat", jsonSetting.UseLogCatLog);
                    jsonSetting.UseFileLog = optBoolean(enables, "usefilelog", jsonSetting.UseFileLog);
                    jsonSetting.listPlay = optBoolean(enables, "listplay", jsonSetting.listPlay);
                    jsonSetting.showComment = optBoolean(enables, "showcomment", jsonSetting.showComment);
                    jsonSetting.incomeEable = optBoolean(enables, "income", jsonSetting.incomeEable);
                    jsonSetting.UseP2p = optBoolean(enables, "usep2p", jsonSetting.UseP2p);
                    return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    static private boolean parseConfig(String jsonStr, JsonVideoSetting setting) {
        if (!TextUtils.isEmpty(jsonStr)) {
            JSONTokener jsonParser = new JSONTokener(jsonStr);
            try {
                // The four parsers run as separate statements before their results are combined,
                // so every section is attempted even after an earlier one fails.
                JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
                if (jsonObject != null) {
                    boolean sdk = parseSdkUser(setting, jsonObject);
                    boolean as = parseAdSpaces(setting, jsonObject);
                    boolean ene = parseEnables(setting, jsonObject);
                    boolean ctrl = parsePlayerCtrl(setting, jsonObject);
                    return sdk && as && ene && ctrl;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
