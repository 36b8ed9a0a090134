/*
 * Video switch settings that add autoplay, mute and loop flags, all false by default; the copy
 * constructor runs Init on the other instance, then copies the three flags.
 */
package com.zensalia.rubik.view.b;

import com.dalvavex.video.sdk.VideoSwitcher;

public class VideoSwitchState extends VideoSwitcher {
	public boolean autoPlay = false;
	public boolean muted = false;
	public boolean looped = false;
	
	public VideoSwitchState(){
		
	}
	
	public VideoSwitchState(final VideoSwitchState other){
		this.Init(other);
		this.autoPlay = other.autoPlay;
		this.muted = other.muted;
		this.looped = other.looped;
	}
}
