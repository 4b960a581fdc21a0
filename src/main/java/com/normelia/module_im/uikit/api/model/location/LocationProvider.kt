package com.normelia.module_im.uikit.api.model.location

/**
 * Gives the UIKit's location messages a location service (NimUIKit.setLocationProvider).
 */
interface LocationProvider
