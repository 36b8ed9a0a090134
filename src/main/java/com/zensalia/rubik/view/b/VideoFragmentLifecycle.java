/*
 * Subclass of the video SDK's fragment lifecycle callback whose only override, onViewCreated,
 * passes every argument straight to the base class.
 */
package com.zensalia.rubik.view.b;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.dalvavex.video.sdk.listener.FragmentLifeCycle;

public class VideoFragmentLifecycle extends FragmentLifeCycle {
	@Override
	public void onViewCreated(Context cxt, Fragment fragment, View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(cxt, fragment, view, savedInstanceState);
	}
}
