/*
 * Shows a short toast from a string resource or from text; a null context makes either call return
 * without showing anything.
 */
package com.normelia.module_im.uikit.common

import android.content.Context
import android.widget.Toast
import androidx.annotation.StringRes

object ToastHelper {
    @JvmStatic
    fun showToast(context: Context?, @StringRes resId: Int) {
        context ?: return
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show()
    }

    @JvmStatic
    fun showToast(context: Context?, text: String) {
        context ?: return
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
    }
}
