/*
 * Reports whether fingerprint identification can be offered and starts it, handing the outcome to
 * an OnBiometricIdentifyCallback. The constructor creates the BiometricPromptApi23 implementation
 * only on API 23 or higher, and mImpl stays null below that. authenticate dereferences mImpl, so
 * it can only be called where isBiometricPromptEnable would pass the API check.
 */
package com.melvalia.ess.util.fingerpoint;

import android.app.Activity;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

/**
 * 指纹识别入口：判断能否使用指纹，并发起识别
 */
public class BiometricPromptManager {

    private final Activity mActivity;
    private IBiometricPromptImpl mImpl;

    public interface OnBiometricIdentifyCallback {
        void onUsePassword();

        void onSucceeded();

        void onFailed();

        void onError(int code, String reason);

        void onCancel();
    }

    public static BiometricPromptManager from(Activity activity) {
        return new BiometricPromptManager(activity);
    }

    public BiometricPromptManager(Activity activity) {
        mActivity = activity;
        if (isAboveApi23()) {
            mImpl = new BiometricPromptApi23(activity);
        }
    }

    private static boolean isAboveApi23() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public void authenticate(OnBiometricIdentifyCallback callback) {
        mImpl.authenticate(new CancellationSignal(), callback);
    }

    /**
     * API 23 以上、有指纹硬件且已录入指纹
     */
    public boolean isBiometricPromptEnable() {
        if (!isAboveApi23()) {
            return false;
        }
        FingerprintManager manager = mActivity.getSystemService(FingerprintManager.class);
        // The null check turns a missing fingerprint service into false. Both detected hardware
        // and at least one enrolled finger are required.
        return manager != null && manager.isHardwareDetected() && manager.hasEnrolledFingerprints();
    }
}
