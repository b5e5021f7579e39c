package com.opera.bream;

import com.opera.bream.jni.NativeInput2;

/**
 * Tracks one gesture and sends it to native as event types 0 (begin), 1 (move) and 2 (end), always
 * with the original down point.
 */
final class TouchTracker {
	
	private boolean active = false;
	private int downX = -100;
	private int downY = -100;
	private int currentX = -100;
	
	public final boolean isActive() {
		return this.active;
	}
	
	public final int getCurrentX() {
		return this.currentX;
	}
	
	/**
	 * A second begin while active is ignored; the result is true either way.
	 */
	public final boolean begin(final int down_x, final int down_y, final int x, final int time_stamp) {
		if (!this.active) {
			this.downX = down_x;
			this.downY = down_y;
			this.currentX = x;
			NativeInput2.sendTouchEvent(0, downX, downY, x, time_stamp);
			this.active = true;
		}
		return this.active;
	}
	
	public final boolean move(final int x, final int time_stamp) {
		if (this.active) {
			// ignore movements smaller than 4 pixels
			if (Math.abs(x - this.currentX) >= 4) {
				this.currentX = x;
				NativeInput2.sendTouchEvent(1, downX, downY, x, time_stamp);
			}
		}
		// Always true, whether or not the move was sent.
		return true;
	}
	
	public final void end(final int x, final int time_stamp) {
		if (this.active) {
			this.active = false;
			NativeInput2.sendTouchEvent(2, downX, downY, x, time_stamp);
		}
	}
}
