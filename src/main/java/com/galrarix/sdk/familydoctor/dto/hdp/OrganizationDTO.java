/*
 * Immutable health organization entry, built by ConsultRequest.organization from id, name,
 * icon_url, desc and type, and afterwards only read through getters.
 */
package com.galrarix.sdk.familydoctor.dto.hdp;

import java.io.Serializable;

/**
 * 健康机构。type 1001 为高血压专家
 */
public class OrganizationDTO implements Serializable {
    private String id;
    private String name;
    private String iconUrl;
    private String desc;
    /**
     * Read with optInt, so a reply without type gives 0.
     */
    private int type;

    public OrganizationDTO(String id, String name, String iconUrl, String desc, int type) {
        this.id = id;
        this.name = name;
        this.iconUrl = iconUrl;
        this.desc = desc;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getDesc() {
        return desc;
    }

    public int getType() {
        return type;
    }
}
