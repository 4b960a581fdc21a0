/*
 * Holds one header string whose meaning depends on a flag: an image path when the flag is clear,
 * or, when set, a seven-character prefix followed by a name. The getters split that string by the
 * flag and return "" otherwise.
 */
package com.normelia.module_im.uikit.common.ui.widget.headerimage;

import java.io.Serializable;

public class UserHeader implements Serializable {
    protected String userHeadImg;
    protected boolean isDefaultHeadImg;
    public boolean isDefaultHeadImg() {
        return isDefaultHeadImg;
    }

    public String getHeaderUri() {
        if (!isDefaultHeadImg) {
            if (userHeadImg == null)
                return "";
            // Strips only one leading slash, so "/a/b.png" becomes "a/b.png".
            if (userHeadImg.indexOf("/") == 0)
                return userHeadImg.substring(1);
            else return userHeadImg;
        } else
            return "";
    }
    public String getHeaderBg() {
        // Exactly seven characters still yields the whole string here.
        if (isDefaultHeadImg && userHeadImg != null && userHeadImg.length() >= 7) {
            return userHeadImg.substring(0, 7);
        } else
            return "";
    }
    public String getHeaderName() {
        // Needs more than 7 characters, so an 8-character string yields the one character that
        // follows the prefix.
        if (isDefaultHeadImg && userHeadImg != null && userHeadImg.length() > 7)
            return userHeadImg.substring(7, userHeadImg.length());
        else
            return "";
    }

    public void setUserHeadImg(String userHeadImg) {
        this.userHeadImg = userHeadImg;
    }

    /**
     * Flipping this switches which getters return content.
     */
    public void setDefaultHeadImg(boolean defaultHeadImg) {
        isDefaultHeadImg = defaultHeadImg;
    }


}
