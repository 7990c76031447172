/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.larvalabs.svgandroid;

class e_2 {
	
}
