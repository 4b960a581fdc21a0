/*
 * Shows a swipeable gallery over a list of attachments passed in through the fragment arguments.
 * Each attachment becomes one child page, in list order, inside a pager. The current index is kept
 * in the view model, and the arguments only seed it while it is still null. Every page change
 * writes the new index back to the view model and refreshes the "n/total" counter and the activity
 * title with that attachment's name.
 */
package com.normelia.module.common.preview

import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.normelia.module.common.R
import com.normelia.module.common.adapter.CommPagerAdapter
import com.normelia.module.common.base.BaseFragment
import com.normelia.module.common.constant.FileType
import com.normelia.module.common.param.ParamAttach
import com.normelia.module.common.viewModel.PreviewViewModel
import com.normelia.module.common.widget.viewPager.TryCatchViewPager
import me.everything.android.ui.overscroll.OverScrollDecoratorHelper

class PicturePreviewFragment : BaseFragment<PreviewViewModel>() {

    companion object {
        private const val ARG_ATTACH_LIST = "arg_attach_list"
        private const val KEY_CURRENT_POSITION = "key_current_position"
        /**
         * Callers should build the fragment here, so that the list and starting index sit under
         * the keys that attachList and initData read back.
         */
        fun newInstance(attachList: ArrayList<ParamAttach>, currentPosition: Int): Fragment {
            val fragment = PicturePreviewFragment()
            val args = Bundle()
            args.putParcelableArrayList(ARG_ATTACH_LIST, attachList)
            args.putInt(KEY_CURRENT_POSITION, currentPosition)
            fragment.arguments = args
            return fragment
        }
    }

    override fun getViewModelClass(): Class<PreviewViewModel> = PreviewViewModel::class.java

    override fun initLayout(): Int {
        return R.layout.fragment_picture_preview
    }

    /**
     * This reads the arguments once, on first use; if the list is missing, the gallery works on an
     * empty list.
     */
    private val attachList: List<ParamAttach> by lazy {
        arguments?.getParcelableArrayList<ParamAttach>(ARG_ATTACH_LIST) ?: arrayListOf()
    }
    /**
     * The pages are added in the same order as attachList, and the adapter receives this same
     * list.
     */
    private val mFragment = arrayListOf<Fragment>()  //创建一个集合来存放fragment
    private var mAdapter: CommPagerAdapter? = null

    override fun initData() {

        //相册当前的位置
        if (viewModel.position == null) {
            // The index is seeded only when it is null, so an index already held by the view model
            // is kept rather than reset to the launch position. A missing argument gives 0.
            viewModel.position = arguments?.getInt(KEY_CURRENT_POSITION, 0) ?: 0
        }
        activity?.let {
            activity?.setTitle(attachList[viewModel.position!!].name)
        }

        // Every attachment gets a page (a video page for type 3, a picture page otherwise), so a
        // pager position matches the same list index.
        attachList?.let {
            attachList.forEach {
                // 1: image, 3: video
                when (it.type) {
                    FileType.PICTURE -> {
                        mFragment.add(PictureFragment.newInstance(it))
                    }
                    FileType.VIDEO -> {
                        mFragment.add(VideoFragment.newInstance(it))
                    }
                    else -> {
                        mFragment.add(PictureFragment.newInstance(it))
                    }
                }
            }
        }
        //相册 适配器
        mAdapter = CommPagerAdapter(childFragmentManager, mFragment)
        //相册的当前位置/总数量
        requireView().findViewById<TextView>(R.id.tvPosition).text = (viewModel.position!! + 1).toString() + "/" + attachList.size
        //设置adapter
        requireView().findViewById<TryCatchViewPager>(R.id.vpImageContainer).adapter = mAdapter
        //设置当前位置
        requireView().findViewById<TryCatchViewPager>(R.id.vpImageContainer).setCurrentItem(viewModel.position!!,false)
        //viewpager滑动监听
        requireView().findViewById<TryCatchViewPager>(R.id.vpImageContainer).addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            // The pager's position is zero-based. For example, with 5 attachments, selecting the
            // third page stores 2 and shows "3/5".
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Writing the index back keeps the view model in step, so a later initData puts
                // the pager on this page instead of the launch one.
                viewModel.position = position
                requireView().findViewById<TextView>(R.id.tvPosition).text = (viewModel.position!! + 1).toString() + "/" + attachList.size
                activity?.let {
                    activity?.setTitle(attachList[position].name)
                }
            }
        })
        //实现移动过度效果
        OverScrollDecoratorHelper.setUpOverScroll(requireView().findViewById<TryCatchViewPager>(R.id.vpImageContainer))
    }

    override fun initView(savedInstanceState: Bundle?) {

    }

}
