package com.example.bytedancebi;

/** A screen that names itself in BI reports. */
public interface PageNameProvider {
    String getPageName();
}
