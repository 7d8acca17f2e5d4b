/*
 * Custom view that draws a rotating quarter arc while spinning is on. Each draw advances the angle
 * and asks for the next frame, so the animation keeps itself going until stopSpinning.
 */
package in.brivatro.o3erp.npsteachers.ProgressWheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A spinning arc shown while a screen loads.
 */
public class ProgressWheel extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private boolean spinning;
    private int angle;

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.rgb(0x21, 0x96, 0xF3));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(8);
    }

    public void startSpinning() {
        spinning = true;
        invalidate();
    }

    public void stopSpinning() {
        spinning = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (spinning) {
            // An 8-pixel inset keeps the 8-pixel stroke, which straddles the arc's path, inside
            // the view.
            bounds.set(8, 8, getWidth() - 8, getHeight() - 8);
            canvas.drawArc(bounds, angle, 90, false, paint);
            // 10 degrees per frame gives a full turn every 36 frames, and the modulo keeps angle
            // within 0 to 350.
            angle = (angle + 10) % 360;
            postInvalidateOnAnimation();
        }
    }
}
