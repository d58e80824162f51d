package com.welvetec.app.ui.screens

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.activity.result.contract.ActivityResultContracts

/**
 * Wraps the built-in CaptureVideo contract to pass a 3-minute duration limit
 * and a 120 MiB size limit to the camera app.
 */
internal class RecordVideoContract : ActivityResultContracts.CaptureVideo() {
    override fun createIntent(context: Context, input: Uri): Intent {
        val base = super.createIntent(context, input)
        // The duration limit is in seconds: 3 * 60 = 180.
        base.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 3 * 60)
        // The size limit is a Long in bytes: 120 * 1024 * 1024 = 125,829,120.
        base.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 120L * 1024L * 1024L)
        return base
    }
}
