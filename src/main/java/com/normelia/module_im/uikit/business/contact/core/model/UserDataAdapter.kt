/*
 * Shows contacts in a RecyclerView as letter label rows and selectable user rows, and loads them
 * off the main thread. load and query wrap a TextQuery in a UserDataTask, hosted by an
 * AsyncTask-based Task that fills a UserDataList grouped by groupStrategy. Each published result
 * goes back to the main thread, where the onPostLoad hook runs and then the letter-to-position map
 * indexes is replaced. createRecyclerIndex reads the current label rows and indexes to set up a
 * LetterIndexView. onPreReady, onPostLoad and onNonDataItems are open hooks with empty defaults.
 */
package com.normelia.module_im.uikit.business.contact.core.model

import android.content.Context
import android.os.AsyncTask
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.normelia.module.common.adapter.CommAdapter
import com.normelia.module.common.adapter.ViewHolder
import com.normelia.module_im.R
import com.normelia.module_im.common.ui.RecyclerIndex
import com.normelia.module_im.uikit.business.contact.core.item.AbsUserItem
import com.normelia.module_im.uikit.business.contact.core.item.ItemType
import com.normelia.module_im.uikit.business.contact.core.item.UserItem
import com.normelia.module_im.uikit.business.contact.core.item.UserItemFilter
import com.normelia.module_im.uikit.business.contact.core.item.UserLabelItem
import com.normelia.module_im.uikit.business.contact.core.query.IUserDataProvider
import com.normelia.module_im.uikit.business.contact.core.query.TextQuery
import com.normelia.module_im.uikit.common.ui.imageview.HeadImageView
import com.normelia.module_im.uikit.common.ui.liv.LetterIndexView
import com.normelia.module_im.uikit.common.util.log.LogUtil

open class UserDataAdapter(
        context: Context, var dataProvider: IUserDataProvider,
        var groupStrategy: UserGroupStrategy = UserGroupStrategy().apply { addABC(0) }) :
        CommAdapter<AbsUserItem>(context, R.layout.im_create_team_select_item) {

    // View type for LABEL items. It must differ from the base adapter's type so that
    // onCreateViewHolder can choose the label layout.
    val ITEM_TYPE_LABEL = 291

    // Cleared and refilled on every published result. This same map instance is passed to
    // RecyclerIndex in createRecyclerIndex.
    val indexes = HashMap<String, Int>()

    var filter: UserItemFilter? = null

    // Tasks that are still running. startTask adds each one, and it is removed when it finishes or
    // is cancelled.
    private val tasks = ArrayList<UserDataAdapter.Task>()


    override fun convert(holder: ViewHolder?, t: AbsUserItem?, position: Int) {
        super.convert(holder, t, position)
        if (getItemViewType(position) == ITEM_TYPE_LABEL) {
            holder?.let {
                val tvLabel = holder.getView<TextView>(R.id.tvLabel)
                if (t is UserLabelItem) {
                    tvLabel.text = t.text
                }
            }
        } else {
            holder?.let {
                val ivChecked = holder.getView<ImageView>(R.id.ivChecked)
                val tvName = holder.getView<TextView>(R.id.tvName)
                val ivHeader = holder.getView<HeadImageView>(R.id.ivHeader)
                if (t is UserItem){
                    // A disabled row wins over its selected state. For example, enable=false with
                    // selected=true shows the gray checked icon.
                    val checkedIcon = when{
                        !t.enable -> R.drawable.comm_checkbox_checked_gray
                        t.selected-> R.drawable.comm_checkbox_checked
                        else -> R.drawable.comm_checkbox_unchecked
                    }
                    ivChecked.setImageResource(checkedIcon)
                    ivHeader.loadBuddyAvatar(t.userGuid)
                    tvName.text = t.userName
                }

            }

        }
    }

    override fun getItemViewType(position: Int): Int {
        val item = getDatas()[position]
        if (item.itemType == ItemType.LABEL)
            return ITEM_TYPE_LABEL
        // Every item other than a label keeps the base adapter's view type and its default item
        // layout.
        return super.getItemViewType(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        if (viewType == ITEM_TYPE_LABEL) {
            return ViewHolder.createViewHolder(parent.context, parent, R.layout.im_team_select_member_label)
        } else {
            return super.onCreateViewHolder(parent, viewType)
        }
    }

    // The letters follow the order of the label rows in the current data, so call this after the
    // data is set. For example, labels A and C give the letters [A, C].
    fun createRecyclerIndex(rcy: RecyclerView, liv: LetterIndexView, tvHit: TextView, ivBk: ImageView): RecyclerIndex {
        //从数据源中筛选出Label项，map成字母数组，用以初始化LetterIndexView
        this.getDatas().filter { item -> item.itemType == ItemType.LABEL }.map { item -> (item as UserLabelItem).text }.run {
            liv.setLetters(this.toTypedArray())
        }
        return RecyclerIndex(rcy, liv, tvHit, ivBk, indexes)
    }

    open protected fun onPreReady() {}

    // Cancels every running task before starting, so an older query does not keep working. load
    // does not cancel, so earlier loads keep running.
    fun query(query: String = "") {
        startTask(TextQuery(query), true)
    }

    // Returns true only when a load was started, which happens when reload is forced or the
    // adapter has no data yet.
    fun load(reload: Boolean, query: String = ""):Boolean {
        if (reload || this.isEmpty()) {
            LogUtil.i("CONTACT", "contact load data")

            startTask(TextQuery(query), false)
            return true
        }
        return false
    }

    // Null data counts as empty.
    fun isEmpty() = this.getDatas()?.isEmpty() ?: true

    fun updateData(datas: AbsUserDataList) {
        this.updateIndexes(datas.indexes)
    }
    // The incoming map is copied in rather than stored, so RecyclerIndex keeps its reference to
    // this instance.
    private fun updateIndexes(indexes: Map<String, Int>) = with(this.indexes){
        this.clear()
        this.putAll(indexes)
    }

    protected open fun onPostLoad(datas: AbsUserDataList, query: String, all: Boolean) {}

    private fun startTask(query: TextQuery, abort: Boolean) {
        if (abort) {
            for (task in tasks) {
                // cancel(false) does not interrupt a running worker. It only sets the cancelled
                // flag, which reaches the UserDataTask through Host.isCancelled.
                task.cancel(false)
            }
        }
        val task = Task(object : UserDataTask(this.dataProvider, this.filter, query) {
            // Adds any extra items from onNonDataItems into the list handed to this hook. With the
            // default null, nothing is added.
            override fun onPreProvide(datas: AbsUserDataList) {
                val list = this@UserDataAdapter.onNonDataItems()
                if (list != null) {
                    val iterator = list.iterator()
                    while (iterator.hasNext()) {
                        val next = iterator.next()
                        datas.add(next)
                    }
                }
            }
        })
        this.tasks.add(task)
        task.execute()
    }

    private fun onTaskFinish(task: UserDataAdapter.Task) {
        this.tasks.remove(task)
    }

    open protected fun onNonDataItems(): List<AbsUserItem>? {
        return null
    }

    // Adapts a UserDataTask to AsyncTask and acts as its Host, so that results and cancellation
    // pass between the two.
    private inner class Task(task: UserDataTask) : AsyncTask<Void, Any, Void>(), UserDataTask.Host {

        internal val task: UserDataTask = task

        init {
            this.task.setHost(this)
        }

        /**
         * Called from doInBackground. publishProgress sends the list and the flag to
         * onProgressUpdate on the main thread as values[0] and values[1].
         */
        override fun onData(task: UserDataTask, datas: AbsUserDataList, all: Boolean) {
            publishProgress(datas, all)
        }

        override fun isCancelled(task: UserDataTask): Boolean {
            return isCancelled
        }

        override fun onPreExecute() {
            this@UserDataAdapter.onPreReady()
        }

        override fun doInBackground(vararg params: Void): Void? {
            task.run(UserDataList(this@UserDataAdapter.groupStrategy))
            return null
        }

        protected override fun onProgressUpdate(vararg values: Any) {
            val list = values[0] as AbsUserDataList
            val all = values[1] as Boolean
            // A missing query gives "" to onPostLoad. onPostLoad runs before the indexes are
            // replaced.
            this@UserDataAdapter.onPostLoad(list, list.query?.text ?: "", all)
            this@UserDataAdapter.updateData(list)
        }

        override fun onPostExecute(aVoid: Void?) {
            this@UserDataAdapter.onTaskFinish(this)
        }

        /**
         * AsyncTask calls this instead of onPostExecute for a cancelled task, so the task is
         * removed from tasks on both paths.
         */
        override fun onCancelled() {
            this@UserDataAdapter.onTaskFinish(this)
        }
    }
}
