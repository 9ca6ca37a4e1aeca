/*
 * Draws a ring progress indicator with a 4-pixel stroke: a full gray circle with up to two colored
 * arcs over it. The first arc starts at 12 o'clock and the second continues where the first ends.
 * setParams1 and setParams2 turn a fill ratio into a sweep over 360 degrees, and onDraw reads only
 * the start and sweep angles. The first sweep can be animated with animateArc or with
 * CircleAngleAnimation. Every constructor calls init, which builds the paints before any setter
 * uses them.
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

public class ArcDrawable3 extends View {

    private float fillRatio1 = 1.0f, fillRatio2 = 1.0f;
    private Context context;
    private Paint paint_one, bgPaint;
    private int strokeOneColor = 0, strokeTwoColor;
    private Paint paint_two;
    private int bgStrokeColor = 0;
    /**
     * In drawArc terms, 270 is 12 o'clock and a positive sweep runs clockwise. Both sweeps start
     * at 0, so no colored arc is visible until a ratio or sweep is set.
     */
    private float sweepAngle1 = 0, startAngle1 = 270, sweepAngle2 = 0, startAngle2 = 270;
    public CircleAngleAnimation animator;
    private RectF rectF;
    private String TAG = "custom.ArcDrawable";

    public ArcDrawable3(Context context) {
        super(context);
        this.context = context;
        init();

    }

    /**
     * init() sets every paint from color resources, and the fill and colors passed here are then
     * applied to them. rectF is rebuilt from the clip bounds on every draw.
     */
    public ArcDrawable3(Context context, Rect rectSize, float fillRatio, int strokeOneColor, int bgStrokeColor) {
        super(context);
        this.context = context;
        this.fillRatio1 = fillRatio;
        this.rectF = new RectF(rectSize);
        this.strokeOneColor = strokeOneColor;
        this.bgStrokeColor = bgStrokeColor;
        // init must come before setParams1 and setBgStrokeColor, because both use the paints init
        // creates.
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

    public ArcDrawable3(Context context, AttributeSet attr) {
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
        // This setter invalidates, so the new color shows on the next frame; the sweep and
        // background setters do not.
        this.paint_two.setColor(strokeTwoColor);
        invalidate();
    }


    public float getSweepAngle1() {
        return sweepAngle1;
    }

    public void setSweepAngle1(float sweepAngle1) {
        // This does not redraw. The animation paths invalidate after each change, and other
        // callers must do so.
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
     * A ratio of 0.75 gives 360 * 0.75 = 270 degrees, from 12 o'clock clockwise to 9 o'clock.
     */
    public void setParams1(int strokeColor, float fillRatio) {
        fillRatio1 = fillRatio;
        setSweepAngle1(360 * fillRatio1);
        this.strokeOneColor = strokeColor;
        paint_one.setColor(strokeColor);
    }

    /**
     * The second sweep is added after the first. Ratios of 0.75 and 0.25 give 270 then 90 degrees,
     * closing the ring back at 12 o'clock.
     */
    public void setParams2(int strokeColor, float fillRatio) {
        fillRatio2 = fillRatio;
        setSweepAngle2(360 * fillRatio2);
        this.strokeTwoColor = strokeColor;
        paint_two.setColor(strokeColor);
    }



    /**
     * All three paints stroke a 4-pixel antialiased line, with resource default colors until they
     * are replaced.
     */
    private void init() {

        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setColor(ContextCompat.getColor(context, R.color.dull_gray));
        bgPaint.setStyle(Paint.Style.STROKE);
        bgPaint.setStrokeWidth(4);


        paint_one = new Paint();
        paint_one.setAntiAlias(true);
        paint_one.setColor(ContextCompat.getColor(context, R.color.green_order));
        paint_one.setStyle(Paint.Style.STROKE);
        paint_one.setStrokeWidth(4);



        paint_two = new Paint();
        paint_two.setAntiAlias(true);
        paint_two.setColor(ContextCompat.getColor(context, R.color.red));
        paint_two.setStyle(Paint.Style.STROKE);
        paint_two.setStrokeWidth(4);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The inset is 2 against a 4-pixel stroke. Half the stroke, 2 pixels, lies outside the
        // oval, so its outer edge reaches exactly the clip bounds.
        int strokeWidth = 2;
        //draw the gray dull arc
        rectF =  new RectF(canvas.getClipBounds());
        rectF.left += strokeWidth;
        rectF.top += strokeWidth;
        rectF.bottom -= strokeWidth;
        rectF.right -= strokeWidth;
        // A sweep of 360 from 0 draws the whole background ring, outline only.
        canvas.drawArc(rectF, 0, 360, false, bgPaint);

        // The oval is rebuilt the same way for each arc, so all three arcs share one circle.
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
        // The second arc starts at startAngle2 + sweepAngle1. With the default 270 and a first
        // sweep of 270, it starts at 540, which is 9 o'clock.
        canvas.drawArc(rectF, getStartAngle2()+getSweepAngle1(), getSweepAngle2(), false, paint_two);

    }

    /**
     * startAngle is the sweep value to animate from. ObjectAnimator calls setSweepAngle1 each
     * frame, moving from startAngle to sweepAngle over time milliseconds.
     */
    public void animateArc(float startAngle, float sweepAngle, long time) {
        invalidate();
        ObjectAnimator arcAnim = ObjectAnimator.ofFloat(this, "sweepAngle1", startAngle, sweepAngle);

        arcAnim.setDuration(time);
        // setSweepAngle1 does not invalidate, so this listener redraws on each frame to make the
        // change visible.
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
     * Animates the first sweep of the given view when started with View.startAnimation. The
     * starting sweep is read in the constructor, so build it once the intended starting sweep is
     * set.
     */
    public class CircleAngleAnimation extends Animation {

        private ArcDrawable3 circle;

        private float oldAngle;
        private float newAngle;

        public CircleAngleAnimation(ArcDrawable3 arcView, float newAngle) {
            this.oldAngle = arcView.getSweepAngle1();
            this.newAngle = newAngle;
            this.circle = arcView;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation transformation) {
            // Linear blend from oldAngle to newAngle: from 0 to 360, interpolatedTime 0.75 gives
            // 270. The explicit invalidate is needed because the setter does not redraw.
            float angle = oldAngle + ((newAngle - oldAngle) * interpolatedTime);
            circle.setSweepAngle1(angle);
            circle.invalidate();
        }
    }

    /**
     * Only base View state is saved, not angles, ratios or colors. A recreated view starts from
     * its field defaults.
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
