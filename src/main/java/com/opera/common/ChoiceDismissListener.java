/*
 * Forwards any dismissal of the dialog to the owning ChoiceDialog's onDismissed, whichever
 * interface reported it.
 */
package com.opera.common;

import android.content.DialogInterface;

final class ChoiceDismissListener implements DialogInterface.OnDismissListener {
    final ChoiceDialog owner;

    ChoiceDismissListener(ChoiceDialog choiceDialog) {
        this.owner = choiceDialog;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        this.owner.onDismissed();
    }
}
