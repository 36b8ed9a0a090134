/*
 * Reports how a suggestion request for a keyword ended, either with the received array or with the
 * HTTP failure.
 */
package com.dalvavex.video.search.remind;

import com.dalvavex.video.base.http.HttpException;

import org.json.JSONArray;

public interface RemindCallback {
    void onRemindReceived(String keyword, JSONArray remindArray);

    void requestRemind(String keyword, HttpException e);
}
