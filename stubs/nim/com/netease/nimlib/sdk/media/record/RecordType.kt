// Stand-in for the NIM SDK's RecordType: the formats AudioRecorder records in.
package com.netease.nimlib.sdk.media.record

enum class RecordType(val fileSuffix: String) {
    AAC(".aac"), AMR(".amr")
}
