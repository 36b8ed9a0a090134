/*
 * Holds a complete URL in the inherited fixedUrl, with no required parameters and an empty path,
 * just as BaseUrlRequest does.
 */
package com.dalvavex.video.videodetails.search;

import com.dalvavex.video.base.data.ApiUrlBuilder;

public class RawUrlRequest extends ApiUrlBuilder {
    public static final String PATH = "";
    private String[] paramKeys = new String[0];

    public RawUrlRequest(String url) {
        fixedUrl = url;
    }

    @Override
    protected String[] getRequiredParams() {
        return paramKeys;
    }

    @Override
    protected String getEndpointName() {
        return className;
    }

    @Override
    protected String getPath() {
        return PATH;
    }
}
