/*
 * Opens the attachment preview screen. start packs the list and starting position into intent
 * extras, and the lazy properties read them back. Once the storage permissions are granted, a
 * PicturePreviewFragment built from them is placed into the preview container.
 */
package com.normelia.module.common.preview

import android.Manifest
import android.content.Context
import android.content.Intent
import com.normelia.module.common.R
import com.normelia.module.common.base.BaseActivity
import com.normelia.module.common.base.BaseViewModel
import com.normelia.module.common.param.ParamAttach
import com.normelia.module.common.permission.requestPermissions

class PreviewActivity : BaseActivity<BaseViewModel>() {

    companion object {
        const val POSITION = "position"
        const val ATTACH_LIST = "attach_list"

        /**
         * Write and read storage permission are requested together before anything is shown.
         */
        val PERMISSIONS = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)

        /**
         * By default the preview opens on the first attachment, index 0.
         */
        fun start(context: Context, list: ArrayList<ParamAttach>, position: Int = 0) {
            val intent = Intent(context, PreviewActivity::class.java)
            intent.putParcelableArrayListExtra(ATTACH_LIST, list)
            intent.putExtra(POSITION, position)
            context.startActivity(intent)
        }
    }

    override fun getViewModelClass(): Class<BaseViewModel> = BaseViewModel::class.java

    override fun initLayout(): Int {
        return R.layout.comm_activity_preview
    }

    /**
     * A missing extra gives 0.
     */
    val position: Int by lazy {
        intent?.getIntExtra(POSITION, 0) ?: 0
    }
    /**
     * A missing extra gives an empty list.
     */
    val list: ArrayList<ParamAttach> by lazy {
        intent?.getParcelableArrayListExtra<ParamAttach>(ATTACH_LIST) ?: arrayListOf<ParamAttach>()
    }

    override fun initData() {
        // The title is blanked here; the preview fragment then sets it to the current attachment's
        // name.
        setTitle("")
        // The fragment is added only inside this callback, so the container stays empty until
        // requestPermissions invokes the block.
        requestPermissions(*PERMISSIONS) {
            supportFragmentManager.beginTransaction().replace(R.id.flPreview, PicturePreviewFragment.newInstance(list, position)).commit()
        }
    }
}
