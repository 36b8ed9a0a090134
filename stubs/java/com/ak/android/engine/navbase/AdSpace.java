/*
 * Stand-in for the ak native ad SDK's ad space request (com.ak.android.engine.navbase.AdSpace),
 * which no registry serves: the ad space id and how many ads to ask for. The stand-in loader has no
 * ad service to ask, so neither is kept.
 */
package com.ak.android.engine.navbase;

public class AdSpace {

    public AdSpace(String adSpaceId) {
    }

    public void setAdNum(int adNum) {
    }
}
