package com.normelia.module_main.network

import com.normelia.module.common.network.await

/**
 * Suspends until the paged homework list for the given tab arrives; "Lit" stays as named.
 */
suspend fun ClassNetwork.studentGetHomeworkLit(
    tab: Int,
    pageIndex: Int,
    pageSize: Int
) =
    classApiService.studentGetHomeworkList(tab, pageIndex, pageSize).await()
