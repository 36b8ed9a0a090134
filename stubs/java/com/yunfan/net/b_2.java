/*
 * Stand-in for the Yunfan P2P SDK's task status struct, under the obfuscated name the app calls
 * (com.yunfan.net.b_2). The SDK fills it for a task hash.
 */
package com.yunfan.net;

public class b_2 {
    /** download speed */
    public long a;
    /** cached size */
    public long b;
    /** total size */
    public long c;
    /** P2P download speed */
    public long d;
    /** CDN download speed */
    public long e;
    /** size downloaded over P2P */
    public long f;
    /** size downloaded from the CDN */
    public long g;

    public b_2() {
    }
}
