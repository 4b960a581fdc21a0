// Stand-in for FingerprintIdentify (com.wei.android.lib.fingerprintidentify), not served: only the members this app calls.
package com.wei.android.lib.fingerprintidentify.base

/**
 * Home of [IdentifyListener]. The stand-in reads one kind of sensor, Android's own
 * (see FingerprintIdentify).
 */
abstract class BaseFingerprint {

    /** What an identify session reports; it ends with onSucceed, onFailed or onStartFailedByDeviceLocked. */
    interface IdentifyListener {
        fun onSucceed()

        /** A finger that did not match; [availableTimes] tries are left. */
        fun onNotMatch(availableTimes: Int)

        /** The session ended without a match; [isDeviceLocked] when the system locked the sensor. */
        fun onFailed(isDeviceLocked: Boolean)

        /** The sensor was locked already, so the session could not start. */
        fun onStartFailedByDeviceLocked()
    }
}
