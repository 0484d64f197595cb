/*
 * Glide data fetcher for an installed package's icon: loadData asks GameUtil.loadIcon for the icon
 * of the held PackageInfo's application, using the app-wide PackageManager, and passes the result
 * straight to the callback on the calling thread.
 */
package com.android.app.glide.apkicon;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;
import com.melletro.muter.swipe.BaseGlobalConfig;
import com.melletro.muter.GameUtil;

public class PackageIconFetcher implements DataFetcher<Drawable> {
    private PackageInfo packageInfo;
    public PackageIconFetcher(PackageInfo info) {
        packageInfo = info;
    }

    @Override
    public void loadData(Priority priority, DataCallback<? super Drawable> callback) {
        PackageManager manager = BaseGlobalConfig.getContext().getPackageManager();
        callback.onDataReady(GameUtil.loadIcon(packageInfo.applicationInfo, manager));
    }

    /**
     * Nothing is opened or held, so cleanup and cancel have nothing to release.
     */
    @Override
    public void cleanup() {
    }

    @Override
    public void cancel() {

    }

    @Override
    public Class<Drawable> getDataClass() {
        return Drawable.class;
    }

    @Override
    public DataSource getDataSource() {
        return DataSource.LOCAL;
    }
}
