/*
 * An AppCompatEditText that passes each key event reaching onKeyPreIme, before the input method
 * handles it, to an optional KeyImeChange listener set through its setter.
 */
package com.lordavio.utility;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;

public class CustEditText extends AppCompatEditText {

    public CustEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface KeyImeChange {
        public void onKeyIme(int keyCode, KeyEvent event);
    }

    private KeyImeChange keyImeChangeListener;

    public void setKeyImeChangeListener(KeyImeChange listener) {
        keyImeChangeListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyImeChangeListener != null) {
            keyImeChangeListener.onKeyIme(keyCode, event);
        }
        // Returning false leaves the event unconsumed, so the input method and normal key handling
        // still receive it after the listener.
        return false;
    }
}
