package com.normelia.module_im.common.util.crash

import android.content.Context
import android.os.Build
import java.io.File
import java.io.PrintWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Writes each uncaught exception to a file in the app's "crash" folder, then hands it on to the
 * handler that was there before (which ends the process).
 */
class AppCrashHandler private constructor(context: Context) : Thread.UncaughtExceptionHandler {
    private val context: Context = context.applicationContext
    private val previous: Thread.UncaughtExceptionHandler? =
            Thread.getDefaultUncaughtExceptionHandler().let { if (it is AppCrashHandler) it.previous else it }

    init {
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        try {
            val dir = context.getExternalFilesDir("crash") ?: File(context.filesDir, "crash")
            dir.mkdirs()
            val time = Date()
            PrintWriter(File(dir, "crash-" + SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.US).format(time) + ".log")).use {
                it.println("time: " + SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(time))
                it.println("device: ${Build.MANUFACTURER} ${Build.MODEL}, Android ${Build.VERSION.RELEASE}")
                it.println("thread: ${thread.name}")
                throwable.printStackTrace(it)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        previous?.uncaughtException(thread, throwable)
    }

    companion object {
        @Volatile private var instance: AppCrashHandler? = null

        /** Installs the handler for this app (once per application context). */
        @JvmStatic
        fun getInstance(context: Context): AppCrashHandler = synchronized(this) {
            instance?.takeIf { it.context === context.applicationContext }
                    ?: AppCrashHandler(context).also { instance = it }
        }
    }
}
