/*
 * Holds the UIKit's process-wide state in one object: the application context and options set by
 * init, the signed-in account, and the providers the app registers. login wraps AuthService.login
 * so that the account is recorded before the caller's callback runs, and logout only clears that
 * record. Team, contact and user-info lookups are handed out as singletons or as fields created
 * once with this object, so every caller shares the same observer lists. The private
 * UserInfoProvider reads NIM's UserService on each call and turns its RequestCallback answers into
 * SimpleCallback results.
 */
package com.normelia.module_im.uikit.api

import android.content.Context
import com.netease.nimlib.sdk.AbortableFuture
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.ResponseCode
import com.netease.nimlib.sdk.auth.AuthService
import com.netease.nimlib.sdk.auth.LoginInfo
import com.netease.nimlib.sdk.uinfo.UserService
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo
import com.normelia.module_im.uikit.api.model.SimpleCallback
import com.normelia.module_im.uikit.api.model.contact.ContactChangedObservable
import com.normelia.module_im.uikit.api.model.contact.ContactProvider
import com.normelia.module_im.uikit.api.model.location.LocationProvider
import com.normelia.module_im.uikit.api.model.main.CustomPushContentProvider
import com.normelia.module_im.uikit.api.model.main.OnlineStateContentProvider
import com.normelia.module_im.uikit.api.model.team.TeamChangedObservable
import com.normelia.module_im.uikit.api.model.team.TeamProvider
import com.normelia.module_im.uikit.api.model.user.IUserInfoProvider
import com.normelia.module_im.uikit.api.model.user.UserInfoObservable

/**
 * The UIKit's entry: its settings, the signed-in account, sign-in to NIM, and the providers of
 * what its screens show.
 */
object NimUIKit {
    /**
     * Holds the application context rather than the context passed in, so an Activity given to
     * init is not kept for the life of the process.
     */
    private var context: Context? = null
    /**
     * Default options apply until init replaces them.
     */
    private var options = UIKitOptions()
    /**
     * Null until login succeeds or setAccount is called; logout sets it back to null.
     */
    private var account: String? = null
    private var locationProvider: LocationProvider? = null
    private var customPushContentProvider: CustomPushContentProvider? = null
    private var onlineStateContentProvider: OnlineStateContentProvider? = null

    /**
     * getContext returns null until this has run.
     */
    fun init(context: Context, options: UIKitOptions) {
        this.context = context.applicationContext
        this.options = options
    }

    /** The application's context (set by init). */
    fun getContext(): Context? = context

    fun setAccount(account: String?) {
        this.account = account
    }

    fun getAccount(): String? = account

    fun getTeamProvider(): TeamProvider = TeamProvider

    fun getTeamChangedObservable(): TeamChangedObservable = TeamChangedObservable

    /** Signs in to NIM; on success the account becomes the UIKit's before the callback is told. */
    fun login(loginInfo: LoginInfo, callback: RequestCallback<in LoginInfo>): AbortableFuture<LoginInfo> =
            NIMClient.getService(AuthService::class.java).login(loginInfo).also {
                // The wrapper records the account first, so getAccount() already returns the new
                // account inside the caller's onSuccess.
                it.setCallback(object : RequestCallback<LoginInfo> {
                    override fun onSuccess(param: LoginInfo?) {
                        // Records the account that was asked for (loginInfo), not one read from
                        // the SDK's answer.
                        setAccount(loginInfo.account)
                        callback.onSuccess(param)
                    }

                    // On failure or exception the answer is passed on as is, and the recorded
                    // account keeps its earlier value.
                    override fun onFailed(code: Int) = callback.onFailed(code)

                    override fun onException(exception: Throwable?) = callback.onException(exception)
                })
            }

    /** Forgets the UIKit's signed-in account (signing out of NIM is AuthService.logout). */
    fun logout() {
        // Only clears the local record; the NIM session itself is left alone.
        account = null
    }

    fun getUserInfoProvider(): IUserInfoProvider = UserInfoProvider

    /**
     * Created once with this object, so registrations made through any caller go into one list.
     */
    private val contactChangedObservable = ContactChangedObservable()

    fun getContactProvider(): ContactProvider = ContactProvider

    fun getContactChangedObservable(): ContactChangedObservable = contactChangedObservable

    private val userInfoObservable = UserInfoObservable()

    /** Where screens register to hear of changed user infos. */
    fun getUserInfoObservable(): UserInfoObservable = userInfoObservable

    fun setLocationProvider(provider: LocationProvider) {
        locationProvider = provider
    }

    fun setCustomPushContentProvider(provider: CustomPushContentProvider) {
        customPushContentProvider = provider
    }

    fun setOnlineStateContentProvider(provider: OnlineStateContentProvider) {
        onlineStateContentProvider = provider
    }

    /** User infos from the NIM SDK's UserService. */
    private object UserInfoProvider : IUserInfoProvider {
        /**
         * The getter asks NIMClient for the service on each access, not once when the object is
         * created.
         */
        private val service get() = NIMClient.getService(UserService::class.java)

        override fun getUserInfo(account: String?): NimUserInfo? = service.getUserInfo(account)

        /**
         * Accounts unknown to UserService are dropped, so the result can be shorter than the input
         * and positions do not line up: ["a","b"] with only b known gives [b's info].
         */
        override fun getUserInfo(accounts: List<String>): List<NimUserInfo> = accounts.mapNotNull { service.getUserInfo(it) }

        override fun getUserInfoAsync(accounts: List<String>, callback: SimpleCallback<in List<NimUserInfo>>) {
            service.fetchUserInfo(accounts).setCallback(object : RequestCallback<List<NimUserInfo>> {
                // A null list is passed on as empty, with the SDK's success code.
                override fun onSuccess(param: List<NimUserInfo>?) = callback.onResult(true, param.orEmpty(), ResponseCode.RES_SUCCESS.toInt())

                override fun onFailed(code: Int) = callback.onResult(false, null, code)

                // An exception is reported as a failure with code 0, and the exception itself is
                // not passed on.
                override fun onException(exception: Throwable?) = callback.onResult(false, null, 0)
            })
        }

        override fun getUserInfoAsync(account: String?, callback: SimpleCallback<in NimUserInfo>) {
            // A null account becomes an empty request list.
            service.fetchUserInfo(listOfNotNull(account)).setCallback(object : RequestCallback<List<NimUserInfo>> {
                override fun onSuccess(param: List<NimUserInfo>?) {
                    val info = param?.firstOrNull()
                    // An answer that holds no info counts as a failure with code 404; a success
                    // always carries a non-null info.
                    callback.onResult(info != null, info, if (info != null) ResponseCode.RES_SUCCESS.toInt() else 404)
                }

                override fun onFailed(code: Int) = callback.onResult(false, null, code)

                override fun onException(exception: Throwable?) = callback.onResult(false, null, 0)
            })
        }
    }
}
