/*
 * Holds an API reply: boolean status, message, optional payload.
 */
package com.jaldevex.install.data

data class BoolApiResult<out T>(val status: Boolean, val msg: String?, val data: T? = null) {

    companion object {
        val EMPTY: BoolApiResult<Any?> = BoolApiResult(false, "网络连接错误", null)

        fun <T> empty(): BoolApiResult<T> {
            // Shares one failed instance, cast unchecked to any T.
            return EMPTY as BoolApiResult<T>
        }
    }
}
