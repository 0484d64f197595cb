package com.melletro.muter;

/** One app of the device that the add screen lists: its package, its label and the index letter of that label. */
public class AppItem {
    public String packageName;
    public String name;
    /** "A" to "Z" from the label's first character, "#" for any other; set by GameUtil.prepareList. */
    public String letter = "#";

    public AppItem(String packageName, String name) {
        this.packageName = packageName;
        this.name = name;
    }

    /** The package that the main screen shows for this item once it is added. */
    public String getAppPkgName() {
        return packageName;
    }

    @Override
    public String toString() {
        return name + "(" + packageName + ")";
    }
}
