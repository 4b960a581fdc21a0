/*
 * Provides a generic base activity that subclasses parametrize with a ViewModel type. initView
 * resolves the ViewModel class, sets the layout with or without data binding and wires the
 * toolbar. It then observes the ViewModel's loading, message and login-expiry streams to drive a
 * progress HUD, toasts and a single logout dialog. Clicks pass a 200 ms debounce before reaching
 * onWidgetClick, touches outside a focused EditText hide the keyboard, and activity results are
 * forwarded through the whole fragment tree. onDestroy cancels the coroutine job, pending handler
 * posts and both HUDs.
 */
package com.normelia.module.common.base

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.ActivityUtils
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.normelia.module.common.R
import com.normelia.module.common.activity.showLogoutDialog
import com.normelia.module.common.app.MainEvent
import com.normelia.module.common.base.interfaces.IActivity
import com.normelia.module.common.base.interfaces.IBaseView
import com.normelia.module.common.enums.UserTypeEnum
import com.normelia.module.common.provider.IClassProvider
import com.normelia.module.common.provider.IIMProvider
import com.normelia.module.common.utils.CommUtils
import com.normelia.module.common.utils.ScreenUtil
import com.normelia.module.common.utils.userType
import com.normelia.module.common.widget.dialog.BottomSignatureDialog
import com.normelia.module.common.widget.dialog.BottomVoiceDialog
import com.normelia.module.common.widget.kprogresshud.KProgressHUD
import com.normelia.module.common.widget.kprogresshud.LoadingView
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

// Activity的基类
abstract class BaseActivity<T : BaseViewModel> : RxAppCompatActivity(), IActivity,
        IBaseView {
    //Databinding用于setContentView或inflate的返回
    protected lateinit var binding: ViewDataBinding
    //用于实例化ViewModel的class

    private lateinit var vmClass: Class<T>
    //0.2s防止重复点击
    private var lastClick:Long = 0

    //Activity的ToolBar布局
    var toolbar: Toolbar? = null

    /**
     * Shared parent of scope; cancelling it in onDestroy cancels every coroutine launched in
     * scope.
     */
    val job: CompletableJob  by lazy { Job() }   //协程的Job
    /**
     * Coroutines launched here run on the main thread and stop when the activity is destroyed.
     */
    val scope: CoroutineScope by lazy { CoroutineScope(Dispatchers.Main + job) }     //指定协程的作用域
    fun isTeacher() = userType == UserTypeEnum.TEACHER //是否是老师
    fun isStudent() = userType == UserTypeEnum.STUDENT //是否是学生
    fun isParent() = userType == UserTypeEnum.PARENT  //是否是家长
    /**
     * Lazy, and needs vmClass, which initView assigns first; reading viewModel before initView
     * fails because vmClass is still uninitialized. The provider scopes the instance to this
     * activity, so it survives configuration recreation.
     */
    val viewModel: T by lazy { ViewModelProvider(this).get(vmClass) } //实例化后的ViewModel

    /**
     * Progress HUD driven by viewModel.isLoading and the showProgress methods; the user can cancel
     * it.
     */
    private val hud by lazy {
        KProgressHUD.create(this).setCancellable(true)
                .setCustomView(LoadingView(this)) }  //加载加载视图
    val handler: Handler by lazy { Handler(mainLooper) }    //延时操作的handler
    /**
     * Separate HUD for timed result prompts, so a prompt does not overwrite the label or view of
     * the loading HUD.
     */
    private val loadHud by lazy {
        KProgressHUD.create(this).setCancellable(true)
                .setBackgroundColor(ContextCompat.getColor(this, R.color.md_grey_800)) }


    /**
     * Single lazy instances, reused by every showSignatureView or showVoiceView call on this
     * activity.
     */
    val bottomSignatureDialog by lazy { BottomSignatureDialog.newInstance() }   //签名视图
    val bottomVoiceDialog: BottomVoiceDialog by lazy { BottomVoiceDialog.newInstance() } //音频视图

    override fun initView(savedInstanceState: Bundle?) {
        vmClass = getViewModelClass()
        if (useDataBinding()) { //如果BaseActivity的子类有使用Databinding
            // A subclass that already assigned binding before initView keeps it, and
            // setContentView is skipped.
            if (!::binding.isInitialized) //Lateinit视图，判断是否已进行初始化
                binding = DataBindingUtil.setContentView(this, initLayout())    //进行setContentView的初始化
            // Lets layout expressions observe LiveData with this activity's lifecycle.
            binding.lifecycleOwner = this
        } else {    //未使用Databinding
            setContentView(initLayout())    //直接设置layout id对应的布局
        }
        initToolbar()   //初始化ToolBar的布局
        //监听ViewModel的加载视图是否需要显示
        viewModel.isLoading.observe(this, Observer {
            if (it) {
                showProgress()
            } else {
                // Hides the HUD only when the ViewModel reports no outstanding loads, so one
                // finished request does not close the HUD while another still runs;
                // hideProgressBar is still called.
                if (viewModel.loadingNum == 0) {
                    hideProgress()
                }
                hideProgressBar()
            }
        })
        //监听ViewModel的message，并显示对应消息提示
        viewModel.message.observe(this, Observer {
            Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
        })
        //定义全局变量，判断注销弹窗是否弹过
        viewModel.shouldLogin.observe(this, Observer {
            // Only a true value triggers the dialog, and isShowLogout limits it to once per
            // activity instance even if shouldLogin fires again.
            if (!it) return@Observer
            if (isShowLogout) return@Observer
            isShowLogout = true
            showLogoutDialog {
                logout()
                // After logging out through the IM provider, every open activity is closed.
                ActivityUtils.finishAllActivities()
            }
        })

    }

    /**
     * Stays true for the rest of this instance once the logout dialog has been shown.
     */
    var isShowLogout = false


    /**
     * 注销
     */
    fun logout() {
        ARouter.getInstance().navigation(IIMProvider::class.java).logout()
    }

    /**
     * 用于获取ViewModel的class
     *
     */
    abstract fun getViewModelClass(): Class<T>

    /**
     * 是否使用Databinding，子类自行重写即可设置
     */
    override fun useDataBinding() = false


    /**
     * 请求隐藏progressBar状态，子类自行实现
     */
    open fun hideProgressBar() {}

    /**
     * 初始化Activity的ToolBar布局，如需更改，自行重写
     */
    override fun initToolbar() {
        //存在ToolBar布局，进行初始化
        if (findViewById<View>(R.id.toolbar) != null) {
            //ToolBar控件
            toolbar = findViewById(R.id.toolbar)
            if (this is AppCompatActivity) {
                setSupportActionBar(toolbar)
                //隐藏标题
                supportActionBar?.setDisplayShowTitleEnabled(false)
                //点击关闭Activity
                toolbar?.setNavigationOnClickListener { finish() }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                setActionBar(findViewById(R.id.toolbar))
                actionBar.setDisplayShowTitleEnabled(false)
                toolbar?.setNavigationOnClickListener { finish() }
            }
            //自定义TextView标题控件
            if (findViewById<View>(R.id.tvToolTitle) != null) {
                //ToolBar标题TextView
                tvTitle = findViewById(R.id.tvToolTitle)
                //设置Activity的Title
                tvTitle?.text = title
                //点击监听（需要可以添加）
                tvTitle?.setOnClickListener { }
            }
        }
    }

    /**
     * 获取ToolBar的控件
     */
    override fun getIToolbar(): Toolbar? {
        return toolbar
    }

    /**
     * 是否需要监听EventBus
     */
    override fun useEventBus() = false

    /**
     * EventBus的监听
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMainThreadEvent(mainEvent: MainEvent<*>) {
        mainThreadEvent(mainEvent)
    }

    /**
     * 在MainThread中处理MainEvent，子类按需实现
     */
    open fun mainThreadEvent(mainEvent: MainEvent<*>) {
    }

    /**
     * 展示默认的Progress视图
     */
    override fun showProgress() {
        showProgress("加载中...")
    }

    /**
     * 展示指定消息的Progress视图
     */
    override fun showProgress(msg: String) {
        // Keeps the previous label when msg is empty, and show is skipped while the HUD is already
        // visible.
        if (msg.isNotEmpty()) {
            hud.setLabel(msg)
        }
        if (!hud.isShowing) {
            hud.show()
        }
    }

    /**
     * Same as showProgress(msg), but also passes callBack to the HUD's setCancellable.
     */
    fun showProgress(msg : String, callBack :() -> Unit){
        if (msg.isNotEmpty()) {
            hud.setLabel(msg)
        }
        hud.setCancellable {
            callBack.invoke()
        }
        if (!hud.isShowing) {
            hud.show()
        }
    }

    /**
     * 关闭Progress视图
     */
    override fun hideProgress() {
        hud.dismiss()
    }

    fun showSuccessPrompt(@StringRes msg: Int, finish: Boolean) {
        showSuccessPrompt(getString(msg), finish)
    }

    fun showSuccessPrompt(msg: String, finish: Boolean) {
        // The success, failed and error overloads differ only in the icon, and the @StringRes
        // forms resolve the text first.
        showLoadHud(R.drawable.comm_icon_load_success, msg, finish)
    }

    fun showFailedPrompt(@StringRes msg: Int, finish: Boolean) {
        showFailedPrompt(getString(msg), finish)
    }

    fun showFailedPrompt(msg: String, finish: Boolean) {
        showLoadHud(R.drawable.comm_icon_load_failed, msg, finish)
    }

    fun showErrorPrompt(@StringRes msg: Int, finish: Boolean) {
        showErrorPrompt(getString(msg), finish)
    }

    fun showErrorPrompt(msg: String, finish: Boolean) {
        showLoadHud(R.drawable.comm_icon_load_error, msg, finish)
    }

    fun showSuccessPrompt(msg: String, callBack : (() -> Unit)? = null) {
        showLoadHud(R.drawable.comm_icon_load_success, msg, false,callBack)
    }

    /**
     * Replaces loadHud's icon and label, then after 2000 ms dismisses it and either finishes the
     * activity or runs callBack; when shouldFinish is true the callback is never run.
     */
    private fun showLoadHud(@DrawableRes imgId: Int, msg: String, shouldFinish: Boolean, callBack: (() -> Unit)? = null) {
        loadHud.setCustomView(ImageView(this).apply { setImageResource(imgId) }).setLabel(msg).show()
        handler.postDelayed({
            loadHud.dismiss()
            if (shouldFinish) {
                finish()
            } else {
                if (callBack != null){
                    callBack.invoke()
                }
            }
        }, 2000)
    }

    /**
     * tvTitle is set only when the layout has tvToolTitle; before initToolbar runs, or without
     * that view, the title goes to the platform title.
     */
    override fun setTitle(title: CharSequence?) {
        if (tvTitle != null) {
            tvTitle?.text = title
        } else {
            super.setTitle(title)
        }
    }

    override fun setTitle(titleId: Int) {
        if (tvTitle != null) {
            tvTitle?.setText(titleId)
        } else {
            super.setTitle(titleId)
        }
    }

    /**
     * Example: clicks at 1000, 1150 and 1250 ms. The second is 150 ms after the first, so it is
     * dropped. The third is 250 ms after the first, so it is accepted. A dropped click leaves
     * lastClick at 1000.
     */
    override fun onClick(v: View?) {
        if (!isFastClick()) {
            onWidgetClick(v)
        }
    }

    /**
     * 是否需要监听按钮点击，子类进行实现并监听
     */
    override fun onWidgetClick(v: View?) {
    }

    private fun isFastClick(): Boolean {
        val currentTime = System.currentTimeMillis()
        if (currentTime - lastClick >= 200) {
            lastClick = currentTime
            return false
        }
        return true
    }

    /**
     * Recreates the activity when night mode is switched either way, so resources for the new mode
     * are reloaded; other changes pass through.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        when (newConfig.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
            Configuration.UI_MODE_NIGHT_YES -> {
                //夜间
                recreate()
            }
            Configuration.UI_MODE_NIGHT_NO -> {
                //非夜间模式
                recreate()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        job.cancel()
        // Removes pending prompt timers so a queued finish or callback never runs after
        // destruction.
        handler.removeCallbacksAndMessages(null)
        hud.dismiss()
        loadHud.dismiss()
    }


    /**
     * Checks only on ACTION_DOWN, and always hands the event on to normal dispatch afterwards.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev != null && ev.action == MotionEvent.ACTION_DOWN) {
            val v = currentFocus
            if (isShouldHideInput(v, ev)) {
                hideSoftInput(v!!.windowToken)
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Returns true only when the focused view is an EditText and the touch lies outside its bounds
     * in window coordinates. Example: an EditText at (100, 300), size 400x80, gives bounds
     * 100..500 by 300..380; a touch at x=50 is outside, so the keyboard hides. A touch exactly on
     * an edge also counts as outside.
     */
    private fun isShouldHideInput(v: View?, event: MotionEvent?): Boolean {
        if (v != null && v is EditText) {
            if (event == null) return false
            val l = intArrayOf(0, 0)
            v.getLocationInWindow(l)
            val left = l[0]
            val top = l[1]
            val bottom = top + v.height
            val right = left + v.width
            return event.x <= left || event.x >= right || event.y <= top || event.y >= bottom
        }
        return false
    }

    fun hideSoftInput(windowToken: IBinder) {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    }

    fun showSoftInput(v: View?) {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT)
    }

    /**
     * Runs only above API 23. The light flag replaces LAYOUT_STABLE instead of adding to it, and
     * content is drawn under a transparent status bar.
     */
    fun fullScreen(isLightStatusBar: Boolean) {
        val visibilityFlags = if (isLightStatusBar) View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR else View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or visibilityFlags
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
        }
    }

    /**
     * Pushes toolbar and title below the status bar after fullScreen. This applies only when their
     * layout params are CollapsingToolbarLayout.LayoutParams; otherwise nothing changes.
     * Reassigning the params makes the view apply the new margin.
     */
    fun setToolbarMargin() {
        val statusBarHeight = ScreenUtil.getStatusBarHeight(this)
        toolbar?.run {
            val layoutParams = this.layoutParams as? CollapsingToolbarLayout.LayoutParams
            layoutParams?.topMargin = statusBarHeight
            layoutParams?.let {
                this.layoutParams = it
            }
        }
        tvTitle?.run {
            val layoutParams = this.layoutParams as? CollapsingToolbarLayout.LayoutParams
            layoutParams?.topMargin = statusBarHeight
            layoutParams?.let {
                this.layoutParams = it
            }
        }
    }


    /**
     * Set in initToolbar when the layout has tvToolTitle; setTitle writes here instead of the
     * platform title.
     */
    private var tvTitle: TextView? = null


    /**
     * Forwards the result to every fragment and, through handleResult, to their nested children.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        supportFragmentManager.fragments.forEach { fragment ->
            fragment?.run {
                handleResult(this, requestCode, resultCode, data)
            }
        }
    }

    /**
     * Depth first: a fragment gets the result before its child fragments. For fragment A holding
     * child B, A then B are called.
     */
    fun handleResult(fragment: Fragment, requestCode: Int, resultCode: Int, data: Intent?) {
        fragment.onActivityResult(requestCode, resultCode, data)
        val childFragmentManager = fragment.childFragmentManager
        val fragments = childFragmentManager.fragments
        fragments?.forEach { childFragment ->
            childFragment?.run {
                handleResult(this, requestCode, resultCode, data)
            }
        }
    }

    /**
     * 图片保存为jpg文件，返回文件路径
     */
    fun saveImageToGallery(context: Context, bmp: Bitmap): String {
        // Named by the current time in milliseconds, in the directory from CommUtils.
        val imageFileName = "${System.currentTimeMillis()}.jpg"
        val imageFile = File(CommUtils.getFileRootDirectory(), imageFileName)
        val path = imageFile.absolutePath
        var fos: FileOutputStream? = null
        var saved = false
        try {
            fos = FileOutputStream(imageFile)  // 创建文件输出流
            // JPEG at quality 100; saved becomes true only if compress reports success and flush
            // does not throw.
            val compressed = bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos)
            fos.flush()
            saved = compressed
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                // Closed in finally so the stream is released even when writing throws.
                fos?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        // An empty path when writing failed, so no caller takes a missing or partial file.
        return if (saved) path else ""
    }

    override fun onStop() {
        // Stops class audio whenever the activity leaves the screen, if the provider is available.
        ARouter.getInstance().navigation(IClassProvider::class.java).let {
            it?.stopAudio()
        }
        super.onStop()
    }

    fun addFragment(@IdRes containerViewId: Int, fragment: Fragment, tag: String = "") : Fragment {
        val beginTransaction = supportFragmentManager.beginTransaction()
        //优先从缓存中获取
        val fm = supportFragmentManager.findFragmentByTag(tag)
        return if (fm == null) {
            beginTransaction.add(containerViewId, fragment, tag)
            try {
                // Allowing state loss lets this run after the state is saved. Any exception is
                // swallowed and the fragment is still returned.
                beginTransaction.commitAllowingStateLoss()
            } catch (e: Exception) {
            }
            fragment
        } else {
            fm
        }
    }

    fun showSignatureView() {
        // Reassigned on each call; the signed result is uploaded as a one-element list through the
        // ViewModel.
        bottomSignatureDialog.saveCallBack = {
            viewModel.upload(mutableListOf(it))
        }
        bottomSignatureDialog.show(supportFragmentManager, "bottom")
    }

    fun showVoiceView(callBack: (File) -> Unit) {
        // Replaces any earlier listener on the shared dialog, so only the latest callBack receives
        // the recorded file.
        bottomVoiceDialog.setOnRecordSuccess {
            callBack(it)
        }
        bottomVoiceDialog.show(supportFragmentManager, "bottomVoice")
    }

    fun callPhone(phoneNum: String) {
        // ACTION_DIAL only opens the dialer with the number filled in; the user places the call.
        val intent = Intent(Intent.ACTION_DIAL)
        val data = Uri.parse("tel:$phoneNum")
        intent.data = data
        startActivity(intent)
    }
}
