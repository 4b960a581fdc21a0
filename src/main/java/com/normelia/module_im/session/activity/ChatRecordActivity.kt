/*
 * Serves as the chat-history hub for one session: entry rows for photos, videos and files, plus a
 * search box over a container holding ChatRecordFragment for the same session. A non-blank search,
 * from the keyboard action or tvSearch, hands the query to the view model and swaps the entry list
 * (llContainer) for the fragment (flContainer). Emptying the text swaps them back. Session id and
 * type come from the intent, falling back to an empty string and P2P.
 */
package com.normelia.module_im.session.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import android.widget.Toast
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.normelia.module.common.base.BaseActivity
import com.normelia.module_im.R
import com.normelia.module_im.session.enums.PicAndVideoEnum
import com.normelia.module_im.session.fragment.ChatRecordFragment
import com.normelia.module_im.session.viewModel.ChatRecordViewModel
import kotlinx.android.synthetic.main.im_activity_chat_record.*

class ChatRecordActivity : BaseActivity<ChatRecordViewModel>() {

    companion object {
        const val SESSION_ID = "session_id"
        const val SESSION_TYPE = "session_type"

        /**
         * The enum goes in as a Serializable extra and is read back by the sessionType property
         * with a safe cast.
         */
        fun start(context: Context, sessionId: String, sessionType: SessionTypeEnum = SessionTypeEnum.P2P) {
            val intent = Intent(context, ChatRecordActivity::class.java)
            intent.putExtra(SESSION_ID, sessionId)
            intent.putExtra(SESSION_TYPE, sessionType)
            context.startActivity(intent)
        }
    }

    val sessionId by lazy {
        intent?.getStringExtra(SESSION_ID) ?: ""
    }

    val sessionType by lazy {
        // The safe cast turns a missing or wrong-typed extra into null, which then falls back to
        // P2P.
        intent?.getSerializableExtra(SESSION_TYPE) as? SessionTypeEnum ?: SessionTypeEnum.P2P
    }

    override fun getViewModelClass(): Class<ChatRecordViewModel> = ChatRecordViewModel::class.java

    override fun initLayout(): Int = R.layout.im_activity_chat_record

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        llPhoto.setOnClickListener(this)
        llVideo.setOnClickListener(this)
        llFile.setOnClickListener(this)
        // replace keeps one fragment in flContainer. It stays hidden until a search makes the
        // container visible.
        supportFragmentManager.beginTransaction().replace(R.id.flContainer, ChatRecordFragment.newInstance(sessionId, sessionType)).commit()
        tvSearch.setOnClickListener(this)
        searchEdit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Only empty text restores the entry rows; typing new text does not show results
                // until a search is triggered.
                if (searchEdit.text.toString().isEmpty()) {
                    flContainer.visibility = View.GONE
                    llContainer.visibility = View.VISIBLE
                }
            }

        })
        searchEdit.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // A blank query shows a toast and returns true, consuming the action. A valid
                // search returns false so default editor handling still runs. Any other action id
                // is consumed by the final return true.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (searchEdit.text.toString().isBlank()) {
                        Toast.makeText(this@ChatRecordActivity, "搜索内容不能为空", Toast.LENGTH_SHORT).show()
                        return true
                    }
                    viewModel.search(searchEdit.text.toString())
                    flContainer.visibility = View.VISIBLE
                    llContainer.visibility = View.GONE
                    return false
                }
                return true
            }
        })
    }

    override fun onWidgetClick(v: View?) {
        super.onWidgetClick(v)
        when (v?.id) {
            R.id.llPhoto -> {
                PicAndVideoActivity.startActivity(this, sessionId, sessionType, PicAndVideoEnum.PIC)
            }
            R.id.llVideo -> {
                PicAndVideoActivity.startActivity(this, sessionId, sessionType, PicAndVideoEnum.VIDEO)
            }
            R.id.llFile -> {
                // The file list is opened without this session's id or type.
                FileActivity.start(this)
            }
            R.id.tvSearch -> {
                // Same blank check and view swap as the keyboard search action above, so both
                // triggers behave alike.
                if (searchEdit.text.toString().isBlank()) {
                    Toast.makeText(this, "搜索内容不能为空", Toast.LENGTH_SHORT).show()
                    return
                }
                viewModel.search(searchEdit.text.toString())
                flContainer.visibility = View.VISIBLE
                llContainer.visibility = View.GONE
            }
        }
    }

    // Left empty; all setup happens in initView.
    override fun initData() {

    }
}
