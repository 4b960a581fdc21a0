// Stand-in for the school's REST server: file uploads (api/attach/file/upload) and serving them back.
package com.normelia.stubs.server

import com.normelia.module.common.model.UploadModel
import java.net.URLConnection

internal fun SchoolServer.fileApi() {
    post("api/attach/file/upload/image") { uploads().map { save(it, "image") } }
    post("api/attach/file/upload/video") { save(uploads().first(), "video") }
    post("api/attach/file/upload/audio") {
        uploads().first().let { save(it, "audio").apply { audioDuration = mp4DurationMillis(it.bytes) } }
    }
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

/** The length in ms that an MP4/M4A file's movie header ("mvhd") gives; 0 when it has none. */
private fun mp4DurationMillis(bytes: ByteArray): Long {
    val at = String(bytes, Charsets.ISO_8859_1).indexOf("mvhd").takeIf { it >= 0 } ?: return 0
    val buffer = java.nio.ByteBuffer.wrap(bytes)
    val version = bytes[at + 4].toInt()
    val timescale = buffer.getInt(at + if (version == 1) 24 else 16).toLong()
    val duration = if (version == 1) buffer.getLong(at + 28) else buffer.getInt(at + 20).toLong() and 0xFFFFFFFFL
    return if (timescale > 0) duration * 1000 / timescale else 0
}
