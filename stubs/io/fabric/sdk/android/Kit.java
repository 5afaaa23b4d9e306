// Stand-in for the Fabric SDK kit base class: does nothing.
package io.fabric.sdk.android;

public abstract class Kit {
}
