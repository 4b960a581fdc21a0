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

internal class EmptyFragment : Fragment() {
    var job = Job()
    
    /**
     * 底层跳转的方法
     */
    internal fun startActivityForResult(requestCode: Int, intent: Intent, options: Bundle? = null, callback: (Intent) -> Unit): LambdaHolder<Intent> = LambdaHolder(callback).apply {
        // The holder is stored before launching so onActivityResult can find it by requestCode;
        // reusing a code still pending replaces the earlier holder.
        resultHolder[requestCode] = this
        startActivityForResult(intent, requestCode, options)
    }
    
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // remove ensures each holder fires at most once, and results for unknown codes are
        // ignored.
        resultHolder.remove(requestCode)?.apply {
            before()
            when (resultCode) {
                // A null result intent on success is replaced by an empty Intent, so onSuccess
                // never receives null.
                Activity.RESULT_OK -> onSuccess.invoke(data ?: Intent())
                Activity.RESULT_CANCELED -> onCanceled()
                else -> onDefined(data)
            }
        }
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Retaining the instance keeps the pending holders across configuration changes.
        retainInstance = true
    }
    
    /**
     * 底层权限检测并执行的方法
     */
    internal fun requestPermissions(requestCode: Int, permissions: Array<String>, onRequestDone: (Unit) -> Unit): LambdaHolder<Unit> {
        return LambdaHolder(onRequestDone).apply {
            // Up to API 22 permissions are granted at install, so success is reported at once with
            // no prompt.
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
                    // Polls every 10 ms until the fragment is attached; the job is cancelled in
                    // onDestroy, which stops the loop.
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
    
    private fun checkPermissions(vararg permission: String): Boolean = permission.all { ActivityCompat.checkSelfPermission(BaseApplication.sInstance, it) == PackageManager.PERMISSION_GRANTED }
    
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val holder = permissionHolder.remove(requestCode) ?: return
        // An empty result means the request was interrupted; the holder is already removed, so no
        // callback fires.
        if (permissions.isEmpty() && grantResults.isEmpty()) return
        val list = mutableListOf<String>().apply {
            // Any non-zero result, that is not PERMISSION_GRANTED, counts as denied and is
            // collected by name.
            grantResults.toList().forEachIndexed { index, i ->
                if (i != 0) add(permissions[index])
            }
        }
        if (list.isEmpty()) {
            holder.onSuccess(Unit)
        } else {
            holder.onDenied(list)
        }
    }
}
