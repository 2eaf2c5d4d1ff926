/*
 * Response wrapper whose data is a single UserModel object rather than a list.
 */
package com.obdetra.health.model.result;

import com.obdetra.health.model.UserModel;

/**
 * 用户信息结果：{"code":int,"data":UserModel}
 */
public class UserResult extends BaseResult {

    private UserModel data;

    public UserModel getData() {
        return data;
    }
}
