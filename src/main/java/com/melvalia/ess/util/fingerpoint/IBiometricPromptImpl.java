/*
 * Contract for a biometric prompt backend that authenticates with a cancellation signal and
 * reports through a callback.
 */
package com.melvalia.ess.util.fingerpoint;

import android.os.CancellationSignal;
import android.support.annotation.NonNull;

interface IBiometricPromptImpl {
    void authenticate(@NonNull CancellationSignal cancel, @NonNull BiometricPromptManager.OnBiometricIdentifyCallback callback);
}
