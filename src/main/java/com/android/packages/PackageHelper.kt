package com.android.packages

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager

/** The device's package facts. */
object PackageHelper {
    /** The package's info (with its signatures when asked), or null when the device lacks it. */
    @JvmStatic
    fun getPackageInfo(context: Context, pkg: String, withSignatures: Boolean): PackageInfo? = try {
        context.packageManager.getPackageInfo(pkg, if (withSignatures) PackageManager.GET_SIGNATURES else 0)
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }
}
