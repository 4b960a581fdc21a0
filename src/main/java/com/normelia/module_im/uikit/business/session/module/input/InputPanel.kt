/*
 * Connects a chat's input views to the session's Container. Text and finished recordings are sent
 * through container.proxy, and the grid shows the actions. The init block must run before any
 * action is tapped, since it gives each action its container and index. The host must forward
 * onActivityResult, which hands results to the member picker or to the action whose index is
 * packed in the request code. It must also forward onPause, which cancels a running recording.
 */
package com.normelia.module_im.uikit.business.session.module.input

import android.Manifest
import android.app.Activity
import android.annotation.SuppressLint
import android.content.Intent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.doOnTextChanged
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.netease.nimlib.sdk.media.record.AudioRecorder
import com.netease.nimlib.sdk.media.record.IAudioRecordCallback
import com.netease.nimlib.sdk.media.record.RecordType
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.normelia.module.common.permission.requestPermissions
import com.normelia.module_im.R
import com.normelia.module_im.uikit.business.ait.selector.AitSelectorActivity
import com.normelia.module_im.uikit.business.contact.core.item.UserItem
import com.normelia.module_im.uikit.business.session.actions.BaseAction
import com.normelia.module_im.uikit.business.session.module.Container
import java.io.File

/**
 * The input of a chat: a text and its send button, a voice button that turns the text field into
 * a press-and-hold record button, and the "+" grid of the session's actions.
 */
class InputPanel(private val container: Container, rootView: View, private val actions: List<BaseAction>) : IAudioRecordCallback {
    private val etMessage: EditText = rootView.findViewById(R.id.etMessage)
    private val btnSend: View = rootView.findViewById(R.id.btnSend)
    private val ivVoice: View = rootView.findViewById(R.id.ivVoice)
    private val tvRecord: TextView = rootView.findViewById(R.id.tvRecord)
    private val ivMore: View = rootView.findViewById(R.id.ivMore)
    private val rvActions: RecyclerView = rootView.findViewById(R.id.rvActions)
    /**
     * Built at the first press of the record button, with this panel receiving its callbacks.
     */
    private val recorder by lazy { AudioRecorder(container.activity, RecordType.AAC, 0, this) }

    init {
        btnSend.setOnClickListener { sendText() }
        ivVoice.setOnClickListener {
            // Toggles the input mode: from recording back to text directly, and to recording only
            // once RECORD_AUDIO has been granted.
            if (tvRecord.visibility == View.VISIBLE) {
                showText()
            } else {
                (container.activity as FragmentActivity).requestPermissions(Manifest.permission.RECORD_AUDIO) { showRecord() }
            }
        }
        initRecordButton()
        // in a team, typing @ picks the members to remind
        if (container.sessionType == SessionTypeEnum.Team) etMessage.doOnTextChanged { text, start, _, count ->
            if (count == 1 && text?.get(start) == '@') AitSelectorActivity.start(container.activity, container.account)
        }
        // The index matches the grid order and is packed into the action's request codes. Example:
        // index 2 with code 5 gives ((2+1) shl 8) + 5 = 773, which onActivityResult decodes as 773
        // shr 8 minus 1 = 2 and 773 and 0xff = 5.
        actions.forEachIndexed { index, action ->
            action.container = container
            action.setIndex(index)
        }
        // Four actions per row.
        rvActions.layoutManager = GridLayoutManager(container.activity, 4)
        rvActions.adapter = ActionsAdapter()
        ivMore.setOnClickListener {
            // Toggles the grid; only opening it tells the proxy.
            rvActions.visibility = if (rvActions.visibility == View.VISIBLE) View.GONE else View.VISIBLE
            if (rvActions.visibility == View.VISIBLE) container.proxy.onInputPanelExpand()
        }
    }

    private fun sendText() {
        val text = etMessage.text.toString()
        // A text of only spaces sends nothing and stays in the field; any other text is sent
        // unchanged, spaces included.
        if (text.isBlank()) return
        container.proxy.sendMessage(MessageBuilder.createTextMessage(container.account, container.sessionType, text))
        // Cleared right after handing the message to the proxy, whatever sendMessage returns.
        etMessage.setText("")
    }

    private fun showText() {
        tvRecord.visibility = View.GONE
        etMessage.visibility = View.VISIBLE
    }

    /**
     * Record mode hides the text field and the action grid.
     */
    private fun showRecord() {
        etMessage.visibility = View.GONE
        rvActions.visibility = View.GONE
        tvRecord.visibility = View.VISIBLE
    }

    /** Records while the button is held; lifting the finger outside the button cancels. */
    @SuppressLint("ClickableViewAccessibility")
    private fun initRecordButton() {
        tvRecord.setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    tvRecord.setText(R.string.chat_record_release_to_send)
                    recorder.startRecord()
                }
                MotionEvent.ACTION_UP -> {
                    // The touch is measured relative to the button, so a lift at x = -10, or one
                    // past its width or height, counts as outside.
                    val inside = event.x >= 0 && event.y >= 0 && event.x <= v.width && event.y <= v.height
                    tvRecord.setText(R.string.chat_record_hold_to_talk)
                    recorder.completeRecord(!inside)
                }
                MotionEvent.ACTION_CANCEL -> {
                    tvRecord.setText(R.string.chat_record_hold_to_talk)
                    // A cancelled gesture, such as a parent taking over the touch, always cancels
                    // the recording.
                    recorder.completeRecord(true)
                }
            }
            // Consuming every event keeps the rest of the gesture, including the up event, coming
            // to this button.
            true
        }
    }

    override fun onRecordReady() {}

    override fun onRecordStart(audioFile: File, recordType: RecordType) {}

    /**
     * Only a successful recording is sent; a failed or cancelled one does nothing.
     */
    override fun onRecordSuccess(audioFile: File, audioLength: Long, recordType: RecordType) {
        container.proxy.sendMessage(MessageBuilder.createAudioMessage(container.account, container.sessionType, audioFile, audioLength))
    }

    override fun onRecordFail() {}

    override fun onRecordCancel() {}

    override fun onRecordReachedMaxTime(maxTime: Int) {
        // Completes with false, the same as lifting the finger inside the button.
        recorder.completeRecord(false)
    }

    fun collapse() {
        rvActions.visibility = View.GONE
    }

    fun onPause() {
        // Leaving the screen cancels any recording in progress.
        if (recorder.isRecording()) recorder.completeRecord(true)
    }

    /** Hands a result to the action that started it (its index is in the code's upper bits). */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Checked before the action codes are decoded, so the member picker's code and the packed
        // action codes must not overlap.
        if (requestCode == AitSelectorActivity.REQUEST_CODE) {
            // the chosen members' names follow the @ typed
            val members = (data?.getSerializableExtra(AitSelectorActivity.RESULT_DATA) as? List<*>)?.filterIsInstance<UserItem>()
            if (resultCode == Activity.RESULT_OK && members != null) {
                // Example: picking A and B inserts "A @B " after the @ that was typed. A negative
                // cursor is clamped to the start.
                etMessage.text.insert(etMessage.selectionEnd.coerceAtLeast(0), members.joinToString(" @", postfix = " ") { it.userName })
            }
            return
        }
        // Codes below 256 decode to index -1, and indices past the list are dropped as well.
        val index = (requestCode shr 8) - 1
        if (index !in actions.indices) return
        actions[index].onActivityResult(requestCode and 0xff, resultCode, data)
    }

    private inner class ActionsAdapter : RecyclerView.Adapter<ActionsAdapter.Holder>() {
        inner class Holder(view: View) : RecyclerView.ViewHolder(view) {
            val ivIcon: ImageView = view.findViewById(R.id.ivActionIcon)
            val tvTitle: TextView = view.findViewById(R.id.tvActionTitle)
        }

        override fun getItemCount() = actions.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.chat_action_item, parent, false))

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val action = actions[position]
            holder.ivIcon.setImageResource(action.iconResId)
            holder.tvTitle.setText(action.titleId)
            // A tap calls the action directly; it uses the container and index set in init.
            holder.itemView.setOnClickListener { action.onClick() }
        }
    }
}
