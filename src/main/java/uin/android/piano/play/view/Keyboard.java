/*
 * Holds the state of one on-screen key: separate draw and touch rectangles, the key string, three
 * image values (normal, pressed and selected) stored as ints, a selected-draw counter, and pressed
 * and selected flags. The class only stores these values, and nothing here changes them except
 * their own setters.
 */
package uin.android.piano.play.view;

import android.graphics.RectF;

public class Keyboard {
    private RectF drawRect;
    /**
     * Kept separately from drawRect; setting one leaves the other unchanged.
     */
    private RectF touchableRect;
    private String key;
    private int normalImage;
    private int pressedImage;
    private int selectedImage;
    /**
     * A plain int with no bounds; this class never counts it up or down.
     */
    private int selectedDrawCount;
    /**
     * The pressed and selected flags are independent, so both can be true at once.
     */
    private boolean pressed;
    private boolean selected;

    public boolean hitTest(int x, int y) {
        return false;
    }

    public RectF getDrawRect() {
        return drawRect;
    }

    public void setDrawRect(RectF drawRect) {
        this.drawRect = drawRect;
    }

    public RectF getTouchableRect() {
        return touchableRect;
    }

    public void setTouchableRect(RectF touchableRect) {
        this.touchableRect = touchableRect;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getNormalImage() {
        return normalImage;
    }

    public void setNormalImage(int normalImage) {
        this.normalImage = normalImage;
    }

    public int getPressedImage() {
        return pressedImage;
    }

    public void setPressedImage(int pressedImage) {
        this.pressedImage = pressedImage;
    }

    public int getSelectedImage() {
        return selectedImage;
    }

    public void setSelectedImage(int selectedImage) {
        this.selectedImage = selectedImage;
    }

    public int getSelectedDrawCount() {
        return selectedDrawCount;
    }

    public void setSelectedDrawCount(int selectedDrawCount) {
        this.selectedDrawCount = selectedDrawCount;
    }

    public boolean isPressed() {
        return pressed;
    }

    public void setPressed(boolean pressed) {
        this.pressed = pressed;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
