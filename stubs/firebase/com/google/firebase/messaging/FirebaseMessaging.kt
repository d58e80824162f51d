// Stand-in for Firebase Cloud Messaging's FirebaseMessaging: Google's servers can't be reached
// here, so it hands out a device token of its own, one per app process. Only what the app calls.
package com.google.firebase.messaging

import java.util.UUID

class FirebaseMessaging private constructor() {
    val token: String = UUID.randomUUID().toString()

    companion object {
        private val shared by lazy { FirebaseMessaging() }
        fun getInstance(): FirebaseMessaging = shared
    }
}
