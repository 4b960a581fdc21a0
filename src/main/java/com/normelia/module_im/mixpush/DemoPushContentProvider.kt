package com.normelia.module_im.mixpush

import com.normelia.module_im.uikit.api.model.main.CustomPushContentProvider

/**
 * The app's push texts for outgoing messages: none of its own, so the SDK's defaults are used.
 */
class DemoPushContentProvider : CustomPushContentProvider
