/*
 * Draws a fixed-size circular progress indicator: a white disc with a light gray outline, a
 * gradient arc that sweeps clockwise from the top in proportion to progress, and centered text
 * below it. setProgress clamps the value and calls invalidate, so onDraw later runs drawRing and
 * then drawLabels with a center and radius taken from the view width. arcPaint is shared by every
 * ring drawing step and is reconfigured at each one, so the order of its settings matters.
 */
package com.bririrex.ad.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressBar extends View {

    private Paint arcPaint;
    private Paint percentPaint;
    private Paint loadingPaint;

    /**
     * Sets the ring thickness, the inset of the gradient, and the percent text size (50 * 2 =
     * 100).
     */
    private int strokeWidth = 50;
    private float progress = 0;
    private int[] gradientColors = {Color.parseColor("#27B197"), Color.parseColor("#00A6D5")};
    /**
     * Recomputed on every draw from progress; for example, 25 gives 90 degrees.
     */
    private float sweepAngle;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setDither(true);
        arcPaint.setStrokeWidth(strokeWidth);


        percentPaint = new Paint();
        percentPaint.setAntiAlias(true);
        percentPaint.setDither(true);
        percentPaint.setTextAlign(Paint.Align.CENTER);
        percentPaint.setColor(Color.parseColor("#27B197"));
        percentPaint.setFakeBoldText(true);
        percentPaint.setStrokeWidth(0);
        percentPaint.setTextSize(strokeWidth * 2);

        loadingPaint = new Paint();
        loadingPaint.setAntiAlias(true);
        loadingPaint.setDither(true);
        loadingPaint.setColor(Color.parseColor("#999999"));
        loadingPaint.setTextAlign(Paint.Align.CENTER);
        loadingPaint.setFakeBoldText(true);
        loadingPaint.setStrokeWidth(0);
        loadingPaint.setTextSize(35);
    }

    private void drawRing(Canvas canvas, int centerXY, int radius) {

        // The shader is cleared first because the previous frame left the gradient on arcPaint,
        // and that gradient would override the white fill color.
        arcPaint.setShader(null);
        arcPaint.setColor(Color.WHITE);
        arcPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(centerXY, centerXY, radius, arcPaint);

        arcPaint.setColor(Color.LTGRAY);
        arcPaint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(centerXY, centerXY, radius, arcPaint);

        RectF oval = new RectF(centerXY - radius, centerXY - radius, centerXY
                + radius, centerXY + radius);


        // The gradient runs diagonally, from (50, 50) to (450, 450) at the 500x500 measured size,
        // which mirrors the ring's stroke inset.
        LinearGradient linearGradient = new LinearGradient(strokeWidth, strokeWidth
                , getMeasuredWidth() - strokeWidth, getMeasuredHeight() - strokeWidth, gradientColors, null, Shader.TileMode.MIRROR);
        arcPaint.setShader(linearGradient);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        sweepAngle = 360 * progress / 100;
        // A start angle of -90 places the arc's start at the top; a positive sweep goes clockwise.
        canvas.drawArc(oval, -90, sweepAngle, false, arcPaint);
    }

    private void drawLabels(Canvas canvas, int centerXY, int radius) {

        // Formats with two decimals in the default locale; for example, 42.5 becomes "42.50%".
        String percentStr = String.format("%.2f", progress);
        percentStr += "%";
        Rect percentBounds = new Rect();
        percentPaint.getTextBounds(percentStr, 0, percentStr.length(), percentBounds);
        Paint.FontMetricsInt percentTextFontMetrics = percentPaint.getFontMetricsInt();
        // Centers the text vertically on centerXY: the baseline sits half the font's full height
        // below center, minus its descent.
        int percentTextBaseline = centerXY + (percentTextFontMetrics.bottom - percentTextFontMetrics.top)/2 - percentTextFontMetrics.bottom;
        canvas.drawText(percentStr, centerXY, percentTextBaseline, percentPaint);


        String loadingStr = "游戏更新中...";

        Rect loadingBounds = new Rect();
        loadingPaint.getTextBounds(loadingStr, 0, loadingStr.length(), loadingBounds);
        Paint.FontMetricsInt loadingTextFontMetrics = loadingPaint.getFontMetricsInt();
        // Places the status line under the percent text: half the percent font height, then a 40
        // px gap, then the line is centered by its own font metrics.
        int loadingTextBaseline = centerXY + (percentTextFontMetrics.bottom - percentTextFontMetrics.top)/2 + 40 + (loadingTextFontMetrics.bottom - loadingTextFontMetrics.top)/2 - loadingTextFontMetrics.bottom;
        canvas.drawText(loadingStr, centerXY, loadingTextBaseline , loadingPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // The width alone sets both center coordinates; at width 500, the center is 250 and the
        // radius is 225, so the stroke's outer edge touches the view border.
        int centerXY = getWidth() / 2;
        int radius = centerXY - strokeWidth / 2;

        drawRing(canvas, centerXY, radius);
        drawLabels(canvas, centerXY, radius);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored, and the view always requests 500x500 pixels.
        int width = 500;
        int height = 500;
        setMeasuredDimension(width,height);
    }

    public void setProgress(float progress) {
        // Clamps to the range 0 to 100; for example, 150 becomes 100 and -3 becomes 0.
        this.progress = progress < 0 ? 0 : progress;
        this.progress = this.progress > 100 ? 100 : this.progress;
        invalidate();
    }
}
