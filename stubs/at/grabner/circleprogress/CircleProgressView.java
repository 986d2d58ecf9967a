/*
 * Stand-in for the CircleProgressView library, which no registry here serves: a small working view
 * with only the members this app calls. It draws an arc for its value out of 100, with the value.
 */
package at.grabner.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float value;

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setValue(float value) {
        this.value = value;
        invalidate();
    }

    public float getValue() {
        return value;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = getWidth() / 12f;
        float size = Math.min(getWidth(), getHeight()) - stroke;
        RectF box = new RectF(stroke / 2, stroke / 2, size + stroke / 2, size + stroke / 2);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.DKGRAY);
        canvas.drawArc(box, 0, 360, false, paint);
        paint.setColor(Color.GREEN);
        canvas.drawArc(box, -90, 360 * value / 100, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setTextSize(size / 5);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(Math.round(value) + "", box.centerX(), box.centerY() + size / 14, paint);
    }
}
