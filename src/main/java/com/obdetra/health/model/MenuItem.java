/*
 * Mutable row description built by code rather than read-only data: every field has a getter and a
 * setter.
 */
package com.obdetra.health.model;

import java.io.Serializable;

/**
 * 菜单列表的一行：标题、图标（可无）、描述（可无）、是否显示箭头、上方是否留空
 */
public class MenuItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String title;
    /**
     * Boxed so that null can mean no icon; unboxing a null throws NullPointerException.
     */
    private Integer icon;
    private String describe;
    private boolean showArrow;
    private boolean showSpace;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getIcon() {
        return icon;
    }

    public void setIcon(Integer icon) {
        this.icon = icon;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    /**
     * Boolean getters use the get prefix, not is, so getShowArrow and getShowSpace are the names
     * to call.
     */
    public boolean getShowArrow() {
        return showArrow;
    }

    public void setShowArrow(boolean showArrow) {
        this.showArrow = showArrow;
    }

    public boolean getShowSpace() {
        return showSpace;
    }

    public void setShowSpace(boolean showSpace) {
        this.showSpace = showSpace;
    }
}
