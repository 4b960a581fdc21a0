/*
 * Carries homework details as a custom chat-message attachment of type 1, converting between its
 * fields and a fastjson JSONObject. packData writes each field under a key from the companion
 * object, and parseData reads fields back under the same keys, so a field survives a round trip
 * only if both use its key. Fields whose key is absent from incoming data keep their current
 * values.
 */
package com.normelia.module_im.session.extension

import com.alibaba.fastjson.JSONObject

class HomeworkAttachment : CustomAttachment {

    var id: Long = 0
    var isOnline: Int = 0
    var subject: String = ""
    var title: String = ""
    var content: String = ""
    var fileUrls: String = ""
    var audioUrls: String = ""
    var classGuid: String = ""
    var acctGuid: String = ""
    var untreated: Int = 0
    var processed: Int = 0

    // custom message type
    constructor() : super(1)

    /**
     * Sets every field except untreated and processed, which stay 0 until parseData or a direct
     * assignment changes them.
     */
    constructor(id: Long, isOnline: Int, subject: String, title: String, content: String, fileUrls: String, audioUrls: String, classGuid: String, acctGuid: String) : this() {
        this.id = id
        this.isOnline = isOnline
        this.subject = subject
        this.title = title
        this.content = content
        this.fileUrls = fileUrls
        this.audioUrls = audioUrls
        this.classGuid = classGuid
        this.acctGuid = acctGuid
    }

    /**
     * Writes all eleven keys even when a value is empty or zero, so a freshly built attachment
     * still packs untreated and processed as 0.
     */
    override fun packData(): JSONObject {
        val data = JSONObject()
        data[ID] = id
        data[IS_ONLINE] = isOnline
        data[SUBJECT] = subject
        data[TITLE] = title
        data[FILE_URL] = fileUrls
        data[CONTENT] = content
        data[CLASS_GUID] = classGuid
        data[ACCT_GUID] = acctGuid
        data[AUDIO_URL] = audioUrls
        data[UNTREATED] = untreated
        data[PROCESSED] = processed

        return data
    }

    /**
     * A null argument leaves the object unchanged. Each key is checked with containsKey first, so
     * input such as {"title":"x"} updates only title and leaves every other field at its default
     * or earlier value.
     */
    override fun parseData(data: JSONObject?) {
        data?.let {
            if (it.containsKey(ID)) {
                this.id = it.getLong(ID)
            }
            if (it.containsKey(IS_ONLINE)) {
                this.isOnline = it.getInteger(IS_ONLINE)
            }
            if (it.containsKey(SUBJECT)) {
                this.subject = it.getString(SUBJECT)
            }
            if (it.containsKey(TITLE)) {
                this.title = it.getString(TITLE)
            }
            if (it.containsKey(CONTENT)) {
                this.content = it.getString(CONTENT)
            }
            if (it.containsKey(FILE_URL)) {
                this.fileUrls = it.getString(FILE_URL)
            }
            if (it.containsKey(AUDIO_URL)) {
                this.audioUrls = it.getString(AUDIO_URL)
            }
            if (it.containsKey(CLASS_GUID)) {
                this.classGuid = it.getString(CLASS_GUID)
            }
            if (it.containsKey(ACCT_GUID)) {
                this.acctGuid = it.getString(ACCT_GUID)
            }
            if (it.containsKey(UNTREATED)) {
                this.untreated = it.getInteger(UNTREATED)
            }
            if (it.containsKey(PROCESSED)) {
                this.processed = it.getInteger(PROCESSED)
            }
        }
    }

    /**
     * These key strings are shared by packData and parseData, so changing one value renames that
     * field in the JSON on both paths.
     */
    companion object {

        const val ID = "id"
        const val IS_ONLINE = "isOnline"
        const val SUBJECT = "subject"
        const val TITLE = "title"
        const val CONTENT = "content"
        const val FILE_URL = "fileUrls"
        const val AUDIO_URL = "audioUrls"
        const val CLASS_GUID = "classGuid"
        const val ACCT_GUID = "acctGuid"
        const val UNTREATED = "untreated"
        const val PROCESSED = "processed"
    }

    /**
     * Holds a name, a URL, a first image and an audio duration, while fileUrls itself is kept as a
     * plain String in this class.
     */
    data class FileUrl(var name: String = "", var url: String = "", var firstImage: String = "", var audioDuration: Long = 0)
}
