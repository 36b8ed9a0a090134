/*
 * Holds three shared integer state codes, valued 1 to 3.
 */
package tv.danmaku.ijk.media.support;

public class PlayerConstants {

    public static final int STATE_ONE = 1;
    public static final int STATE_TWO = 2;
    public static final int STATE_THREE = 3;

}
