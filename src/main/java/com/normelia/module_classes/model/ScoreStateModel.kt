/*
 * Groups ScoreStateItem entries into notViewList and viewList, both empty by default.
 */
package com.normelia.module_classes.model

data class ScoreStateModel(
    var notViewList: List<ScoreStateItem> = listOf(),
    var viewList: List<ScoreStateItem> = listOf()
)
