/*
 * Diagnoses connectivity after an upload failure and stores the result as an event.
 * reportNetworkStatus checks report flag 5 and then runs buildNetworkStatus on
 * EventReporter.reportExecutor, which keeps the blocking socket connects off the caller's thread.
 * buildNetworkStatus resolves the report host and probes its port. If needed it also probes a
 * fixed reference host on port 80. It packs ip, host and both probe results into an event named
 * __DC_Network_Status__, which is sent at data level L5.
 */
package com.qihoo.network;

import android.content.Context;

import com.qihoo.stats.agent.SafeTask;
import com.qihoo.stats.agent.util.ContextUtil;
import com.qihoo.stats.agent.util.LogUtil;
import com.qihoo.stats.agent.util.EventBuilder;
import com.qihoo.report.store.EventManager;
import com.qihoo.stats.agent.StatAgent;
import com.qihoo.stats.event.EventReporter;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONObject;

public class NetworkCheck {

    /**
     * 检查网络状态的入口
     */
    public static void reportNetworkStatus(final Context context, final String url) {


        int level;

        // 读取上报标志
        level = ContextUtil.getReportFlags(context);
        // 满足级别5时执行网络状态检查
        if (LogUtil.hasFlag(level, 5)) {

            // 开启安全线程以执行网络状态检查
            SafeTask task = new SafeTask() {
                @Override
                public void runTask() throws Throwable {
                    // The probe always targets port 80 of the report URL's host.
                    JSONObject jo = buildNetworkStatus(context, url, 80);

                    // buildNetworkStatus returns null when building the event threw; in that case
                    // nothing is sent.
                    if (jo != null)
                        EventManager.sendEvent(context, jo, false, StatAgent.DataLevel.L5);
                }

            };

            EventReporter.reportExecutor.execute(task);

        }

    }

    /**
     * 构造网络数据实例
     *
     * @param context 应用上下文实例
     * @param url 待检测端口的URL地址
     * @param port 待检测的端口
     * @return 返回网络相关的数据字段
     */
    static JSONObject buildNetworkStatus(Context context, String url, int port) {

        JSONObject jData = null;
        InetSocketAddress addr = null;
        String ip = null, host = null, port80 = null, portReference = null;
        boolean isNetAvailable = false;

        try {
            // 检查网络是否连接
            isNetAvailable = LogUtil.isNetworkAvailable(context);

            URL viaUrl = new URL(url);
            host = viaUrl.getHost();
            addr = new InetSocketAddress(viaUrl.getHost(), port);

            if (addr == null || addr.getAddress() == null) {

                // An unresolved host leaves ip and port null, so only the reference host is
                // probed.
                portReference =
                        isPortReachable("www.reference.example", 80) ? "1" : "0";

            } else {

                ip = addr.getAddress().getHostAddress();
                port80 =
                        isPortReachable(viaUrl.getHost(), port) ? "1" : "0";
                // The reference host is probed only when the target port failed: port80 "1" leaves
                // portReference null, while "0" starts a second probe.
                portReference = port80.equals("0") ?
                        (isPortReachable("www.reference.example", 80) ? "1" : "0") : null;

            }

        } catch (Throwable t) {
            // On any failure, such as a malformed or null url, ip becomes "err", host may stay
            // null, and the reference host is probed.
            ip = "err";
            LogUtil.error("NetworkCheck", "", t);
            portReference =
                    isPortReachable("www.reference.example", 80) ? "1" : "0";
        }

        LogUtil.debug("NetworkCheck", "检测完成");

        try {
            // 构造检测结果
            HashMap<String, String> statsPairs = new HashMap<String, String>();
            statsPairs.put("ip", ip);
            statsPairs.put("host", host);
            // Any of these values can be null; HashMap accepts null values.
            statsPairs.put("port", port80);
            statsPairs.put("port360", portReference);

            // 检测数据实例
            jData = EventBuilder.buildEvent(context,
                    "__DC_Network_Status__",
                    null, statsPairs,
                    isNetAvailable ? 1 : 0,
                    null, null, System.currentTimeMillis());

        } catch (Throwable t) {
            LogUtil.error("NetworkCheck", "", t);
        }

        return jData;

    }

    private static boolean isPortReachable(String host, int port) {

        boolean result = false;
        LogUtil.debug("NetworkCheck", "开始检测端口:host=" + host + ",port=" + port);
        // Each probe can block up to 30 s on connect. Two probes in one build can take about a
        // minute, plus DNS time.
        Socket socket = new Socket();

        try {
            socket.setSoTimeout(30*1000);
            socket.connect(new InetSocketAddress(host, port), 30*1000);
            // This is reached only when connect completed within the timeout.
            result = true;
        } catch (Throwable t) {
            LogUtil.error("NetworkCheck", "portCheck error", t);
        } finally {
            try {
                // Closing in finally releases the socket on both paths; a close error is logged
                // and does not change the result.
                socket.close();
            } catch (Throwable t) {
                LogUtil.error("NetworkCheck", "portCheck error", t);
            }

        }

        return result;
    }

}
