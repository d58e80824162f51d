/*
 * Immutable version record; every field defaults to zero or empty.
 */
package com.welvetec.app.model

data class AppVersionInfo(
    val versionCode: Int = 0,
    val versionName: String = "",
    val apkUrl: String = "",
    val changelog: String = ""
)
