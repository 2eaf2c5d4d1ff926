/*
 * Holds a new release's name, notes and download address, and exposes only getters.
 */
package com.obdetra.health.model;

import java.io.Serializable;

/**
 * 新版本信息：版本名、更新说明、下载地址
 */
public class AppVersionModel implements Serializable {

    /**
     * Fixed so that the serialized form stays compatible when the class is recompiled.
     */
    private static final long serialVersionUID = 1L;

    private String versionName;
    private String describe;
    private String url;

    public String getVersionName() {
        return versionName;
    }

    public String getDescribe() {
        return describe;
    }

    public String getUrl() {
        return url;
    }
}
