// Stand-in for Androids (cn.forward.androids), not served: only the members this app calls.
package cn.forward.androids.utils

import java.io.Closeable
import java.io.IOException

object Util {
    /** Closes [closeable] if there is one, ignoring a failure to close. */
    @JvmStatic
    fun closeQuietly(closeable: Closeable?) {
        try { closeable?.close() } catch (e: IOException) { }
    }
}
