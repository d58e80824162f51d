/*
 * Session holding a token and a user profile, with status flags derived from both.
 */
package com.welvetec.app.model

data class AuthSession(
    val token: String = "",
    val user: UserProfile = UserProfile()
) {
    val isSignedIn: Boolean get() = token.isNotBlank()
    /**
     * Verified checks only the profile, not the token: it needs a non-blank phone and a user that
     * is not suspended.
     */
    val isVerified: Boolean get() = user.phone.isNotBlank() && !user.suspended
}
