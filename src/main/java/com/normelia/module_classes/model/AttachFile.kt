package com.normelia.module_classes.model

//用于数据中附件的显示！

data class AttachFile(
    var createBy: Int = 0,
    var createTime: String = "",
    var exgenceId: Int = 0,
    var fileGuid: String = "",
    var fileName: String = "",
    var id: Int = 0,
    var isDelete: Int = 0,
    var isParentFile: Int = 0,
    var parentGuid: String = "",
    var parentName: String = "",
    var path: String = "",
    var gmtCreate: String = ""
) {

}
