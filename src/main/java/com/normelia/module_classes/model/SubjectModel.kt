/*
 * Gson maps the JSON keys name and id to these renamed properties.
 */
package com.normelia.module_classes.model

import com.google.gson.annotations.SerializedName

data class SubjectModel(
    @SerializedName("name")
    val subject: String,
    @SerializedName("id")
    val subjectId: Long
)
