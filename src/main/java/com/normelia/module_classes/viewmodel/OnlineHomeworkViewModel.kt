/*
 * Loads a class's homework and score lists through ClassNetwork and publishes them in LiveData
 * fields that a screen observes. Each request runs inside BaseViewModel's launch, and each result
 * replaces the whole value of a field. Both homework queries share homeworkModel, and both score
 * queries share scoreModelList. pageSize sets the page size for homework queries only; score
 * queries pass a fixed 20.
 */
package com.normelia.module_classes.viewmodel

import androidx.lifecycle.MutableLiveData

import com.normelia.module.common.base.BaseViewModel
import com.normelia.module.common.model.HomeworkModel
import com.normelia.module.common.model.ListModel
import com.normelia.module.common.model.ScoreModel
import com.normelia.module.common.repository.CommRepository
import com.normelia.module_main.network.ClassNetwork

class OnlineHomeworkViewModel : BaseViewModel() {

    var pageSize = 20
 
    var homeworkModel = MutableLiveData<ListModel<HomeworkModel>>()

    var homeworkDeleteCount = MutableLiveData<Int>()

    var homeworkLoadError = MutableLiveData<Int>()

    var scoreModelList = MutableLiveData<ListModel<ScoreModel>>()

    fun getHomeworkList(classGuid: String, pageIndex: Int, isMy: Boolean = false) {
        launch({
            // Stores 1 only while the field is still null, so later failures leave the value
            // unchanged.
            homeworkLoadError.value = homeworkLoadError.value ?: 1
        }, {
            val user = CommRepository.getSysUser()
            // With isMy the current user's guid is sent, or an empty string when no user is
            // stored; otherwise null is passed.
            val userGuid = if (isMy) user?.userGuid ?: "" else null
            val list = ClassNetwork.getHomeworkList(
                userGuid, classGuid,
                pageIndex, pageSize
            )
            homeworkModel.value = list
        })
    }

    /**
     * 查询作业列表
     */
    fun studentGetHomeworkList(tab: Int, pageIndex: Int) {
        launch({
            homeworkLoadError.value = homeworkLoadError.value ?: 1
        }, {
            homeworkModel.value = ClassNetwork.studentGetHomeworkList(tab, pageIndex, pageSize)
        })
    }

    /**
     * 删除作业/考试
     */
    fun deleteHomework(id: Long) {
        launch {
            ClassNetwork.deleteHomework(id)
            // Reached only after deleteHomework returns without throwing; like the error flag, it
            // is set to 1 only once.
            homeworkDeleteCount.value = homeworkDeleteCount.value ?: 1
        }
    }

    /**
     * 查询学生成绩列表
     */
    fun getStudentScoreList(classGuid: String, tab: Int, pageIndex: Int) {
        launch {
            scoreModelList.value =
                ClassNetwork.getStudentScoreList(classGuid, tab, pageIndex, 20)
        }
    }

    /**
     * 教师查看学生考试成绩详情页
     */
    fun getTeacherScoreList(classGuid: String, tab: Int, pageIndex: Int) {
        launch {
            val user = CommRepository.getSysUser()
            // Falls back to an empty string when no user is stored.
            val userGuid = user?.userGuid ?: ""
            scoreModelList.value =
                ClassNetwork.getTeacherScoreList(classGuid, userGuid, tab, pageIndex, 20)
        }
    }
}
