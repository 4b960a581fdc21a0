package com.normelia.module.common.model

/**
 * @desc List<T> 不需要分页载体的
 **/
class ResultList<T> : ResultModel<List<T>>()
