@file:JvmName("Dialogs")

package com.normelia.module.common.activity

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.PopupWindow
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.normelia.module.common.utils.ScreenUtil

// Each helper has two call forms, showX(activity, …) and activity.showX(…). Both would compile to
// the same static method, so the receiver forms carry their own JVM names.

/**
 * Asks to confirm [msg]; [onConfirm] runs on "确定" only.
 */
fun showTextDialog(activity: FragmentActivity, msg: String, onConfirm: () -> Unit) {
    // "取消" has no listener and only closes the dialog. Back, an outside tap or "取消" never runs
    // onConfirm.
    AlertDialog.Builder(activity)
        .setTitle("提示")
        .setMessage(msg)
        .setPositiveButton("确定") { _, _ -> onConfirm() }
        .setNegativeButton("取消", null)
        .show()
}

@JvmName("showTextDialogOn")
fun FragmentActivity.showTextDialog(msg: String, onConfirm: () -> Unit) =
    showTextDialog(this, msg, onConfirm)

/**
 * Asks for one line of text; [onConfirm] gets it trimmed (possibly empty) on "确定".
 */
fun showInputDialog(activity: FragmentActivity, title: String, hint: String, onConfirm: (String) -> Unit) {
    // Single line means Enter cannot add a line break, so onConfirm gets one line of text.
    val editText = EditText(activity).apply {
        this.hint = hint
        setSingleLine()
    }
    // padding / 2 is integer division: with 45 px the top gap is 22 px. The bottom gap is 0
    // because the dialog's buttons follow.
    val padding = ScreenUtil.dp2px(20f)
    val container = FrameLayout(activity).apply {
        setPadding(padding, padding / 2, padding, 0)
        addView(editText, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }
    // The text is read when "确定" is tapped, not when the dialog is built.
    AlertDialog.Builder(activity)
        .setTitle(title)
        .setView(container)
        .setPositiveButton("确定") { _, _ -> onConfirm(editText.text.toString().trim()) }
        .setNegativeButton("取消", null)
        .show()
}

@JvmName("showInputDialogOn")
fun FragmentActivity.showInputDialog(title: String, hint: String, onConfirm: (String) -> Unit) =
    showInputDialog(this, title, hint, onConfirm)

/**
 * Tells [msg] with one "确定" button; [onClose] runs once the dialog closes, however it is closed.
 */
fun showTipDialog(activity: FragmentActivity, msg: String, onClose: () -> Unit) {
    // The dismiss listener fires for the button, back and an outside tap alike. That is why
    // onClose goes there and not on the button.
    AlertDialog.Builder(activity)
        .setTitle("提示")
        .setMessage(msg)
        .setPositiveButton("确定", null)
        .setOnDismissListener { onClose() }
        .show()
}

@JvmName("showTipDialogOn")
fun FragmentActivity.showTipDialog(msg: String, onClose: () -> Unit) =
    showTipDialog(this, msg, onClose)

/**
 * Shows [view] at the bottom of the screen, full width, until it is dismissed or the user taps
 * outside it. The view may be one shown before: it is taken out of its old window first.
 */
fun showBottomPop(activity: FragmentActivity, view: View): PopupWindow {
    (view.parent as? ViewGroup)?.removeView(view)
    // The last argument makes the window focusable. Back then closes it, and views inside it can
    // take input focus.
    return PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true).apply {
        // A background lets touches outside the window dismiss it
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Outside touches dismiss the window only because a background is set above.
        isOutsideTouchable = true
        // This is the system keyboard's animation, so the pop slides in from the bottom.
        animationStyle = android.R.style.Animation_InputMethod
        // The decor view only supplies the window token. With Gravity.BOTTOM and 0, 0 offsets the
        // pop sits on the bottom edge.
        showAtLocation(activity.window.decorView, Gravity.BOTTOM, 0, 0)
    }
}

@JvmName("showBottomPopOn")
fun FragmentActivity.showBottomPop(view: View): PopupWindow = showBottomPop(this, view)

/** Whether the current configuration is in night mode. */
fun isNightMode(context: Context): Boolean =
    (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES

/**
 * This is the same test as above. For uiMode 0x21 (night, normal type), 0x21 masked with 0x30
 * gives 0x20, which is night yes.
 */
@JvmName("isNightModeOn")
fun Context.isNightMode(): Boolean = isNightMode(this)

/**
 * Tells [msg] with a button [buttonText] that runs [onClick] (e.g. open the system settings), and
 * "取消".
 */
fun showSystemTipDialog(activity: FragmentActivity, msg: String, buttonText: String, onClick: () -> Unit) {
    // Only the first button runs onClick. "取消", back and an outside tap just close the dialog.
    AlertDialog.Builder(activity)
        .setTitle("提示")
        .setMessage(msg)
        .setPositiveButton(buttonText) { _, _ -> onClick() }
        .setNegativeButton("取消", null)
        .show()
}

/**
 * The session has ended: a dialog that cannot be dismissed except by "重新登录", which runs
 * [onConfirm].
 */
fun FragmentActivity.showLogoutDialog(onConfirm: () -> Unit) {
    // Not cancelable, so back and outside taps do nothing. The button still closes the dialog, as
    // AlertDialog buttons do.
    AlertDialog.Builder(this)
        .setTitle("提示")
        .setMessage("登录已失效，请重新登录")
        .setCancelable(false)
        .setPositiveButton("重新登录") { _, _ -> onConfirm() }
        .show()
}
