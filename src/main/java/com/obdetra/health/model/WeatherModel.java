/*
 * Holds today's weather as read from a JSON reply: a condition text and code, plus low and high
 * temperatures kept as strings, all exposed only through getters.
 */
package com.obdetra.health.model;

import java.io.Serializable;

/**
 * 今日天气：getAppWeatherOfToday 的 data（由 Gson 按字段名读写）
 */
public class WeatherModel implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized copies readable while the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private String text;// 天气现象
    private int code;// 天气现象代码
    private String lowTemperature;
    private String highTemperature;

    public String getText() {
        return text;
    }

    public int getCode() {
        return code;
    }

    public String getLowTemperature() {
        return lowTemperature;
    }

    public String getHighTemperature() {
        return highTemperature;
    }
}
