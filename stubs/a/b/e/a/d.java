package a.b.e.a;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for the AndroidX DrawerArrowDrawable, under the name the code knows: three bars, the
 * middle one shortened as the drawer opens.
 */
public class d extends Drawable {
    public final Paint paint = new Paint();
    public final int size;
    public float progress;

    public d(Context context) {
        paint.setColor(Color.WHITE);
        size = Math.round(24 * context.getResources().getDisplayMetrics().density);
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        final Rect r = getBounds();
        final float bar = r.height() / 5f;
        for (int i = 0; i < 3; i++) {
            final float right = i == 1 ? r.right - progress * r.width() / 2 : r.right;
            canvas.drawRect(r.left, r.top + 2 * i * bar, right, r.top + (2 * i + 1) * bar, paint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
