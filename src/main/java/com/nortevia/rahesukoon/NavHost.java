package com.nortevia.rahesukoon;

/**
 * Implemented by the activity that holds the navigation drawer, so its fragments can lock it.
 */
public interface NavHost {

    /**
     * Passing true locks the drawer closed.
     */
    void setDrawerLocked(boolean enabled);
}
