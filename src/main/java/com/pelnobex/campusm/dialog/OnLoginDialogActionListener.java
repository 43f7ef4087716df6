package com.pelnobex.campusm.dialog;

/**
 * Told when the user cancels the HTTP auth login prompt (HttpLoginDialog).
 */
public interface OnLoginDialogActionListener {
    /**
     * This is the only callback; a submitted login is not reported through this interface.
     */
    void onCancel();
}
