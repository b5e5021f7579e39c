package com.opera.common;

import android.content.DialogInterface;

final class ChoiceClickListener implements DialogInterface.OnClickListener {
    final ChoiceDialog owner;
    final String[] items;

    ChoiceClickListener(ChoiceDialog choiceDialog, String[] strArr) {
        this.owner = choiceDialog;
        this.items = strArr;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.owner.callback.onSelected(this.items[i]);
    }
}
