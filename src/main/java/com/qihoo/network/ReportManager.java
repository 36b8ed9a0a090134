/*
 * Coordinates uploads of event batches through the registered transports. initNetworks reads the
 * configured id string one character at a time and turns each into a transport. sendRealtime and
 * sendStoredData both end in the synchronized sendToNetworks, which attaches a common header,
 * encodes the JSON and tries each transport in order until one succeeds. The static state covers
 * the transport list, appContext (set by initNetworks or attachHeader) and lastAid; attachHeader
 * sets lastAid and sendToNetworks reads it. A failure is saved as Network_PP/Network_ER and echoed
 * in the next attempt's header until a success clears it.
 */
package com.qihoo.network;

import android.content.Context;

import com.qihoo.sdk.device.DeviceId;
import com.qihoo.stats.agent.util.ConfigStore;
import com.qihoo.stats.agent.util.ContextUtil;
import com.qihoo.stats.agent.util.ExtraStore;
import com.qihoo.stats.agent.util.EventRecorder;
import com.qihoo.stats.agent.util.FileLock;
import com.qihoo.stats.agent.util.JsonUtil;
import com.qihoo.stats.agent.util.LogUtil;
import com.qihoo.stats.agent.util.PrefsStore;
import com.qihoo.stats.agent.data.DataFlusher;
import com.qihoo.report.store.EventManager;
import com.qihoo.stats.agent.StatAgent;
import com.qihoo.sdk.stat.StatConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class ReportManager {

    /**
     * HttpNetwork reads this to choose its URL and clears it after its first success; nothing here
     * sets it back to true.
     */
    public static boolean enabled = true;
    /**
     * initNetworks appends to this list without clearing it, so callers check hasNetworks before
     * initializing again.
     */
    private static List<Transport> networks = new ArrayList<Transport>();

    private static Context appContext = null;
    /**
     * Non-null only when the interval check in the latest attachHeader call passed; sendToNetworks
     * uses it to decide whether to record LastSendTime and LastAID.
     */
    private static String lastAid = null;

    public static long getSendTimes(Context context, String appKey) {
        // If reading the count throws, the result falls back to 1.
        long ret = 1;
        try {
            ret = ContextUtil.getSendTimes(context, appKey);
        } catch (Exception e) {
            LogUtil.error("Network", "", e);
        }
        return ret;
    }

    /**
     * This is a read-modify-write, so synchronized keeps concurrent increments from losing counts.
     */
    public static synchronized void incrementSendTimes(Context context, String appKey) {
        long val = ContextUtil.getSendTimes(context, appKey) + 1;

        LogUtil.debug("Network", val + "--------------ttimes加了1");

        ContextUtil.setSendTimes(context, val, appKey);
    }


    /**
     * 网络接口初始化
     */
    public static void initNetworks(Context context) {

        Transport network = null;

        // Each character position of this string is read as one transport id.
        String id = "" + ContextUtil.getNetworkConfig(context);

        // Only positions 0 to 9 are read. For "13": position 0 gives HttpNetwork, position 1 gives
        // null (no case for 3), position 2 throws inside createNetwork and gives null, and
        // positions 3 to 9 fail the length check.
        for (int i = 0; i < 10; i++) {
            network = createNetwork(context, id, i);
            if (network != null) {
                networks.add(network);
            }
        }

        LogUtil.debug("Network", "共有" + networks.size() + "个协议");

        appContext = context.getApplicationContext();

    }

    /**
     * 创建网络实例
     */
    private static Transport createNetwork(Context context, String id, int index) {

        Transport ret = null;

        // When index equals the length, substring throws and the catch returns null; a non-digit
        // character does the same through parseInt.
        if (id != null && id.length() >= index) {

            try {

                String networkId = id.substring(index, index + 1);

                Integer iNetworkId = Integer.parseInt(networkId);

                // Only id 1 maps to a transport; every other digit returns null and is not added.
                switch (iNetworkId) {
                    case 1:
                        ret = HttpNetwork.getInstance(iNetworkId);
                        break;

                }

            } catch (Throwable t) {
                // 该位不是有效的协议编号
            }

        }

        return ret;

    }

    /**
     * 网络接口是否创建
     *
     * @return -
     */
    public static boolean hasNetworks() {
        return networks.size() != 0;
    }

    /**
     * 在不改变业务请求数据结构前提下进行加密封装
     */
    static String encodeData(JSONObject jData) throws Exception {

        String b64 = jData.toString();

        LogUtil.debug("sendData", b64);

        b64 = LogUtil.encode(b64);

        // A form-style body with a fixed p=sdk field, and the encoded JSON in content.
        String payload = "p=sdk&content=" + b64;

        LogUtil.debug("sendData", payload);

        return payload;

    }

    /**
     * 绑定公共数据到指定的事件上
     *
     * @param jData 请求中待发送的实际内容, 其格式为{"header", JSONObject}, JSONObject对应公共数据
     */
    public static JSONObject attachHeader(Context context, JSONObject jData) throws Exception {

        // A null context or event is returned unchanged.
        if (context == null || jData == null) {
            return jData;
        }

        try {

            String appKey = LogUtil.getAppKey(context);
            boolean isException = jData.has("exception");

            JSONObject jobj = null;
            JSONObject header = null;

            if (jData.has("header")) {
                header = jData.getJSONObject("header");
            }

            // A "k" in an existing header overrides the app key read from the context.
            if (header != null && header.has("k")) {
                appKey = header.getString("k");
            }

            if (header == null) {

                // With no header present, a fresh one is built and marked noH=1. An existing
                // header is only refreshed when the event has an "exception" key.
                header = ExtraStore.buildHeader(context, appKey, isException);
                JsonUtil.putSafely(header, "noH", "1");

                if (header != null) {
                    jData.put("header", header);
                }

            } else {

                if (isException) {
                    ExtraStore.updateHeader(context, appKey, header);
                }
            }

            if (header != null) {
                jobj = header;
            }

            // 初始化应用上下文
            if (appContext == null) {
                appContext = context.getApplicationContext();
            }

            // ttimes统计
            try {
                // getString throws when the header has no "k". The catch then leaves out tt, logs
                // the error, and reports the stack trace when flag 2 is set.
                String appkey = header.getString("k");
                header.put("tt", getSendTimes(appContext, appkey));
            } catch (Throwable t) {

                if (LogUtil.hasFlag(ContextUtil.getReportFlags(appContext),
                        2)) {
                    StatAgent.sendEventWithLabel(appContext,
                            LogUtil.getStackTrace(t), "dcsdk");
                }

                LogUtil.error("Network", "", t);
            }

            // aid变化情况
            if (PrefsStore.checkInterval(appContext,
                    PrefsStore.SendKey.LastSendTime.name(), 7200L)) {
                // 距离上次记录超过指定时长
                lastAid = DeviceId.getId(appContext, DeviceId.IdType.AndroidID);
                JsonUtil.putSafely(jobj, "aid", lastAid);
                // 比较 aid 是否发生变化，并写入头部
                String oldAid = EventRecorder.getString(appContext, "LastAID", "");
                // "if" is 0 when the new AID matches the stored LastAID ignoring case, and 1
                // otherwise; an empty stored value gives 1.
                JsonUtil.putSafely(jobj, "if", lastAid.equalsIgnoreCase(oldAid) ? 0 : 1);
            } else {
                // Clearing lastAid stops sendToNetworks from updating LastSendTime and LastAID
                // after this send.
                lastAid = null;
            }

            // 附加上次记录的服务器IP
            if (LogUtil.hasFlag(ContextUtil.getReportFlags(appContext), 0)) {
                // With flag 0 set, the server IP saved by HttpNetwork after its last success is
                // added as LIP, or null if none was saved.
                JsonUtil.putSafely(jobj, "LIP",
                        ConfigStore.getString(appContext, "LastIP", null));
            }

        } catch (Throwable t) {
            // Errors here are swallowed, and the event is returned even if it was only partly
            // updated.
            if (LogUtil.hasFlag(ContextUtil.getReportFlags(appContext), 2)) {
                StatAgent.sendEventWithLabel(appContext, LogUtil.getStackTrace(t), "dcsdk");
            }
        }

        return jData;
    }


    public static void sendStoredData() {

        byte[] fData;
        String sData = "";

        LogUtil.debug("Network", "get next Package");
        JSONObject jData = null;


        // Each pass reads one stored package. The loop ends on an empty read, a failed send
        // (unless mode 2 is on) or an exception while sending.
        do {

            // 取出并尝试发送缓存事件
            fData = EventManager.readNextPackage(appContext);

            if (fData.length <= 0) {
                break;
            }

            // formalize the data file
            try {

                sData = LogUtil.decode(fData);

                // An empty "{}" package is dropped without being sent.
                if (sData.equals("{}")) {
                    EventManager.removeCurrentPackage(appContext);
                    continue;
                }

                jData = new JSONObject(sData);
                LogUtil.debug("QHStatAgent", "FileData: " + jData.toString());

            } catch (Throwable t) {

                LogUtil.debug("QHStatAgent", LogUtil.dumpBytes(fData));
                LogUtil.error("Network", "", t);

                // 舍弃这一批数据
                EventManager.removeCurrentPackage(appContext);

                if (LogUtil.hasFlag(ContextUtil.getReportFlags(appContext),
                        2)) {
                    StatAgent.sendEventWithLabel(appContext, LogUtil.getStackTrace(t), "dcsdk");
                }

                continue;

            }

            if (jData == null) {
                break;
            }

            // 尝试往网络上传
            boolean isTransDone = false;
            try {

                isTransDone = sendToNetworks(appContext, jData);

                // 发送失败时切换到实时上报模式
                StatAgent.setRealTimeReport(!isTransDone);

                // 如果网络发送成功，则删除当前一批并发送下一批，否则停止
                if (isTransDone || StatConfig.isModeEnabled(2)) {
                    EventManager.removeCurrentPackage(appContext);
                } else {
                    // On failure the package stays in the store for the next flush, and the loop
                    // stops.
                    break;
                }

            } catch (Throwable t) {

                LogUtil.error("Network", "Got exception while trying to submit event data: " + jData.toString(), t);

                // 切换到实时上报模式
                StatAgent.setRealTimeReport(true);
                break;

            }

        } while (true);

    }

    public static void flushStoredData() {
        sendStoredData();
    }

    /**
     * 实时发送事件
     *
     * @param jData 待发送的事件
     * @return 如果发送成功则true，否则 false
     */
    public static boolean sendRealtime(Context context, JSONObject jData) {

        // 尝试以发送数据获取锁成功之后再进行上传
        boolean isSucc = false;

        LogUtil.debug("QHStatAgent", "实时上报");

        // The lock is obtained through appContext, not the context argument. It is released and
        // closed in finally, even when sending threw.
        FileLock lock = FileLock.obtain(appContext, "report");

        try {
            lock.lock();
            isSucc = sendToNetworks(context, jData);
        } catch (Throwable t) {
            LogUtil.error("Network", "", t);
        } finally {
            lock.unlock();
            lock.close();
        }

        // 返回发送结果, 如果未成功, 调用处需要转事件缓存
        return isSucc;

    }

    /**
     * 直接发送到网络
     *
     * @param jData 待发送的数据
     */
    private synchronized static boolean sendToNetworks(Context context, JSONObject jData) {

        boolean isDone = false;

        // With no transports, this returns false without touching the event.
        if (!hasNetworks()) {
            LogUtil.error("Network", "网络接口尚未初始化！");
            return isDone;
        } else {

            // 通知附加组件数据刷新事件
            try {
                // Add-on data is flushed before every send attempt; a failure there is logged and
                // the send goes ahead.
                DataFlusher.flush(appContext);
            } catch (Throwable t) {
                LogUtil.error("Network", "", t);
            }

        }

        try {

            // attach header
            jData = attachHeader(context, jData);

            // get an network
            Transport network = null;
            NetworkResponse nResponse = null;
            Iterator<Transport> nIterator = networks.iterator();

            // determine a valid network&try to submit data
            while (nIterator.hasNext()) {

                if ((network = nIterator.next()) == null) {
                    continue;
                }

                LogUtil.debug("Network", "NetworkId:" + network.getNetworkId());

                try {

                    long lastNetworkId =
                            ConfigStore.getLong(context,
                                    "Network_PP", 0L);

                    // A stored Network_PP above 0 means the last attempt failed; its transport id
                    // and message are echoed in the header as pp and er.
                    if (lastNetworkId > 0) {

                        JsonUtil.putInChild(jData, "header", "pp", lastNetworkId);

                        String lastErrorMessage = ConfigStore.getString(context,
                                "Network_ER", null);

                        if (lastErrorMessage != null) {
                            // Replaces ":", a double quote, ",", "[" and "]" with full-width
                            // look-alikes, so "a:b" becomes "a：b".
                            lastErrorMessage =
                                    lastErrorMessage.replace(":", "：").replace("\"", "“").replace(",", "，").replace("[", "【").replace("]", "】");
                        }

                        JsonUtil.putInChild(jData, "header", "er", lastErrorMessage);
                    }

                    // 编码后提交数据
                    nResponse = network.post(context, encodeData(jData));
                    LogUtil.debug("Network", nResponse.isSuccess() + "-----------");

                    // The assignment inside the condition makes isDone the response's success
                    // value.
                    if (isDone = nResponse.isSuccess()) {

                        try {

                            // 标注发送日期
                            PrefsStore.markDate(context,
                                    PrefsStore.SendKey.LastSendDate.name());

                            // 标注发送时间
                            if (lastAid != null) {
                                PrefsStore.markTime(context,
                                        PrefsStore.SendKey.LastSendTime.name());
                            }

                            String appKey = JsonUtil.getStringSafely(jData.getJSONObject("header"), "k", "");
                            LogUtil.debug("Network", "解析出来的header里的appkey----------" + appKey);

                            // The count is kept per app key taken from the header ("" if absent).
                            incrementSendTimes(context, appKey);

                            // Clearing these records means the next request carries no pp or er
                            // fields.
                            ConfigStore.remove(context, "Network_PP");
                            ConfigStore.remove(context, "Network_ER");

                            // 记录本次版本信息
                            EventRecorder.putValue(context, "LastVersion", ContextUtil.getVersionName());
                            if (lastAid != null) {
                                EventRecorder.putValue(context, "LastAID", lastAid);
                            }

                        } catch (Throwable t) {
                            LogUtil.debug("Network", t.toString());
                        }

                        // The first success ends the loop; later transports are not tried.
                        break;

                    } else {

                        // 记录网络协议
                        ConfigStore.putLong(context,
                                "Network_PP", network.getNetworkId());

                        // 记录最新一次的上传失败原因
                        ConfigStore.putString(context, "Network_ER", nResponse.getMessage());

                    }

                } catch (Throwable t) {
                    // A transport that throws is skipped without updating Network_PP or
                    // Network_ER.
                    continue;
                }

            }

        } catch (Throwable t) {
            LogUtil.error("Network", "", t);
        }

        return isDone;

    }


}
