package com.normelia.module_im.session

import com.normelia.module_im.uikit.api.model.location.LocationProvider

/**
 * Plain: the app has no location service, so location messages can't be sent or shown on a map.
 */
class NimDemoLocationProvider : LocationProvider
