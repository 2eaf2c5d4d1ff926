/*
 * Delivers a loaded RecordDetailDTO, or reports failure through onError, which carries no detail.
 */
package com.galrarix.sdk.familydoctor.request.callback;

import com.galrarix.sdk.familydoctor.dto.RecordDetailDTO;

public interface DoctorCallback {
    void onError();

    void onDoctorLoaded(RecordDetailDTO recordDetailDTO);

}
