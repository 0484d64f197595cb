package com.melletro.muter.abi;

import java.util.List;

/** An upgrade that the server offers: the package to install at a version, from a URL, before the apps it lists are added. */
public class UpgradeInfo {
    private String version;
    private String packageName;
    /** "3": the upgrade is required even when an older version is installed. */
    private String type;
    private String url;
    private List<String> pkgs;

    public String getVersion() {
        return version;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getType() {
        return type;
    }

    String getUrl() {
        return url;
    }

    List<String> getPkgs() {
        return pkgs;
    }

    @Override
    public String toString() {
        return "UpgradeInfo{" + packageName + " " + version + " type " + type + " for " + pkgs + "}";
    }
}
