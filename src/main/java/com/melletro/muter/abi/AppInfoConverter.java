package com.melletro.muter.abi;

import android.content.Context;
import android.text.TextUtils;

import com.melletro.muter.GameInfo;
import com.melletro.muter.GameUtil;

/** Makes the grid's entry of an app that the add-app screen hands on. */
public class AppInfoConverter {
    /** Null when the game names no package. */
    public static AppInfo fromGame(Context context, GameInfo game) {
        if (game == null || TextUtils.isEmpty(game.packageName)) return null;
        String name = TextUtils.isEmpty(game.name) ? GameUtil.getAppName(context, game.packageName) : game.name;
        AppInfo info = new AppInfo(game.packageName, name, game.uid);
        info.setGameId(game.gameId);
        return info;
    }
}
