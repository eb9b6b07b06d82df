/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.ixrerex.netswipe.sdk.remote;

class RemoteMarker {
}
