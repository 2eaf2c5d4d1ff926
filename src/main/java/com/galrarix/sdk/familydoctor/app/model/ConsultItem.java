/*
 * Serializable consult event whose kind is fixed once, at construction, in the final type field.
 */
package com.galrarix.sdk.familydoctor.app.model;

import java.io.Serializable;

/**
 * 咨询事件的基类，type 区分事件
 */
public class ConsultItem implements Serializable {
    public final int type;

    public ConsultItem(int type) {
        this.type = type;
    }
}
