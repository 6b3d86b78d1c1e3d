/*
 * A view for picking a sub-range by dragging two thumbs. The absolute bounds come from XML
 * attributes and default to 0 and 100. Thumb positions are stored as fractions, and screenX maps
 * them to pixels with one thumb radius of margin at each end. Each touch moves the thumb chosen on
 * ACTION_DOWN and never lets it pass the other thumb. The view redraws on every move, and only on
 * release reports the range to the listener as rounded Integers.
 */
package com.belneto.clearrecordV2;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.belneto.clearrecordlite.R;

/**
 * Bar with two thumbs over absoluteMinValue..absoluteMaxValue. The selection is kept as normalized
 * values from 0 to 1; the listener hears of it when a thumb is let go.
 */
public class RangeSeekBar<T extends Number> extends View {

	public interface OnRangeSeekBarChangeListener<T> {
		void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
	}

	/**
	 * These are the endpoints that the normalized values are measured against. They come from the
	 * layout's attributes.
	 */
	private final double absoluteMinValue;
	private final double absoluteMaxValue;
	/**
	 * onTouchEvent keeps 0 <= normalizedMinValue <= normalizedMaxValue <= 1. The two setters store
	 * normalize's result without clamping, so callers must pass values within the absolute bounds.
	 */
	private double normalizedMinValue = 0d;
	private double normalizedMaxValue = 1d;
	private String minText = "";
	private String maxText = "";
	/**
	 * Set on ACTION_DOWN and kept until the gesture ends, so a drag cannot switch thumbs partway
	 * through.
	 */
	private boolean draggingMinThumb;
	private OnRangeSeekBarChangeListener<T> listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * This is 10 dp in pixels. It serves as the thumb size and as the track's horizontal margin.
	 */
	private final float thumbRadius;

	public RangeSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RangeSeekBar);
		absoluteMinValue = a.getFloat(R.styleable.RangeSeekBar_absoluteMinValue, 0);
		absoluteMaxValue = a.getFloat(R.styleable.RangeSeekBar_absoluteMaxValue, 100);
		a.recycle();
		float density = getResources().getDisplayMetrics().density;
		thumbRadius = 10 * density;
		paint.setTextSize(12 * density);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
		this.listener = listener;
	}

	public double getNormalizedMinValue() {
		return normalizedMinValue;
	}

	public double getNormalizedMaxValue() {
		return normalizedMaxValue;
	}

	public void setSelectedMinValue(T value) {
		normalizedMinValue = normalize(value);
		invalidate();
	}

	public void setSelectedMaxValue(T value) {
		normalizedMaxValue = normalize(value);
		invalidate();
	}

	public void setMinText(String text) {
		minText = text;
		invalidate();
	}

	public void setMaxText(String text) {
		maxText = text;
		invalidate();
	}

	/**
	 * A linear map onto 0..1 against the absolute bounds. For example, 40 with bounds 0..200 gives
	 * 0.2.
	 */
	private double normalize(T value) {
		return (value.doubleValue() - absoluteMinValue) / (absoluteMaxValue - absoluteMinValue);
	}

	/** The bounds come from XML as whole numbers, so the values handed out are Integers. */
	@SuppressWarnings("unchecked")
	private T valueOf(double normalized) {
		// The inverse of normalize, rounded to the nearest whole number. With bounds 0..100, 0.254
		// gives 25.4, which returns 25. The cast means listeners must treat T as Integer.
		return (T) Integer.valueOf((int) Math.round(absoluteMinValue + normalized * (absoluteMaxValue - absoluteMinValue)));
	}

	private float screenX(double normalized) {
		// The track runs from thumbRadius to width minus thumbRadius, so thumbs at 0 or 1 stay
		// fully inside the view. For example, with width 220 px and radius 10 px, 0.5 maps to 110
		// px.
		return (float) (thumbRadius + normalized * (getWidth() - 2 * thumbRadius));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height fits one thumb diameter plus room for a line of text. The width takes
		// whatever the parent allows.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize((int) (2 * thumbRadius + paint.getTextSize() * 1.5f), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Thumbs sit along the bottom edge. The labels are drawn at the top, with their baseline
		// one text size down.
		float centerY = getHeight() - thumbRadius;
		float minX = screenX(normalizedMinValue);
		float maxX = screenX(normalizedMaxValue);
		paint.setColor(Color.LTGRAY);
		// The full track is drawn first, then the selected span, then the thumbs, so each later
		// layer covers the one before it.
		canvas.drawRect(thumbRadius, centerY - 3, getWidth() - thumbRadius, centerY + 3, paint);
		paint.setColor(Color.rgb(0x4C, 0xAF, 0x50));
		canvas.drawRect(minX, centerY - 3, maxX, centerY + 3, paint);
		paint.setColor(Color.DKGRAY);
		canvas.drawCircle(minX, centerY, thumbRadius, paint);
		canvas.drawCircle(maxX, centerY, thumbRadius, paint);
		paint.setColor(Color.BLACK);
		canvas.drawText(minText, minX, paint.getTextSize(), paint);
		canvas.drawText(maxText, maxX, paint.getTextSize(), paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The touch x is converted with the same margin that screenX uses and clamped to 0..1, so
		// dragging past either end pins the thumb there. For example, with width 220 and radius
		// 10, x 65 gives 0.275.
		double value = Math.min(1d, Math.max(0d, (event.getX() - thumbRadius) / (getWidth() - 2 * thumbRadius)));
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The thumb nearer to the touch is dragged; of two stacked thumbs, the side touched decides.
			draggingMinThumb = Math.abs(value - normalizedMinValue) < Math.abs(value - normalizedMaxValue)
					|| value < normalizedMinValue;
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			// Each thumb is clamped against the other, so the two may meet but never cross.
			if (draggingMinThumb)
				normalizedMinValue = Math.min(value, normalizedMaxValue);
			else
				normalizedMaxValue = Math.max(value, normalizedMinValue);
			invalidate();
			// Only the release reports to the listener; moves only redraw.
			if (event.getAction() == MotionEvent.ACTION_UP && listener != null)
				listener.onRangeSeekBarValuesChanged(this, valueOf(normalizedMinValue), valueOf(normalizedMaxValue));
			break;
		}
		// Consuming every event, including ACTION_DOWN, is what makes the later MOVE and UP events
		// arrive here.
		return true;
	}
}
