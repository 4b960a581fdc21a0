package com.normelia.module.common.model

/**
 * 分页功能载体
 */
class ResultListModel<T> : ResultModel<ListModel<T>>()
