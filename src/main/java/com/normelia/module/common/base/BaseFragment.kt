/*
 * Base fragment that inflates a layout, optionally binds it with data binding, and connects the
 * ViewModel's loading and message LiveData to a progress HUD and toasts. onCreateView builds the
 * view and its observers. onActivityCreated then registers with EventBus when asked and calls
 * initView before initData. Result prompts show an icon HUD that closes after two seconds, then
 * either finishes the activity or runs a callback. onDestroy cancels the coroutine job,
 * unregisters, dismisses both HUDs and drops pending delayed closes.
 */
package com.normelia.module.common.base

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.Toast

import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.blankj.utilcode.util.Utils
import com.normelia.module.common.R
import com.normelia.module.common.app.MainEvent
import com.normelia.module.common.base.interfaces.IBaseView
import com.normelia.module.common.base.interfaces.IFragment
import com.normelia.module.common.enums.UserTypeEnum
import com.normelia.module.common.utils.getUserType
import com.normelia.module.common.widget.kprogresshud.KProgressHUD
import com.normelia.module.common.widget.kprogresshud.LoadingView
import com.trello.rxlifecycle2.components.support.RxFragment

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

abstract class BaseFragment<T : BaseViewModel> : RxFragment(), IFragment, IBaseView {

    protected lateinit var binding: ViewDataBinding

    lateinit var iView: View

    /**
     * Set in onCreateView and read by the lazy viewModel, so viewModel must not be read before
     * onCreateView or this lateinit throws.
     */
    private lateinit var vmClass: Class<T>
    abstract fun getViewModelClass(): Class<T>

    /**
     * Time in milliseconds of the last click that was let through; it starts at 0, so the first
     * click always passes.
     */
    private var lastClick: Long = 0


    /**
     * Parent of scope; cancelling it in onDestroy stops coroutines started in scope.
     */
    val job: CompletableJob by lazy { Job() }
    val scope: CoroutineScope by lazy { CoroutineScope(job) }


    fun isTeacher() = getUserType() == UserTypeEnum.TEACHER
    fun isStudent() = getUserType() == UserTypeEnum.STUDENT
    fun isParent() = getUserType() == UserTypeEnum.PARENT


    /**
     * Spinner used by showProgress and hideProgress, kept apart from loadHud so a result prompt
     * does not replace the loading label.
     */
    private val hud: KProgressHUD by lazy {
        KProgressHUD.create(activity).setCancellable(true)
            .setCustomView(LoadingView(activity))
    }
    /**
     * Runs on the activity's main looper; it delays the closing of result prompts.
     */
    private val handler: Handler by lazy {
        Handler(activity?.mainLooper)
    }
    private val loadHud: KProgressHUD by lazy {
        KProgressHUD.create(activity)
            .setCancellable(true)
            .setBackgroundColor(ContextCompat.getColor(Utils.getApp(), R.color.md_grey_800))
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        iView = inflater.inflate(initLayout(), container, false)
        // Must be assigned before the observers below first read viewModel.
        vmClass = getViewModelClass()

        if (useDataBinding()) {
            // The binding is made for each new view, so it always updates the view on screen.
            binding = DataBindingUtil.bind(iView)!!
            // Lets LiveData used in layout expressions update the binding.
            binding.lifecycleOwner = this
        }

        // The view owns these observers, so a new view does not add a second set.
        viewModel.isLoading.observe(viewLifecycleOwner, Observer { loading ->
            if (loading) {
                showProgress()
            } else {
                // A false value hides the spinner only when loadingNum is 0, so a nonzero count
                // keeps it on screen; hideProgressBar runs either way.
                if (viewModel.loadingNum == 0) hideProgress()
                hideProgressBar()
            }
        })

        viewModel.message.observe(viewLifecycleOwner, Observer { msg ->
            context?.also {
                Toast.makeText(it, msg, Toast.LENGTH_SHORT).show()
            }
        })

        return iView
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Registration happens before initView and initData, so events posted during them can
        // reach this fragment.
        if (useEventBus()) {
            EventBus.getDefault().register(this)
        }

        initView(savedInstanceState)
        initData()
    }

    override fun useEventBus(): Boolean = false


    val viewModel: T by lazy {
        // Scoped to the host activity, so fragments of that activity that ask for the same class
        // share one instance; activity!! throws if the fragment is detached.
        ViewModelProvider(activity!!).get(vmClass)
    }

    /*全屏加载进度条*/
    open fun hideProgressBar() {}

    override fun useDataBinding(): Boolean = false

    override fun onWidgetClick(v: View?) {}

    override fun showProgress() = showProgress("加载中...")

    override fun showProgress(msg: String) {
        // An empty message keeps the previous label, and an already shown HUD is not shown again.
        if (msg.isNotEmpty()) {
            hud.setLabel(msg)
        }
        if (!hud.isShowing) {
            hud.show()
        }
    }

    override fun hideProgress() {
        hud.dismiss()
    }

    fun showSuccessPrompt(@StringRes msg: Int, finish: Boolean) = showSuccessPrompt(getString(msg), finish)
    fun showSuccessPrompt(msg: String, finish: Boolean) {
        showLoadHud(R.drawable.comm_icon_load_success, msg, finish)
    }

    fun showFailedPrompt(@StringRes msg: Int, finish: Boolean) = showFailedPrompt(getString(msg), finish)
    fun showFailedPrompt(msg: String, finish: Boolean) {
        showLoadHud(R.drawable.comm_icon_load_failed, msg, finish)
    }

    fun showErrorPrompt(@StringRes msg: Int, finish: Boolean) = showErrorPrompt(getString(msg), finish)
    fun showErrorPrompt(msg: String, finish: Boolean) {
        showLoadHud(R.drawable.comm_icon_load_error, msg, finish)
    }
    /**
     * Unlike the finish overloads, this one never closes the activity and runs call after the
     * prompt closes.
     */
    fun showSuccessPrompt(msg: String, call: (() -> Unit)? = null) {
        showLoadHud(R.drawable.comm_icon_load_success, msg, false, call)
    }


    private fun showLoadHud(@DrawableRes imgId: Int, msg: String, finish: Boolean, call: (() -> Unit)? = null) {
        // A new ImageView is set on each call, so the latest icon replaces the previous one.
        val view = ImageView(activity)
        view.setImageResource(imgId)
        loadHud.setCustomView(view)
            .setLabel(msg)
            .show()
        handler.postDelayed(object : Runnable {
            override fun run() {
                loadHud.dismiss()
                // When finish is true the callback is ignored; when false a null callback does
                // nothing.
                if (finish) {
                    activity?.finish()
                } else {
                    call?.invoke()
                }
            }
        }, 2000)
    }


    /********************** 防止快速点击 */
    override fun onClick(v: View?) {
        if (!isFastClick()) onWidgetClick(v)
    }

    /**
     * Example: lastClick 1000, click at 1150 gives 150 < 200, so it is fast and lastClick stays
     * 1000; a click at 1200 gives 200, so it passes and lastClick becomes 1200.
     */
    private fun isFastClick(): Boolean {
        val currentTime = System.currentTimeMillis()
        return if (currentTime - lastClick >= 200) {
            lastClick = currentTime
            false
        } else {
            true
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // job is lazy, so this creates and cancels it even if it was never used.
        job.cancel()
        if (useEventBus()) {
            EventBus.getDefault().unregister(this)
        }
        hud.dismiss()
        loadHud.dismiss()
        // a prompt's pending close runs no more once the fragment is gone
        handler.removeCallbacksAndMessages(null)
    }


    open fun mainThreadEvent(mainEvent: MainEvent<*>) {}

    /**
     * Only called while registered, that is when useEventBus is true; delivery is on the main
     * thread and is forwarded to the overridable mainThreadEvent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMainThreadEvent(mainEvent: MainEvent<*>) {
        mainThreadEvent(mainEvent)
    }

    /**
     * If a fragment with this tag already exists it is returned and nothing is committed;
     * otherwise the new one is added and committed. Commit errors are swallowed. With no activity
     * the given fragment is returned without being added.
     */
    fun addFragment(@IdRes containerViewId: Int, fragment: Fragment, tag: String = ""): Fragment {
        activity?.supportFragmentManager?.run {
            val beginTransaction = beginTransaction()
            var result = findFragmentByTag(tag)
            var isCommit = false
            if (result == null) {
                isCommit = true
                beginTransaction.add(containerViewId, fragment, tag)
                result = fragment
            }
            if (isCommit) try {
                beginTransaction.commitAllowingStateLoss()
            } catch (ignore: Exception) {
            }
            return result
        }
        return fragment
    }

    fun showKeyboard(isShow: Boolean) {
        val manager =
            context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        // With no focused view the input method is toggled forced; otherwise it is shown for the
        // focused view.
        if (isShow) {
            // 支持自动弹出输入法
            if (activity?.currentFocus == null) {
                manager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
            } else {
                // 显示输入法
                manager.showSoftInput(activity?.currentFocus, 0)
            }
        } else {
            // 关闭输入法
            if (activity?.currentFocus != null) {
                manager.hideSoftInputFromWindow(activity?.currentFocus?.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            }
        }
    }
}
