package com.android.inputmethod.latin2;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;

/**
 * A small stand-in for the outside keyboard base view, which no registry serves, written from its
 * callers (LatinKeyboardView) on the platform's KeyboardView.
 *
 * Every key the platform view reports goes through handleKey, so that a subclass can route it; the
 * default hands the key's code to the action listener.
 */
public class LatinKeyboardBaseView extends KeyboardView {

    private OnKeyboardActionListener listener;

    private final KeyRouter router = new KeyRouter();

    private int keyTextSize;

    private int labelTextSize;

    private int keyTextColor;

    public LatinKeyboardBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LatinKeyboardBaseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The listener given here gets the keys through handleKey.
     */
    @Override
    public void setOnKeyboardActionListener(OnKeyboardActionListener listener) {
        this.listener = listener;
        super.setOnKeyboardActionListener(router);
    }

    /**
     * Reaches the listener given to setOnKeyboardActionListener directly, past handleKey.
     */
    public KeyRouter getKeyboardActionListener() {
        return router;
    }

    protected CharSequence toDisplayLabel(CharSequence label) {
        return label;
    }

    public void setKeyTextSize(int size) {
        keyTextSize = size;
    }

    public void setLabelTextSize(int size) {
        labelTextSize = size;
    }

    public void setKeyTextColor(int color) {
        keyTextColor = color;
    }

    public boolean isKeyboardDimmed() {
        return false;
    }

    protected boolean handleKey(Keyboard.Key key) {
        listener.onKey(key.codes[0], key.codes);
        return true;
    }

    /**
     * Stands between the platform view and the real listener: a key the view reports is looked up
     * on the keyboard and handed to handleKey; a code that no key has as its first code (a
     * multi-tap code) goes to the listener as it is. The rest passes through.
     */
    public final class KeyRouter implements OnKeyboardActionListener {

        /**
         * The real listener's key; x and y are not used.
         */
        public void onKey(int primaryCode, int[] keyCodes, int x, int y) {
            listener.onKey(primaryCode, keyCodes);
        }

        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
            for (Keyboard.Key key : getKeyboard().getKeys()) {
                if (key.codes[0] == primaryCode) {
                    handleKey(key);
                    return;
                }
            }
            listener.onKey(primaryCode, keyCodes);
        }

        @Override
        public void onPress(int primaryCode) {
            listener.onPress(primaryCode);
        }

        @Override
        public void onRelease(int primaryCode) {
            listener.onRelease(primaryCode);
        }

        @Override
        public void onText(CharSequence text) {
            listener.onText(text);
        }

        @Override
        public void swipeLeft() {
            listener.swipeLeft();
        }

        @Override
        public void swipeRight() {
            listener.swipeRight();
        }

        @Override
        public void swipeDown() {
            listener.swipeDown();
        }

        @Override
        public void swipeUp() {
            listener.swipeUp();
        }
    }
}
