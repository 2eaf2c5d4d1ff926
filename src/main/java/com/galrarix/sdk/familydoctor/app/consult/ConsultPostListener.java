/*
 * Result callback for a consult post request: success and error both post message 0 to the owning
 * page's handler, so the page reacts the same way either way.
 */
package com.galrarix.sdk.familydoctor.app.consult;

import com.galrarix.lib.base.network.IRCPostListener;

final class ConsultPostListener implements IRCPostListener {

    private ConsultPage owner;

    ConsultPostListener(ConsultPage consultPage) {
        this.owner = consultPage;
    }

    /**
     * 成功返回
     */
    @Override
    public final void getDataSuccess() {
        owner.handler.sendMessage(0);
    }

    /**
     * 失败返回
     */
    @Override
    public final void getDataError(int code, String msg) {
        owner.handler.sendMessage(0);
    }

}
