package com.normelia.module_im.uikit.common.media.model;

import androidx.core.content.FileProvider;

/**
 * The app's FileProvider (authority: package + ".generic.file.provider"), giving the camera a
 * content uri to write a photo to.
 */
public class GenericFileProvider extends FileProvider {
}
