/*
 * Fragment that shows a list of FileUrl items in a grid. newInstance packs the list and the column
 * count into the arguments bundle. The lazy properties read them back, and initData builds the
 * adapter and grid layout from them.
 */
package com.normelia.module.common.fragment

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import com.normelia.module.common.R
import com.normelia.module.common.adapter.PhotoGridAdapter
import com.normelia.module.common.base.BaseFragment
import com.normelia.module.common.base.BaseViewModel
import com.normelia.module.common.model.FileUrl
import kotlinx.android.synthetic.main.class_fragment_photo_grid_view.*

class PhotoGridView : BaseFragment<BaseViewModel>() {
    // Read once on first access; a missing arguments bundle or list gives an empty grid.
    val photoList:ArrayList<FileUrl> by lazy {
       arguments?.getParcelableArrayList(PHOTO_LIST)?: ArrayList<FileUrl>()
    }

    // The default of 3 applies only when arguments itself is null.
    val column: Int by lazy {
        arguments?.getInt(PHOTO_NUM_COLUMN) ?: 3
    }

    lateinit var photoAdapter: PhotoGridAdapter
    companion object {
        private const val PHOTO_LIST = "arg_photo_list"
        private const val PHOTO_NUM_COLUMN = "photo_num_column"
        fun newInstance(photoList: ArrayList<FileUrl>, column: Int = 3):Fragment{
            val view = PhotoGridView()
            val bundle = Bundle()
            bundle.putParcelableArrayList(PHOTO_LIST, photoList)
            bundle.putInt(PHOTO_NUM_COLUMN, column)
            view.arguments = bundle
            return view
        }
    }

    override fun getViewModelClass(): Class<BaseViewModel> = BaseViewModel::class.java

    override fun initLayout(): Int = R.layout.class_fragment_photo_grid_view

    override fun initData() {
        // The adapter receives a copy of photoList, and activity!! throws if the fragment is not
        // attached.
        photoAdapter = PhotoGridAdapter(activity!!, photoList.toMutableList())
        rvPhoto.adapter = photoAdapter
        rvPhoto.layoutManager = GridLayoutManager(activity, column)
    }

    override fun initView(savedInstanceState: Bundle?) {
    }


}
