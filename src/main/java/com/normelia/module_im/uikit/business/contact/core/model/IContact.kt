package com.normelia.module_im.uikit.business.contact.core.model

/** A contact a row stands for: an account or a team id. */
interface IContact {
    val contactId: String
}
