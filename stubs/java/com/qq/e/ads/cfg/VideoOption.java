/*
 * Stand-in for the GDT (Tencent ads) SDK's video ad options (com.qq.e.ads.cfg.VideoOption), which
 * no registry serves. The app sets the auto-play policy and mute flag before a request; with no ad
 * service there is no video ad for them to apply to, so neither is kept.
 */
package com.qq.e.ads.cfg;

public class VideoOption {

    private VideoOption(Builder builder) {
    }

    public static class Builder {
        public Builder setAutoPlayPolicy(int policy) {
            return this;
        }

        public Builder setAutoPlayMuted(boolean muted) {
            return this;
        }

        public VideoOption build() {
            return new VideoOption(this);
        }
    }
}
