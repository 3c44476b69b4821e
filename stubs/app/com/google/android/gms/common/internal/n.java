// Stand-in for a Play services build's client settings (ClientSettings), which no registry here serves; w.java
// only hands it on.
package com.google.android.gms.common.internal;

public class n {
}
