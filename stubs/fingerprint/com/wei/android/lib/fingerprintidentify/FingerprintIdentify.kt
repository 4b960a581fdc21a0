// Stand-in for FingerprintIdentify (com.wei.android.lib.fingerprintidentify), not served: only the members this app calls.
package com.wei.android.lib.fingerprintidentify

import android.content.Context
import android.hardware.fingerprint.FingerprintManager
import android.os.Build
import android.os.CancellationSignal
import com.wei.android.lib.fingerprintidentify.base.BaseFingerprint

/**
 * Reads fingerprints through Android's [FingerprintManager] (Android 6.0 and later; before that there
 * is no sensor). Call [init] first. A session of [startIdentify] allows a number of tries: each miss
 * is reported with the tries left, the last one as a failure.
 */
@Suppress("DEPRECATION")
class FingerprintIdentify(private val context: Context) {

    private var manager: FingerprintManager? = null
    private var cancellation: CancellationSignal? = null

    /** The sensor is there and the app may use it. */
    val isHardwareEnable: Boolean
        get() = try {
            manager?.isHardwareDetected == true
        } catch (e: SecurityException) {
            false
        }

    /** At least one fingerprint is enrolled. */
    val isRegisteredFingerprint: Boolean
        get() = isHardwareEnable && manager?.hasEnrolledFingerprints() == true

    /** Android 5 vendor sensors are not read by this stand-in: the flag changes nothing. */
    @Suppress("UNUSED_PARAMETER")
    fun setSupportAndroidL(support: Boolean) = Unit

    fun init() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            manager = context.getSystemService(FingerprintManager::class.java)
        }
    }

    /**
     * Starts a session of at most [maxTimes] tries, ending any running one. A system lock-out is a
     * failure with the device locked, or a start failed by the lock when no finger was read yet.
     */
    fun startIdentify(maxTimes: Int, listener: BaseFingerprint.IdentifyListener) {
        cancelIdentify()
        val fingerprintManager = manager
        if (fingerprintManager == null || !isRegisteredFingerprint) {
            listener.onFailed(false)
            return
        }
        val tries = maxTimes.coerceAtLeast(1)
        val signal = CancellationSignal()
        cancellation = signal
        fingerprintManager.authenticate(null, signal, 0, object : FingerprintManager.AuthenticationCallback() {
            private var misses = 0

            override fun onAuthenticationSucceeded(result: FingerprintManager.AuthenticationResult?) {
                if (end(signal)) listener.onSucceed()
            }

            override fun onAuthenticationFailed() {
                if (signal.isCanceled) return
                misses++
                if (misses < tries) {
                    listener.onNotMatch(tries - misses)
                } else if (end(signal)) {
                    listener.onFailed(false)
                }
            }

            override fun onAuthenticationError(errorCode: Int, errString: CharSequence?) {
                if (!end(signal)) return
                when (errorCode) {
                    FingerprintManager.FINGERPRINT_ERROR_LOCKOUT, FingerprintManager.FINGERPRINT_ERROR_LOCKOUT_PERMANENT ->
                        if (misses == 0) listener.onStartFailedByDeviceLocked() else listener.onFailed(true)
                    else -> listener.onFailed(false)
                }
            }
        }, null)
    }

    fun cancelIdentify() {
        cancellation?.cancel()
        cancellation = null
    }

    /** Ends the session of [signal]; false when it had ended already (its late callbacks are dropped). */
    private fun end(signal: CancellationSignal): Boolean {
        if (signal.isCanceled) return false
        signal.cancel()
        if (cancellation === signal) cancellation = null
        return true
    }
}
