// Stand-in for the NIM SDK's RecordType: the format AudioRecorder records in.
package com.netease.nimlib.sdk.media.record

enum class RecordType(val fileSuffix: String) {
    /**
     * Only AAC is defined in this stub; the SDK's RecordType also has AMR.
     */
    AAC(".aac")
}
