/*
 * Carries a leave request as a custom chat-message attachment of type 20. packData turns its id,
 * name, content and fileUrls into a fastjson JSONObject, and parseData restores them under the
 * same companion keys.
 */
package com.normelia.module_im.session.extension

import com.alibaba.fastjson.JSONObject

class LeaveAttachment : CustomAttachment {

    var id: Long = 0
    var leaveName: String = ""
    var content: String = ""
    var fileUrls: String = ""

    // custom message type
    constructor() : super(20)

    constructor(id: Long, leaveName: String, content: String, fileUrls: String) : this() {
        this.id = id
        this.leaveName = leaveName
        this.content = content
        this.fileUrls = fileUrls
    }

    override fun packData(): JSONObject {
        val data = JSONObject()
        data[ID] = id
        data[LEAVE_NAME] = leaveName
        data[FILE_URL] = fileUrls
        data[CONTENT] = content

        return data
    }

    /**
     * A null argument changes nothing, and any key absent from data leaves the matching field as
     * it was.
     */
    override fun parseData(data: JSONObject?) {
        data?.let {
            if (it.containsKey(ID)) {
                this.id = it.getLong(ID)
            }
            if (it.containsKey(LEAVE_NAME)) {
                this.leaveName = it.getString(LEAVE_NAME)
            }
            if (it.containsKey(CONTENT)) {
                this.content = it.getString(CONTENT)
            }
            if (it.containsKey(FILE_URL)) {
                this.fileUrls = it.getString(FILE_URL)
            }
        }
    }

    companion object {

        const val ID = "id"
        const val LEAVE_NAME = "leaveName"
        const val CONTENT = "content"
        const val FILE_URL = "fileUrls"
    }

    /**
     * Holds a file name and a URL, while fileUrls in this class is kept as a plain String.
     */
    data class FileUrl(var fileName: String = "", var fileUrl: String = "")
}
