/*
 * Hosts CanvasFragment as the only content of this screen and hands it the ParamAttach that
 * arrived in the launching intent. start() stores the attach under ATTACH and launches for a
 * result, so the caller learns the outcome through its onActivityResult with the given
 * requestCode.
 */
package com.normelia.module.common.canvas

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.normelia.module.common.R
import com.normelia.module.common.base.BaseActivity
import com.normelia.module.common.base.BaseViewModel
import com.normelia.module.common.param.ParamAttach

class CanvasActivity : BaseActivity<BaseViewModel>() {

    /**
     * Read lazily on first access, once the intent is available. A missing extra yields a
     * ParamAttach built from empty strings, so this is never null.
     */
    val attach: ParamAttach by lazy {
        intent?.getParcelableExtra(ATTACH) ?: ParamAttach("", "", "")
    }

    override fun getViewModelClass(): Class<BaseViewModel> = BaseViewModel::class.java
    override fun initLayout(): Int = R.layout.comm_activity_cancas
    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)

        // replace swaps out whatever fragment already sits in flContainer rather than stacking a
        // second one.
        supportFragmentManager.beginTransaction()
            .replace(
                R.id.flContainer,
                CanvasFragment.newInstance(attach)
            ).commit()

    }

    override fun initData() {
        setTitle("编辑图片")
    }

    companion object {

        private const val ATTACH = "arg_attach"

        fun start(context: Activity, attach: ParamAttach, requestCode: Int) {
            val intent = Intent(context, CanvasActivity::class.java)
            intent.putExtra(ATTACH, attach)
            context.startActivityForResult(intent, requestCode)
        }
    }
}
