/*
 * Pairs a phone number with a verification code string for it.
 */
package com.jaldevex.install.data

data class VerificationCode(
    val phone: String,
    val verificationcode: String
)
