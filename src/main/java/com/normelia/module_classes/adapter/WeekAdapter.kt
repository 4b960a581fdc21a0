/*
 * Shows each string of datas in a view inflated from the given layout, with every item's width set
 * to one fifth of the screen width so that five items span the screen.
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

class WeekAdapter(var context: Context, layoutId: Int, var datas: List<String>):
    RecyclerView.Adapter<WeekAdapter.ViewHolder>() {
    var layoutId = 0
    class ViewHolder(itemView: View):RecyclerView.ViewHolder(itemView) {
        var tvWeek: TextView = itemView.findViewById(R.id.tvWeek)
    }

    init {
        // The constructor argument replaces the default of 0, so the layout passed in is the one
        // inflated.
        this.layoutId = layoutId
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        var itemView = LayoutInflater.from(context).inflate(layoutId,parent,false)
        // 每个条目占屏幕宽度的五分之一
        itemView.layoutParams.width = ScreenUtil.screenWidth/5
        return ViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return datas.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The position always indexes datas directly, because getItemCount reports its size.
        holder.tvWeek.text = datas[position]
    }


}
