package com.normelia.module_im.session.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import com.normelia.module.common.base.BaseActivity
import com.normelia.module.common.base.BaseViewModel
import com.normelia.module_im.R
import java.io.File

/** The files that chats saved on this device (the app's storage folders), by name. */
class FileActivity : BaseActivity<BaseViewModel>() {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, FileActivity::class.java))
        }
    }

    override fun getViewModelClass(): Class<BaseViewModel> = BaseViewModel::class.java

    override fun initLayout(): Int = R.layout.im_activity_file

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        setTitle(R.string.chat_record_file)
        val root = getExternalFilesDir(null) ?: filesDir
        val names = root.walkTopDown().filter(File::isFile).map { it.name }.sorted().toList()
        findViewById<ListView>(R.id.lvFiles).adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, names)
        findViewById<View>(R.id.maskView).visibility = if (names.isEmpty()) View.VISIBLE else View.GONE
    }

    override fun initData() {}
}
