/*
 * Shows audio files passed in through fragment arguments as a grid. newInstance packs the list and
 * column count into a Bundle, and lazy properties read them back on first access. initData builds
 * a VoiceAdapter over a copy of the list and attaches it with a grid of that many columns, so the
 * view holding rvAudio must exist before it runs.
 */
package com.normelia.module_classes.fragment

import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager

import com.normelia.module.common.base.BaseFragment
import com.normelia.module.common.base.BaseViewModel
import com.normelia.module_classes.R
import com.normelia.module_classes.adapter.VoiceAdapter
import com.normelia.module_classes.model.AudioFile

import kotlinx.android.synthetic.main.class_fragment_audio_grid.*

class AudioGridFragment : BaseFragment<BaseViewModel>() {

    val list: ArrayList<AudioFile> by lazy {
        // Missing arguments or a missing list give an empty list, so the grid shows nothing.
        arguments?.getParcelableArrayList(LIST) ?: arrayListOf()
    }
    val column: Int by lazy {
        // The default of 3 applies only when arguments are null, not when the key is absent.
        arguments?.getInt(NUM_COLUMN) ?: 3
    }

    lateinit var adapter: VoiceAdapter

    companion object {
        private const val LIST = "arg_photo_list"
        private const val NUM_COLUMN = "photo_num_column"

        fun newInstance(list: ArrayList<AudioFile>, column: Int = 3): Fragment {
            val fragment = AudioGridFragment()
            val bundle = Bundle()
            bundle.putParcelableArrayList(LIST, list)
            bundle.putInt(NUM_COLUMN, column)
            fragment.arguments = bundle
            return fragment
        }

    }

    override fun getViewModelClass(): Class<BaseViewModel> {
        return BaseViewModel::class.java
    }

    override fun initLayout(): Int {
        return R.layout.class_fragment_audio_grid
    }

    override fun initData() {
        // The adapter gets a mutable copy, so its edits never touch the argument list; activity!!
        // needs the fragment attached here.
        adapter = VoiceAdapter(activity!!, list.toMutableList(), false)
        rvAudio.adapter = adapter
        rvAudio.layoutManager = GridLayoutManager(activity, column)
    }

    override fun initView(savedInstanceState: Bundle?) {

    }

}
