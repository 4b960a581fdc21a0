/*
 * Records a voice clip while the button is held. ACTION_DOWN starts a MediaRecorder writing into a
 * new timestamped file, a 200 ms ticker on the main looper updates the seconds label and ends the
 * recording at the limit, and ACTION_UP finishes it. recorder, recordFile and startTime are the
 * shared state: recorder is non-null only during a running recording, and every finish or cancel
 * path clears recordFile, so each file is either handed out once or deleted. A cancelled touch or
 * leaving the screen discards the clip.
 */
package com.normelia.module.common.widget.dialog

import android.Manifest
import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.MediaRecorder
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.normelia.module.common.R
import java.io.File

/**
 * Bottom sheet that records a voice clip while its button is held (at most a minute). A clip of at
 * least a second is handed to the listener of [setOnRecordSuccess] and the sheet closes; shorter or
 * cancelled clips are deleted. Clips are AAC in an .m4a file under the app's cache dir.
 * The caller asks for the RECORD_AUDIO permission before showing it.
 */
class BottomVoiceDialog : DialogFragment() {

    companion object {
        private const val MIN_DURATION_MS = 1_000L
        private const val MAX_DURATION_MS = 60_000L

        fun newInstance() = BottomVoiceDialog()
    }

    private var recordListener: ((File) -> Unit)? = null
    private var recorder: MediaRecorder? = null
    private var recordFile: File? = null
    private var startTime = 0L
    private var timeView: TextView? = null
    private var recordView: TextView? = null
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Polls every 200 ms instead of scheduling one stop, so the same loop drives the label. For
     * example, the tick at about 60,000 ms elapsed calls finishRecording, just as lifting the
     * finger would.
     */
    private val ticker = object : Runnable {
        override fun run() {
            val elapsed = SystemClock.elapsedRealtime() - startTime
            if (elapsed >= MAX_DURATION_MS) {
                finishRecording()
            } else {
                // Integer division truncates, so 1,999 ms shows as 1".
                timeView?.text = "${elapsed / 1000}\""
                handler.postDelayed(this, 200)
            }
        }
    }

    fun setOnRecordSuccess(listener: (File) -> Unit) {
        recordListener = listener
    }

    /** The sheet is shared by its host: a second show while it is open is ignored. */
    override fun show(manager: FragmentManager, tag: String?) {
        if (isAdded) return
        super.show(manager, tag)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, 0)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.comm_dialog_bottom_voice, container, false)

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        timeView = view.findViewById(R.id.voiceTime)
        recordView = view.findViewById(R.id.voiceRecord)
        showIdle()
        // Returning true for every event keeps the whole gesture on this view, so the UP or CANCEL
        // that follows a DOWN arrives here.
        recordView?.setOnTouchListener { _, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> startRecording()
                MotionEvent.ACTION_UP -> finishRecording()
                MotionEvent.ACTION_CANCEL -> cancelRecording()
            }
            true
        }
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.run {
            setGravity(Gravity.BOTTOM)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setBackgroundDrawable(ColorDrawable(Color.WHITE))
        }
    }

    /**
     * Stopping mid-recording throws the clip away, so the recorder is released and its file
     * deleted.
     */
    override fun onStop() {
        cancelRecording()
        super.onStop()
    }

    /**
     * The ?. calls on these views elsewhere make later label updates do nothing once the views are
     * gone.
     */
    override fun onDestroyView() {
        timeView = null
        recordView = null
        super.onDestroyView()
    }

    private fun startRecording() {
        // A second DOWN during a recording is ignored.
        if (recorder != null) return
        val context = requireContext()
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(context, "请开启录音权限", Toast.LENGTH_SHORT).show()
            return
        }
        // The millisecond timestamp names each file. mkdirs creates the voice folder on first use
        // and does nothing when it already exists.
        val file = File(File(context.cacheDir, "voice").apply { mkdirs() }, "voice_${System.currentTimeMillis()}.m4a")
        // The constructor that takes a Context exists from API 31 (S); older versions use the
        // deprecated one with no arguments.
        val mediaRecorder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            MediaRecorder(context)
        } else {
            @Suppress("DEPRECATION")
            MediaRecorder()
        }
        // MediaRecorder requires this order: source, format, encoder, file, then prepare and
        // start. On any failure the recorder is released and the file deleted before any field is
        // set.
        try {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC)
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            mediaRecorder.setOutputFile(file.absolutePath)
            mediaRecorder.prepare()
            mediaRecorder.start()
        } catch (e: Exception) {
            mediaRecorder.release()
            file.delete()
            Toast.makeText(context, "录音失败", Toast.LENGTH_SHORT).show()
            return
        }
        // The fields are set only after start() succeeded, so recorder != null always means a live
        // recording.
        recorder = mediaRecorder
        recordFile = file
        startTime = SystemClock.elapsedRealtime()
        recordView?.text = "松开 结束"
        timeView?.text = "0\""
        handler.post(ticker)
    }

    private fun finishRecording() {
        // With no recordFile nothing is running, for example on an UP after a failed start or
        // after the ticker already finished the clip, so the call does nothing.
        val file = recordFile ?: return
        // For example, a hold of 800 ms stops cleanly, but 800 < 1,000, so the file is deleted and
        // the short-clip toast shows.
        val duration = SystemClock.elapsedRealtime() - startTime
        val saved = stopRecorder()
        recordFile = null
        showIdle()
        when {
            !saved -> {
                file.delete()
                context?.let { Toast.makeText(it, "录音失败", Toast.LENGTH_SHORT).show() }
            }
            duration < MIN_DURATION_MS -> {
                file.delete()
                context?.let { Toast.makeText(it, "说话时间太短", Toast.LENGTH_SHORT).show() }
            }
            else -> {
                // Dismissing with state loss allowed keeps a finish that comes after the host
                // saved its state from throwing. The sheet closes before the listener runs.
                dismissAllowingStateLoss()
                recordListener?.invoke(file)
            }
        }
    }

    /**
     * Serves ACTION_CANCEL and onStop and shows no toast. When nothing is recording, only the
     * labels are reset.
     */
    private fun cancelRecording() {
        stopRecorder()
        recordFile?.delete()
        recordFile = null
        showIdle()
    }

    /** Stops and releases the recorder; false when nothing usable was recorded. */
    private fun stopRecorder(): Boolean {
        // The ticker is removed first, so it cannot call finishRecording again after the recorder
        // has been let go.
        handler.removeCallbacks(ticker)
        val mediaRecorder = recorder ?: return false
        recorder = null
        val stopped = try {
            mediaRecorder.stop()
            true
        } catch (e: RuntimeException) {
            // stop() throws when no audio was captured yet
            false
        }
        // release runs whether or not stop threw.
        mediaRecorder.release()
        return stopped
    }

    private fun showIdle() {
        recordView?.text = "按住 说话"
        timeView?.text = "按住下方按钮录音，最长60秒"
    }
}
