/*
 * Lists the media filter choices: all media, pictures only, or videos only.
 */
package com.normelia.module_im.session.enums

    enum class PicAndVideoEnum {
        ALL, PIC /* 图片 */, VIDEO /* 视频 */
    }
