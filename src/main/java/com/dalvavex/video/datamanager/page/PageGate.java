/*
 * Lets a caller decide whether cached results still need a network fetch.
 */
package com.dalvavex.video.datamanager.page;

public interface PageGate {
    boolean shouldFetchRemote();
}
