/*
 * Holds a parsed SVG's Picture together with its bounds and optional limits, and hands the picture
 * out as a drawable. The constructor and setLimits are package-private, so only code in this
 * package creates and adjusts instances.
 */
package com.larvalabs.svgandroid;

import android.graphics.Picture;
import android.graphics.RectF;
import android.graphics.drawable.PictureDrawable;

public class SVG {
	
	private Picture picture;
	private RectF bounds;
	/**
	 * Stays null until setLimits(RectF) sets it.
	 */
	private RectF limits = null;
	
	SVG(Picture picture, RectF bounds) {
		this.picture = picture;
		this.bounds = bounds;
	}
	
	/**
	 * Every call wraps the same Picture in a new drawable.
	 */
	public PictureDrawable createPictureDrawable() {
		return new PictureDrawable(picture);
	}
	
	void setLimits(RectF limits) {
		this.limits = limits;
	}
	
}
