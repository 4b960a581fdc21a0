/*
 * Adapter for DTO rows, each showing a radio button and a name. It can check or uncheck every row
 * at once and can report whether all rows are checked.
 */
package com.normelia.module_classes.adapter

import android.content.Context
import android.widget.RadioButton
import android.widget.TextView

import com.normelia.module.common.adapter.CommAdapter
import com.normelia.module.common.adapter.ViewHolder
import com.normelia.module_classes.R
import com.normelia.module_classes.model.DTO

/**
 * <pre>
 *     desc   : 装饰范围
 * </pre>
 */
class DecorateAdapter(context: Context, list: MutableList<DTO>) : CommAdapter<DTO>(context, R.layout.class_decorate_range_item, list) {

    /**
     * changeAllChecked and isAllChecked work on this property, which starts out as the list given
     * to the constructor.
     */
    var list: MutableList<DTO> = list

    override fun convert(holder: ViewHolder?, t: DTO?, position: Int) {
        super.convert(holder, t, position)
        holder?.run {
            val radio = getView<RadioButton>(R.id.radio)
            val tvName = getView<TextView>(R.id.tvName)
            // A null DTO shows as unchecked with a blank name.
            radio.isChecked = t?.isChecked ?: false
            tvName.text = t?.name ?: ""
        }
    }

    fun changeAllChecked(isChecked: Boolean) {
        list.forEach { it.isChecked = isChecked }
        notifyDataSetChanged()
    }

    fun isAllChecked() : Boolean {
        // An empty list gives false here, although all() alone would return true for it.
        return list.isNotEmpty() && list.all { it.isChecked }
    }

}
