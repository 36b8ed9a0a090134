/*
 * Stand-in for the 360 live cloud SDK type com.qihoo.livecloud.play.RecordConfig: encoder settings of a
 * player recording. The app always passes null (the SDK's defaults), so it carries nothing here.
 */
package com.qihoo.livecloud.play;

public class RecordConfig {
}
