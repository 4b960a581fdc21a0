/*
 * Hosts a contact or class-member picker screen: the companion launcher packs the preselected ids,
 * team member ids, an address-book flag and a class id into the intent, and the lazy properties
 * read them back. initData copies the preselected ids, picks the title and adds a
 * ClassSelectedFragment built from these values. When the user leaves by Back outside address-book
 * mode, the fragment's current selection is posted on the default EventBus so other screens can
 * pick it up.
 */
package com.normelia.module_im.main.activity

import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import com.normelia.module.common.app.Code
import com.normelia.module.common.app.MainEvent
import com.normelia.module.common.base.BaseActivity
import com.normelia.module_im.R
import com.normelia.module_im.main.fragment.ClassSelectedFragment
import com.normelia.module_im.main.viewModel.ClassSelectedViewModel
import org.greenrobot.eventbus.EventBus

class ClassSelectedActivity : BaseActivity<ClassSelectedViewModel>() {


    /**
     * A missing extra yields an empty list, which steers the title choice in initData.
     */
    val teamMemberIds by lazy { intent?.getStringArrayListExtra(TEAM_IDS) ?: arrayListOf() }

    val isAddressBook by lazy { intent?.getBooleanExtra(KEY_IS_ADDRESS_BOOK, false) ?: false }
    val classGuid by lazy {
        intent?.getStringExtra("key_class_id") ?: ""
    }


    var selectedIds = arrayListOf<String>();


    companion object {
        /**群成员IDS**/
        const val TEAM_IDS: String = "TEAM_IDS"
        const val ENUM = "enum"
        const val KEY_IS_ADDRESS_BOOK = "key_is_address_book"
        const val SELECT_IDS = "SELECT_IDS"

        /**
         * 启动方法
         * @param context
         * @param selectedIds 已选ids
         * @param teamMemberIds 群成员idw
         * @param isAddressBook 是否是通讯录
         */
        fun startActivity(context: Context, isAddressBook: Boolean, teamMemberIds: ArrayList<String>, selectedIds: ArrayList<String>, classGuid: String) {
            // Extra keys here must match the ones the lazy properties and initData read, or those
            // values silently fall back to defaults.
            val intent = Intent(context, ClassSelectedActivity::class.java)
                .apply {
                    putExtra(SELECT_IDS, selectedIds)
                    putExtra(TEAM_IDS, teamMemberIds)
                    putExtra(KEY_IS_ADDRESS_BOOK, isAddressBook)
                    putExtra("key_class_id", classGuid)
                }
            context.startActivity(intent)
        }
    }

    override fun getViewModelClass(): Class<ClassSelectedViewModel> = ClassSelectedViewModel::class.java
    override fun initLayout(): Int = R.layout.activity_class_selected
    override fun initData() {
        selectedIds.addAll(intent?.getStringArrayListExtra(SELECT_IDS) ?: arrayListOf())
        // Address-book mode wins over everything; for example, isAddressBook false with two team
        // member ids gives "邀请群成员".
        title = if (isAddressBook) "班级老师" else if (teamMemberIds.isNotEmpty()) "邀请群成员" else "选择联系人"
        fragment = addFragment(R.id.flContainer, ClassSelectedFragment.newInstance(teamMemberIds, selectedIds, isAddressBook,classGuid))
    }


    lateinit var fragment: Fragment

    override fun onBackPressed() {
        // The isInitialized check avoids an exception if Back is pressed before initData has
        // assigned the fragment.
        if (!isAddressBook && ::fragment.isInitialized) {
            // Uses the fragment's list rather than this activity's selectedIds, falling back to an
            // empty list if the fragment is another type.
            val selectedIds = (fragment as? ClassSelectedFragment)?.selectedIds ?: arrayListOf()
            EventBus.getDefault().post(MainEvent(Code.IM_CHANGE_SELECTED_ID, selectedIds))
        }
        super.onBackPressed()
    }

}
