package com.normelia.module_im.uikit.business.preference

import com.blankj.utilcode.util.SPUtils

/** The UIKit's settings of the signed-in user, kept in SharedPreferences. */
object UserPreferences {
    /**
     * Read from the uikit_user_preferences file; anything that writes this setting must use that
     * file and this key.
     */
    private const val KEY_EAR_PHONE_MODE = "ear_phone_mode"

    /** Voice messages play on the ear-piece rather than the speaker (off unless set). */
    @JvmStatic
    fun isEarPhoneModeEnable(): Boolean = SPUtils.getInstance("uikit_user_preferences").getBoolean(KEY_EAR_PHONE_MODE, false)
}
