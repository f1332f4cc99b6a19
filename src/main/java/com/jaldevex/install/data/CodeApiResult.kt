/*
 * Holds an API reply: integer code, message, optional payload.
 */
package com.jaldevex.install.data

data class CodeApiResult<out T>(val code: Int, val msg: String?, val data: T? = null) {

    companion object {
        val EMPTY: CodeApiResult<Any?> = CodeApiResult(0, "网络连接错误", null)

        fun <T> empty(): CodeApiResult<T> {
            // Shares one code-0 instance, cast unchecked to any T.
            return EMPTY as CodeApiResult<T>
        }
    }
}
