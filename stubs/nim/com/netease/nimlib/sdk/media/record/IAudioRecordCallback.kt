// Stand-in for the NIM SDK's IAudioRecordCallback: what an AudioRecorder tells about its recording.
package com.netease.nimlib.sdk.media.record

import java.io.File

interface IAudioRecordCallback {
    fun onRecordReady()
    fun onRecordStart(audioFile: File, recordType: RecordType)
    fun onRecordSuccess(audioFile: File, audioLength: Long, recordType: RecordType)
    fun onRecordFail()
    fun onRecordCancel()
    fun onRecordReachedMaxTime(maxTime: Int)
}
