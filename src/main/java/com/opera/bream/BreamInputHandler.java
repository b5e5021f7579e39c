/*
 * Base for touch handlers; endGesture ends any active drag in the shared TouchTracker at the last
 * x it sent.
 */
package com.opera.bream;

import android.view.MotionEvent;

import java.util.Date;

abstract class BreamInputHandler {

	protected final TouchTracker touchTracker = new TouchTracker();
    
	void endGesture() {
		touchTracker.end(touchTracker.getCurrentX(), (int)new Date().getTime());
	}
	
	abstract boolean handleTouch(MotionEvent event);
}
