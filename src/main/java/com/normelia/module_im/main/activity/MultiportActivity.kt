package com.normelia.module_im.main.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.netease.nimlib.sdk.auth.ClientType
import com.netease.nimlib.sdk.auth.OnlineClient
import com.normelia.module.common.adapter.CommAdapter
import com.normelia.module.common.adapter.ViewHolder
import com.normelia.module.common.base.BaseActivity
import com.normelia.module.common.base.BaseViewModel
import com.normelia.module_im.R
import kotlinx.android.synthetic.main.im_activity_multiport.*
import java.io.Serializable

/**
 * The other devices signed in with this account: one row each, its kind and system.
 */
class MultiportActivity : BaseActivity<BaseViewModel>() {

    companion object {
        private const val EXTRA_DATA = "EXTRA_DATA"

        @JvmStatic
        fun startActivity(context: Activity?, onlineClients: List<OnlineClient>?) {
            context ?: return
            context.startActivity(Intent(context, MultiportActivity::class.java)
                    .putExtra(EXTRA_DATA, ArrayList(onlineClients.orEmpty()) as Serializable))
        }
    }

    override fun getViewModelClass(): Class<BaseViewModel> = BaseViewModel::class.java

    override fun initLayout(): Int = R.layout.im_activity_multiport

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        setTitle("登录设备")
        rvClients.layoutManager = LinearLayoutManager(this)
    }

    override fun initData() {
        @Suppress("UNCHECKED_CAST")
        val clients = intent.getSerializableExtra(EXTRA_DATA) as? List<OnlineClient> ?: emptyList()
        rvClients.adapter = object : CommAdapter<OnlineClient>(this, R.layout.im_item_multiport, clients) {
            override fun convert(holder: ViewHolder, t: OnlineClient, position: Int) {
                val kind = getString(when (t.clientType) {
                    ClientType.Web -> R.string.web_version
                    ClientType.Windows, ClientType.MAC -> R.string.computer_version
                    else -> R.string.mobile_version
                })
                holder.getView<TextView>(R.id.tvClient).text = listOfNotNull(kind, t.os).joinToString(" ")
            }
        }
    }
}
