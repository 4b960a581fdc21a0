package com.normelia.module_im.uikit.common.media.model

import java.io.Serializable

/**
 * A picked image, as the image picker hands it back: the path of its local file.
 */
class GLImage(var path: String) : Serializable
