// Stand-in for the NIM SDK's AudioRecorder: records the microphone to a file through Android's MediaRecorder.
package com.netease.nimlib.sdk.media.record

import android.content.Context
import android.media.MediaRecorder
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import java.io.File

class AudioRecorder(context: Context, private val recordType: RecordType, maxDuration: Int, private val callback: IAudioRecordCallback) {
    private val appContext = context.applicationContext ?: context
    /** At most this many seconds (the SDK's default is 120). */
    private val maxDuration = if (maxDuration > 0) maxDuration else 120
    private val handler = Handler(Looper.getMainLooper())
    private var recorder: MediaRecorder? = null
    private var file: File? = null
    private var startedAt = 0L

    private val reachedMax = Runnable {
        if (recorder != null) callback.onRecordReachedMaxTime(this.maxDuration)
    }

    /** Starts recording to a new file in the app's cache; tells onRecordReady, then onRecordStart (or onRecordFail). */
    @Suppress("DEPRECATION")
    fun startRecord() {
        if (recorder != null) return
        callback.onRecordReady()
        val out = File(File(appContext.cacheDir, "audio").apply { mkdirs() }, "${System.currentTimeMillis()}${recordType.fileSuffix}")
        val r = MediaRecorder()
        try {
            r.setAudioSource(MediaRecorder.AudioSource.MIC)
            r.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS)
            r.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            out.createNewFile()
            r.setOutputFile(out.path)
            r.prepare()
            r.start()
        } catch (e: Exception) {
            r.release()
            out.delete()
            callback.onRecordFail()
            return
        }
        recorder = r
        file = out
        startedAt = SystemClock.elapsedRealtime()
        handler.postDelayed(reachedMax, this.maxDuration * 1000L)
        callback.onRecordStart(out, recordType)
    }

    /** Stops recording: [cancel] deletes the file (onRecordCancel), else onRecordSuccess with its length in ms. */
    fun completeRecord(cancel: Boolean) {
        val r = recorder ?: return
        val out = file!!
        handler.removeCallbacks(reachedMax)
        recorder = null
        file = null
        val length = SystemClock.elapsedRealtime() - startedAt
        val stopped = runCatching { r.stop() }.isSuccess
        r.release()
        when {
            cancel -> {
                out.delete()
                callback.onRecordCancel()
            }
            !stopped -> {
                out.delete()
                callback.onRecordFail()
            }
            else -> callback.onRecordSuccess(out, length, recordType)
        }
    }

    fun isRecording(): Boolean = recorder != null
}
