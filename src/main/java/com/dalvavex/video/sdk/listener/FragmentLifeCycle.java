/*
 * Offers one empty hook per Fragment lifecycle callback, from onAttach through onDetach, each
 * receiving a Context and the fragment itself. The class keeps no state, so calling any method on
 * it directly has no effect. A subclass overrides only the hooks it needs.
 */
package com.dalvavex.video.sdk.listener;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment的生命周期函数类.
 */

public class FragmentLifeCycle {

    public void onAttach(Context context, Fragment self){

    }

    public void onCreate(Context context, Fragment self, @Nullable Bundle savedInstanceState){

    }

    /**
     * Returns void, unlike Fragment.onCreateView, so this hook cannot supply the fragment's view.
     * It only sees the inflater, the container and the saved state.
     */
    public void onCreateView(Context context, Fragment self, LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState){

    }

    public void onViewCreated(Context context, Fragment self, View view, @Nullable Bundle savedInstanceState){

    }

    public void onStart(Context context, Fragment self){

    }

    public void onResume(Context context, Fragment self){

    }

    public void onPause(Context context, Fragment self){

    }

    public void onStop(Context context, Fragment self){

    }

    public void onDestroyView(Context context, Fragment self){

    }

    public void onDestroy(Context context, Fragment self){

    }

    public void onDetach(Context context, Fragment self){

    }
}
