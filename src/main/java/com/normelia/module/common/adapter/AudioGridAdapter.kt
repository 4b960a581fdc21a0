/*
 * Binds each FileUrl to an audio grid item that shows its duration as a whole number followed by a
 * double-quote mark. Every item click runs one optional callback.
 */
package com.normelia.module.common.adapter

import android.content.Context
import android.view.View
import android.widget.TextView

import com.normelia.module.common.R
import com.normelia.module.common.model.FileUrl
import com.normelia.module.common.utils.TimeUtil

class AudioGridAdapter(
        var context: Context,
        var list: MutableList<FileUrl>,
        var layoutId: Int = R.layout.comm_audio_item
) : CommAdapter<FileUrl>(context, layoutId, list) {

    override fun convert(holder: ViewHolder?, t: FileUrl?, position: Int) {
        super.convert(holder, t, position)
        holder?.run {
            val tvTime = getView<TextView>(R.id.tvTime)
            t?.let {
                val time = TimeUtil.getSecondsByMilliseconds(it.audioDuration)
                // A negative result clears the text instead of leaving the old value; a result of
                // 12 shows as 12".
                if (time >= 0) {
                    tvTime.text = "${time}\""
                } else {
                    tvTime.text = ""
                }
            }

        }
    }

    /**
     * Set through onItemClickListener. It gets no position, so every item runs the same action.
     */
    var call: (() -> Unit)? = null

    override fun onItemClick(view: View?, holder: ViewHolder?, position: Int) {
        super.onItemClick(view, holder, position)
        call?.invoke()
    }

    fun onItemClickListener(call: () -> Unit) {
        this.call = call
    }
}
