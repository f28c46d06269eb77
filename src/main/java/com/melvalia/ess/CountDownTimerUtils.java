/*
 * Locks a resend button during a countdown: the constructor saves the button's current text, each
 * tick disables clicks and shows the whole seconds left, and onFinish restores that text and the
 * clicks.
 */
package com.melvalia.ess;

import android.os.CountDownTimer;
import android.widget.Button;

/**
 * 重新获取验证码按钮的倒计时：计时中按钮不可点并显示剩余秒数，结束后恢复
 */
public class CountDownTimerUtils extends CountDownTimer {
    private final Button mButton;
    private final CharSequence mText;

    public CountDownTimerUtils(Button button, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        mButton = button;
        mText = button.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        mButton.setClickable(false);
        // Integer division truncates, so 59,999 ms left shows 59.
        mButton.setText(millisUntilFinished / 1000 + "秒后重新获取");
    }

    @Override
    public void onFinish() {
        mButton.setText(mText);
        mButton.setClickable(true);
    }
}
