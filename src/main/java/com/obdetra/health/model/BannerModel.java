/*
 * Read-only banner entry: the fields have getters and no setters.
 */
package com.obdetra.health.model;

import java.io.Serializable;

/**
 * 首页轮播图：图片地址、标题、类型（1 图文，2 商城，3 专属医生服务）和链接
 */
public class BannerModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String imgUrl;
    private String title;
    /**
     * A plain int; nothing here checks it against the listed values, so any other number passes
     * through.
     */
    private int type;
    private String url;

    public String getImgUrl() {
        return imgUrl;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }
}
