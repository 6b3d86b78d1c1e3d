package com.belneto.attrs;

public final class AttrIds {
	/**
	 * Each array lists attribute ids in the order that the index constants below read them.
	 */
	public static final int[] AdsAttrs = { 0x7f010000, 0x7f010001, 0x7f010002 };
	public static final int[] LoadingImageView = {
		0x7f010003, 0x7f010004, 0x7f010005
	};
	public static final int[] RangeSeekBar = { 0x7f010006, 0x7f010007, 0x7f010008 };
	 // Indices into AdsAttrs
	public static final int AdsAttrs_adSize = 0;
	public static final int AdsAttrs_adSizes = 1;
	public static final int AdsAttrs_adUnitId = 2;
	
	// Indices into LoadingImageView
	public static final int LoadingImageView_imageAspectRatioAdjust = 0;
	public static final int LoadingImageView_imageAspectRatio = 1;
	public static final int LoadingImageView_circleCrop = 2;
	
	// Indices into RangeSeekBar
	public static final int RangeSeekBar_absoluteMinValue = 0;
	public static final int RangeSeekBar_absoluteMaxValue = 1;
	public static final int RangeSeekBar_singleThumb = 2;
}
