package com.melletro.muter;

import java.io.Serializable;

/** An app to add, as the add-app screen hands it on (the "game" extra of the app-list broadcasts). */
public class GameInfo implements Serializable {
    public String packageName;
    public String name;
    /** The space to add it to. */
    public int uid;
    public String gameId = "";

    public GameInfo(String packageName, String name, int uid) {
        this.packageName = packageName;
        this.name = name;
        this.uid = uid;
    }

    @Override
    public String toString() {
        return "GameInfo{" + packageName + ", " + name + ", uid=" + uid + "}";
    }
}
