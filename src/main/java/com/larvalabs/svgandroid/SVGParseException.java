/*
 * Runtime exception that carries the cause of an SVG parse failure.
 */
package com.larvalabs.svgandroid;

/**
 * Unchecked wrapper, so a checked cause can propagate without a throws clause.
 */
public class SVGParseException extends RuntimeException {
	public SVGParseException(Throwable x) {
		super(x);
	}
}
