package com.example.bytedancebi

/** A screen that names itself in the analytics events it sends. */
interface BiPageProvider {
    fun getPageName(): String
}
