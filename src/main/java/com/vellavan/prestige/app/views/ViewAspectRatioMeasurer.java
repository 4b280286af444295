/*
 * Computes a width and height that keep a fixed width-to-height ratio within Android measure
 * specs. measure works out the size and stores it, and the getters return it afterwards. The
 * getters throw IllegalStateException if measure has not run yet.
 */
package com.vellavan.prestige.app.views;

import android.view.View;

public class ViewAspectRatioMeasurer {

	/**
	 * Null until the first measure call; the getters use null to detect that measure has not run.
	 */
	private Integer measuredWidth = null;
	private Integer measuredHeight = null;
	private double aspectRatio;
	
	public ViewAspectRatioMeasurer(double aspectRatio) {
		this.aspectRatio = aspectRatio;
	}
	
	public void measure(int widthMeasureSpec, int heightMeasureSpec) {
		measure(widthMeasureSpec, heightMeasureSpec, aspectRatio);
	}
	
	public void measure(int widthMeasureSpec, int heightMeasureSpec, double aspectRatio) {
		int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
		// UNSPECIFIED is treated as no limit, so only the other dimension bounds the result.
		int widthMax = (widthMode == View.MeasureSpec.UNSPECIFIED) 
				? Integer.MAX_VALUE : View.MeasureSpec.getSize(widthMeasureSpec);
		
		int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
		int heightMax = (heightMode == View.MeasureSpec.UNSPECIFIED) 
				? Integer.MAX_VALUE : View.MeasureSpec.getSize(heightMeasureSpec);
		
		if (heightMode == View.MeasureSpec.EXACTLY && widthMode == View.MeasureSpec.EXACTLY) {
			measuredWidth = widthMax;
			measuredHeight = heightMax;
		} else if (heightMode == View.MeasureSpec.EXACTLY) {
			measuredWidth = (int)Math.min(widthMax, heightMax * aspectRatio);
			measuredHeight = (int)(measuredWidth / aspectRatio);
		} else if (widthMode == View.MeasureSpec.EXACTLY) {
			measuredHeight = (int)Math.min(heightMax, widthMax / aspectRatio);
			measuredWidth = (int)(measuredHeight * aspectRatio);
		} else {
			// Neither dimension exact: the side that would overflow is clamped. Example: limits of
			// 400 by 200 with ratio 1.5 give height 200 and width 300.
			if (widthMax > heightMax * aspectRatio) {
				measuredHeight = heightMax;
				measuredWidth = (int)(measuredHeight * aspectRatio);
			} else {
				measuredWidth = widthMax;
				measuredHeight = (int)(measuredWidth / aspectRatio);
			}
		}
	}
	
	public int getMeasuredWidth() {
		if (measuredWidth == null) {
			throw new IllegalStateException("You need to run measure() before trying to get measured dimensions");
		}
		return measuredWidth;
	}
	
	public int getMeasuredHeight() {
		if (measuredHeight == null) {
			throw new IllegalStateException("You need to run measure() before trying to get measured dimensions");
		}
		return measuredHeight;
	}
}
