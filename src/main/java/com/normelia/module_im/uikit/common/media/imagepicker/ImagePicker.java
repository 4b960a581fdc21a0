/*
 * A single process-wide instance holds the picker option. It starts as a fresh default option, and
 * setOption replaces it for every later reader.
 */
package com.normelia.module_im.uikit.common.media.imagepicker;

import com.normelia.module_im.uikit.common.media.imagepicker.option.DefaultImagePickerOption;
import com.normelia.module_im.uikit.common.media.imagepicker.option.ImagePickerOption;

/**
 * Holds the option that the next image picker screen follows.
 */
public class ImagePicker {
    private static final ImagePicker INSTANCE = new ImagePicker();

    /**
     * ImageTakeActivity reads this once per screen, the first time it needs it.
     */
    private ImagePickerOption option = DefaultImagePickerOption.getInstance();

    public static ImagePicker getInstance() {
        return INSTANCE;
    }

    public ImagePickerOption getOption() {
        return option;
    }

    public void setOption(ImagePickerOption option) {
        this.option = option;
    }
}
