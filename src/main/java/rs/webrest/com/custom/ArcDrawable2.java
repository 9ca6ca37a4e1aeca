/*
 * Draws a thick half-ring gauge: a gray upper semicircle with up to two colored arcs over it. The
 * first arc starts at 9 o'clock and the second follows it clockwise. setParams1 and setParams2
 * turn a fill ratio into a sweep over 180 degrees, and onDraw reads only the start and sweep
 * angles. The first sweep can be animated with animateArc, which drives the sweepAngle1 property,
 * or with CircleAngleAnimation. Every constructor calls init, which builds the 90-pixel paints
 * before any setter uses them.
 */
package rs.webrest.com.custom;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import rs.webrest.ar.R;

public class ArcDrawable2 extends View {

    private float fillRatio1 = 1.0f, fillRatio2 = 1.0f;
    private Context context;
    private Paint paint_one, bgPaint;
    private int strokeOneColor = 0, strokeTwoColor;
    private Paint paint_two;
    private int bgStrokeColor = 0;
    /**
     * In drawArc terms, 180 is 9 o'clock and a positive sweep runs clockwise over the top, so a
     * sweep of 180 ends at 3 o'clock. Both sweeps start at 0, so no colored arc is visible until a
     * ratio or sweep is set.
     */
    private float sweepAngle1 = 0, startAngle1 = 180, sweepAngle2 = 0, startAngle2 = 180;
    public CircleAngleAnimation animator;
    private RectF rectF;
    private String TAG = "custom.ArcDrawable";

    public ArcDrawable2(Context context) {
        super(context);
        this.context = context;
        init();

    }

    /**
     * init() sets every paint from color resources, and the fill and colors passed here are then
     * applied to them. rectF is rebuilt from the clip bounds on every draw.
     */
    public ArcDrawable2(Context context, Rect rectSize, float fillRatio, int strokeOneColor, int bgStrokeColor) {
        super(context);
        this.context = context;
        this.fillRatio1 = fillRatio;
        this.rectF = new RectF(rectSize);
        this.strokeOneColor = strokeOneColor;
        this.bgStrokeColor = bgStrokeColor;
        // init must come before setParams1 and setBgStrokeColor, since both write to paints that
        // init creates.
        init();
        setParams1(strokeOneColor, fillRatio);
        setBgStrokeColor(bgStrokeColor);

    }

    public float getStartAngle1() {
        return startAngle1;
    }

    public void setStartAngle1(float startAngle1) {
        this.startAngle1 = startAngle1;
    }

    public float getStartAngle2() {
        return startAngle2;
    }

    public void setStartAngle2(float startAngle2) {
        this.startAngle2 = startAngle2;
    }

    public ArcDrawable2(Context context, AttributeSet attr) {
        super(context, attr);
        this.context = context;
        init();
    }

    public float getSweepAngle2() {
        return sweepAngle2;
    }

    public void setSweepAngle2(float sweepAngle2) {
        this.sweepAngle2 = sweepAngle2;
    }

    public int getStrokeTwoColor() {
        return strokeTwoColor;
    }

    public void setStrokeTwoColor(int strokeTwoColor) {
        this.strokeTwoColor = strokeTwoColor;
        // This is the only setter here that invalidates, so the new color shows on the next frame.
        this.paint_two.setColor(strokeTwoColor);
        invalidate();
    }


    public float getSweepAngle1() {
        return sweepAngle1;
    }

    public void setSweepAngle1(float sweepAngle1) {
        // This does not redraw. Callers outside the animation paths must call invalidate
        // themselves.
        this.sweepAngle1 = sweepAngle1;
    }

    public int getBgStrokeColor() {
        return bgStrokeColor;
    }

    /**
     * The background color is applied to the paint without a redraw.
     */
    public void setBgStrokeColor(int bgStrokeColor) {
        this.bgStrokeColor = bgStrokeColor;
        this.bgPaint.setColor(bgStrokeColor);
    }

    public int getStrokeOneColor() {
        return strokeOneColor;
    }

    /**
     * The ratio is taken over half a circle: 0.5 gives 180 * 0.5 = 90 degrees, from 9 to 12
     * o'clock, and 1.0 fills the whole semicircle.
     */
    public void setParams1(int strokeColor, float fillRatio) {
        fillRatio1 = fillRatio;
        setSweepAngle1(180 * fillRatio1);
        this.strokeOneColor = strokeColor;
        paint_one.setColor(strokeColor);
    }

    /**
     * The second sweep is added after the first. Ratios of 0.5 and 0.25 give 90 then 45 degrees,
     * so the second arc runs from 12 o'clock to 45 degrees past it.
     */
    public void setParams2(int strokeColor, float fillRatio) {
        fillRatio2 = fillRatio;
        setSweepAngle2(180 * fillRatio2);
        this.strokeTwoColor = strokeColor;
        paint_two.setColor(strokeColor);
    }



    /**
     * All three paints stroke a 90-pixel antialiased line, far thicker than the ring views. Their
     * colors are resource defaults until replaced.
     */
    private void init() {

        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setColor(ContextCompat.getColor(context, R.color.dull_gray));
        bgPaint.setStyle(Paint.Style.STROKE);
        bgPaint.setStrokeWidth(90);


        paint_one = new Paint();
        paint_one.setAntiAlias(true);
        paint_one.setColor(ContextCompat.getColor(context, R.color.green_order));
        paint_one.setStyle(Paint.Style.STROKE);
        paint_one.setStrokeWidth(90);



        paint_two = new Paint();
        paint_two.setAntiAlias(true);
        paint_two.setColor(ContextCompat.getColor(context, R.color.red));
        paint_two.setStyle(Paint.Style.STROKE);
        paint_two.setStrokeWidth(90);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The inset of 90 matches the paint width. The stroke is centered on the oval, so only 45
        // pixels extend outward, leaving a 45-pixel margin inside the clip bounds.
        int strokeWidth = 90;

        //draw the gray dull arc
        rectF =  new RectF(canvas.getClipBounds());
        rectF.left += strokeWidth;
        rectF.top += strokeWidth;
        rectF.bottom -= strokeWidth;
        rectF.right -= strokeWidth;
        // The background is fixed to the upper half, from 180 for 180 degrees, whatever the start
        // angles are set to.
        canvas.drawArc(rectF, 180, 180, false, bgPaint);

        // The same inset oval is rebuilt before each arc, so all arcs share one shape.
        rectF =  new RectF(canvas.getClipBounds());
        rectF.left += strokeWidth;
        rectF.top += strokeWidth;
        rectF.bottom -= strokeWidth;
        rectF.right -= strokeWidth;
        canvas.drawArc(rectF, getStartAngle1(), getSweepAngle1(), false, paint_one);

        rectF =  new RectF(canvas.getClipBounds());
        rectF.left += strokeWidth;
        rectF.top += strokeWidth;
        rectF.bottom -= strokeWidth;
        rectF.right -= strokeWidth;
        // The second arc starts at startAngle2 + sweepAngle1. With the default 180 and a first
        // sweep of 90, it starts at 270, straight up.
        canvas.drawArc(rectF, getStartAngle2()+getSweepAngle1(), getSweepAngle2(), false, paint_two);

    }

    /**
     * startAngle is the sweep value to animate from, not a drawing angle. ObjectAnimator sets
     * sweepAngle1 through setSweepAngle1 on each frame, moving from startAngle to sweepAngle over
     * time milliseconds.
     */
    public void animateArc(float startAngle, float sweepAngle, long time) {
        invalidate();
        ObjectAnimator arcAnim = ObjectAnimator.ofFloat(this, "sweepAngle1", startAngle, sweepAngle);

        arcAnim.setDuration(time);
        // The setter does not invalidate, so this listener redraws on each frame to make the arc
        // move.
        arcAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                invalidate();

            }
        });
        arcAnim.start();
    }
    private class Animator extends Animation {
        float startAngle = 0f;
        float sweepAngle = 0f;
        long duration = 0;

        public Animator(float startAngle, float sweepAngle, long duration) {
            this.startAngle = startAngle;
            this.sweepAngle = sweepAngle;
            this.setDuration(duration);
            this.setInterpolator(new LinearInterpolator());
        }

        protected void applyTransformation(float interpolatedTime, Transformation transformation) {
            super.applyTransformation(interpolatedTime, transformation);
            float startAngle = this.startAngle;
            float sweepAngle = this.sweepAngle;
        }
    }


    /**
     * Animates the first sweep of the ArcDrawable passed in, not of this view, when started with
     * View.startAnimation. The starting sweep is read from that view when this is constructed.
     */
    public class CircleAngleAnimation extends Animation {

        private ArcDrawable circle;

        private float oldAngle;
        private float newAngle;

        public CircleAngleAnimation(ArcDrawable arcView, float newAngle) {
            this.oldAngle = arcView.getSweepAngle1();
            this.newAngle = newAngle;
            this.circle = arcView;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation transformation) {
            // Linear blend from oldAngle to newAngle: from 0 to 180, interpolatedTime 0.25 gives
            // 45.
            float angle = oldAngle + ((newAngle - oldAngle) * interpolatedTime);
            circle.setSweepAngle1(angle);
            circle.invalidate();
        }
    }

    /**
     * Only base View state is saved. Angles, ratios and colors return to their field defaults on
     * recreation unless set again.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        return super.onSaveInstanceState();
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
    }

}
