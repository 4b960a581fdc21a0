// Stand-in for the NIM SDK's LuceneService (full-text search index): only its cache size.
package com.netease.nimlib.sdk.lucene

import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.misc.cacheDir

interface LuceneService {
    /** Bytes the search index takes on the device. */
    val cacheSize: Long
}

internal class LuceneServiceImpl : LuceneService {
    override val cacheSize: Long
        get() = NIMClient.cacheDir("lucene")?.walkTopDown()?.filter { it.isFile }?.sumOf { it.length() } ?: 0L
}
