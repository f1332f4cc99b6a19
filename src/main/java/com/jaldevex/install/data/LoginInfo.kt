/*
 * Gson maps a login response into this, including userinfo, gender and renamable under different
 * Kotlin names; token stays mutable.
 */
package com.jaldevex.install.data

import com.google.gson.annotations.SerializedName

data class LoginInfo(
    val script: String?,
    var token: String,
    @SerializedName("userinfo")
    val userInfo: UserInfo,
) {
    data class UserInfo(
        val username: String,
        val nickname: String,
        val uid: String,
        val avatar: String,
        val mobile: String?,
        val birth: String,
        @SerializedName("gender")
        val sex: Int,
        @SerializedName("renamable")
        val couldRename: Boolean
    )
    /**
     * Declared in the body, so it is set at construction and left out of equals, hashCode, copy
     * and toString.
     */
    var lastLogin: Long = System.currentTimeMillis()
}
