package com.opera.bream;

import android.view.MotionEvent;

/**
 * Turns two-pointer touches into pinch start, update and end calls on touchTracker. Events with
 * any other pointer count are ignored but still reported as handled.
 */
final class PinchGestureHandler extends BreamInputHandler {
    /**
     * -100 marks that no start point has been saved yet.
     */
    private int lastCenterX = -100;
    private int lastCenterY = -100;
    private int lastDistance = -100;
    /**
     * True between the event that saved the start point and the next two-pointer event, which
     * starts the pinch.
     */
    private boolean pinching = false;

    @Override
    public boolean handleTouch(MotionEvent event) {
        boolean handled = true;

        if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            pinching = false;
        } else {
            int pointerCount = event.getPointerCount();
            int action = event.getAction() & MotionEvent.ACTION_MASK;
            // Only gestures with exactly two pointers are handled here.
            if (pointerCount == 2) {
                float x0 = event.getX(0);
                float y0 = event.getY(0);
                float x1 = event.getX(1);
                float y1 = event.getY(1);
                float dx = x1 - x0;
                float dy = y1 - y0;
                // Finger distance rounded to the nearest pixel. For example, dx 3 and dy 4 give 5.
                int distance = (int) (Math.sqrt(dx * dx + dy * dy) + 0.5);
                int time = (int) event.getEventTime();

                // If two-touch has been released, or first touch released and second touch still down
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) {
                    pinching = false;
                    touchTracker.endPinch(distance, time);
                } else if (touchTracker.isPinchActive() || pinching) {
                    if (pinching) { // Start pinch gesture using the last saved midpoint and initial distance
                        pinching = false;
                        // Starts from the saved midpoint and distance, not from this event's
                        // positions.
                        handled = touchTracker.startPinch(lastCenterX, lastCenterY, lastDistance, time);
                    } else {
                        handled = touchTracker.updatePinch(distance, time);
                    }
                } else { // Save the midpoint and distance where the pinch begins
                    lastCenterX = (int) ((x0 + x1)/2.0f + 0.5f);
                    lastCenterY = (int) ((y0 + y1)/2.0f + 0.5f);
                    lastDistance = distance;
                    pinching = true; // the next move starts the pinch
                }
            }
        }

        return handled;
    }

    @Override
    public void endGesture() {
        // Ending the gesture discards a saved start point that no later event used.
        pinching = false;
    }
}
