/*
 * Maps progress to an arc angle for drawing, and maps a touch angle back to progress by the
 * inverse formula. onDraw and setProgressFromTouch share START_ANGLE, SWEEP_ANGLE and the 1..18
 * range, so changing a constant moves the indicator and the touch mapping together. setProgress
 * changes state silently, while a touch that lands on a new step stores it, redraws and only then
 * calls the listener. Between a down and an up or cancel, the parent is kept from intercepting so
 * a drag stays on the knob.
 */
package com.dalravik.player.music.player.music.equalizer.Equalizer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A round knob turned by touch, with progress 1..18 over a 270 degree sweep from bottom left
 * (1) clockwise to bottom right (18). When disabled it is drawn grey and ignores touches.
 */
public class BassboostCircleView extends View {

    /**
     * Called only from touch handling, with the new value in 1..18, after the view has already
     * stored it and invalidated.
     */
    public interface onProgressChangedListener {
        void onProgressChanged(int newProgress);
    }

    private static final int MIN_PROGRESS = 1;
    /**
     * 18 steps over 270 degrees put one step 270 / 17 ≈ 15.9 degrees apart.
     */
    private static final int MAX_PROGRESS = 18;
    // Screen angles in degrees, clockwise from three o'clock.
    private static final float START_ANGLE = 135f;
    private static final float SWEEP_ANGLE = 270f;

    private static final int COLOR_KNOB = 0xFF3C3C3C;
    private static final int COLOR_KNOB_DISABLED = 0xFF6E6E6E;
    private static final int COLOR_TRACK = 0xFF8A8A8A;
    private static final int COLOR_ACTIVE = 0xFF29B6F6;
    private static final int COLOR_DISABLED = 0xFFBDBDBD;

    private int progress = MIN_PROGRESS;
    private boolean enableView = true;
    private onProgressChangedListener listener;

    private Paint knobPaint;
    private Paint trackPaint;
    private Paint arcPaint;
    private Paint indicatorPaint;
    private RectF arcRect = new RectF();
    private float stroke;

    public BassboostCircleView(Context context) {
        super(context);
        init();
    }

    public BassboostCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BassboostCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // 4dp in pixels; it is the track and indicator width, the inset of the arc in onDraw and
        // the radius of the indicator dot.
        stroke = 4 * getResources().getDisplayMetrics().density;

        knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        knobPaint.setStyle(Paint.Style.FILL);

        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint.setColor(COLOR_TRACK);

        // Copies the track's style, width and round cap, so only its colour has to be set per
        // draw.
        arcPaint = new Paint(trackPaint);

        indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        indicatorPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        indicatorPaint.setStrokeWidth(stroke);
        indicatorPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * Sets the knob position from code, clamped to 1..18. The listener is not called.
     */
    public void setProgress(int progress) {
        // For example, setProgress(0) stores 1 and setProgress(25) stores 18.
        this.progress = Math.max(MIN_PROGRESS, Math.min(MAX_PROGRESS, progress));
        invalidate();
    }

    /**
     * A disabled knob is drawn grey and ignores touches.
     */
    public void setEnableView(boolean enable) {
        enableView = enable;
        invalidate();
    }

    public void setOnProgressChangedListener(onProgressChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The inset keeps the stroked, round-capped track inside the view; a view no wider than
        // two strokes draws nothing.
        float radius = Math.min(getWidth(), getHeight()) / 2f - stroke;
        if (radius <= 0) {
            return;
        }
        int activeColor = enableView ? COLOR_ACTIVE : COLOR_DISABLED;
        // Float division, so progress 1 gives 0, 18 gives 270 and 10 gives 270 * 9 / 17 ≈ 142.9
        // degrees.
        float sweep = SWEEP_ANGLE * (progress - MIN_PROGRESS) / (MAX_PROGRESS - MIN_PROGRESS);

        // outer track and the part covered by the progress
        arcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawArc(arcRect, START_ANGLE, SWEEP_ANGLE, false, trackPaint);
        // The colour is set on every draw because setEnableView can change it between draws.
        arcPaint.setColor(activeColor);
        canvas.drawArc(arcRect, START_ANGLE, sweep, false, arcPaint);

        // knob
        float knobRadius = radius * 0.78f;
        knobPaint.setColor(enableView ? COLOR_KNOB : COLOR_KNOB_DISABLED);
        canvas.drawCircle(cx, cy, knobRadius, knobPaint);

        // indicator line with a dot at its end
        double angle = Math.toRadians(START_ANGLE + sweep);
        float cos = (float) Math.cos(angle);
        float sin = (float) Math.sin(angle);
        indicatorPaint.setColor(activeColor);
        // The indicator runs from 30% to 70% of the knob radius along the progress angle, ending
        // in a dot whose radius is the stroke.
        canvas.drawLine(cx + cos * knobRadius * 0.3f, cy + sin * knobRadius * 0.3f,
                cx + cos * knobRadius * 0.7f, cy + sin * knobRadius * 0.7f, indicatorPaint);
        canvas.drawCircle(cx + cos * knobRadius * 0.7f, cy + sin * knobRadius * 0.7f, stroke, indicatorPaint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enableView) {
            // Returning false on the down means the rest of that gesture is not delivered here.
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking the drag over; released again on up or
                    // cancel.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                setProgressFromTouch(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                setProgressFromTouch(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
        }
        // True for every action while enabled, so the view keeps receiving the gesture after the
        // down.
        return true;
    }

    /**
     * Takes the angle of the touch point around the centre. A touch in the gap at the bottom
     * snaps to the nearer end; one right at the centre is ignored, as its angle jumps.
     */
    private void setProgressFromTouch(float x, float y) {
        float dx = x - getWidth() / 2f;
        float dy = y - getHeight() / 2f;
        // For a 200 px view this is a 16 px dead radius, compared squared to avoid a square root.
        float minDistance = Math.min(getWidth(), getHeight()) * 0.08f;
        if (dx * dx + dy * dy < minDistance * minDistance) {
            return;
        }
        double degrees = Math.toDegrees(Math.atan2(dy, dx));
        // atan2 gives -180..180 degrees with y pointing down; adding 720 keeps the value positive
        // before %, since Java's % keeps the sign. A touch at the top gives -90, so (-90 - 135 +
        // 720) % 360 = 135, and on the left gives 180, so 45.
        double fromStart = (degrees - START_ANGLE + 720) % 360;
        if (fromStart > SWEEP_ANGLE) {
            // The gap is 270..360 from the start, split at 315: a touch just left of the bottom
            // (325) snaps to 0, one just right of it (305) snaps to 270, and straight down gives
            // exactly 315, which goes to 270.
            fromStart = fromStart > SWEEP_ANGLE + (360 - SWEEP_ANGLE) / 2 ? 0 : SWEEP_ANGLE;
        }
        // The top touch with 135 gives 1 + round(8.5) = 10; the left touch with 45 gives 1 +
        // round(2.83) = 4.
        int newProgress = MIN_PROGRESS + (int) Math.round(fromStart / SWEEP_ANGLE * (MAX_PROGRESS - MIN_PROGRESS));
        // Only a change of step redraws and notifies, so a drag within one step sends no repeated
        // callbacks.
        if (newProgress != progress) {
            progress = newProgress;
            invalidate();
            if (listener != null) {
                listener.onProgressChanged(progress);
            }
        }
    }
}
