/*
 * Base fragment for the IM module that inflates the subclass layout and then runs initView and
 * initData once the host activity exists. It can also register with EventBus and holds a coroutine
 * Job that is cancelled in onDestroy. Registration and unregistration are both gated by
 * useEventBus, so an override must return the same value throughout the fragment's life. It also
 * attaches child fragments to their container ids, reusing any fragment already placed there.
 */
package com.normelia.module_im

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.normelia.module.common.base.interfaces.IFragment
import com.normelia.module_im.uikit.common.fragment.TFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import org.greenrobot.eventbus.EventBus

/**
 * Fragment基类
 */
abstract class BaseFragment : TFragment(), IFragment {

    /**
     * 创建任务
     */
    val job by lazy { Job() }
    /**
     * 创建协程
     */
    val scope by lazy { CoroutineScope(job) }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(initLayout(), container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Registering before initView and initData lets subscriber methods receive events posted
        // during that setup.
        if (useEventBus()) {
            EventBus.getDefault().register(this)
        }
        initView(savedInstanceState)
        initData()
    }

    /**
     * 是否使用EventBus 默认false
     * 时用事件，在逻辑持有类中重载此方法返回true
     */
    override fun useEventBus(): Boolean {
        return false
    }

    /**
     * 是否使用dataBinding 默认false，在逻辑持有类中重载此方法返回true
     * 还需在布局文件中以<layout>包裹你的布局
     * 例：
     * <layout xmlns:android="http://schemas.android.com/apk/res/android"
     *      xmlns:app="http://schemas.android.com/apk/res-auto"
     *      xmlns:tools="http://schemas.android.com/tools">
     *      <data>
     *         <variable
     *              name="user"
     *              type="com.normelia.dataBindingMvvmDemo.entity.User" />
     *      </data>
     *      <android.support.constraint.ConstraintLayout
     *          android:layout_width="match_parent"
     *          android:layout_height="match_parent"
     *          tools:context=".MainActivity">
     *     </android.support.constraint.ConstraintLayout>
     * </layout>
     */
    override fun useDataBinding(): Boolean {
        return false
    }

    override fun onDestroy() {
        super.onDestroy()
        //取消任务
        job.cancel()
        // If useEventBus returned a different value here than at registration, the default bus
        // could keep a reference to this destroyed fragment.
        if (useEventBus()) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * 添加 Fragment
     */
    fun addFragment(fragment: TFragment): TFragment {
        // The returned fragment may be one already sitting in the container rather than the
        // argument.
        return addFragments(arrayListOf(fragment))[0]
    }

    /**
     * 添加 Fragment，容器中已有的 Fragment 直接复用
     */
    private fun addFragments(fragments: List<TFragment>): List<TFragment> {
        val newFragments = arrayListOf<TFragment>()
        var needCommit = false
        // When the fragment is detached, activity is null, so nothing is added or committed and
        // the passed fragments themselves are returned.
        val fragmentManager = activity?.supportFragmentManager
        val transaction = fragmentManager?.beginTransaction()
        for (i in fragments.indices) {
            val item = fragments[i]
            val containerId = item.getContainerId()
            // Anything in the container that is not a TFragment counts as empty, and the new
            // fragment is added alongside it.
            var fragment = fragmentManager?.findFragmentById(containerId) as? TFragment
            if (fragment === null) {
                fragment = item
                if (transaction != null) {
                    transaction.add(containerId, item)
                }
                needCommit = true
            }
            // Inserting at index i keeps the result in the same order as the input list.
            newFragments.add(i, fragment)
        }
        // All additions share one commit. commitAllowingStateLoss allows it after state is saved,
        // and any exception is caught and ignored, with the list returned either way.
        if (needCommit) {
            try {
                transaction?.commitAllowingStateLoss()
            } catch (e: Exception) {
            }
        }
        return newFragments
    }
}
