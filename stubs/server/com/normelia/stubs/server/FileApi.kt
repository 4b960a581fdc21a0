// Stand-in for the school's REST server: file uploads (api/attach/file/upload) and serving them back.
package com.normelia.stubs.server

import com.normelia.module.common.model.UploadModel
import java.net.URLConnection

internal fun SchoolServer.fileApi() {
    post("api/attach/file/upload/image") { uploads().map { save(it, "image") } }
    post("api/attach/file/upload/video") { save(uploads().first(), "video") }
    post("api/attach/file/upload/audio") { save(uploads().first(), "audio") }
    get("files/{name}", open = true) {
        val file = store.files[params.getValue("name").substringBefore('.')]
                ?: return@get Raw(404, "not found".toByteArray(), "text/plain")
        Raw(200, file.bytes, URLConnection.guessContentTypeFromName(file.model.name) ?: "application/octet-stream")
    }
}

/** The "file" parts that carry a file name, in the order sent. */
private fun Call.uploads(): List<FormPart> =
        parts().filter { it.name == "file" && it.filename != null }.ifEmpty { throw ApiError("请选择要上传的文件") }

private fun Call.save(part: FormPart, fileType: String): UploadModel {
    val guid = newGuid()
    val name = part.filename.orEmpty()
    val suffix = name.substringAfterLast('.', "")
    val time = now()
    val model = UploadModel(
            fileType = fileType, gmtCreate = time, gmtModified = time, guid = guid, md5 = md5Hex(part.bytes),
            name = name, suffix = suffix,
            path = server.baseUrl + "files/" + guid + if (suffix.isEmpty()) "" else ".$suffix"
    )
    store.files[guid] = StoredFile(model, part.bytes)
    return model
}
