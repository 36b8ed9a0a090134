/*
 * Stand-in for the 360 live cloud SDK type com.qihoo.livecloud.plugin.base.network.HttpError: the transport
 * failure of an SDK request.
 */
package com.qihoo.livecloud.plugin.base.network;

import java.io.IOException;

public class HttpError {
    public HttpError(IOException exception) {
    }
}
