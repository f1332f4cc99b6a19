/*
 * Holds only the username and nickname of a user.
 */
package com.jaldevex.install.data

data class SimpleUserInfo(
    val username: String,
    val nickname: String
)
