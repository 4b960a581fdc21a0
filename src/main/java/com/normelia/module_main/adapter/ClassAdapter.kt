package com.normelia.module_main.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.normelia.module.common.adapter.CommAdapter
import com.normelia.module.common.adapter.OnItemClickListener
import com.normelia.module.common.adapter.ViewHolder
import com.normelia.module_im.Cache
import com.normelia.module_main.R
import com.normelia.module_main.model.AppModel
import com.normelia.module_main.model.ClassModel

class ClassAdapter(context: Context, layoutId: Int, val callBack: ((app: ClassAppEnum, position: Int) -> Unit)? = null) :
    CommAdapter<ClassModel>(context, layoutId) {
    override fun convert(holder: ViewHolder?, t: ClassModel?, position: Int) {
        super.convert(holder, t, position)
        holder?.apply {
            val clClass = getView<ConstraintLayout>(R.id.clClass)
            val rvApp = getView<RecyclerView>(R.id.rvApp)
            val list: ArrayList<AppModel> = ArrayList()
            list.add(AppModel("在线作业", R.drawable.main_class_homework, t?.count ?: 0, ClassAppEnum.HOMEWORK))
            list.add(AppModel("在线成绩", R.drawable.main_class_scores, t?.achievementCount ?: 0, ClassAppEnum.SCORES))
            list.add(AppModel("班级通讯录", R.drawable.main_class_address_book, 0, ClassAppEnum.ADDRESS_BOOK))
            list.add(AppModel("课程表", R.drawable.main_class_schedule, 0, ClassAppEnum.SCHEDULE))
            list.add(AppModel("通知", R.drawable.main_class_homework, t?.notifyCount ?: 0, ClassAppEnum.NOTIFY))
            list.add(AppModel("请假", R.drawable.main_class_leave, t?.exgenceCount ?: 0, ClassAppEnum.LEAVE))
            val classAppAdapter = object : CommAdapter<AppModel>(Cache.context, R.layout.main_item_class_app, list) {
                override fun convert(holder: ViewHolder?, t: AppModel?, position: Int) {
                    super.convert(holder, t, position)
                    holder?.apply {
                        val ivIcon = getView<ImageView>(R.id.ivIcon)
                        val tvName = getView<TextView>(R.id.tvName)
                        val tvUnread = getView<TextView>(R.id.tvUnread)
                        tvUnread.text = (t?.unRead ?: "").toString()
                        tvUnread.visibility = if (t?.unRead == 0) View.GONE else View.VISIBLE
                        try {
                            ivIcon.setImageResource(t?.imgResource ?: 0)
                        } catch (e: Exception) {
                        }
                        tvName.text = t?.name ?: ""
                    }
                }
            }
            rvApp.adapter = classAppAdapter
            rvApp.layoutManager = GridLayoutManager(Cache.context, 4)
            classAppAdapter.setOnItemClickListener(object : OnItemClickListener {
                // Reports the clicked app together with the position of the class item
                override fun onItemClick(view: View?, holder: ViewHolder?, appPosition: Int) {
                    callBack?.invoke(list[appPosition].app, position)
                }

                override fun onItemLongClick(view: View?, holder: ViewHolder?, position: Int): Boolean {
                    return false;
                }
            })
            val tvClass = getView<TextView>(R.id.tvClass)
            tvClass.text = t?.name ?: ""
        }
    }

    enum class ClassAppEnum {
        HOMEWORK, SCORES, ADDRESS_BOOK, SCHEDULE, NOTIFY, LEAVE
    }
}
