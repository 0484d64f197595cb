package com.melletro.muter.abi.sdk10a

/** The Kotlin callers' name of the adapter's row holder. */
typealias RecyclerViewHolder = BaseViewHolder
