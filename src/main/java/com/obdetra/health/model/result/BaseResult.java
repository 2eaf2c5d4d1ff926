/*
 * Common parent of the response wrappers; it holds only the boxed code, which stays null when the
 * reply omits it.
 */
package com.obdetra.health.model.result;

/**
 * 新接口返回结果基类：{"code":int,...}，code 为 0 表示成功
 */
public class BaseResult {

    private Integer code;

    public Integer getCode() {
        return code;
    }
}
