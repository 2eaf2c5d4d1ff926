/*
 * Base for screens that load the signed-in user from UserSP and then run xUtils view injection in
 * onCreate, so subclasses have both once super.onCreate returns.
 */
package com.obdetra.health.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.obdetra.health.data.sp.UserSP;
import com.obdetra.health.model.UserModel;

import org.xutils.x;

public class BaseActivity extends FragmentActivity {

    /**
     * 当前登录的用户，未登录时为 null
     */
    protected UserModel user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        user = UserSP.getUserInfo(this);
        x.view().inject(this);
    }
}
