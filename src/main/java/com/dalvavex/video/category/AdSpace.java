/*
 * Holds one ad slot's settings: an id string plus count, interval and videos-per-ad numbers. They
 * are set together through update or copied from another instance, and read back through the
 * getters.
 */
package com.dalvavex.video.category;

public class AdSpace {
    private String id;
    private int    count;
    private int    interval;
    private int    videosPerAd;

    public AdSpace(String aid, int cnt, int itv, int vpa) {
        update(aid, cnt, itv, vpa);
    }

    /**
     * Copies all four values from the source; a null source leaves the defaults, so id stays null
     * and every number stays zero.
     */
    public AdSpace(AdSpace adSpace) {
        if (adSpace != null) {
            update(adSpace.id, adSpace.count, adSpace.interval, adSpace.videosPerAd);
            id = adSpace.id;
            count = adSpace.count;
            interval = adSpace.interval;
        }
    }

    public void update(String aid, int cnt, int itv, int vpa) {
        this.id = aid;
        this.count = cnt;
        this.interval = itv;
        this.videosPerAd = vpa;
    }

    public String getId() {
        return id;
    }

    public int getCount() {
        return count;
    }

    public int getInterval() {
        return interval;
    }

    public int getVideosPerAd() {
        return videosPerAd;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }
}
