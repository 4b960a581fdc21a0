package com.normelia.module_im.uikit.api.model.main

/**
 * Gives the UIKit's outgoing messages the app's own push texts (NimUIKit.setCustomPushContentProvider).
 */
interface CustomPushContentProvider
