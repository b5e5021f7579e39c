/*
 * Shows a list of engine log levels on a long press of SEARCH and passes the picked level to
 * callback, which BaseOpera sets to a BreamLogSink. Only one dialog is kept at a time, in the
 * dialog field, and the dismiss listener clears it through onDismissed.
 */
package com.opera.common;

import android.app.AlertDialog;

/**
 * The app's one choice list, opened by a long press on SEARCH; the item picked goes to callback.
 */
public final class ChoiceDialog {
	private static ChoiceDialog instance = null;

	/** The engine log levels the list offers. */
	private static final String[] ITEMS = {"error", "warning", "info", "debug"};

	public StringCallback callback = null;
	private AlertDialog dialog = null;

	public static ChoiceDialog getInstance() {
		if (instance == null) {
			instance = new ChoiceDialog();
		}
		return instance;
	}

	public final boolean isShowing() {
		return dialog != null && dialog.isShowing();
	}

	/**
	 * Shows the list unless it is already up; false when there is no activity or no callback.
	 */
	public final boolean handleSearchLongPress() {
		// A second long press while the list is up is consumed without building another dialog.
		if (isShowing()) {
			return true;
		}
		AppContext activity = AppContext.getActivity();
		if (activity == null || callback == null) {
			return false;
		}
		dialog = new AlertDialog.Builder(activity)
				.setItems(ITEMS, new ChoiceClickListener(this, ITEMS)).create();
		dialog.setOnDismissListener(new ChoiceDismissListener(this));
		dialog.show();
		return true;
	}

	final void onDismissed() {
		dialog = null;
	}
}
