/*
 * Forwards an IResponseData outcome to an IRCPostListener. On error it passes the code first and
 * the data text second, the reverse of the order in which it receives them. On success it calls
 * getDataSuccess without passing on the response body.
 */
package com.galrarix.sdk.familydoctor.request.response;

import com.galrarix.lib.base.network.IRCPostListener;
import com.galrarix.lib.base.network.IResponseData;

import org.json.JSONObject;

/**
 * <br/>
 * <b>功能：</b>提交监听 <br/>
 */
final class PostResponseAdapter implements IResponseData {

    private IRCPostListener listener;
    private ResponseParser responseParser;

    PostResponseAdapter(IRCPostListener listener) {
        this.listener = listener;
    }

    @Override
    public final void getDataErrorListener(String data, int error) {
        listener.getDataError(error, data);

    }

    @Override
    public final void getDataSucceedListener(JSONObject result) {
        listener.getDataSuccess();
    }

}
