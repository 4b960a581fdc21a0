package com.normelia.module_im.event

import com.normelia.module_im.uikit.api.model.main.OnlineStateContentProvider

/**
 * The texts of contacts' online states: the app shows none.
 */
class DemoOnlineStateContentProvider : OnlineStateContentProvider
