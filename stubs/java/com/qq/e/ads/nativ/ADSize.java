/*
 * Stand-in for the GDT (Tencent ads) SDK's native express ad size (com.qq.e.ads.nativ.ADSize),
 * which no registry serves. Width and height in dp, or FULL_WIDTH / AUTO_HEIGHT.
 */
package com.qq.e.ads.nativ;

public class ADSize {

    public static final int FULL_WIDTH = -1;
    public static final int AUTO_HEIGHT = -2;

    public ADSize(int width, int height) {
    }
}
