/*
 * Declares the callback fired when an activation code is accepted.
 */
package com.obdetra.health.ui.view;

public interface ScanQRCodeView {
    void activateActivationCodeSuccess();
}
