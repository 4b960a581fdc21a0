/*
 * Retrofit endpoints for the main module's class list, user setting lookup, profile update and
 * password change, each returning an unstarted Call around a ResultModel or ResultListModel
 * envelope.
 */
package com.normelia.module_main.network.api

import com.normelia.module.common.model.ResultListModel
import com.normelia.module.common.model.ResultModel
import com.normelia.module_main.model.ClassModel
import com.normelia.module_main.model.UserSettingModel
import com.normelia.module_main.params.ParamsChangePassword
import com.normelia.module_main.params.ParamsUpdateUserInfo

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query

interface MainApiService {

    /**
     * Both type and guid are non-null, so both are always sent as query parameters.
     */
    @GET("api/class/list")
    fun getClassList(@Query("type") type: String, @Query("guid") guid: String)
            : Call<ResultListModel<ClassModel>>


    /**
     * Although this reads data, it is declared as PUT, with its two values sent as query
     * parameters and no body.
     */
    @PUT("api/addressBook/searchUserSettingInfo")
    fun getUserSettingInfo(@Query("userType")userType:String,@Query("userGuid")userGuid:String)
        : Call<ResultModel<UserSettingModel>>

    @PUT("api/addressBook/updateUserInfo")
    fun updateUserInfo(@Body params: ParamsUpdateUserInfo)
            : Call<ResultModel<Any>>

    @POST("api/account/updatePassword")
    fun updatePassword(@Body params: ParamsChangePassword)
            : Call<ResultModel<Any>>

    }
