package com.normelia.module_im.main.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.search.model.MsgIndexRecord
import com.normelia.module.common.base.BaseActivity
import com.normelia.module.common.base.BaseViewModel
import com.normelia.module_im.R
import com.normelia.module_im.session.search.DisplayMessageActivity
import com.normelia.module_im.uikit.business.contact.core.item.AbsContactItem
import com.normelia.module_im.uikit.business.contact.core.item.MsgItem
import com.normelia.module_im.uikit.business.contact.core.model.ContactDataAdapter
import com.normelia.module_im.uikit.business.contact.core.model.ContactGroupStrategy
import com.normelia.module_im.uikit.business.contact.core.query.IContactDataProvider
import com.normelia.module_im.uikit.business.contact.core.query.TextQuery
import com.normelia.module_im.uikit.business.contact.core.viewholder.MsgHolder
import com.normelia.module_im.uikit.business.uinfo.UserInfoHelper
import kotlinx.android.synthetic.main.im_activity_global_search_detail.*

/** The messages of one conversation that hold the searched text; one opens in its conversation. */
class GlobalSearchDetailActivity2 : BaseActivity<BaseViewModel>() {
    companion object {
        private const val EXTRA_RECORD = "record"

        fun start(context: Context?, record: MsgIndexRecord) {
            context?.startActivity(Intent(context, GlobalSearchDetailActivity2::class.java).putExtra(EXTRA_RECORD, record))
        }
    }

    private val record by lazy { intent.getSerializableExtra(EXTRA_RECORD) as MsgIndexRecord }

    override fun getViewModelClass(): Class<BaseViewModel> = BaseViewModel::class.java

    override fun initLayout(): Int = R.layout.im_activity_global_search_detail

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        setTitle(UserInfoHelper.getUserTitleName(record.sessionId, record.sessionType))
        val provider = object : IContactDataProvider {
            override fun provide(query: TextQuery): List<AbsContactItem> = NIMClient.getService(MsgService::class.java)
                    .searchSessionBlock(query.text, record.sessionType, record.sessionId, null).map { MsgItem(it) }
        }
        val adapter = ContactDataAdapter(this, ContactGroupStrategy(), provider)
        adapter.addViewHolder(4, MsgHolder::class.java)
        searchResultList.adapter = adapter
        searchResultList.setOnItemClickListener { _, _, position, _ ->
            DisplayMessageActivity.start(this, (adapter.getItem(position) as MsgItem).record.message)
        }
        adapter.query(record.query)
    }

    override fun initData() {
    }
}
