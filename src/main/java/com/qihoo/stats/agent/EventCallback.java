package com.qihoo.stats.agent;

/**
 * How a reported event or page is handled after it is stored; its name goes into the event JSON
 * as "cb". A is the handling of every event the agent reports itself.
 */
public enum EventCallback {
    A
}
