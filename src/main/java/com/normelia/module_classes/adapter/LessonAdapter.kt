/*
 * RecyclerView adapter that shows one Lesson per item: its subject, teacher name, start time and
 * end time. The caller supplies the item layout, so that layout must contain the four view ids
 * looked up in ViewHolder. Item width is fixed when each view is created, not when it is bound.
 */
package com.normelia.module_classes.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.normelia.module.common.utils.ScreenUtil
import com.normelia.module_classes.R
import com.normelia.module_classes.model.Lesson

class LessonAdapter(var context: Context, var layoutId: Int, var datas: MutableList<Lesson>) : RecyclerView.Adapter<LessonAdapter.ViewHolder>() {

    // Each item takes a fifth of the screen width minus 30dp
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Example: a 1080px screen with 30dp = 90px gives (1080 − 90) / 5 = 198px, and integer
        // division drops any remainder. layoutParams is not null here because the view is inflated
        // against parent.
        return ViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false).also { it.layoutParams.width = (ScreenUtil.getScreenWidth() - ScreenUtil.dp2px(30f)) / 5 })
    }

    override fun getItemCount(): Int {
        return datas.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = datas[position]
        holder.tvSubject.text = data.subject
        holder.tvName.text = data.teacherName
        holder.tvStartTime.text = data.startTime
        holder.tvEndTime.text = data.endTime
    }

    /**
     * Each view is looked up once per holder, so binding does no findViewById calls.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvSubject: TextView = itemView.findViewById(R.id.tvSubject)
        var tvName: TextView = itemView.findViewById(R.id.tvName)
        var tvStartTime: TextView = itemView.findViewById(R.id.tvStartTime)
        var tvEndTime: TextView = itemView.findViewById(R.id.tvEndTime)
    }

}
