/*
 * Groups score records into those not yet viewed and those already viewed.
 */
package com.normelia.module_classes.model

data class ScoreDetailModel (
    /**
     * 未查看列表
     */
    var notViewList: List<ScoreDetailItem> =  emptyList(),
    /**
     * 已查看列表
     */
    var viewList: List<ScoreDetailItem> = emptyList()
)
