/*
 * Holds the announcement's fields as Gson fills them from JSON by field name, all as strings and
 * read only through getters.
 */
package com.melletro.muter.abi;

/** The back-end's announcement of the newest version (its JSON fields). */
public class UpdateInfo {
    /**
     * A string, unlike the int that VersionManager.getVersionCode returns.
     */
    private String versionCode;
    private String verName;
    private String downloadUrl;
    private String md5;
    private String content;
    /**
     * Text, not a number.
     */
    private String size;

    public String getVersionCode() {
        return versionCode;
    }

    public String getVerName() {
        return verName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getMd5() {
        return md5;
    }

    public String getContent() {
        return content;
    }

    public String getSize() {
        return size;
    }
}
