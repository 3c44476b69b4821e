// Stand-in for Play services' Scope, which no registry here serves: an OAuth scope by its name.
package com.google.android.gms.common.api;

public final class Scope {
    private final String scope;

    public Scope(String scope) {
        this.scope = scope;
    }
}
