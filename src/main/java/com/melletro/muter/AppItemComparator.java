package com.melletro.muter;

import java.util.Comparator;

/** Orders the add screen's apps by index letter ("#" last), then by label, ignoring case. */
public class AppItemComparator implements Comparator<AppItem> {
    @Override
    public int compare(AppItem a, AppItem b) {
        boolean aOther = "#".equals(a.letter), bOther = "#".equals(b.letter);
        if (aOther != bOther) return aOther ? 1 : -1;
        int byLetter = a.letter.compareTo(b.letter);
        return byLetter != 0 ? byLetter : String.CASE_INSENSITIVE_ORDER.compare(a.name, b.name);
    }
}
