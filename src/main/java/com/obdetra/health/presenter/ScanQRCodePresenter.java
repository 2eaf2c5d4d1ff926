/*
 * Declares the call that submits a scanned activation code.
 */
package com.obdetra.health.presenter;

public interface ScanQRCodePresenter {

    void activateActivationCode(String code);

}
