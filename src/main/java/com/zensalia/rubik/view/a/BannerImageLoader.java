/*
 * Lets the banner carousel show each slide by passing its path object to Glide, which loads it
 * into the ImageView.
 */
package com.zensalia.rubik.view.a;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.youth.banner.loader.ImageLoader;

//轮播图
public class BannerImageLoader extends ImageLoader {

	@Override
	public void displayImage(Context context, Object path, ImageView imageView) {
		Glide.with(context).load(path).into(imageView);
	}

}
