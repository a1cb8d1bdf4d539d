// Stand-in for Crashlytics (com.crashlytics.android), which cannot be had. It reports nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    public Crashlytics() {
    }
}
