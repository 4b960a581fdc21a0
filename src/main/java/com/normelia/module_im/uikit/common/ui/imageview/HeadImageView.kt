package com.normelia.module_im.uikit.common.ui.imageview

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.netease.nimlib.sdk.team.model.Team
import com.normelia.module_im.R
import com.normelia.module_im.uikit.api.NimUIKit

/**
 * A round head (avatar) picture.
 */
class HeadImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        ImageView(context, attrs, defStyleAttr) {

    /** Shows the account's NIM avatar, or the default head when it has none. */
    fun loadBuddyAvatar(account: String?) {
        // An unknown user or an empty avatar shows the default head.
        val avatar = NimUIKit.getUserInfoProvider().getUserInfo(account)?.avatar
        if (avatar.isNullOrEmpty()) {
            // Clearing cancels a load still running for this view, which would otherwise overwrite
            // the default head later.
            Glide.with(this).clear(this)
            setImageResource(R.drawable.im_default_head)
            return
        }
        // The default head shows while loading and when the load fails.
        Glide.with(this).load(avatar).placeholder(R.drawable.im_default_head)
                .error(R.drawable.im_default_head).circleCrop().into(this)
    }

    /** A student's avatar: students have NIM accounts like every user. */
    fun loadStudentAvatar(guid: String?) = loadBuddyAvatar(guid)

    /** Any user's avatar by their guid (their NIM account). */
    fun loadAvatar(guid: String?) = loadBuddyAvatar(guid)

    /** Shows the default head, dropping a picture still loading for the account shown before. */
    fun resetImageView() {
        Glide.with(this).clear(this)
        setImageResource(R.drawable.im_default_head)
    }

    /** Shows the team's icon, or the default head when it has none. */
    fun loadTeamIconByTeam(team: Team) {
        // A new into() replaces this view's earlier request, so no clear is needed first.
        Glide.with(this).load(team.icon).placeholder(R.drawable.im_default_head)
                .error(R.drawable.im_default_head).circleCrop().into(this)
    }
}
