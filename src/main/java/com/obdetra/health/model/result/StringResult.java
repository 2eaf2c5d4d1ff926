/*
 * Response wrapper whose data is one string.
 */
package com.obdetra.health.model.result;

/**
 * 字符串结果：{"code":int,"data":"..."}
 */
public class StringResult extends BaseResult {

    private String data;

    public String getData() {
        return data;
    }
}
