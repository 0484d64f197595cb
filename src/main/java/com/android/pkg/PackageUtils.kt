package com.android.pkg

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager

/** The device's facts about an installed package; null when it is not installed. */
object PackageUtils {
    /** With withSignatures the info carries the package's signatures, which a copy of the app keeps. */
    fun getPackageInfo(context: Context, pkg: String?, withSignatures: Boolean): PackageInfo? = try {
        context.packageManager.getPackageInfo(pkg ?: "", if (withSignatures) PackageManager.GET_SIGNATURES else 0)
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }

    fun getApplicationInfo(context: Context, pkg: String?): ApplicationInfo? =
        getPackageInfo(context, pkg, false)?.applicationInfo
}
