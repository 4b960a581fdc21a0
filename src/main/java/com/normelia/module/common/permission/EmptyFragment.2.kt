package com.normelia.module.common.permission

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings

import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

import com.blankj.utilcode.util.Utils
import com.normelia.module.common.activity.showSystemTipDialog

import java.util.Random

private const val FRAGMENT_TAG = "EmptyFragment"

private val codeGenerator = Random()

// Picks a random request code that is not already in use by the given holder map.
private fun <M : Map<Int, *>> codeGenerate(map: M): Int {
    // Loops until a free code turns up, so it only ends while the map holds fewer than 65535
    // entries.
    while (true) {
        // Codes stay in 0..65534, so they fit the 16-bit range that fragment request codes are
        // limited to.
        val newCode = codeGenerator.nextInt(65535)
        if (!map.containsKey(newCode)) {
            return newCode
        }
    }
}

/**
 * Callbacks waiting for a result, keyed by request code; a code already here is never handed out
 * again.
 */
internal val resultHolder = linkedMapOf<Int, LambdaHolder<Intent>>()
internal val permissionHolder = linkedMapOf<Int, LambdaHolder<Unit>>()

private fun findOrCreateEmptyFragment(fm: FragmentManager) =
    fm.findFragmentByTag(FRAGMENT_TAG) as? EmptyFragment ?: EmptyFragment().also {
        // commitNow runs the add synchronously, so the fragment is attached before the caller uses
        // it to start a request on the next line.
        fm.beginTransaction().add(it, FRAGMENT_TAG).commitNow()
        fm.executePendingTransactions()
    }

/**
 * To start an activity for a result easily.
 * Call from activity!!
 */
 fun <F : FragmentActivity> F.startActivityForResult(
    intent: Intent, options: Bundle? = null, callback: (Intent) -> Unit = {}
) = findOrCreateEmptyFragment(this.supportFragmentManager).startActivityForResult(codeGenerate(
    resultHolder
), intent, options, callback)

val PERMISSIONS: Array<String> = arrayOf(
    "android.permission.WRITE_EXTERNAL_STORAGE",
    "android.permission.READ_EXTERNAL_STORAGE",
    "android.permission.CAMERA",
    "android.permission.READ_PHONE_STATE",
    "android.permission.RECORD_AUDIO",
    "android.permission.ACCESS_COARSE_LOCATION",
    "android.permission.ACCESS_FINE_LOCATION"
)
/**
 * Display names shown in the settings prompt; a permission with no entry shows as "null" in the
 * message.
 */
val map: Map<String, String> = mutableMapOf(
    Pair(PERMISSIONS[0], "SD卡写入权限"),
    Pair(PERMISSIONS[1], "存储权限"),
    Pair(PERMISSIONS[2], "拍照权限"),
    Pair(PERMISSIONS[3], "读取本机识别码权限"),
    Pair(PERMISSIONS[4], "录音权限"),
    Pair(PERMISSIONS[5], "定位权限"),
    Pair(PERMISSIONS[6], "定位权限")
)

fun <F : FragmentActivity> F.requestPermissions(
    permission: Array<String>,
    onRequestDone: () -> Unit
): LambdaHolder<Unit> {
    val request = findOrCreateEmptyFragment(this.supportFragmentManager).requestPermissions(
        codeGenerate(
            permissionHolder
        ), *permission
    ) { onRequestDone() }
        .setOnDeniedCallback {
            showSystemTipDialog(this,
                "为保证能正常使用，\n请到设置中开启\"${map[it[0]]}\"" , "去设置", { turnToSetting(this) })
        }
    return request
}
private fun turnToSetting(activity: FragmentActivity?) {
    val intent = Intent()
    intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
    // Opens the details page of the app's own package, where the user can grant the denied
    // permission.
    val uri = Uri.fromParts("package", Utils.getApp().packageName, null)
    intent.data = uri
    activity?.startActivity(intent)
}
