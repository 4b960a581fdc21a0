/*
 * Shows an attachment image in a zoomable PhotoView and saves it to the device when the save
 * button is tapped. The attachment comes from the arguments bundle written by newInstance. Tapping
 * save requests storage permissions, then calls the inherited download to obtain a local file.
 * onDownloadSuccess then stores that file with BitmapUtils.saveImageFile and reports the result in
 * a toast.
 */
package com.normelia.module.common.preview

import android.Manifest
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.github.chrisbanes.photoview.PhotoView
import com.normelia.module.common.R
import com.normelia.module.common.param.ParamAttach
import com.normelia.module.common.permission.requestPermissions
import com.normelia.module.common.utils.BitmapUtils
import java.io.File

open class PictureFragment: DownloadFragment() {
    override fun setContent(): Int {
        return R.layout.image_attach_item
    }
    private lateinit var paramAttach: ParamAttach
    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // Missing arguments fall back to an empty ParamAttach, so this lateinit is always
        // initialized once initView runs.
        paramAttach = arguments?.getParcelable<ParamAttach>(ARG_ATTACH) ?: ParamAttach("", "", "")

        requireView().findViewById<TextView>(R.id.tvSave).setOnClickListener(this)

    }


    override fun initData() {
        requireView().findViewById<TextView>(R.id.tvSave).visibility=View.VISIBLE
        // The image is loaded straight from the URL, so viewing needs no download; only saving
        // does.
        Glide.with(requireContext()).load(paramAttach.url).into(requireView().findViewById<PhotoView>(R.id.photoView))


    }

    override fun onWidgetClick(v: View?) {
        super.onWidgetClick(v)
        when (v?.id) {
            R.id.tvSave -> {
                // download starts from the lambda passed to requestPermissions.
                activity?.requestPermissions(*PERMISSIONS){
                    download(paramAttach)
                }

            }
        }
    }

    /**
     * Saving reads the file back from paramAttach.path; the toast appears only while the fragment
     * is attached.
     */
    override fun onDownloadSuccess(fileAbsolutePath: String) {
        paramAttach.path = fileAbsolutePath
        val saveImageFile = BitmapUtils.saveImageFile(requireContext(), File(paramAttach.path))
        if (activity != null) {
            Toast.makeText(activity, if (saveImageFile) "保存成功" else "保存失败", Toast.LENGTH_SHORT).show()
        }
    }

    val PERMISSIONS = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE)

    companion object {

        private const val ARG_ATTACH = "arg_attach"

        // Always creates a plain PictureFragment, never a subclass.
        fun newInstance(paramAttach: ParamAttach): Fragment {

            val fragment = PictureFragment()
            val bundle = Bundle()
            bundle.putParcelable(ARG_ATTACH, paramAttach)
            fragment.arguments = bundle
            return fragment
        }
    }

}
