/*
 * Holds the fields of one notification attachment and converts them to and from a fastjson
 * JSONObject, passing type 2 to CustomAttachment. parseData and packData share the key names in
 * the companion object. A round trip through packData and then parseData restores every field. The
 * FileUrl class is not used here, and fileUrls stays one plain string.
 */
package com.normelia.module_im.session.extension

class NotifyAttachment() : CustomAttachment(2) {

    var id: Long = 0L

    var isConfirm = 0

    var title: String = ""

    var content: String = ""

    var fileUrls: String = ""

    var classGuid: String = ""

    var teacherGuid: String = ""

    var untreated: Int = 0

    var processed: Int = 0

    /**
     * Fills every field except untreated and processed, which keep their default of 0 until
     * parseData sets them.
     */
    constructor(
        id: Long,
        isConfirm: Int,
        title: String,
        content: String,
        fileUrls: String,
        classGuid: String,
        teacherGuid: String
    ) : this() {
        this.id = id
        this.isConfirm = isConfirm
        this.title = title
        this.content = content
        this.fileUrls = fileUrls
        this.classGuid = classGuid
        this.teacherGuid = teacherGuid
    }


    /**
     * A null data leaves the object unchanged. Each field is overwritten only when its key is
     * present, so absent keys keep the current or default value; for example, JSON holding only
     * title changes title and nothing else.
     */
    override fun parseData(data: com.alibaba.fastjson.JSONObject?) {
        data?.run {
            if (containsKey(ID)) {
                this@NotifyAttachment.id = getLong(ID)
            }
            if (containsKey(IS_CONFIRM)) {
                this@NotifyAttachment.isConfirm = getInteger(IS_CONFIRM)
            }
            if (containsKey(TITLE)) {
                this@NotifyAttachment.title = getString(TITLE)
            }
            if (containsKey(CONTENT)) {
                this@NotifyAttachment.content = getString(CONTENT)
            }
            if (containsKey(FILE_URL)) {
                this@NotifyAttachment.fileUrls = getString(FILE_URL)
            }
            if (containsKey(CLASS_GUID)) {
                this@NotifyAttachment.classGuid = getString(CLASS_GUID)
            }
            if (containsKey(TEACHER_GUID)) {
                this@NotifyAttachment.teacherGuid = getString(TEACHER_GUID)
            }
            if (containsKey(UNTREATED)) {
                this@NotifyAttachment.untreated = getInteger(UNTREATED)
            }
            if (containsKey(PROCESSED)) {
                this@NotifyAttachment.processed = getInteger(PROCESSED)
            }
        }
    }

    /**
     * Always writes all nine keys, including empty strings and zero counts, so the receiver's
     * parseData overwrites every field.
     */
    override fun packData(): com.alibaba.fastjson.JSONObject {
        val data = com.alibaba.fastjson.JSONObject()
        data[ID] = this.id
        data[IS_CONFIRM] = this.isConfirm
        data[TITLE] = this.title
        data[FILE_URL] = this.fileUrls
        data[CONTENT] = this.content
        data[CLASS_GUID] = this.classGuid
        data[TEACHER_GUID] = this.teacherGuid
        data[UNTREATED] = this.untreated
        data[PROCESSED] = this.processed
        return data
    }

    data class FileUrl(
        var name: String = "",
        var url: String = ""
    )

    /**
     * These strings are the wire keys for both directions. Changing one breaks parsing of payloads
     * written with the old key.
     */
    companion object {
        const val ID = "id"
        const val IS_CONFIRM = "isConfirm"
        const val TITLE = "title"
        /**
         * The key text is "fileUrls", matching the fileUrls field even though the constant is
         * singular.
         */
        const val FILE_URL = "fileUrls"
        const val CONTENT = "content"
        const val CLASS_GUID = "classGuid"
        const val TEACHER_GUID = "teacherGuid"
        const val UNTREATED = "untreated"
        const val PROCESSED = "processed"

    }

}
