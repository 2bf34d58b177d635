/*
 * Callback that the picker fragments call from their done and cancel buttons, before dismissing.
 */
package com.quadavia.im.view.pickView;

public interface DialogListener {
    void onConfirm(BaseDialogFragment fragment);

    void onCancel(BaseDialogFragment fragment);
}
