/*
 * Turns an IResponseData result into DoctorCallback calls. On error it calls onError and drops the
 * code and the text. On success it reads the doctors object nested under result and copies five
 * string fields into a new RecordDetailDTO. That DTO is then passed to onDoctorLoaded.
 */
package com.galrarix.sdk.familydoctor.request.response;

import com.galrarix.lib.base.network.IResponseData;
import com.galrarix.sdk.familydoctor.dto.RecordDetailDTO;
import com.galrarix.sdk.familydoctor.request.callback.DoctorCallback;

import org.json.JSONObject;

final class DoctorResponseAdapter implements IResponseData {

    private DoctorCallback doctorCallback;
    private ResponseParser responseParser;

    DoctorResponseAdapter(DoctorCallback doctorCallback) {
        this.doctorCallback = doctorCallback;
    }

    @Override
    public final void getDataErrorListener(String data, int error) {
        doctorCallback.onError();
    }

    @Override
    public final void getDataSucceedListener(JSONObject result) {

        // doctors is read as a single object, not an array, so each response yields exactly one
        // RecordDetailDTO.
        JSONObject o = result.optJSONObject("result").optJSONObject("doctors");

        RecordDetailDTO doctorDto = new RecordDetailDTO();
        doctorDto.doctorId = o.optString("doctor_id");
        doctorDto.doctorName = o.optString("doctor_name");
        doctorDto.departmentName = o.optString("department_name");
        doctorDto.portrait = o.optString("portrait");
        doctorDto.titleName = o.optString("title_name");

        doctorCallback.onDoctorLoaded(doctorDto);
    }
}
