package com.qihoo.stats.agent.social;

/**
 * A social action of the user (a share, a like, a follow...) on a platform, reported with
 * StatAgent.onSocialEvent2.
 */
public class SocialEvent {

    private final String action;
    private final String platform;
    private final String target;

    public SocialEvent(String action, String platform, String target) {
        this.action = action;
        this.platform = platform;
        this.target = target;
    }

    public String getAction() {
        return action;
    }

    public String getPlatform() {
        return platform;
    }

    public String getTarget() {
        return target;
    }
}
