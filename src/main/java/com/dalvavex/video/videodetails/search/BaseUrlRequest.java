/*
 * Wraps an already complete URL for ApiUrlBuilder: it sets the inherited fixedUrl and declares no
 * required parameters and an empty path.
 */
package com.dalvavex.video.videodetails.search;

import com.dalvavex.video.base.data.ApiUrlBuilder;

public class BaseUrlRequest extends ApiUrlBuilder {
    public static final String PATH = "";
    private String[] paramKeys = new String[0];

    public BaseUrlRequest(String fixedUrl) {
        this.fixedUrl = fixedUrl;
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
