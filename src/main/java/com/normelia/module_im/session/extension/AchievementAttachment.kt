/*
 * Carries a record of ids, names, an exam time and two counters as a custom attachment, and
 * converts it to and from a fastjson object. The no-argument constructor passes type code 21 to
 * CustomAttachment, and the full constructor then fills in the record fields. parseData copies
 * each key found in the incoming object onto its field. packData writes all ten fields back under
 * the same companion keys, so packing and then parsing restores the same values.
 */
package com.normelia.module_im.session.extension

import com.alibaba.fastjson.JSONObject

class AchievementAttachment : CustomAttachment {
    //附件实体属性
    var id: Long = 0
    var name: String = ""
    var studentGuid: String = ""
    var subjectName: String = ""
    var teacherGuid: String = ""
    var parentGuid: String = ""
    var classGuid: String = ""
    var examTime: Long = 0
    var untreated: Int = 0
    var processed: Int = 0

    // 21: attachment type code for achievements
    constructor() : super(21)

    /**
     * Sets every field except untreated and processed, which stay 0 until parseData reads them
     * from incoming data.
     */
    constructor(id: Long, name: String, studentGuid:String,subjectName: String, teacherGuid:String, parentGuid:String,classGuid:String,examTime:Long): this() {
        this.id=id
        this.name=name
        this.subjectName=subjectName
        this.studentGuid=studentGuid
        this.teacherGuid=teacherGuid
        this.parentGuid=parentGuid
        this.classGuid=classGuid
        this.examTime=examTime
    }


    /**
     * A null object leaves every field unchanged, and a missing key keeps that field's current
     * value. For example, an object holding only "name" changes just name.
     */
    override fun parseData(data: JSONObject?) {
        data?.let {
            if (it.containsKey(ID)) {
                id = it.getLong(ID)!!
            }
            if (it.containsKey(NAME)) {
                name = it.getString(NAME)
            }
            if (it.containsKey(SUBJECT_NAME)) {
                subjectName = it.getString(SUBJECT_NAME)
            }
            if (it.containsKey(STUDENT_GUID)) {
                studentGuid = it.getString(STUDENT_GUID)
            }
            if (it.containsKey(TEACHER_GUID)) {
                teacherGuid = it.getString(TEACHER_GUID)
            }
            if (it.containsKey(PARENT_GUID)) {
                parentGuid = it.getString(PARENT_GUID)
            }
            if (it.containsKey(CLASS_GUID)) {
                classGuid = it.getString(CLASS_GUID)
            }
            if (it.containsKey(EXAM_TIME)) {
                examTime = it.getLong(EXAM_TIME)
            }
            if (it.containsKey(UNTREATED)) {
                untreated = it.getInteger(UNTREATED)
            }
            if (it.containsKey(PROCESSED)) {
                processed = it.getInteger(PROCESSED)
            }
        }
    }

    /**
     * Writes every field unconditionally, so a receiver always gets all ten keys, and defaults
     * such as 0 or empty strings are included too.
     */
    override fun packData(): JSONObject {
        val data = JSONObject()
        data[ID] = id
        data[NAME] = name
        data[STUDENT_GUID] = studentGuid
        data[SUBJECT_NAME] = subjectName
        data[TEACHER_GUID] = teacherGuid
        data[PARENT_GUID] = parentGuid
        data[CLASS_GUID] = classGuid
        data[EXAM_TIME] = examTime
        data[UNTREATED] = untreated
        data[PROCESSED] = processed


        return data
    }


    data class FileUrl(
        var fileName: String = "",
        var fileUrl: String = ""
    )

    /**
     * These keys are shared by parseData and packData, so renaming one changes the format on both
     * the sending and the receiving side.
     */
    companion object {
        const val ID = "id"
        const val NAME = "name"
        const val STUDENT_GUID= "studentGuid"
        const val SUBJECT_NAME = "subjectName"
        const val TEACHER_GUID = "teacherGuid"
        const val PARENT_GUID = "parentGuid"
        const val CLASS_GUID = "classGuid"
        const val EXAM_TIME = "examTime"
        const val UNTREATED = "untreated"
        const val PROCESSED = "processed"
    }
}
