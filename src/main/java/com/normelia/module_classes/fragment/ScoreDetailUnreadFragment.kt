/*
 * Inflates class_fragment_score_detail_unread and binds ScoreDetailViewModel. initData and
 * initView are both empty, and newInstance returns a new instance with no arguments set, so this
 * fragment loads no data and wires no views.
 */
package com.normelia.module_classes.fragment

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.normelia.module.common.base.BaseFragment
import com.normelia.module_classes.R
import com.normelia.module_classes.viewmodel.ScoreDetailViewModel

class ScoreDetailUnreadFragment : BaseFragment<ScoreDetailViewModel>() {

    companion object {
        fun newInstance(id: Long, classGuid:String):Fragment {
            return ScoreDetailUnreadFragment()
        }
    }

    override fun getViewModelClass(): Class<ScoreDetailViewModel> {
        return ScoreDetailViewModel::class.java
    }

    override fun initLayout(): Int {
        return R.layout.class_fragment_score_detail_unread
    }

    override fun initData() {

    }

    override fun initView(savedInstanceState: Bundle?) {

    }

}
