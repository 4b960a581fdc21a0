/*
 * Turns activity results and runtime permission replies into lambda callbacks through a headless
 * fragment added to the activity under a fixed tag. The public extensions find or add that
 * fragment, choose an unused random request code, and store a LambdaHolder under it in one of two
 * file-level maps. The fragment's result callbacks remove that holder and dispatch to its success,
 * cancel, denied or other handlers. Because the maps are global, codes are unique across every
 * activity using them, and requestPermissions adds a denied handler that offers the app's settings
 * page.
 */
package com.normelia.module.common.permission

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import com.normelia.module.common.base.BaseApplication
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import android.net.Uri
import android.provider.Settings
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.blankj.utilcode.util.Utils
import com.normelia.module.common.activity.showSystemTipDialog
import java.util.Random

internal class EmptyFragment : Fragment() {
    /**
     * Parent of the coroutine that waits for attachment; cancelled in onDestroy so the wait loop
     * stops.
     */
    var job = Job()
    
    /**
     * 底层跳转的方法
     */
    internal fun startActivityForResult(requestCode: Int, intent: Intent, options: Bundle? = null, callback: (Intent) -> Unit): LambdaHolder<Intent> = LambdaHolder(callback).apply {
        // The holder must be registered before launching so onActivityResult can find it by code.
        resultHolder[requestCode] = this
        startActivityForResult(intent, requestCode, options)
    }
    
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Removing the entry means each holder fires once and unknown codes are ignored; before
        // runs first, then exactly one handler, with RESULT_OK and null data getting an empty
        // Intent and any other code passing the raw data to onDefined.
        resultHolder.remove(requestCode)?.apply {
            before()
            when (resultCode) {
                Activity.RESULT_OK -> onSuccess.invoke(data ?: Intent())
                Activity.RESULT_CANCELED -> onCanceled()
                else -> onDefined(data)
            }
        }
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this instance across configuration changes instead of recreating it.
        retainInstance = true
    }
    
    /**
     * 底层权限检测并执行的方法
     */
    internal fun requestPermissions(requestCode: Int, permissions: Array<String>, onRequestDone: (Unit) -> Unit): LambdaHolder<Unit> {
        return LambdaHolder(onRequestDone).apply {
            // On API 22 and lower permissions are granted at install, so success fires at once, as
            // it does when every permission is already granted; no holder is stored then.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1 || checkPermissions(*permissions)) {
                onSuccess(Unit)
                return@apply
            }
            permissionHolder[requestCode] = this
            if(isAdded){
                requestPermissions(permissions,requestCode)
            }else{
                // Wait until the fragment is attached before requesting
                CoroutineScope(job).launch {
                    while (!isAdded) {
                        delay(10)
                        if(isAdded){
                            requestPermissions(permissions,requestCode)
                        }
                    }
                }
            }
        }
    }
    
    override fun onDestroy() {
        super.onDestroy()
        job.cancel()
    }
    
    /**
     * Uses the application context; an empty argument list counts as granted.
     */
    private fun checkPermissions(vararg permission: String): Boolean = permission.all { ActivityCompat.checkSelfPermission(BaseApplication.sInstance, it) == PackageManager.PERMISSION_GRANTED }
    
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val holder = permissionHolder.remove(requestCode) ?: return
        // Empty arrays mean the request was interrupted; the holder is already removed, so no
        // callback runs.
        if (permissions.isEmpty() && grantResults.isEmpty()) return
        // Collects the denied permissions in request order, e.g. CAMERA granted and RECORD_AUDIO
        // denied gives [RECORD_AUDIO] and calls onDenied.
        val list = mutableListOf<String>().apply {
            grantResults.toList().forEachIndexed { index, result ->
                if (result != PackageManager.PERMISSION_GRANTED) add(permissions[index])
            }
        }
        if (list.isEmpty()) {
            holder.onSuccess(Unit)
        } else {
            holder.onDenied(list)
        }
    }
}

private const val FRAGMENT_TAG = "EmptyFragment"

private val codeGenerator = Random()

// Picks a random request code that is not already in use by the given holder map.
private fun <M : Map<Int, *>> codeGenerate(map: M): Int {
    while (true) {
        // Codes fall in 0..65534, within the 16 bits fragment request codes may use; the loop
        // retries until the map has no such key.
        val newCode = codeGenerator.nextInt(65535)
        if (!map.containsKey(newCode)) {
            return newCode
        }
    }
}

/**
 * Shared by every activity; each entry lives from request until its reply arrives.
 */
internal val resultHolder = linkedMapOf<Int, LambdaHolder<Intent>>()
internal val permissionHolder = linkedMapOf<Int, LambdaHolder<Unit>>()

private fun findOrCreateEmptyFragment(fm: FragmentManager) =
    fm.findFragmentByTag(FRAGMENT_TAG) as? EmptyFragment ?: EmptyFragment().also {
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
 * Labels are paired with PERMISSIONS by index, so both arrays must keep the same order; both
 * location permissions share one label.
 */
val PERMISSION_NAMES: Map<String, String> = mutableMapOf(
    Pair(PERMISSIONS[0], "SD卡写入权限"),
    Pair(PERMISSIONS[1], "存储权限"),
    Pair(PERMISSIONS[2], "拍照权限"),
    Pair(PERMISSIONS[3], "读取本机识别码权限"),
    Pair(PERMISSIONS[4], "录音权限"),
    Pair(PERMISSIONS[5], "定位权限"),
    Pair(PERMISSIONS[6], "定位权限")
)

fun <F : FragmentActivity> F.requestPermissions(
    vararg permission: String,
    onRequestDone: () -> Unit
): LambdaHolder<Unit> {
    return findOrCreateEmptyFragment(this.supportFragmentManager).requestPermissions(
        codeGenerate(
            permissionHolder
        ), arrayOf(*permission)
    ) { onRequestDone() }
        .setOnDeniedCallback {
            // The dialog names only the first denied permission and its button opens this app's
            // settings page.
            showSystemTipDialog(this,
                "为保证能正常使用，\n请到设置中开启\"${PERMISSION_NAMES[it[0]]}\"" , "去设置", { turnToSetting(this) })
        }
}
private fun turnToSetting(activity: FragmentActivity?) {
    val intent = Intent()
    intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
    // A package-scheme URI selects this app's details screen for
    // ACTION_APPLICATION_DETAILS_SETTINGS.
    val uri = Uri.fromParts("package", Utils.getApp().packageName, null)
    intent.data = uri
    activity?.startActivity(intent)
}
