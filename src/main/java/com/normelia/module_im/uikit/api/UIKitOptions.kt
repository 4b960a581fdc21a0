package com.normelia.module_im.uikit.api

/**
 * The UIKit's settings, given to NimUIKit.init.
 */
class UIKitOptions {
    /** The folder of the UIKit's own files. */
    @JvmField var appCacheDir: String = ""
}
