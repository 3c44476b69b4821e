// Stand-in for Fabric, which no registry here serves: with() takes the kits it is given and starts nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    /**
     * This returns void, where Fabric's with returns the Fabric instance.
     */
    public static void with(Context context, Object... kits) {
    }
}
