/*
 * Wraps an API response as a status code, an optional message and an optional payload.
 */
package com.jaldevex.install.data

data class IntApiResult<T>(
    val status: Int,
    val msg: String?,
    val data: T? = null
) {
    companion object {
        @JvmField
        val EMPTY = IntApiResult<Any>(0, "网络连接错误")

        /**
         * Returns the one shared EMPTY object for every T; its data is null, so the unchecked cast
         * never exposes a T value.
         */
        fun <T> empty(): IntApiResult<T> {
            @Suppress("UNCHECKED_CAST")
            return EMPTY as IntApiResult<T>
        }
    }
}
