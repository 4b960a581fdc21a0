package com.normelia.module_im.uikit.business.contact.core.query

/** The text a user list is searched with. */
class TextQuery(val text: String)
