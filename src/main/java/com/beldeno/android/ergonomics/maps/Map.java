/*
 * An empty class with no fields or methods.
 */
package com.beldeno.android.ergonomics.maps;

public class Map {
}
