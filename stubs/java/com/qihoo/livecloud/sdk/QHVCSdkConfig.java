/*
 * Stand-in for the 360 live cloud SDK type com.qihoo.livecloud.sdk.QHVCSdkConfig (+ Builder): the
 * business id, app version, user and machine ids and debug settings QHVCSdk.init takes.
 */
package com.qihoo.livecloud.sdk;

import android.content.Context;

public class QHVCSdkConfig {
    private final Context context;
    private final String businessId;
    private final String appVersion;
    private final String userId;
    private final String machineId;
    private final DebugUtils debugUtils;

    private QHVCSdkConfig(Builder b) {
        context = b.context;
        businessId = b.businessId;
        appVersion = b.appVersion;
        userId = b.userId;
        machineId = b.machineId;
        debugUtils = b.debugUtils;
    }

    public Context getContext() {
        return context;
    }

    public String getBusinessId() {
        return businessId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getUserId() {
        return userId;
    }

    public String getMachineId() {
        return machineId;
    }

    /** Null when no debug settings were given. */
    public DebugUtils getDebugUtils() {
        return debugUtils;
    }

    public static class Builder {
        private final Context context;
        private String businessId;
        private String appVersion;
        private String userId;
        private String machineId;
        private DebugUtils debugUtils;

        public Builder(Context context) {
            this.context = context != null ? context.getApplicationContext() : null;
        }

        public Builder setBusinessId(String businessId) {
            this.businessId = businessId;
            return this;
        }

        public Builder setAppVersion(String appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setMachineId(String machineId) {
            this.machineId = machineId;
            return this;
        }

        public Builder setDebugUtils(DebugUtils debugUtils) {
            this.debugUtils = debugUtils;
            return this;
        }

        public QHVCSdkConfig build() {
            return new QHVCSdkConfig(this);
        }
    }
}
