package com.normelia.module_im.uikit.api.model.main

/**
 * Gives the UIKit the texts of contacts' online states (NimUIKit.setOnlineStateContentProvider).
 */
interface OnlineStateContentProvider
