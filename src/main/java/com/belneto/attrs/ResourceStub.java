package com.belneto.attrs;

/**
 * Empty final class; it declares no members and cannot be subclassed.
 */
public final class ResourceStub {
}
