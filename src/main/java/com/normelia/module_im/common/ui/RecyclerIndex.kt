package com.normelia.module_im.common.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.normelia.module_im.uikit.common.ui.liv.LetterIndexView

/**
 * Joins a letter index to a list: touching a letter shows it large and scrolls the list to the
 * group's heading at [indexes] (group → position; the map is read at each touch).
 */
class RecyclerIndex(private val rcy: RecyclerView, private val liv: LetterIndexView, private val tvHit: TextView,
                    private val ivBk: ImageView, private val indexes: HashMap<String, Int>) {

    init {
        liv.setOnTouchingLetterChangedListener(object : LetterIndexView.OnTouchingLetterChangedListener {
            override fun onHit(letter: String) {
                tvHit.visibility = View.VISIBLE
                ivBk.visibility = View.VISIBLE
                tvHit.text = letter
                indexes[letter]?.let { position ->
                    (rcy.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(position, 0)
                        ?: rcy.scrollToPosition(position)
                }
            }

            override fun onCancel() {
                tvHit.visibility = View.INVISIBLE
                ivBk.visibility = View.INVISIBLE
            }
        })
    }

    fun show() {
        liv.visibility = View.VISIBLE
    }

    fun hide() {
        liv.visibility = View.GONE
    }
}
