/*
 * Wraps one inflated list-item view and memoizes child lookups by id. The holder stores itself as
 * the item view's tag, so when a recycled convertView comes back, get can recover the holder and
 * reuse it if its layout id matches, or inflate a new one if not. The setters find a child through
 * the shared cache, apply a single property and return this, so calls can be chained.
 */
package com.dalvavex.video.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvavex.utils.Logger2;
import com.dalvavex.video.image.ImageLoader;

public class ViewHolder {
	private int position;
	final private int layoutId;
	private final SparseArray<View> views;
	private final View itemView;

	/**
	 * Inflates with attachToRoot false, so the parent's layout params apply while attaching is
	 * left to the list, and tags the view with this holder.
	 */
	public ViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
		this.position = position;
		this.layoutId = layoutId;
		this.views = new SparseArray<>();
		this.itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		itemView.setTag(this);
	}

	/**
	 * 获取一个ViewHolder对象 如果当前的convertView为空 或者 convertView中的ViewHolder与当前需要加载的layoutId不符, 则重新生成ViewHolder
	 * 
	 * @param context
	 * @param convertView
	 * @param parent
	 * @param layoutId
	 * @param position
	 * @return
	 */
	public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
		ViewHolder holder;
		// A convertView without a tag cannot be reused and is inflated afresh. An inflation
		// RuntimeException is rethrown with the context and layoutId added to its message.
		if (convertView == null || convertView.getTag() == null) {
			try {
				holder = new ViewHolder(context, parent, layoutId, position);
			} catch (RuntimeException e) {
				StringBuilder sb = new StringBuilder();
				sb.append("Inflater errors,");
				sb.append("context").append(context);
				sb.append(";layoutId:").append(layoutId);
				throw new RuntimeException(sb.toString(), e);
			}
		} else {
			// The cast requires every tagged convertView to carry a ViewHolder.
			holder = (ViewHolder) convertView.getTag();
			if (holder.layoutId != layoutId) {
				// 原来的View类型与现在需要生成的View类型不一致的情况下 重新生成一个View
				holder = new ViewHolder(context, parent, layoutId, position);
			} else {
				// On reuse, the position is updated so that getPosition reports the row now being
				// bound.
				holder.position = position;
			}
		}
		return holder;
	}

	/**
	 * 获取以层级结构为单位的view对象
	 * 
	 * @return
	 */
	public View getItemView() {
		return itemView;
	}

	/**
	 * 查找该项中的控件
	 * 
	 * @param viewId
	 * @return View
	 */
	public View findView(int viewId) {
		return findViewCached(viewId);
	}

	/**
	 * 查找并缓存该项的控件
	 * 
	 * @param viewId
	 * @return
	 *    resultView
	 */
	private View findViewCached(int viewId) {
		// A missing id yields null, which is stored but then treated as a miss again, so
		// findViewById repeats on every later call for that id.
		View mView = views.get(viewId);
		if (mView == null) {
			mView = itemView.findViewById(viewId);
			views.put(viewId, mView);
		}
		return mView;
	}

	public int getPosition() {
		return position;
	}

	public ViewHolder setOnClickListener(View.OnClickListener listener) {
		getItemView().setOnClickListener(listener);
		return this;
	}

	public ViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
		View view = findViewCached(viewId);
		view.setOnClickListener(listener);
		return this;
	}

	public ViewHolder setVisible(int viewId, boolean visibility) {
		// false maps to GONE, not INVISIBLE, so the view also gives up its layout space.
		findViewCached(viewId).setVisibility(visibility ? View.VISIBLE : View.GONE);
		return this;
	}

	public ViewHolder setVisibility(int viewId, int visibility) {
		findViewCached(viewId).setVisibility(visibility);
		return this;
	}

	public ViewHolder setBackgroundRes(int viewId, int backgroundRes) {
		findViewCached(viewId).setBackgroundResource(backgroundRes);
		return this;
	}

	/**
	 * 代理TextView setText方法
	 * 
	 * @param viewId
	 * @param val
	 * @return
	 */
	public ViewHolder setText(int viewId, CharSequence val) {
		TextView tv = (TextView) findViewCached(viewId);
		tv.setText(val);
		return this;
	}

	/**
	 * 代理TextView setTextColor方法
	 * 
	 * @param viewId
	 * @param color
	 * @return
	 */
	public ViewHolder setTextColor(int viewId, int color) {
		TextView tv = (TextView) findViewCached(viewId);
		tv.setTextColor(color);
		return this;
	}

	/**
	 * 代理ImageView setImageResource方法
	 * 
	 * @param viewId
	 * @param val
	 * @return
	 */
	public ViewHolder setImageRes(int viewId, int val) {
		ImageView view = (ImageView) findViewCached(viewId);
		view.setImageResource(val);
		return this;
	}

	/**
	 * 代理ImageView加载图片基于完整路径String
	 * 使用的Facebook SDK，请以实际情况对应修改SDK的使用
	 * 
	 * @param viewId
	 * @param url
	 * @return
	 */
	public ViewHolder setImageUrl(int viewId, String url) {
		View view = findViewCached(viewId);
		// The cast that follows needs the view to be a SimpleDraweeView.
		Logger2.assertTrue(view instanceof SimpleDraweeView);
		ImageLoader.load((SimpleDraweeView) view, url);
		return this;
	}
}
