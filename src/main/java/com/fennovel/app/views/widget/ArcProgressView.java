/*
 * Draws an arc-shaped progress gauge in two passes: first a track arc of mAngle degrees starting
 * at startAngle, then a progress arc of mIncludedAngle degrees over it, each stroked with a sweep
 * gradient. setValues turns a value into a target sweep and starts setAnimation, whose frame
 * updates write mIncludedAngle and post redraws while the whole view fades in. onDraw recomputes
 * the center, rebuilds the paints and calls drawArc on every frame. Styled attributes set the
 * start angle, sweep, center mode and slide colors, and a negative start angle switches both
 * passes to reversed color arrays.
 */
package com.fennovel.app.views.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import com.fennovel.app.R;
import com.nineoldandroids.animation.ObjectAnimator;

import java.text.DecimalFormat;

/**
 * explain :自定义弧形滑块
 */


public class ArcProgressView extends View {

    private Paint mArcPaint;//弧形画笔
    private float centerX;
    private float centerY;
    private int mAnimatorValue;
    private int mMaxValue;
    private int mMinValue;
    private Paint mTextPaint;
    private boolean mCenter = false;
    /**
     * Degrees clockwise from the positive x axis, as Canvas.drawArc measures them; with the
     * default 270 sweep the track runs from 135 to 405, that is 45, leaving the gap at the bottom.
     */
    private float startAngle = 135;
    private float endAngle = 45;//结束角度
    /**
     * Total sweep of the track arc; setValues also scales values against it.
     */
    private float mAngle = 270;//内部弧形剩余角度
    /**
     * Sweep of the progress arc, animated from 0 toward the target by setAnimation and read on
     * each draw.
     */
    private float mIncludedAngle = 0;//内部弧形角度
    private boolean mReverse = false;//更改弧线之间顺序
    private float mStrokeWith = 6;// 弧线宽度
    private String mDes = "";
    private String mPaintColor = "#666666";

    DecimalFormat df   = new   DecimalFormat("0.0");
    //自己设置arc颜色
    private int[] center_arc_bg_color = {Color.parseColor("#0C2443")
            ,Color.parseColor(mPaintColor)
    };//渐变bg颜色
    /**
     * Two-stop track gradient for non-center mode, replaceable through setSildeBgColor.
     */
    private int[] side_arc_bg_color = {Color.parseColor("#666666")
            ,Color.parseColor("#2C6492")
    };//渐变bg颜色
    /**
     * The same stops swapped, used for the track whenever startAngle is negative.
     */
    private int[] side_rev_arc_bg_color = {Color.parseColor("#2C6492")
            ,Color.parseColor("#666666")
    };//渐变bg颜色
    /**
     * These getResources calls run as field initializers, which execute after the View super
     * constructor returns, so resources are already available.
     */
    private int[] colors = new int[]{
            getResources().getColor(R.color.colorCenterStart),
            getResources().getColor(R.color.colorAccent2),
            getResources().getColor(R.color.colorAccent5),
            getResources().getColor(R.color.colorCenterEnd)};//渐变颜色数组
    /**
     * Stops of colors in reverse order, used for the progress arc in center mode when startAngle
     * is negative.
     */
    private int[] rev_colors = new int[]{
            getResources().getColor(R.color.colorCenterEnd),
            getResources().getColor(R.color.colorAccent5),
            getResources().getColor(R.color.colorAccent2),
            getResources().getColor(R.color.colorCenterStart)};//渐变颜色数组

    private int[] side_colors = new int[]{
            getResources().getColor(R.color.colorSideStart),
            getResources().getColor(R.color.colorSideEnd),
            getResources().getColor(R.color.colorSideEnd),
            getResources().getColor(R.color.colorSideEnd)};//渐变颜色数组

    private int[] side_rev_colors = new int[]{
            getResources().getColor(R.color.colorSideEnd),
            getResources().getColor(R.color.colorSideEnd),
            getResources().getColor(R.color.colorSideEnd),
            getResources().getColor(R.color.colorSideStart)};//渐变颜色数组
    private int[] bg_colors = new int[]{
            getResources().getColor(R.color.colorBgStart),
            getResources().getColor(R.color.colorBgStart),
            getResources().getColor(R.color.colorBgEnd)};//渐变颜色数组
    private int[] bg_rev_colors = new int[]{
            getResources().getColor(R.color.colorBgEnd),
            getResources().getColor(R.color.colorBgStart),
            getResources().getColor(R.color.colorBgStart)};//渐变颜色数组
    private int SlideColorStart;
    private int SlideColorEnd;
    private int padding = 5;
    private float maxCount = 100.0f;
    private double[] position_line = {0.2f, 0.4f, 0.5f, 0.7f, 0.9f, 1.0f};
    private float[] positions = new float[colors.length];

    /**
     * Chains to the three-argument constructor with no attributes, so every styled value keeps its
     * default.
     */
    public ArcProgressView(Context context) {
        this(context, null);
    }

    public ArcProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    /**
     * Each styleable value is read by its index; an absent attribute keeps the field default
     * assigned above, and the two slide colors fall back to the same hex values as
     * side_arc_bg_color.
     */
    public ArcProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.ArcProgressView, defStyleAttr, 0);
        startAngle = t.getFloat(6, startAngle);
        mAngle = t.getFloat(2, mAngle);
        mReverse = t.getBoolean(3, mReverse);
        mCenter = t.getBoolean(0, mCenter);
        SlideColorStart = t.getInt(5, Color.parseColor("#666666"));
        SlideColorEnd = t.getInt(4, Color.parseColor("#2C6492"));
    }

    private void initPaint() {
        mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);// 初始化画笔  抗锯齿
        mArcPaint.setAntiAlias(true);
        mArcPaint.setColor(Color.parseColor(mPaintColor));
        // Alpha 0.8 * 100 = 80 on the 0 to 255 scale, so both arcs draw at about 31% opacity.
        mArcPaint.setAlpha((int) (0.8 * 100));
        mArcPaint.setStrokeJoin(Paint.Join.ROUND);
        mArcPaint.setStyle(Paint.Style.STROKE);//画笔为描边
        // Stroke width converted from dp, e.g. 6dp becomes 18px at density 3.
        mArcPaint.setStrokeWidth(dp2px(mStrokeWith));

        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setColor(Color.parseColor("#FF4A40"));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(dp2px(25));
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Integer division happens before widening to float, so a width of 301 gives 150, not
        // 150.5.
        centerX = getWidth() / 2;
        centerY = getHeight() / 2;
        // Paints are recreated on every frame, so any change made to them elsewhere lasts only
        // until the next draw.
        initPaint();
        drawArc(canvas);
    }

    private void drawText(Canvas canvas) {
        Rect bounds = new Rect();
        String contentText = String.valueOf(mAnimatorValue);
        mTextPaint.getTextBounds(contentText, 0, contentText.length(), bounds);
        canvas.drawText(String.valueOf(mAnimatorValue), centerX, centerY + bounds.height(), mTextPaint);

        //画内容
        mTextPaint.setColor(Color.parseColor("#999999"));
        mTextPaint.setTextSize(dp2px(12));
        mTextPaint.getTextBounds(mDes, 0, mDes.length(), bounds);
        canvas.drawText(mDes, centerX, centerY + bounds.height() * 2 + dp2px(10), mTextPaint);
    }


    public void setSildeBgColor(int[] side_arc_bg_color) {
        this.side_arc_bg_color = side_arc_bg_color;
    }

    private void drawArc(Canvas canvas) {

        // Inset on each side by mStrokeWith as raw pixels plus 5dp, e.g. 6 + 10 = 16px at density
        // 2, keeping the stroke inside the view.
        RectF mRect = new RectF(mStrokeWith + dp2px(5), mStrokeWith + dp2px(5), this.getWidth() - mStrokeWith - dp2px(5), this.getHeight() - mStrokeWith - dp2px(5)); //矩形
        Shader mShader;
        Matrix matrix = new Matrix();
        // Center mode rotates the track gradient by 45 degrees; otherwise the matrix stays at
        // identity.
        if (mCenter) {
            mShader = new SweepGradient(centerX, centerX, center_arc_bg_color, null);
            matrix.setRotate(45, centerX, centerX);
        } else {
            mShader = new SweepGradient(centerX, centerX, side_arc_bg_color, null);
        }
        // A negative start angle overrides both choices above with the reversed side gradient,
        // rotated to begin at startAngle.
        if (startAngle < 0) {
            mShader = new SweepGradient(centerX, centerX, side_rev_arc_bg_color, null);
            matrix.setRotate(startAngle, centerX, centerX);//让颜色从起始角度开始
        }

        mShader.setLocalMatrix(matrix);
        mArcPaint.setShader(mShader);
        // First pass: the full track of mAngle degrees.
        canvas.drawArc(mRect, startAngle, mAngle, false, mArcPaint);

        LinearGradient linearGradient = new LinearGradient(0, 0, 100, 100, colors, null, Shader.TileMode.MIRROR);
        // Second pass picks the four-stop progress gradient, reversed when startAngle is negative,
        // with mCenter choosing the center or side set.
        if (startAngle < 0) {
            if (mCenter) {
                mShader = new SweepGradient(centerX, centerX, rev_colors, null);
            } else {
                mShader = new SweepGradient(centerX, centerX, side_rev_colors, null);
            }
        } else {
            if (mCenter) {
                mShader = new SweepGradient(centerX, centerX, colors, null);
            } else {
                mShader = new SweepGradient(centerX, centerX, side_colors, null);
            }
        }
        // setRotate replaces any earlier rotation, so the progress gradient begins at startAngle
        // whichever branch ran above.
        matrix.setRotate(startAngle, centerX, centerX);//让颜色从起始角度开始
        mShader.setLocalMatrix(matrix);

        mArcPaint.setShader(mShader);
        // Drawn after the track with the same paint so it covers it; while mIncludedAngle is 0
        // nothing visible is added.
        canvas.drawArc(mRect, startAngle, mIncludedAngle, false, mArcPaint);

    }

    /**
     * explain :开始动画
     *
     * @param start 起始角度
     * @param end   结束角度
     */
    private void setAnimation(float start, float end, int valueV, int duration) {
        // Each frame writes the animated float into mIncludedAngle and posts a redraw, so onDraw
        // grows the progress arc from start to end.
        ValueAnimator anim = ValueAnimator.ofFloat(start, end);  //设置刷新动画
        anim.setDuration(duration);
        anim.setTarget(mIncludedAngle);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mIncludedAngle = (float) animation.getAnimatedValue();
                postInvalidate();
            }
        });
        anim.start();
        // Separately fades the whole view from 0.1 to full opacity over a fixed 1500 ms, whatever
        // duration is passed in.
        ObjectAnimator a = ObjectAnimator.ofFloat(this, "alpha", 0.1f, 1f);
        a.setDuration(1500);
        a.start();
    }

    private int currentValue;

    public void setValues(int minValue, int maxValue, int value, String des) {
        mDes = des;
        mMaxValue = maxValue;
        mMinValue = minValue;
        // Only the upper bound is clamped; a value below minValue or below zero passes through
        // unchanged.
        if (value > maxValue) {
            value = maxValue;
        }
        // Example: value 50, maxValue 100 and mAngle 270 give 0.5 * 270 = 135 degrees.
        float mSweepAngle = ((float) value / (float) maxValue * mAngle);
        // The animation restarts from 0 only when the clamped value changes; since currentValue
        // starts at 0, a first call with 0 starts no animation.
        if (currentValue != value) {
            setAnimation(0, mSweepAngle, value, 1500);
        }
        currentValue = value;
    }

    public float dp2px(float dp) {
        // Uses the system display density rather than the view's context, e.g. 25dp is 75px at
        // density 3.
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
