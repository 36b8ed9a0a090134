/*
 * Loads JSON from the network for one ApiUrlBuilder query, with optional page-by-page fetching.
 * The URL is built once, at construction or in resetQuery. Each load call sets state 3, adds
 * pageNo and pageSize when paging is on, and sends a JsonRequest tagged with this object's hash
 * code so cancel can find it. Responses are screened for an errno and the page counter advances.
 * Subclasses then receive data through onData or failures through onError.
 */
package com.dalvavex.video.base.data;

import android.text.TextUtils;

import com.dalvavex.utils.Logger2;
import com.dalvavex.video.base.http.HttpClient;
import com.dalvavex.video.base.http.HttpException;
import com.dalvavex.video.base.http.ResponseCallback;
import com.dalvavex.video.base.http.request.JsonRequest;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public abstract class NetDataLoader extends DataLoader {

    public final static int FIRST_PAGE = 1;
    public final static int DEFAULT_PAGE_SIZE = 10;
    public final static int INITIAL_OFFSET = 0;

    /**
     * Holds the number of the next page to request. It advances by pageStep on each non-final
     * success and resets to 0 at the end of data or on reload.
     */
    private int currentPage = 0;
    private String url;
    /**
     * When true, no paging fields are added and every successful response counts as the last one.
     */
    private boolean fetchAll = false;
    private boolean paged = false;

    protected int pageStep = 1;

    protected int pageSize = DEFAULT_PAGE_SIZE;

    private ApiUrlBuilder urlBuilder;

    private RequestParams params;

    protected boolean useCache;

    public void setUseCache(boolean useCache){
        this.useCache = useCache;
    }

    /**
     * The URL is built immediately, so required parameters must already be on the builder. A
     * missing one leaves url null, and loads then report an error code instead of throwing.
     */
    public NetDataLoader(ApiUrlBuilder urlBuilder, RequestParams initParams){
        this.urlBuilder = urlBuilder;
        this.params = initParams;
        refreshUrl();
    }

    public NetDataLoader(ApiUrlBuilder apiUrlBuilder){
        this(apiUrlBuilder, RequestParams.empty());
    }

    /**
     * If building fails, url is cleared to null, and doRequest then takes
     * the empty-URL error path.
     */
    private void refreshUrl(){
        url = null;
        try{
            url = urlBuilder.buildUrl();
        }catch (MissingParamException e){
            e.printStackTrace();
        }catch (UnsupportedEncodingException e){
            e.printStackTrace();
        }
        // fetchAll is reread from the construction parameters here, so a value set through
        // setFetchAll is overwritten by resetQuery.
        fetchAll = params.get(RequestParams.FETCH_ALL_KEY, false);
    }


    @Override
    public void loadData(){
        // ignored while loading (3) or after the end has been reached (4)
        if(getLoadState() != 3 && getLoadState() != 4){
            // Plain loads drop any step and size left over from an earlier loadWithPaging.
            pageStep = 1;
            pageSize = DEFAULT_PAGE_SIZE;
            startLoad(INITIAL_OFFSET);
        }
    }

    /**
     * Load data with paging support
     * @param step page step
     * @param size page size
     * @param offset initial offset
     */
    public void loadWithPaging (int step, int size, int offset)
    {
        if (getLoadState() != 3 && getLoadState() != 4)
        {
            pageStep = step;
            pageSize = size;
            startLoad(offset);
        }
    }


    public void loadWithOptions (int offset){
        if(getLoadState() != 3
                && getLoadState() != 4){
            pageStep = 1;
            pageSize = DEFAULT_PAGE_SIZE;
            startLoad(offset);
        }
    }

    /**
     * Only exceptions thrown while building and enqueuing the request land here; network failures
     * arrive later through the callback.
     */
    protected void startLoad(final int offset){
        setLoadState(3);
        try{
            doRequest(offset);
        }catch (Exception e){
            setLoadState(2);
        }
    }

    protected void doRequest(final int offset){
        onBeforeRequest();
        String urlToRequest = appendPageSize(buildUrl());
        if (TextUtils.isEmpty(urlToRequest))
        {
            setLoadState(2);
            onError(-500004);
        } else {
            Logger2.info("NetDataLoader", "this.hashCode:" + hashCode() + "\u3000\uff0c\u3000raw rul:" + urlToRequest);
            // The offset is not sent to the server; it is only handed back to onData so subclasses
            // know where the page belongs.
            final JsonRequest request = new JsonRequest(urlToRequest, hashCode(), new ResponseCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject response) {
                    // isErrorResponse has already set state 2 and reported the error, so an error
                    // response just skips the rest.
                    if(!isErrorResponse(response)){
                        // The end-of-data branch still passes this last response to onData below.
                        if(isEndOfData(response)){
                            setLoadState(4);
                            currentPage = 0;
                        } else {
                            setLoadState(1);
                            currentPage += pageStep;
                        }
                        // parse the data
                        onData(response, offset);
                    }
                }

                @Override
                public void onFailure(HttpException error) {
                    setLoadState(2);
                    onError(error != null ? error.getErrorCode() : -500000);
                }
            });
            // With useCache true, HttpClient sends the request on its short-timeout client and
            // marks it with a retry header.
            request.setEncryptedRetry(useCache);
            HttpClient.enqueue(request, useCache);
        }
    }

    protected void onBeforeRequest(){}

    protected boolean isErrorResponse(JSONObject response){
        boolean hasErr = true;
        if(response == null){
            setLoadState(2);
            onError(-500006);
        }else{
            // A missing errno counts as "0". Both "0" and "200004" are accepted, and isEndOfData
            // also treats "200004" as the end marker.
            final String errno = response.optString("errno", "0");
            hasErr = !(errno.equals("0") || errno.equals("200004"));
            if(hasErr){
                setLoadState(2);
                onErrorCode(errno);
            }
        }
        return hasErr;
    }

    protected abstract void onData(JSONObject json, int offset);

    protected abstract void onError(int errorCode);

    /**
     * A non-numeric errno falls back to -500007, so onError always receives an int.
     */
    protected void onErrorCode(String errno){
        int e = -500007;
        try{
            e = Integer.valueOf(errno);
        }catch (Exception ex){
        }
        onError(e);
    }

    protected boolean isEndOfData(JSONObject json){
        return fetchAll || json.optString("errno", "0").equals("200004");
    }

    @Override
    public void cancel(){
        // Uses the same tag that doRequest gives the JsonRequest, so only this loader's pending
        // calls are cancelled.
        HttpClient.cancelByTag(hashCode());
    }

    @Override
    public String getUrl(){
        return url;
    }

    @Override
    public void resetQuery(ApiUrlBuilder queryBuilder){
        if(queryBuilder != null){
            urlBuilder = queryBuilder;
            refreshUrl();
        }
    }


    public int getCurrentPage(){
        return currentPage;
    }

    public int getPageSize () {
        return pageSize;
    }

    /**
     * Returns "" when url is null or empty, so doRequest takes its error path. pageNo is added
     * only when paging is on and fetchAll is off.
     */
    private String buildUrl(){
        String result = url;
        if(TextUtils.isEmpty(result)){
            result = "";
        }else{
            if(fetchAll){
                result = url;
            } else {
                if (paged)
                {
                    result = url + "&pageNo=" + currentPage;
                }
                else
                {
                    result = url;
                }
            }
        }
        return result;
    }

    private String appendPageSize(String urlSrc) {
        String result = urlSrc;
        if (TextUtils.isEmpty(result))
        {
            result = "";
        }
        else
        {
            if (fetchAll) {
                result = urlSrc;
            } else {
                if (paged)
                {
                    result = urlSrc + "&pageSize=" + pageSize;
                }
                else
                {
                    result = urlSrc;
                }
            }
        }
        return result;
    }


    @Override
    public void reload(){
        // Forcing state 1 before loadData gets past its guard, so a loader that reached the end,
        // or is still loading, starts again from page 0.
        currentPage = 0;
        setLoadState(1);
        loadData();
    }


    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public void setFetchAll(boolean fetchAll) {
        this.fetchAll = fetchAll;
    }

    public void setPaged(boolean paged) {
        this.paged = paged;
    }
}
