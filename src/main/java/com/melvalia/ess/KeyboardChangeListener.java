/*
 * Reports soft-keyboard changes from layout passes. The constructor hooks onGlobalLayout onto the
 * activity's content view. Each pass then measures how far the visible window frame stops short of
 * the root view's bottom and hands that height, with a shown flag, to the listener if one is set.
 */
package com.melvalia.ess;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 监听软键盘的显示和隐藏：键盘高度即可见区域比内容视图少掉的高度
 */
public class KeyboardChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface KeyBoardListener {
        void onKeyboardChange(boolean isShow, int keyboardHeight);
    }

    private final View mContentView;
    private KeyBoardListener mKeyBoardListener;

    public KeyboardChangeListener(Activity activity) {
        mContentView = activity.findViewById(android.R.id.content);
        mContentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    /**
     * Layout passes before a listener is set report nothing.
     */
    public void setKeyBoardListener(KeyBoardListener keyBoardListener) {
        mKeyBoardListener = keyBoardListener;
    }

    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        mContentView.getWindowVisibleDisplayFrame(visible);
        int rootHeight = mContentView.getRootView().getHeight();
        // Example: root 1920 px and visible bottom 1100 give 820, above 1920 / 4 = 480, so shown;
        // a frame reaching past the root clamps to 0.
        int keyboardHeight = Math.max(rootHeight - visible.bottom, 0);
        if (mKeyBoardListener != null) {
            // A few lost pixels are the navigation bar, not a keyboard.
            mKeyBoardListener.onKeyboardChange(keyboardHeight > rootHeight / 4, keyboardHeight);
        }
    }
}
