/*
 * Holds a fragment and a title for one stream channel, with helpers that tell whether the fragment
 * is a JrttChannelFragment and return it cast to that type.
 */
package com.galtenor.kxqp.stream.bean;

import androidx.fragment.app.Fragment;

import com.melletro.muter.kde46qdl.JrttChannelFragment;

public class StreamChannelBean {
    private Fragment fragment;
    private String title;

    public Fragment getFragment() {
        return fragment;
    }

    /**
     * Returns null when the fragment is not a JrttChannelFragment, including when none is set.
     */
    public JrttChannelFragment getJrttChannelFragment() {
        if(fragment instanceof JrttChannelFragment) {
            return (JrttChannelFragment) fragment;
        }
        return null;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The null check is already implied by instanceof, so this is true exactly when
     * getJrttChannelFragment returns non-null.
     */
    public boolean isJrttChannelFragment() {
        if(fragment != null && fragment instanceof JrttChannelFragment) {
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
