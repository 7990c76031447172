package com.larvalabs.svgandroid;

/**
 * Unchecked wrapper, so a checked cause can propagate without a throws clause.
 */
public class d_2 extends RuntimeException {
	public d_2(Throwable x) {
		super(x);
	}
}
