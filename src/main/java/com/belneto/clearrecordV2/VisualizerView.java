/*
 * Draws a live scrolling waveform. Each updateVisualizer call reduces one frame of 16-bit samples
 * to its minimum and maximum, shifts the buffer left by two and appends the pair at the end. The
 * newest audio therefore sits at the right edge while older audio scrolls left. onDraw joins
 * neighbouring buffer entries with line segments scaled to the view's height. drawTag(true) places
 * a marker at the right edge, and each redraw while tags show moves every marker 1.9 px left so it
 * drifts with the waveform.
 */
package com.belneto.clearrecordV2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.belneto.clearrecordlite.R;

import java.util.ArrayList;

/**
 * Draws a scrolling waveform built from the minimum and maximum sample of each frame.
 */
public class VisualizerView extends View {
    /**
     * Endpoints for drawLines, four floats per segment.
     */
    private float[] mPoints;
    /**
     * Holds min, max pairs of successive frames, oldest at index 0, and is sized to the display
     * width in pixels.
     */
    private short[] mSamples;
    private Rect mRect = new Rect();

    private Paint mForePaint = new Paint();

    //Tagging
    private Paint tagpaint = new Paint();
    private boolean renderTag = false;

    /* moving average */
    private float alpha = 0.997f;
    private float oneMinusAlpha = 0.1f;

    /**
     * Set to the opposite extremes so the first sample of a frame always replaces them.
     */
    private short  min_val_frame =  Short.MAX_VALUE;
    private short  max_val_frame =  Short.MIN_VALUE;

    //Tag List
    private ArrayList<Float> tagPositions = null;

    public VisualizerView(Context context) {
        super(context);
        init();
    }

    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Sizes the buffers from the display width, not the view's, and casts the context to Activity,
     * so the view must be created from an Activity context.
     */
    private void init() {
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) this.getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int heightPixels = metrics.heightPixels;
        int widthPixels = metrics.widthPixels;

        mSamples = null;
        mPoints  = null;

        mForePaint.setStrokeWidth(2f);
        mForePaint.setAntiAlias(true);
        mForePaint.setColor(this.getResources().getColor(R.color.white));

        tagpaint.setStrokeWidth(4f);
        tagpaint.setAntiAlias(true);
        tagpaint.setColor(this.getResources().getColor(R.color.black));
        if(mPoints == null) {
            mPoints = new float[widthPixels * 4];
            mSamples = new short[widthPixels];
            tagPositions = new ArrayList<Float>();
        }
    }

    /**
     * Pushes the minimum and maximum of the latest frame into the scrolling sample buffer.
     */
    public void updateVisualizer(short[] samples, int len) {
        //reset min and max values
        min_val_frame =  Short.MAX_VALUE;
        max_val_frame =  Short.MIN_VALUE;
        //loop over all the values in one frame
        for(int i = 0;i<len;i++) {
            //if it less than previous min
            if (samples[i] < min_val_frame) {
                min_val_frame = samples[i];
            }
            //if it greater than previous max
            if (samples[i] > max_val_frame) {
                max_val_frame = samples[i];
            }
        }
        // Shifting by two keeps each frame's min and max adjacent. A frame with len 0 appends
        // Short.MAX_VALUE then Short.MIN_VALUE, which draws as a full-height swing.
        System.arraycopy(mSamples, 2, mSamples, 0, mSamples.length - 2);
        mSamples[mSamples.length - 1] = max_val_frame;
        mSamples[mSamples.length - 2] = min_val_frame;
        invalidate();
    }

    public void resetVisualizer()
    {
        for(int i=0; i<mSamples.length; i++)
            mSamples[i] = 0;

        //Clear tags
        renderTag = false;
        tagPositions.clear();

        invalidate();
    }

    /**
     * Passing false hides the tags but keeps their positions, which stop moving because onDraw
     * moves them only while rendering.
     */
    void drawTag(boolean flag)
    {
        renderTag = flag;
        if(renderTag)
        {
            boolean reusePos = false;
            if(tagPositions.size() > 0)
            {
                for(int i = 0; i < tagPositions.size(); i++)
                {
                    // Tags that have scrolled past the left edge have a negative x, so their slots
                    // are reused before the list grows.
                    if(tagPositions.get(i) < 0)
                    {
                        // New tags start at the right edge as measured by the last onDraw; before
                        // the first draw that width is 0.
                        tagPositions.set(i, (float) mRect.width());
                        reusePos = true;
                        break;
                    }
                }

                if(!reusePos)
                {
                    tagPositions.add((float) mRect.width());
                }
            }
            else
            {
                tagPositions.add((float)mRect.width());
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mSamples == null) {
            return;
        }

        mRect.set(0, 0, getWidth(), getHeight());

        for(int i = 0; i < mSamples.length - 1; i++) {
            mPoints[i*4] = (float) mRect.width() * i / (mSamples.length - 1);
            // y = height/2 * (1 - s/32767), so 32767 draws at the top, 0 at mid-height and -32768
            // a hair below the bottom.
            mPoints[i*4+1] = mRect.height()/2.0f *(1.0f + (mSamples[i] / 32767.0f * -1.0f));
            mPoints[i*4+2] = (float) mRect.width() * (i+1) / (mSamples.length - 1);
            mPoints[i*4+3] = mRect.height()/2.0f *(1.0f + (mSamples[i+1] / 32767.0f * -1.0f));
        }

        canvas.drawLines(mPoints, mForePaint);
        if(renderTag) {
            for (int i = 0; i < tagPositions.size(); i++) {

                float pos = tagPositions.get(i);

                // Each tag is a vertical bar inset 30 px from the top and bottom, with 8 px wide
                // caps.
                canvas.drawLine(pos, 30f, pos, mRect.height() - 30f, tagpaint);
                canvas.drawLine(pos - 4, 30f, pos + 4, 30f, tagpaint);
                canvas.drawLine(pos - 4, mRect.height() - 30f, pos + 4, mRect.height() - 30f, tagpaint);
                // Moves 1.9 px left per redraw, so tags scroll at a rate tied to how often
                // updateVisualizer invalidates.
                tagPositions.set(i, pos-1.9f);
            }
        }
    }

}
