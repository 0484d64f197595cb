package com.melletro.muter.platforms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melletro.muter.AppListManager;
import com.melletro.muter.GameInfo;
import com.melletro.muter.app.platforms.ASM;
import com.melletro.muter.util.LogUtil;

/**
 * Receives the add screen's add-game broadcast: adds the app to its space in the multi-app engine and
 * tells the main screen (the app-list update of type add-game), which puts it on the grid.
 */
public class AddGameReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        GameInfo game = (GameInfo) intent.getSerializableExtra("game");
        if (game == null) {
            LogUtil.d("AddGameReceiver", "nothing added");
            return;
        }
        // the engine may still hold a copy taken off the grid: the main screen puts it back
        ASM.install(context, game.packageName, game.uid);
        context.sendBroadcast(new Intent(context.getPackageName() + AppListManager.actionUpdate)
                .putExtra("type", AppListManager.typeAddGame)
                .putExtra("user", game.uid)
                .putExtra("pkg", game.packageName)
                .putExtra("appPkgName", intent.getStringExtra("appPkgName"))
                .putExtra("arm64", intent.getIntExtra("type", AppListManager.TYPE_NORMAL) == AppListManager.TYPE_SDK)
                .putExtra("game", game));
    }
}
