/*
 * Draws a stored recording for editing. updateVisualizer hands over the sample array, and onDraw
 * spreads it across the view width as line segments in up to four layers. The whole waveform goes
 * first in white, then a selected range in green unless cut or trim is marked done. The played
 * part from startPoint to progress follows in dark gray or green, and tag markers come last.
 * setTruncatedAudio switches the white and green passes and the progress copy to a truncated copy
 * until setNormalMode is called. Progress, start, selection and tag positions arrive as fractions
 * from 0 to 1 and are turned into sample indices or pixel x when set.
 */
package com.belneto.clearrecordV2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.belneto.clearrecordlite.R;

import java.util.ArrayList;

/**
 * Draws a recorded waveform with playback progress, selection and tags.
 */
public class WaveformView extends View {
    /**
     * Sized for renderViewWidth segments, so sample arrays drawn here must have at most 700
     * entries.
     */
    private float[] mPoints;
    private short[] mSamples;
    /**
     * Copy drawn in place of mSamples while isAudioTruncated is set.
     */
    private short[] truncatedAudio;
    private short[] sampleSubset; //this contains samples till the audio progress count number only


    private Rect mRect = new Rect();

    private Paint mForePaint = new Paint();

    //Tagging
    private Paint tagpaint = new Paint();
    private boolean renderTag = false;

    /* moving average */
    private float alpha = 0.997f;
    private float oneMinusAlpha = 0.1f;

    /**
     * Index into sampleSubset where the played overlay ends; 0 hides the overlay.
     */
    private int progress = 0;
    /**
     * Index where the played overlay begins, set from the edit screen's start handle.
     */
    private int startPoint = 0;
    static private String TAG = "WaveformView";

    private boolean isAudioTruncated;
    private boolean isAudioSelected = false;

    /**
     * Selection bounds as sample indices into whichever array is active.
     */
    private int audioSelectionStart = 0;
    private int audioSelectionEnd = 700;
    private boolean isAudioPaused;
    private boolean isStartValueChanged;

    //Tag List
    private ArrayList<Integer> tagPositions = null;


    //Timeline list
    private ArrayList<Integer> timelinePos = null;

    private int renderViewWidth = 700;

    /**
     * While set, the selection highlight is skipped.
     */
    private boolean isCutTrimDone = false;


    public WaveformView(Context context) {
        super(context);
        init();
    }

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mSamples = null;
        mPoints  = null;

        mForePaint.setStrokeWidth(2f);
        mForePaint.setAntiAlias(true);
        mForePaint.setColor(this.getResources().getColor(R.color.white));

        tagpaint.setStrokeWidth(4f);
        tagpaint.setAntiAlias(true);
        tagpaint.setColor(this.getResources().getColor(R.color.black));

        if(mPoints == null) {
            mPoints = new float[renderViewWidth * 4];
            tagPositions = new ArrayList<Integer>();
        }

        isAudioTruncated = false;
    }

    /**
     * Sets the samples to draw and allocates the progress buffer.
     */
    void updateVisualizer(short[] samples) {
        // The array itself is kept, not copied, so later changes to it show on the next draw.
        mSamples = samples;
        // Reallocated to match the new samples, which also drops any earlier progress copy.
        sampleSubset = new short[mSamples.length];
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

    private void resetDrawPoints(){
        for(int i = 0; i < mPoints.length; i++)
            mPoints[i] = 0.0f;
    }

    void updateProgress(double progressStatus)
    {
        if(mSamples != null) {

            // For example, 700 samples at 0.25 give progress 175, and the first 175 samples of the
            // active array are copied into sampleSubset.
            progress = (int) (mSamples.length * progressStatus);

            // When progress runs past the source, for example a truncated array shorter than
            // mSamples, nothing is copied and the older subset contents are drawn.
            try {
                if(!isAudioTruncated) {
                    System.arraycopy(mSamples, 0, sampleSubset, 0, progress);
                }
                else {
                    System.arraycopy(truncatedAudio, 0, sampleSubset, 0, progress);
                }

            }
            catch(ArrayIndexOutOfBoundsException e){

            }
            invalidate();
        }
    }

    void setProgressStart(double progressStatus)
    {
        // Callers run in edit mode, which opens only after updateVisualizer supplied the samples.
        startPoint = (int) (mSamples.length * progressStatus);
    }

    void resetProgress()
    {
        progress = 0;
        startPoint = 0;
        invalidate();
    }

    /**
     * The buffer is allocated on the first call and reused at that size on later calls.
     */
    void setTruncatedAudio(short[] samples)
    {
        if(truncatedAudio == null)
            truncatedAudio = new short[samples.length];

        isAudioTruncated = true;

        System.arraycopy(samples, 0, truncatedAudio, 0, samples.length);
        invalidate();
    }

    /**
     * Returns drawing, progress copies and selection to the full samples; the truncated copy is
     * kept.
     */
    void setNormalMode()
    {
        isAudioTruncated = false;
        invalidate();
    }

    /**
     * Converts the fraction to pixels using the current width. A tag added before layout lands at
     * x 0, and stored tags keep their pixel values if the width changes.
     */
    void drawNewTag(double tagPosition)
    {
        renderTag = true;
        double x = tagPosition * getWidth();

        tagPositions.add((int)x);
        invalidate();
    }

    /**
     * Takes effect on the next redraw, as nothing is invalidated here.
     */
    void hideShowTags(boolean renderTag)
    {
        this.renderTag = renderTag;
    }

    /**
     * Replaces all tags; a null array clears them but still turns tag drawing on.
     */
    void populateTagsOnWaveform(double tagPositions[])
    {
        renderTag = true;

        int width = getWidth();
        this.tagPositions.clear();
        if(tagPositions != null) {

            for (int tagCount = 0; tagCount < tagPositions.length; tagCount++) {
                double x = (tagPositions[tagCount] * width);
                this.tagPositions.add((int) x);
            }
        }
        invalidate();
    }

    void renderTimeLine(double time)
    {
        timelinePos = new ArrayList<Integer>();
    }

    /**
     * For example, 700 samples with 0.1 and 0.5 select indices 70 to 350 of the active array.
     */
    void selectAudio( double startTag,  double endTag){

        if(!isAudioTruncated) {
            audioSelectionStart = (int) (mSamples.length * startTag);
            audioSelectionEnd = (int) (mSamples.length * endTag);
        }
        else{
            audioSelectionStart = (int) (truncatedAudio.length * startTag);
            audioSelectionEnd = (int) (truncatedAudio.length * endTag);
        }

        isAudioSelected = true;
        invalidate();
    }

    void deselectAudio(){
        isAudioSelected = false;
        invalidate();
    }

    /**
     * Selects the whole of mSamples without invalidating, so the selection shows on the next
     * redraw.
     */
    void initAudioSelection()
    {
        isAudioSelected = true;
        audioSelectionStart = 0;
        audioSelectionEnd = mSamples.length-1;
    }

    void setIsCutTrimDone(boolean flag)
    {
        isCutTrimDone = flag;
    }

    boolean getIsCutTrimDone()
    {
        return isCutTrimDone;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mSamples == null) {
            return;
        }

        mRect.set(0, 0, getWidth(), getHeight());

        if(!isAudioTruncated) {

            // Reset on each draw because the same paint ends the previous draw green or gray.
            mForePaint.setColor(this.getResources().getColor(R.color.white));

            for (int i = 0; i < mSamples.length - 1; i++) {
                mPoints[i * 4] = (float) mRect.width() * i / (mSamples.length - 1);
                mPoints[i * 4 + 1] = mRect.height() / 2.0f * (1.0f + ((float) mSamples[i] / 32767.0f * -1.0f));
                mPoints[i * 4 + 2] = (float) mRect.width() * (i + 1) / (mSamples.length - 1);
                mPoints[i * 4 + 3] = mRect.height() / 2.0f * (1.0f + ((float) mSamples[i + 1] / 32767.0f * -1.0f));
            }

            canvas.drawLines(mPoints, mForePaint);
            // drawLines receives the whole mPoints array, so zeroing after each pass stops one
            // pass's segments from being drawn again in the next pass's color.
            resetDrawPoints();

            if (isAudioSelected && !isCutTrimDone) {
                //highlight the selected range
                mForePaint.setColor(this.getResources().getColor(R.color.soberGreen));
                // Fills only indices audioSelectionStart to audioSelectionEnd - 1, drawn over the
                // white pass; all other entries stay zero.
                for (int i = audioSelectionStart; i < audioSelectionEnd; i++) {
                    mPoints[i * 4] = (float) mRect.width() * i / (mSamples.length - 1);
                    mPoints[i * 4 + 1] = mRect.height() / 2.0f * (1.0f + ((float) mSamples[i] / 32767.0f * -1.0f));
                    mPoints[i * 4 + 2] = (float) mRect.width() * (i + 1) / (mSamples.length - 1);
                    mPoints[i * 4 + 3] = mRect.height() / 2.0f * (1.0f + ((float) mSamples[i + 1] / 32767.0f * -1.0f));
                }

                canvas.drawLines(mPoints, mForePaint);
            }
            resetDrawPoints();
        }
        else{
            mForePaint.setColor(this.getResources().getColor(R.color.white));
            for (int i = 0; i < truncatedAudio.length - 1; i++) {
                mPoints[i * 4] = (float) mRect.width() * i / (truncatedAudio.length - 1);
                mPoints[i * 4 + 1] = mRect.height() / 2.0f * (1.0f + ((float) truncatedAudio[i] / 32767.0f * -1.0f));
                mPoints[i * 4 + 2] = (float) mRect.width() * (i + 1) / (truncatedAudio.length - 1);
                mPoints[i * 4 + 3] = mRect.height() / 2.0f * (1.0f + ((float) truncatedAudio[i + 1] / 32767.0f * -1.0f));
            }

            canvas.drawLines(mPoints, mForePaint);
            resetDrawPoints();

            if (isAudioSelected && !isCutTrimDone) {

                // highlight the selected range
                mForePaint.setColor(this.getResources().getColor(R.color.soberGreen));
                for (int i = audioSelectionStart; i < audioSelectionEnd; i++) {
                    mPoints[i * 4] = (float) mRect.width() * i / (truncatedAudio.length - 1);
                    mPoints[i * 4 + 1] = mRect.height() / 2.0f * (1.0f + ((float) truncatedAudio[i] / 32767.0f * -1.0f));
                    mPoints[i * 4 + 2] = (float) mRect.width() * (i + 1) / (truncatedAudio.length - 1);
                    mPoints[i * 4 + 3] = mRect.height() / 2.0f * (1.0f + ((float) truncatedAudio[i + 1] / 32767.0f * -1.0f));
                }
                canvas.drawLines(mPoints, mForePaint);
            }
            resetDrawPoints();
        }

        if(progress > 0) {
            // Green only when a selection exists, audio is paused and the start has changed;
            // otherwise the played part is dark gray.
            if(isAudioSelected && isAudioPaused && isStartValueChanged)
                mForePaint.setColor(this.getResources().getColor(R.color.soberGreen));
            else
                mForePaint.setColor(this.getResources().getColor(R.color.darkGray));

            // When progress reaches the last sample, reading i + 1 throws and the catch ends the
            // loop; the segments already written are still drawn.
            try {
                for (int i = startPoint; i < progress; i++) {
                    // x is scaled by sampleSubset's length, which equals mSamples' length even in
                    // truncated mode.
                    mPoints[i * 4] = (float) mRect.width() * i / (sampleSubset.length - 1);
                    mPoints[i * 4 + 1] = mRect.height() / 2.0f * (1.0f + ((float) sampleSubset[i] / 32767.0f * -1.0f));
                    mPoints[i * 4 + 2] = (float) mRect.width() * (i + 1) / (sampleSubset.length - 1);
                    mPoints[i * 4 + 3] = mRect.height() / 2.0f * (1.0f + ((float) sampleSubset[i + 1] / 32767.0f * -1.0f));
                }
            } catch (ArrayIndexOutOfBoundsException e) {

            }

            canvas.drawLines(mPoints, mForePaint);
        }
        if (renderTag) {
            for (int i = 0; i < tagPositions.size(); i++) {
                int pos = tagPositions.get(i);
                canvas.drawLine(pos, 30f, pos, mRect.height() - 30f, tagpaint);
                canvas.drawLine(pos - 4, 30f, pos + 4, 30f, tagpaint);
                canvas.drawLine(pos - 4, mRect.height() - 30f, pos + 4, mRect.height() - 30f, tagpaint);
            }
        }
    }

    /**
     * Read together with isStartValueChanged and the selection state to choose the played-part
     * color.
     */
    public void setIsAudioPaused(boolean isAudioPaused) {
        this.isAudioPaused = isAudioPaused;
    }

    public void setIsStartValueChanged(boolean isStartValueChanged) {
        this.isStartValueChanged = isStartValueChanged;
    }
}
