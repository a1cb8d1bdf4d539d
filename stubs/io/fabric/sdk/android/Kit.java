// Stand-in for the Fabric SDK's Kit (io.fabric.sdk.android), which cannot be had: a kit that
// Fabric.with takes. It does nothing.
package io.fabric.sdk.android;

public abstract class Kit {
}
