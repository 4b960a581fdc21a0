package com.normelia.module.common.utils

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Reads a JSON array string into a list of [clazz]; blank text gives an empty list.
 */
fun <T> String.getObjectList(clazz: Class<T>): List<T> {
    if (isBlank()) return emptyList()
    val type = TypeToken.getParameterized(List::class.java, clazz).type
    return Gson().fromJson<List<T>>(this, type) ?: emptyList()
}
