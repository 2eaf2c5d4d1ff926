/*
 * Delivers a loaded RCFDDoctorIntroduceDTO, or reports failure through onError, which carries no
 * code or message.
 */
package com.galrarix.sdk.familydoctor.request.callback;

import com.galrarix.sdk.familydoctor.dto.RCFDDoctorIntroduceDTO;

public interface IntroduceCallback {
    void onError();

    void onIntroduceLoaded(RCFDDoctorIntroduceDTO dto);

}
