// Stand-in for Anko (org.jetbrains.anko), not served: only the members this app calls.
package org.jetbrains.anko

import android.content.Context
import android.os.Handler
import android.os.Looper

private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

/** Runs [f] at once on the main thread, otherwise posts it to the main looper. */
fun Context.runOnUiThread(f: Context.() -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) f() else mainHandler.post { f() }
}
