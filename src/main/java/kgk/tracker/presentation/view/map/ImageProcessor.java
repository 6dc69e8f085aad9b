package kgk.tracker.presentation.view.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * Renders a view that is not on screen into a bitmap, for use as a map marker icon.
 */
public final class ImageProcessor {

    public static Bitmap bitmapFromView(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
