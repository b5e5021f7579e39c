package com.opera.common;

public final class InputOffsetTracker {
    private int width;
    private int height;
    private int baseOffset;

    /**
     * When the keyboard is active but the IME is not visible, the height stays at the last
     * recorded baseline. Otherwise a new baseline is recorded and shift is 0. Example: with a screen
     * of 1000 and an earlier height of 300, baseOffset is 700. A later height of 200 gives shift = 100
     * and height = 300.
     */
    public final void updateOffset(int newWidth, int newHeight) {
        AppContext.setContext(AppContext.getContext());
        int screenHeight = AppContext.getScreenHeight(AppContext.getContext());
        this.width = newWidth;
        this.height = screenHeight;
        int shift;
        if (NativeInput.getInstance().isKeyboardActive() && !NativeInput.getInstance().isImeVisible()) {
            shift = (screenHeight - this.baseOffset) - newHeight;
        } else {
            this.baseOffset = AppContext.getScreenHeight(AppContext.getContext()) - newHeight;
            shift = 0;
        }
        this.height = newHeight + shift;
        NativeInput.getInstance().setMode(shift);
    }

    public final int getHeight() {
        return this.height;
    }

    public final int getWidth() {
        return this.width;
    }
}
