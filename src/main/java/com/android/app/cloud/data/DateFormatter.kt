package com.android.app.cloud.data

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Dates of the cloud-phone records, which the back-end gives in epoch seconds. */
object DateFormatter {
    fun format(seconds: Int, pattern: String): String =
        SimpleDateFormat(pattern, Locale.getDefault()).format(Date(seconds * 1000L))
}
