/*
 * Returns the lowercase hex MD5 digest of a string's UTF-8 bytes, or null if hashing throws.
 */
package app.imageutil

import java.security.MessageDigest

object Md5Util {


    @JvmStatic
    fun md5(string: String): String? {
        var hash: String? = null

        try {
            val digest = MessageDigest.getInstance("MD5")
            val bytes = digest.digest(string.toByteArray(charset("UTF-8")))

            val hex = StringBuilder(bytes.size * 2)

            for (b in bytes) {
                // Bytes below 0x10 get a leading zero, so each byte gives two hex digits.
                if ((b.toInt() and 0xFF) < 0x10) {
                    hex.append("0")
                }
                hex.append(Integer.toHexString((b.toInt() and 0xFF)))
            }

            hash = hex.toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return hash
    }
}
