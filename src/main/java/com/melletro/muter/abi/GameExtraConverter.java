package com.melletro.muter.abi;

import com.melletro.muter.AppItem;
import com.melletro.muter.GameInfo;

/** The add screen's app as the "game" extra of the add broadcast: it goes to the first space (uid 0). */
public class GameExtraConverter {
    public static GameInfo toExtra(AppItem game) {
        return new GameInfo(game.packageName, game.name, 0);
    }
}
