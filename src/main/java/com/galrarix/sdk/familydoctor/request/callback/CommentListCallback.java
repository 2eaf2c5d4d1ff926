/*
 * Receives a comment-list outcome: either onError with no detail, or a raw List of loaded items.
 */
package com.galrarix.sdk.familydoctor.request.callback;

import java.util.List;

/**
 * <br/>
 * <b>功能：</b>获取评论列表<br/>
 */
public interface CommentListCallback {
    void onError();

    void onCommentsLoaded(List commentDTOList);

}
