/*
 * Stand-in for the ak native ad SDK's ad space request (com.ak.android.engine.navbase.AdSpace),
 * which no registry serves: the ad space id and how many ads to ask for.
 */
package com.ak.android.engine.navbase;

public class AdSpace {

    private final String adSpaceId;
    private int adNum = 1;

    public AdSpace(String adSpaceId) {
        this.adSpaceId = adSpaceId;
    }

    public void setAdNum(int adNum) {
        this.adNum = adNum;
    }
}
