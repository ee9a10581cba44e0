/*
 * Draws a row of progress steps. setStepNum copies the steps and redraws, onMeasure asks for
 * enough height to fit a dot and one label, and onDraw splits the padded width into equal cells,
 * one per step. Each step's state colours its dot, its label and the line coming in from the left.
 */
package com.fennovel.app.views.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.fennovel.app.entitys.StepBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Row of steps: a dot per step joined by lines, with the step's name under it. Steps of state 1
 * (done or current) are drawn in the accent colour, steps of state 0 (to come) in grey.
 */
public class StepsView extends View {

    private static final int DONE = Color.parseColor("#39AFFF");
    private static final int TODO = Color.parseColor("#BCBCBC");

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<StepBean> mSteps = new ArrayList<>();
    private final float mDensity;

    public StepsView(Context context) {
        this(context, null);
    }

    public StepsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = getResources().getDisplayMetrics().density;
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * Copies the caller's list, so later changes to it don't show until the next call; null clears
     * the row.
     */
    public void setStepNum(List<StepBean> steps) {
        mSteps.clear();
        if (steps != null) {
            mSteps.addAll(steps);
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The 6dp radius gives a 12dp dot, plus margins, for 16dp, and then 2.5 text sizes for the
        // label. For example, density 2 with 24px text gives 32 + 60 = 92px, plus padding.
        int height = (int) (16 * mDensity + 2.5f * mPaint.getTextSize()) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int n = mSteps.size();
        if (n == 0) {
            return;
        }
        float radius = 6 * mDensity;
        // Steps get equal cells. For example, 300px of content and 3 steps give 100px cells,
        // centred 50, 150 and 250px from the left padding.
        float cell = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) n;
        float cy = getPaddingTop() + radius + 2 * mDensity;
        mPaint.setStrokeWidth(2 * mDensity);
        for (int i = 0; i < n; i++) {
            StepBean step = mSteps.get(i);
            float cx = getPaddingLeft() + cell * (i + 0.5f);
            mPaint.setColor(step.getState() == 1 ? DONE : TODO);
            if (i > 0) {
                // Spans from the right edge of the previous dot to the left edge of this one.
                canvas.drawLine(cx - cell + radius, cy, cx - radius, cy, mPaint);
            }
            canvas.drawCircle(cx, cy, radius, mPaint);
            if (step.getName() != null) {
                canvas.drawText(step.getName(), cx, cy + radius + 1.5f * mPaint.getTextSize(), mPaint);
            }
        }
    }
}
