package com.qihoo.stats.agent.config;

/**
 * The switches of the statistics config: bit n on means option n is enabled (0 mo, 1 op, 2 co,
 * 3 bo, 4 br, 5 mf, 6 u, 7 ma, 8 tag, 9 im, 10 la, 11 page durations, 13 cp, 14 lo, 15 lt,
 * 16 events, 17 social events).
 */
public class ConfigData {

    private final long bits;

    public ConfigData(long bits) {
        this.bits = bits;
    }

    public boolean isEnabled(int option) {
        return option >= 0 && option < 64 && (bits & (1L << option)) != 0;
    }
}
