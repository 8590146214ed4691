package io.fabric.sdk.android;

/**
 * Plain stand-in for Fabric's Kit type (not the SDK): a named part handed to Fabric.with.
 */
public abstract class Kit {
}
