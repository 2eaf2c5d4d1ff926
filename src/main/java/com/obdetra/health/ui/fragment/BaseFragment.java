/*
 * Base for fragments that inflate and bind their layout and views through xUtils injection, read
 * the saved user whenever the view is created, and report each resume and pause to MobclickAgent
 * analytics, so subclasses get all three by extending it.
 */
package com.obdetra.health.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdetra.health.data.sp.UserSP;
import com.obdetra.health.model.UserModel;
import com.umeng.analytics.MobclickAgent;

import org.xutils.x;

public class BaseFragment extends Fragment {

    /**
     * Set once onCreateView has injected, so onViewCreated injects only when that step was
     * skipped.
     */
    private boolean injected = false;
    protected UserModel user;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.injected = true;
        user = UserSP.getUserInfo(getContext());
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!injected) {
            x.view().inject(this, this.getView());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(getActivity());
    }
}
