package com.larvalabs.svgandroid;

import android.graphics.Picture;
import android.graphics.RectF;
import android.graphics.drawable.PictureDrawable;

public class SVG {
	
	private Picture a;
	private RectF b;
	/**
	 * Stays null until a(RectF) sets it.
	 */
	private RectF c = null;
	
	SVG(Picture a, RectF b) {
		this.a = a;
		this.b = b;
	}
	
	/**
	 * Every call wraps the same Picture in a new drawable.
	 */
	public PictureDrawable a() {
		return new PictureDrawable(a);
	}
	
	void a(RectF c) {
		this.c = c;
	}
	
}
