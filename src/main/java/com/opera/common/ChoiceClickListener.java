/*
 * Passes a tapped dialog item to the owning ChoiceDialog's callback by mapping the clicked index
 * back to its string.
 */
package com.opera.common;

import android.content.DialogInterface;

final class ChoiceClickListener implements DialogInterface.OnClickListener {
    final ChoiceDialog owner;
    final String[] items;

    ChoiceClickListener(ChoiceDialog choiceDialog, String[] items) {
        this.owner = choiceDialog;
        this.items = items;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // which is the tapped position and indexes items directly, so items must match the list
        // the dialog shows.
        this.owner.callback.onSelected(this.items[which]);
    }
}
