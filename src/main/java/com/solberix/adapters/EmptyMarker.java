/*
 * Defines a package-private class that has no members at all.
 */
package com.solberix.adapters;

class EmptyMarker {
}
