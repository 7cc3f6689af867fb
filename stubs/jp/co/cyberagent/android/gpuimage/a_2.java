// Stand-in for GPUImage (a GPU renderer) under its shrunk name: draws the set bitmap through the set filter's
// colour matrix with android.graphics instead of on the GPU.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

public class a_2 {
    private GPUImageFilter filter;
    private Bitmap bitmap;

    public a_2(Context context) {
    }

    /** Sets the filter. */
    public void a(GPUImageFilter filter) {
        this.filter = filter;
    }

    /** Sets the picture. */
    public void a(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** The picture with the filter applied. */
    public Bitmap c() {
        Bitmap filtered = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(filter.colorMatrix));
        new Canvas(filtered).drawBitmap(bitmap, 0, 0, paint);
        return filtered;
    }
}
