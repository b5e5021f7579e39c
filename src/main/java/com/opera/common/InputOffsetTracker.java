package com.opera.common;

public final class InputOffsetTracker {
    private int width;
    private int inputOffset;
    private int baseOffset;

    /**
     * When the keyboard is active but the IME is not visible, the offset stays at the last
     * recorded baseline. Otherwise a new baseline is recorded and shift is 0. Example: with a screen
     * of 1000 and an earlier offset of 300, baseOffset is 700. A later offset of 200 gives shift = 100
     * and inputOffset = 300.
     */
    public final void updateOffset(int newWidth, int newInputOffset) {
        AppContext.setContext(AppContext.getContext());
        int screenHeight = AppContext.getScreenHeight(AppContext.getContext());
        this.width = newWidth;
        this.inputOffset = screenHeight;
        int shift;
        if (NativeInput.getInstance().isKeyboardActive() && !NativeInput.getInstance().isImeVisible()) {
            shift = (screenHeight - this.baseOffset) - newInputOffset;
        } else {
            this.baseOffset = AppContext.getScreenHeight(AppContext.getContext()) - newInputOffset;
            shift = 0;
        }
        this.inputOffset = newInputOffset + shift;
        NativeInput.getInstance().setMode(shift);
    }

    public final int getInputOffset() {
        return this.inputOffset;
    }

    public final int getWidth() {
        return this.width;
    }
}
