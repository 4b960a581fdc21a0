package com.normelia.module.common.utils

import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup

/**
 * Lets a RadioGroup hold its RadioButtons inside nested layouts: checking any of them checks it in
 * the group (unchecking the others and telling the group's listener), as direct children do.
 */
class RadioGroupUtils(private val radioGroup: RadioGroup) {

    fun supportNest(): RadioGroupUtils {
        for (i in 0 until radioGroup.childCount) {
            val child = radioGroup.getChildAt(i)
            if (child is ViewGroup && child !is RadioButton) bindNested(child)
        }
        return this
    }

    private fun bindNested(group: ViewGroup) {
        for (i in 0 until group.childCount) {
            when (val child: View = group.getChildAt(i)) {
                is RadioButton -> {
                    if (child.id == View.NO_ID) child.id = View.generateViewId()
                    child.setOnCheckedChangeListener { button, isChecked -> if (isChecked) radioGroup.check(button.id) }
                    if (child.isChecked) radioGroup.check(child.id)
                }
                is ViewGroup -> bindNested(child)
            }
        }
    }
}
