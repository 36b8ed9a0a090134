/*
 * An event carrying one video id string, passed to the constructor.
 */
package com.zensalia.rubik.model.event;

public class VideoPlayEvent {
    public String videoid;

    public VideoPlayEvent(String vd) {
        this.videoid = vd;
    }
}
