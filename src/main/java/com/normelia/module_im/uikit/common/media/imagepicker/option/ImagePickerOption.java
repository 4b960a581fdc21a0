package com.normelia.module_im.uikit.common.media.imagepicker.option;

/**
 * What the image picker offers: the kind of media, a camera entry, single or multiple choice and
 * the most that may be ticked.
 */
public class ImagePickerOption {
    public enum PickType {
        Image
    }

    private PickType pickType = PickType.Image;
    private boolean showCamera = true;
    private boolean multiMode = true;
    /**
     * Counted only in multi mode, because single mode returns on the first tap.
     */
    private int selectMax = 9;

    /**
     * Setters return this so calls can be chained.
     */
    public ImagePickerOption setPickType(PickType pickType) {
        this.pickType = pickType;
        return this;
    }

    public ImagePickerOption setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
        return this;
    }

    public ImagePickerOption setMultiMode(boolean multiMode) {
        this.multiMode = multiMode;
        return this;
    }

    public ImagePickerOption setSelectMax(int selectMax) {
        this.selectMax = selectMax;
        return this;
    }

    public boolean isShowCamera() {
        return showCamera;
    }

    public boolean isMultiMode() {
        return multiMode;
    }

    public int getSelectMax() {
        return selectMax;
    }
}
