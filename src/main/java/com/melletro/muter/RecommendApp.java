package com.melletro.muter;

/** An app that the main grid recommends adding (see RecommManager). */
public class RecommendApp {
    public String packageName;
    public String name;

    public RecommendApp(String packageName, String name) {
        this.packageName = packageName;
        this.name = name;
    }
}
