/*
 * Base for presenters that holds the context, a view of type T, one Gson instance for parsing
 * replies, and the user id read once from UserSP at construction. If no user info is stored at
 * that time, userId stays null.
 */
package com.obdetra.health.presenter;

import android.content.Context;

import com.obdetra.health.data.sp.UserSP;
import com.obdetra.health.model.UserModel;
import com.google.gson.Gson;

public abstract class BasePresenterImpl<T> implements BasePresenter {
    protected Context context;
    protected T pageView;
    protected Gson gson;
    protected Long userId;

    public BasePresenterImpl(Context context, T pageView){
        this.context=context;
        this.pageView=pageView;
        gson=new Gson();
        UserModel userModel= UserSP.getUserInfo(context);
        if(userModel!=null){
            userId=userModel.getId();
        }
    }
}
