/*
 * Holds a tid, account and description with three mutable flags; every field has a default.
 */
package com.normelia.module_im.session.model

data class TeamMemberModel(var tid: String="",
                           var account: String="",
                           var desc: String="",
                           var checked: Boolean=false,
                           var enable: Boolean=true,
                           var isLabel: Boolean = false)
