package com.melletro.muter.abi;

/**
 * One app that the user has added to a space (uid): what the main grid shows and launches.
 * {@link AppListStore} keeps the list on the device.
 */
public class AppInfo {
    private String appPackageName;
    private String appName;
    private int uid;
    /** 1 = waiting to be installed, 2 = installing, 0 = ready. */
    private int waitInstall;
    /** -1 = not chosen yet, 0 = the normal engine, 1 = the independent engine (a mirror). */
    private int appInstallType = -1;
    /** The icon the user picked for a mirror ("" = the app's own). */
    private String iconPath = "";
    private String gameId = "";
    /** Added and not opened yet: the cell shows a "new" badge. */
    private boolean newFlag = true;

    public AppInfo(String appPackageName, String appName, int uid) {
        this.appPackageName = appPackageName;
        this.appName = appName;
        this.uid = uid;
    }

    public String getAppPackageName() {
        return appPackageName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public int getUid() {
        return uid;
    }

    public int getWaitInstall() {
        return waitInstall;
    }

    public void setWaitInstall(int waitInstall) {
        this.waitInstall = waitInstall;
    }

    public int getAppInstallType() {
        return appInstallType;
    }

    public void setAppInstallType(int appInstallType) {
        this.appInstallType = appInstallType;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath == null ? "" : iconPath;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId == null ? "" : gameId;
    }

    public boolean isNew() {
        return newFlag;
    }

    public void setNew(boolean newFlag) {
        this.newFlag = newFlag;
    }

    @Override
    public String toString() {
        return "AppInfo{" + appPackageName + ", uid=" + uid + ", " + appName + ", type=" + appInstallType + "}";
    }
}
