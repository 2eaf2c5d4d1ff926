/*
 * Holds only a device name, exposed read-only.
 */
package com.obdetra.health.model;

import java.io.Serializable;

/**
 * 用户绑定的设备
 */
public class UserDeviceModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;

    public String getName() {
        return name;
    }
}
