/*
 * Reports the outcome of a comment request: either an error code with a message, or a loaded
 * ConsultSession.
 */
package com.galrarix.sdk.familydoctor.request.callback;

import com.galrarix.sdk.familydoctor.dto.ConsultSession;

public interface CommentCallback {
    void onError(int errorCode, String msg);

    void onCommentLoaded(ConsultSession consultSession);


}
