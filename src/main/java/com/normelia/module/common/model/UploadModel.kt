/*
 * Mutable upload record whose fields all have defaults, so it can be built without arguments; data
 * defaults to a new Any instance rather than null.
 */
package com.normelia.module.common.model

data class UploadModel(
    var data: Any = Any(),
    var fileType: String = "",
    var gmtCreate: String = "",
    var gmtModified: String = "",
    var guid: String = "",
    var md5: String = "",
    var name: String = "",
    var path: String = "",
    var suffix: String = "",
    var audioDuration: Long = 0L,
    var firstImage: String = ""
)
