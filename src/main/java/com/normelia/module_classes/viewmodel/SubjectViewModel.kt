package com.normelia.module_classes.viewmodel

import com.normelia.module.common.base.BaseViewModel

/**
 * 科目视图模型
 */
class SubjectViewModel : BaseViewModel() {
}
