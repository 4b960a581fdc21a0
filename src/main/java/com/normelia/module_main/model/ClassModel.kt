package com.normelia.module_main.model

/**
 * The class list of api/class/list, the same model as CommApiService's.
 */
typealias ClassModel = com.normelia.module.common.model.ClassModel
