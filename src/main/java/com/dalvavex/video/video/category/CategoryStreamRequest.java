/*
 * Describes the stream request for one video category: the constructor stores the category as its
 * only required parameter and keeps a fixed base URL, and the overrides supply the endpoint name,
 * the required keys and the fixed stream path.
 */
package com.dalvavex.video.video.category;

import com.dalvavex.video.base.data.ApiUrlBuilder;

public class CategoryStreamRequest extends ApiUrlBuilder {
    private String[] keys = new String[]{CATEGORY_KEY};
    public static final String CATEGORY_KEY = "category";
    public static final String PATH = "/video/app/stream/v41/";


    /**
     * The category value goes in under CATEGORY_KEY, matching the one key that getRequiredParams
     * reports.
     */
    public CategoryStreamRequest(String fixedUrl, String category) {
        addParam(CATEGORY_KEY, category);
        this.fixedUrl = fixedUrl;
    }

    @Override
    protected String getEndpointName() {
        return className;
    }

    @Override
    protected String[] getRequiredParams() {
        return keys;
    }

    @Override
    protected String getPath() {
        return PATH;
    }
}
