/*
 * Fingerprint login for API 23 and up. authenticate builds a crypto object, shows a dialog
 * offering password or cancel, and starts FingerprintManager on the caller's CancellationSignal.
 * The dialog buttons and the scanner's results are each turned into a BiometricPromptManager
 * callback.
 */
package com.melvalia.ess.util.fingerpoint;

import android.app.Activity;
import android.content.DialogInterface;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;

/**
 * 基于 FingerprintManager 的指纹识别，显示提示框，可改用密码或取消
 */
@RequiresApi(api = Build.VERSION_CODES.M)
class BiometricPromptApi23 implements IBiometricPromptImpl {

    private final Activity mActivity;

    BiometricPromptApi23(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void authenticate(@NonNull final CancellationSignal cancel, @NonNull final BiometricPromptManager.OnBiometricIdentifyCallback callback) {
        FingerprintManager.CryptoObject cryptoObject;
        try {
            // If the crypto object cannot be built, onError gets code -1 and neither a dialog nor
            // a scan starts.
            cryptoObject = new CryptoObjectHelper().buildCryptoObject();
        } catch (Exception e) {
            callback.onError(-1, e.getMessage());
            return;
        }
        final AlertDialog dialog = new AlertDialog.Builder(mActivity)
                .setTitle("指纹登录")
                .setMessage("请验证指纹")
                .setPositiveButton("使用密码", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // Stops the pending scan before reporting the choice; the button click
                        // closes the dialog itself.
                        cancel.cancel();
                        callback.onUsePassword();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        cancel.cancel();
                        callback.onCancel();
                    }
                })
                .setCancelable(false)
                .show();
        FingerprintManager manager = mActivity.getSystemService(FingerprintManager.class);
        // The signal belongs to the caller, and once cancelled it cannot start a scan again, so
        // each call needs a new one.
        manager.authenticate(cryptoObject, cancel, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                dialog.dismiss();
                callback.onSucceeded();
            }

            @Override
            public void onAuthenticationFailed() {
                // A rejected finger keeps the dialog open and the scan running; onFailed can fire
                // several times.
                callback.onFailed();
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                // An error ends the scan, so the dialog is closed before the code and text are
                // reported.
                dialog.dismiss();
                callback.onError(errorCode, String.valueOf(errString));
            }
        }, null);
    }
}
