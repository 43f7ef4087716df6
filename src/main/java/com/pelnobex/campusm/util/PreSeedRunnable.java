/*
 * Two-mode task whose variant decides how the wrapped runnable is read. Variant 0 treats it as a
 * ServiceTaskRunnable whose payload is a SwitchProfileHelper and closes that helper's progress
 * dialog. Any other value treats it as a ProfileSwitchActionRunnable and runs its helper's image
 * pre-seed.
 */
package com.pelnobex.campusm.util;

/**
 * Runnable that either dismisses the progress dialog
 * or runs the image pre-seed
 */
final class PreSeedRunnable implements Runnable {
    public final int variant;
    final Runnable task;

    public PreSeedRunnable(Runnable task, int variant) {
        this.variant = variant;
        this.task = task;
    }

    @Override
    public void run() {
        // A task of the wrong type throws ClassCastException; in variant 0 the catch swallows it,
        // in the default branch it propagates.
        switch (this.variant) {
            case 0:
                try {
                    ((SwitchProfileHelper) ((ServiceTaskRunnable) this.task).payload).progressDialog.dismiss();
                    // The dialog is cleared only if the dismiss call did not throw.
                    SwitchProfileHelper.clearProgressDialog((SwitchProfileHelper) ((ServiceTaskRunnable) this.task).payload);
                } catch (Exception e) {
                    // catch quietly
                }
                break;
            default:
                ((ProfileSwitchActionRunnable) this.task).helper.doPreSeed();
        }
    }
}
