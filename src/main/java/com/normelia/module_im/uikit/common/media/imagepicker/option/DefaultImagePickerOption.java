package com.normelia.module_im.uikit.common.media.imagepicker.option;

/**
 * The picker's default option: images, with the camera, several at once, up to 9.
 */
public class DefaultImagePickerOption {
    /**
     * A new instance on each call, so changing one changes no other.
     */
    public static ImagePickerOption getInstance() {
        return new ImagePickerOption();
    }
}
