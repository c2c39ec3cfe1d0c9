/*
 * Declares an empty package-private class with no fields or methods.
 */
package io.fabric.sdk.android;

class PlaceholderHolder {
}
