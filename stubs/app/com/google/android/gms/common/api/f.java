// Stand-in for a Play services build's Result, which no registry here serves: a result gives its Status.
package com.google.android.gms.common.api;

public interface f {
    Status a();
}
