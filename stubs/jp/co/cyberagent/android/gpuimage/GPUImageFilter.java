// Stand-in for a GPUImage filter: the 4 x 5 colour matrix that the stand-in renderer GPUImage applies.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageFilter {
    final float[] colorMatrix;

    public GPUImageFilter(float[] colorMatrix) {
        this.colorMatrix = colorMatrix;
    }
}
