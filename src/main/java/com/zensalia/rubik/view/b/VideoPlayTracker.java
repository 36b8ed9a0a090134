/*
 * Receives playback events from the video SDK, logs each one, and reports each finished video to
 * the server. reportPlayFinish sends the report only for a logged-in user. When the server's reply
 * sets alert_flag to "1", showCoinDialog puts a non-touchable popup with the task text and coin
 * count at the centre of the activity, and a two-second RxJava timer dismisses that same popup on
 * the main thread. The context is cast to Activity, so callers must pass an Activity.
 */
package com.zensalia.rubik.view.b;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import com.dalvavex.video.sdk.listener.VideoPlayListener;
import com.zensalia.rubik.R;
import com.zensalia.rubik.helper.UserSession;
import com.zensalia.rubik.model.domain.TaskBackInfo;
import com.zensalia.rubik.model.domain.UserInfo;
import com.zensalia.rubik.net.RubikApi;
import com.zensalia.rubik.net.observer.ResponseObserver;
import com.zensalia.rubik.net.model.request.TraceRequest;
import com.zensalia.rubik.net.model.response.BaseResponse;

import java.util.concurrent.TimeUnit;

public class VideoPlayTracker implements VideoPlayListener {

	/**
	 * The latest popup created by showCoinDialog; each call replaces it.
	 */
	private PopupWindow coinPopup;

	@Override
	public void OnStart(Context cxt,String videoid,final String postfix) {
		Log.i("TTTT","start play : "+videoid + " postfix: "+postfix);
	}

	@Override
	public void OnPause(Context cxt,String videoid,final String postfix) {
		Log.i("TTTT","pause :"+videoid+ " postfix: "+postfix);
	}

	@Override
	public void OnResume(Context cxt,String videoid,final String postfix) {
		Log.i("TTTT","resume :"+videoid+ " postfix: "+postfix);
	}

	@Override
	public void OnPlayFinish(Context cxt,String videoid,final String postfix) {
		Log.i("TTTT","play finished :"+videoid+ " postfix: "+postfix);
		// Finishing is the only event sent to the server; the other callbacks only log.
		reportPlayFinish(cxt, videoid);
	}

	@Override
	public void OnPlayExit(Context cxt,String videoid,final String postfix) {
		Log.i("TTTT","play exit :"+videoid+ " postfix: "+postfix);
	}

	@Override
	public void OnFullScreen(Context cxt,String videoid, boolean isfull,final String postfix) {
		Log.i("TTTT",(isfull?"enter":"exit") +" fullscreen : "+videoid+ " postfix: "+postfix);
	}

	public void reportPlayFinish(final Context context, String article_id){
		// The cast throws ClassCastException if the context is not an Activity.
		UserInfo userInfo = UserSession.getUserInfo(((Activity) context));
		TraceRequest request = new TraceRequest(context);
		// A logged-out user gets no report and no popup.
		if (userInfo.has_login){
			request.oid_userno = userInfo.oid_userno;
			request.token = userInfo.token;
			request.add_type = "2";
			request.article_id = article_id;
			request.article_source = "360快视频";
			request.article_tag = "video";
			// The request runs asynchronously, and onSuccess receives the server reply.
			RubikApi.addLookRecord(request).toObservable().subscribe(new ResponseObserver<TaskBackInfo>(context) {
				@Override public void onSubscribe(Disposable d) {

				}

				@Override public void onSuccess(BaseResponse<TaskBackInfo> response) {
					if (response.isSuccess()){
						// The popup appears only when the call succeeded and alert_flag is exactly
						// "1"; a null flag counts as no alert.
						if (response.data.alert_flag != null && "1".equals(response.data.alert_flag)){
							showCoinDialog(context, response.data.task_desc, response.data.gold_num);
						}
					}
				}
			});
		}
	}

	public void showCoinDialog(final Context context, String taskDesc, String goldNum){
		View dialogContent = LayoutInflater.from(context).inflate(R.layout.dialog_coin_show, null, false);
		TextView tvTaskDesc = (TextView) dialogContent.findViewById(R.id.tv_task_desc);
		TextView tvTaskCoin = (TextView) dialogContent.findViewById(R.id.tv_task_coin);
		tvTaskDesc.setText(taskDesc);
		tvTaskCoin.setText(goldNum);
		// The window is not focusable, and together with the touch settings below it never
		// intercepts input.
		coinPopup = new PopupWindow(dialogContent, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
		final PopupWindow popup = coinPopup;
		coinPopup.setOutsideTouchable(false);
		coinPopup.setTouchable(false);
		// A finishing activity skips the display, but the timer still starts; the isShowing check
		// later makes its dismissal a no-op.
		if (((Activity) context) != null && !((Activity) context).isFinishing()){
			coinPopup.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		}
		// dismiss the popup automatically after two seconds
		Observable.timer(2L, TimeUnit.SECONDS)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer() {
					@Override public void onSubscribe(Disposable d) {

					}

					@Override public void onNext(Object o) {
						// Observable.timer emits a single Long after two seconds, so this runs
						// once, on the main thread where the window can be dismissed.
						dismissPopup((Long) o);
					}

					public void dismissPopup(Long o) {
						// The popup created by this call is the one dismissed, even if a newer
						// popup has replaced the field or the activity is finishing.
						if (popup.isShowing()){
							popup.dismiss();
						}
					}

					@Override public void onError(Throwable e) {

					}

					@Override public void onComplete() {

					}
				});
	}
}
