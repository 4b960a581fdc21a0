/*
 * Holds a classGuid, notify flag and type as mutable fields, each with a default of empty or
 * false.
 */
package com.normelia.module_im.session.model

data class ExtServer(var classGuid: String="",
                     var isNotify: Boolean=false,
                     var type: String="")
