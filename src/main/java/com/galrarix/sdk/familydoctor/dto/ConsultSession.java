/*
 * Immutable service snapshot that getServiceInfo builds from result.service_valid, start_time,
 * end_time and doctor_id; the fields are set once in the constructor and only read through
 * getters.
 */
package com.galrarix.sdk.familydoctor.dto;

/**
 * 家庭医生服务：是否有效、起止时间（毫秒）和签约医生
 */
public class ConsultSession {
    private boolean serviceValid;
    /**
     * 0 when the reply lacks start_time.
     */
    private long startTime;
    private long endTime;
    private String doctorId;

    public ConsultSession(boolean serviceValid, long startTime, long endTime, String doctorId) {
        this.serviceValid = serviceValid;
        this.startTime = startTime;
        this.endTime = endTime;
        this.doctorId = doctorId;
    }

    public boolean isServiceValid() {
        return serviceValid;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getDoctorId() {
        return doctorId;
    }
}
