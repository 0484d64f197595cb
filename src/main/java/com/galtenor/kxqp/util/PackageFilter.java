package com.galtenor.kxqp.util;

import android.content.Context;

import com.melletro.muter.abi.AppListHelper;

import java.util.Arrays;

/** The packages that are never offered for adding: the app itself and {@link AppListHelper#EXCLUDED_PACKAGES}. */
public class PackageFilter {
    private static final PackageFilter INSTANCE = new PackageFilter();

    public static PackageFilter getInstance() {
        return INSTANCE;
    }

    public String[] getExcludedPackages(Context context) {
        String[] excluded = Arrays.copyOf(AppListHelper.EXCLUDED_PACKAGES, AppListHelper.EXCLUDED_PACKAGES.length + 1);
        excluded[excluded.length - 1] = context.getPackageName();
        return excluded;
    }
}
