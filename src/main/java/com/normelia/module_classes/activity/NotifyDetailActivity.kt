/*
 * Shows one class notice and lets a non-teacher confirm it, either plainly or with a signature.
 * initView registers the LiveData observers and click handlers, then initData requests the notice
 * by the id read from the launching intent. Each observer redraws one part of the screen. The
 * detail observer chooses the confirm controls from the role and the state, and the state-list
 * observer builds the two-tab pager. A non-empty upload result turns into a confirm call, and a
 * successful confirm posts an EventBus event. Incoming EventBus messages about notices either
 * reload this one or close the screen once it has been deleted.
 */
package com.normelia.module_classes.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.transition.ChangeBounds
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import androidx.viewpager.widget.ViewPager

import com.alibaba.android.arouter.facade.annotation.Route
import com.bumptech.glide.Glide
import com.normelia.module.common.activity.showTipDialog
import com.normelia.module.common.adapter.CommPagerAdapter
import com.normelia.module.common.app.Code
import com.normelia.module.common.app.MainEvent
import com.normelia.module.common.base.BaseActivity
import com.normelia.module.common.fragment.PhotoGridView
import com.normelia.module.common.model.FileUrl
import com.normelia.module.common.model.MsgDataModel
import com.normelia.module.common.utils.ScreenUtil
import com.normelia.module.common.utils.TimeUtil
import com.normelia.module.common.widget.overscroll.OverScrollDecoratorHelper
import com.normelia.module_classes.R
import com.normelia.module_classes.enums.NotifyConfirmState
import com.normelia.module_classes.enums.NotifyType
import com.normelia.module_classes.fragment.NotifyDetailFragment
import com.normelia.module_classes.params.ParamsConfirmNotify
import com.normelia.module_classes.viewmodel.NotifyDetailViewModel

import kotlinx.android.synthetic.main.class_activity_notify_detail.*

import org.greenrobot.eventbus.EventBus

@Route(path = "/class/NotifyDetail")
class NotifyDetailActivity : BaseActivity<NotifyDetailViewModel>(),ViewPager.OnPageChangeListener {

    /**
     * The unconfirmed page comes first and the confirmed page second, the same order as the titles
     * built in the notifyStateList observer. Because the list is lazy, every adapter rebuilt there
     * reuses these two fragment instances.
     */
    val fragments: MutableList<Fragment> by lazy {
        mutableListOf(
            NotifyDetailFragment.newInstance(NotifyType.UNCONFIRMED),
            NotifyDetailFragment.newInstance(NotifyType.CONFIRMED)
        )
    }

    /**
     * A missing extra or a null intent gives 0L, and that value is then sent as the notice id by
     * getNotifyDetail and by both confirm paths.
     */
    val id: Long by lazy { intent?.getLongExtra(KEY_NOTIFY_ID, 0L) ?: 0L }
    val classGuid : String? by lazy { intent?.getStringExtra(KEY_CLASS_ID) }

    companion object {
        private const val KEY_NOTIFY_ID = "key_notify_id"
        private const val KEY_CLASS_ID = "key_class_id"

        /**
         * Both values go into the intent under the private keys, and the lazy id and classGuid
         * properties read them back.
         */
        fun start(context: Context,notifyId: Long,classGuid : String) {
            val intent = Intent(context,NotifyDetailActivity::class.java)
            intent.putExtra(KEY_NOTIFY_ID,notifyId)
            intent.putExtra(KEY_CLASS_ID,classGuid)
            context.startActivity(intent)
        }
    }

    override fun getViewModelClass(): Class<NotifyDetailViewModel> =
        NotifyDetailViewModel::class.java

    override fun initLayout(): Int = R.layout.class_activity_notify_detail

    /**
     * The activity itself is the click listener for the three views whose ids onWidgetClick
     * switches on.
     */
    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        OverScrollDecoratorHelper.setUpOverScroll(scrollView)
        observe()

        btnExpanded.setOnClickListener(this)
        tvConfirm.setOnClickListener(this)
        tvSignatureConfirm.setOnClickListener(this)
    }

    private fun observe() {
        viewModel.notifyDetail.observe(this, Observer{
            it?.let {
                // A teacher sees the teacher content block and never either confirm button. A
                // student's controls depend on the confirm state and on isConfirm.
                if (isTeacher()){
                    llContentTeacher.visibility = View.VISIBLE
                    tvSignatureConfirm.visibility =   View.GONE
                    tvConfirm.visibility = View.GONE
                }else{
                    llContentTeacher.visibility = View.GONE
                    // A confirmed notice shows who confirmed it and when. Any other state shows
                    // exactly one of the two confirm buttons, and the confirmer block stays
                    // hidden.
                    when(NotifyConfirmState.getState(it.state)){
                        NotifyConfirmState.CONFIRMED ->{
                            tvSignatureConfirm.visibility =   View.GONE
                            tvConfirm.visibility = View.GONE
                            clStudent.visibility = View.VISIBLE
                            ivHeader.loadBuddyAvatar(it.notifyDetail.acctGuid)
                            tvStudentName.text = it.notifyDetail.name
                            tvConfirmTime.text = TimeUtil.getMMddHHmmForString(it.notifyDetail.confirmTime)
                            // isConfirm == 1 means the notice needed a signature, so the
                            // signature image is shown only in that case.
                            tvConfirmType.text = if (it.isConfirm == 1)"已确认签字" else "已确认"
                            if (it.isConfirm == 1){
                                ivSignature.visibility = View.VISIBLE
                                Glide.with(ivSignature.context)
                                    .load(it.notifyDetail.fileUrl)
                                    .into(ivSignature)
                            }else{
                                ivSignature.visibility = View.GONE
                            }
                        }
                        else ->{
                            // 1 = confirmation requires a signature
                            when(it.isConfirm){
                                // For example, an unconfirmed notice with isConfirm 1 shows only
                                // the signature button, while any other isConfirm value shows only
                                // the plain confirm button.
                                1 ->{
                                    tvSignatureConfirm.visibility =   View.VISIBLE
                                    tvConfirm.visibility = View.GONE
                                    clStudent.visibility = View.GONE
                                }
                                else ->{
                                    tvSignatureConfirm.visibility =   View.GONE
                                    tvConfirm.visibility = View.VISIBLE
                                    clStudent.visibility = View.GONE
                                }
                            }
                        }
                    }

                }
                // These fields are filled for teachers and students alike once the detail arrives.
                llNotify.visibility = View.VISIBLE
                tvTitle.text = it.title
                tvName.text = it.teacherName
                tvTime.text = it.sendTime
                tvObject.text = it.sendObject
                tvContent.text = it.content
                // The attachment URLs are copied into an ArrayList, and that list is what
                // PhotoGridView.newInstance receives.
                val urls = arrayListOf<FileUrl>()
                it.fileUrls.forEach {
                    urls.add(it)
                }
                // The attachment grid is replaced rather than added, so each detail refresh leaves
                // one grid in flAttach.
                supportFragmentManager.beginTransaction().replace(R.id.flAttach, PhotoGridView.newInstance(urls))
                    .commit()
            }
        })
        viewModel.notifyStateList.observe(this, Observer {
            it?.let {
                // The tab titles carry the list sizes. For example, 3 unconfirmed and 5 confirmed
                // give "未确认 3" and "已确认 5".
                val titles = mutableListOf(
                    "未确认 ${it.unConfirmList.size}",
                    "已确认 ${it.confirmList.size}"
                )
                val adapter = CommPagerAdapter(supportFragmentManager,fragments, titles)
                viewPager.adapter = adapter
                // With two titles the limit is 2, so both pages stay in memory while the user
                // swipes.
                viewPager.offscreenPageLimit = titles.size
                tabLayout.setupWithViewPager(viewPager)
                viewPager.addOnPageChangeListener(this)

            }
        })

        // ChangeBounds animates llNotify's layout change when the height of llExpanded switches.
        // Expanded means WRAP_CONTENT, a hidden cover and the arrow flipped 180 degrees. Collapsed
        // means a fixed 40dp height with the cover visible.
        viewModel.isExpanded.observe(this, Observer {
            val transitionSet = TransitionSet()
            transitionSet.addTransition(ChangeBounds())
            TransitionManager.beginDelayedTransition(llNotify, transitionSet)
            if (it){
                val layoutParams = llExpanded.layoutParams
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                llExpanded.layoutParams = layoutParams
                tvExpanded.text = getString(R.string.class_collapsed_detail)
                coverView.visibility = View.INVISIBLE
                ivArrow.rotation = 180f
            }else{
                coverView.visibility = View.VISIBLE
                val layoutParams = llExpanded.layoutParams
                layoutParams.height = ScreenUtil.dp2px(40F)
                llExpanded.layoutParams = layoutParams
                tvExpanded.text = getString(R.string.class_expanded_detail)
                ivArrow.rotation = 0f
            }
        })
        // Only a true value reacts. It shows the success prompt and posts CLASS_CONFIRM_NOTIFY to
        // other EventBus subscribers.
        viewModel.confirmType.observe(this, Observer {
            if (it == true){
                showSuccessPrompt("确认成功", true)
                EventBus.getDefault().post(MainEvent<Any>(Code.CLASS_CONFIRM_NOTIFY))
            }
        })

        viewModel.uploadModel.observe(this, Observer {
            if (it.isNotEmpty()){
                // A successful signature upload confirms with isConfirm 1, using the first
                // uploaded file as the signature; an empty upload list sends nothing.
                val notify = ParamsConfirmNotify(isConfirm = 1,notifyId =id ,fileGuid = it[0].guid,fileName = it[0].name )
                viewModel.confirm(notify)
            }
        })
    }

    /**
     * The expand button only flips the view model's flag, and the isExpanded observer then applies
     * the new layout.
     */
    override fun onWidgetClick(v: View?) {
        super.onWidgetClick(v)
        when (v?.id) {
            R.id.btnExpanded -> viewModel.toggleDetail()
            R.id.tvConfirm -> {
                // A plain confirm sends isConfirm 0 with no signature file.
                val notify = ParamsConfirmNotify(isConfirm = 0,notifyId =id )
                viewModel.confirm(notify)
            }
            // This branch does not confirm by itself. A confirm with a signature is sent only
            // later, when uploadModel emits a non-empty list.
            R.id.tvSignatureConfirm ->{
               showSignatureView()
            }
        }
    }

    /**
     * The title is set first, and then the initial detail request is made.
     */
    override fun initData() {
        setTitle("通知详情")
        getNotifyDetail()
    }

    /**
     * Both initData and the notice-update events call this method, and it passes the role to the
     * view model along with the id.
     */
    fun getNotifyDetail() {
        viewModel.getNotifyDetail(id, isTeacher())
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    /**
     * Asks the pager to resize for the newly selected page.
     */
    override fun onPageSelected(position: Int) {
        viewPager.resetHeight(position)
    }

    /**
     * Returning true opts this screen into the EventBus events that mainThreadEvent handles.
     */
    override fun useEventBus(): Boolean = true

    override fun mainThreadEvent(mainEvent: MainEvent<*>) {
        when(mainEvent.code){
            // An update or a status change for any notice triggers a full reload of this notice's
            // detail.
            Code.IM_CUSTOM_MSG_NOTIFY_UPDATE,Code.IM_CUSTOM_MSG_NOTIFY_STATUS_CHANGE ->{
                getNotifyDetail()
            }
            Code.IM_CUSTOM_MSG_NOTIFY_DELETE ->{
                // The safe cast makes data that is not a MsgDataModel null. A null never equals
                // id, so such an event does nothing, and a dialog appears only when this notice's
                // own id was deleted. Closing that dialog finishes the activity.
                val obj = mainEvent.data as? MsgDataModel
                if (obj?.deleteId == id){
                    showTipDialog(this,"当前通知已被删除"){
                        finish()
                    }
                }
            }
            else->{}
        }
    }
}
