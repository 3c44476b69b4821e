// Stand-in for a Play services build's API client (GoogleApiClient), which no registry here serves: only its
// connection callbacks and failure listener are named.
package com.google.android.gms.common.api;

public abstract class c {

    public interface b {
    }

    public interface c_2 {
    }
}
