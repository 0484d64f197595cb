package com.galtenor.kxqp.stream.bean;

import androidx.fragment.app.Fragment;

import com.melletro.muter.kde46qdl.hgg54ey98pork;

/**
 * Holds a channel's fragment and title; the two Jrtt methods test the fragment's runtime type.
 */
public class StreamChannelBean {
    private Fragment fragment;
    private String title;

    public Fragment getFragment() {
        return fragment;
    }

    /**
     * Returns null when the fragment is not a hgg54ey98pork, including when none is set.
     */
    public hgg54ey98pork getJrttChannelFragment() {
        if(fragment instanceof hgg54ey98pork) {
            return (hgg54ey98pork) fragment;
        }
        return null;
    }

    public String getTitle() {
        return title;
    }

    public boolean isJrttChannelFragment() {
        if(fragment != null && fragment instanceof hgg54ey98pork) {
            return true;
        }
        return false;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
