/*
 * Read-only description of one device and the user it belongs to, with getters only. id is the
 * record's number, while deviceId is the device's own identifier string.
 */
package com.obdetra.health.model;

import java.io.Serializable;

/**
 * 设备信息（getFamilyDevices 返回的一项，由 Gson 按字段名读写）
 * deviceId：蓝牙手环为其 MAC 地址；type：见 em/DeviceType
 */
public class DeviceModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private String deviceId;
    private String name;
    private String image;
    private int type;
    /**
     * Boxed, so it can be null, unlike the primitive id, which defaults to 0; unboxing a null here
     * throws NullPointerException.
     */
    private Long userId;
    private String userNickname;
    private String userHeadImg;

    public long getId() {
        return id;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public int getType() {
        return type;
    }

    public Long getUserId() {
        return userId;
    }

    public String getUserNickname() {
        return userNickname;
    }

    public String getUserHeadImg() {
        return userHeadImg;
    }
}
