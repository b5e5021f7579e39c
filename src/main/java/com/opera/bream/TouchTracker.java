/*
 * Tracks one drag and one pinch gesture and reports them to NativeInput2, sending code 0 from
 * begin or startPinch, 1 from move or updatePinch and 2 from end or endPinch. Each event repeats
 * the recorded down point or pinch midpoint, so over a gesture only x or distance changes.
 */
package com.opera.bream;

import com.opera.bream.jni.NativeInput2;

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
	 * A begin while a drag is active is ignored and returns true, keeping the first down point.
	 */
	public final boolean begin(final int downX, final int downY, final int x, final int time) {
		if (!this.active) {
			this.downX = downX;
			this.downY = downY;
			this.currentX = x;
			NativeInput2.sendTouchEvent(0, downX, downY, x, time);
			this.active = true;
		}
		return this.active;
	}
	
	public final boolean move(final int x, final int time) {
		if (this.active) {
			// ignore movements smaller than 4 pixels
			if (Math.abs(x - this.currentX) >= 4) {
				this.currentX = x;
				NativeInput2.sendTouchEvent(1, downX, downY, x, time);
			}
		}
		// Returns true whether or not the move was sent.
		return true;
	}
	
	public final void end(final int x, final int time) {
		if (this.active) {
			this.active = false;
			NativeInput2.sendTouchEvent(2, downX, downY, x, time);
		}
	}
	
	private boolean pinchActive = false;
	private int pinchX = -100;
	private int pinchY = -100;
	
	public final boolean isPinchActive() {
		return this.pinchActive;
	}
	
	/**
	 * Starts a pinch around the given midpoint; its update and end keep that midpoint.
	 */
	public final boolean startPinch(final int centerX, final int centerY, final int distance, final int time) {
		// Unlike begin, a new pinch replaces an active one and is always sent.
		this.pinchX = centerX;
		this.pinchY = centerY;
		this.pinchActive = true;
		NativeInput2.sendPinchEvent(0, centerX, centerY, distance, time);
		return true;
	}
	
	public final boolean updatePinch(final int distance, final int time) {
		if (this.pinchActive) {
			NativeInput2.sendPinchEvent(1, pinchX, pinchY, distance, time);
		}
		return true;
	}
	
	public final void endPinch(final int distance, final int time) {
		if (this.pinchActive) {
			this.pinchActive = false;
			NativeInput2.sendPinchEvent(2, pinchX, pinchY, distance, time);
		}
	}
}
