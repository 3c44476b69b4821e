// Stand-in for Play services' Scope, which no registry here serves: an OAuth scope, made from its name.
package com.google.android.gms.common.api;

public final class Scope {

    /**
     * The name is dropped here; Play services' Scope keeps it.
     */
    public Scope(String scope) {
    }
}
