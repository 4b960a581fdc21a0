/*
 * Builds an Intent for activity type F from key/value extras with AnkoInternals.createIntent and
 * launches it from an activity or a fragment. The result variants pass that Intent to the
 * Intent-taking startActivityForResult extension in EmptyFragment.kt and return its LambdaHolder,
 * so handlers can be chained after the call. The anim variants attach a shared-element
 * scene-transition bundle and start without waiting for a result.
 */
package com.normelia.module.common.permission

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.app.ActivityOptionsCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import org.jetbrains.anko.internals.AnkoInternals

/**
 * @params onSuccess 完全成功
 * @params onCanceled 取消回调
 * @params onDenied 不予许回调
 * @params before 在回调前最先执行
 * @return 返回LambdaHolder方便进行设置
 */
inline fun <reified F : FragmentActivity> FragmentActivity.startActivityForResult(
    vararg params: Pair<String, Any?>,
    options: Bundle? = null,
    noinline callback: (Intent) -> Unit = {}
): LambdaHolder<Intent> {
    // The Intent, Bundle and lambda arguments resolve to the generic extension, which stores the
    // callback under a fresh random request code.
    return this.startActivityForResult(AnkoInternals.createIntent(this, F::class.java, params), options, callback)
}

/**
 * @params onSuccess 完全成功
 * @params onCanceled 取消回调
 * @params onDenied 不予许回调
 * @params before 在回调前最先执行
 * @return 返回LambdaHolder方便进行设置
 */
inline fun <reified F : FragmentActivity> Fragment.startActivityForResult(
    vararg params: Pair<String, Any?>,
    options: Bundle? = null,
    noinline callback: (Intent) -> Unit = {}
): LambdaHolder<Intent> {
    // The launch goes through the host activity, so its hidden fragment receives the result, not
    // this fragment; requireActivity and context!! both throw if the fragment is detached.
    return requireActivity().startActivityForResult(AnkoInternals.createIntent(context!!, F::class.java, params), options, callback)
}

@PublishedApi
internal inline fun <reified F : FragmentActivity> FragmentActivity.startActivityForAnim(
    params: Array<out Pair<String, Any?>>,
    vararg sharedElements: Pair<View, String>
) {
    // Each Kotlin Pair is converted to androidx.core.util.Pair, the type
    // makeSceneTransitionAnimation accepts; with no shared elements the transition has no shared
    // views.
    val compat = ActivityOptionsCompat.makeSceneTransitionAnimation(this,*sharedElements.map { return@map androidx.core.util.Pair(it.first,it.second)}.toTypedArray())
    this.startActivity(AnkoInternals.createIntent(this, F::class.java, params),compat.toBundle())
}

@PublishedApi
internal inline fun <reified F : FragmentActivity> Fragment.startActivityForAnim(
    params: Array<out Pair<String, Any?>>,
    vararg sharedElements: Pair<View, String>
) {
    // activity!! and context!! throw when the fragment is not attached.
    val compat = ActivityOptionsCompat.makeSceneTransitionAnimation(activity!!,*sharedElements.map { return@map androidx.core.util.Pair(it.first,it.second)}.toTypedArray())
    this.startActivity(AnkoInternals.createIntent(context!!, F::class.java, params),compat.toBundle())
}
