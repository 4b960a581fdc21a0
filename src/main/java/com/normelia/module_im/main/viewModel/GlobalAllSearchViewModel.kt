/*
 * Runs one keyword search over several kinds of records and gives each result set its own LiveData
 * for a screen to observe. Each paged search first gets the current user from CommRepository. It
 * then passes that user's guid and type, the keyword, the page index and a fixed page size of 20
 * to CommNetwork inside launch.
 */
package com.normelia.module_im.main.viewModel

import androidx.lifecycle.MutableLiveData

import com.normelia.module.common.base.BaseViewModel
import com.normelia.module.common.model.ContactsDeptUser
import com.normelia.module.common.model.GlobalSearchModel
import com.normelia.module.common.model.ListModel
import com.normelia.module.common.repository.CommRepository
import com.normelia.module_main.network.CommNetwork

class GlobalAllSearchViewModel:BaseViewModel() {
    var addressBookList=MutableLiveData<List<ContactsDeptUser>>()
    var homeworkList=MutableLiveData<ListModel<GlobalSearchModel>>()
    var notifyList=MutableLiveData<ListModel<GlobalSearchModel>>()
    var achievementList=MutableLiveData<ListModel<GlobalSearchModel>>()
    var leaveList=MutableLiveData<ListModel<GlobalSearchModel>>()
    /**
     * Holds the keyword from the latest paged search. It is set before launch runs, so it changes
     * before any result arrives.
     */
    var search=""
    fun search(keyword:String){
        launch {
            // The address-book search sends only the keyword, with no user or page, and leaves
            // search unchanged.
            addressBookList.value=CommNetwork.searchAddressBook(keyword)
        }
    }
    fun searchHomework(keyword:String,pageIndex:Int){
        search = keyword
        launch {
            val user=CommRepository.getSysUser()
            // When no user is found, empty strings are sent for guid and type and the request
            // still goes out.
            homeworkList.value=CommNetwork.searchHomework(user?.userGuid?:"",user?.userType?:"",keyword,pageIndex, 20)
        }
    }
    fun searchNotify(keyword:String,pageIndex:Int){
        search = keyword
        launch {
            val user=CommRepository.getSysUser()
            notifyList.value=CommNetwork.searchNotify(user?.userGuid?:"",user?.userType?:"",keyword,pageIndex, 20)
        }
    }
    fun searchAchievement(keyword:String,pageIndex:Int){
        search = keyword
        launch {
            val user=CommRepository.getSysUser()
            achievementList.value=CommNetwork.searchAchievement(user?.userGuid?:"",user?.userType?:"",keyword,pageIndex, 20)
        }
    }
    fun searchLeave(keyword:String,pageIndex:Int){
        search = keyword
        launch {
            val user=CommRepository.getSysUser()
            leaveList.value=CommNetwork.searchLeave(user?.userGuid?:"",user?.userType?:"",keyword,pageIndex, 20)
        }
    }
}
