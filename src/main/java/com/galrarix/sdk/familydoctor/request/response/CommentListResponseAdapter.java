/*
 * Adapts an IResponseData network result into CommentListCallback calls. On error it calls onError
 * and drops both the code and the text. On success it reads the comments array under result and
 * copies six string fields from each entry into a new CommentDTO. It then passes the whole list to
 * onCommentsLoaded in a single call.
 */
package com.galrarix.sdk.familydoctor.request.response;

import com.galrarix.lib.base.network.IResponseData;
import com.galrarix.sdk.familydoctor.dto.CommentDTO;
import com.galrarix.sdk.familydoctor.request.callback.CommentListCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class CommentListResponseAdapter implements IResponseData {

    private CommentListCallback commentListCallback;
    private ResponseParser responseParser;

    CommentListResponseAdapter(CommentListCallback commentListCallback) {
        this.commentListCallback = commentListCallback;
    }

    @Override
    public final void getDataErrorListener(String data, int error) {
        commentListCallback.onError();
    }

    @Override
    public final void getDataSucceedListener(JSONObject result) {
        List<CommentDTO> dtoList = new ArrayList<>();

        JSONObject temp = result.optJSONObject("result");
        JSONArray comments = temp.optJSONArray("comments");

        // If the comments array is absent, the loop does not run and onCommentsLoaded still
        // receives an empty list. For example, three entries produce three DTOs in array order.
        for (int i = 0; (comments != null) && (i < comments.length()); i++) {
            JSONObject o = comments.optJSONObject(i);
            CommentDTO commentDto = new CommentDTO();

            // optString returns an empty string for an absent key, so a missing field becomes
            // empty text rather than null.
            commentDto.comment = o.optString("comment");
            commentDto.doctorTitle = o.optString("doctor_title");
            commentDto.userPhone = o.optString("user_phone");
            commentDto.doctorName = o.optString("doctor_name");
            commentDto.hospitalName = o.optString("hospital_name");
            commentDto.grade = o.optString("grade");

            dtoList.add(commentDto);
        }

        commentListCallback.onCommentsLoaded(dtoList);
    }
}
