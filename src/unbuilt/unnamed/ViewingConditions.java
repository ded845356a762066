/*
 * Precomputes one shared set of viewing-condition values for the CAM16 color model from the D65
 * white point and mid-gray luminance. The static block derives each value in order and fills the
 * STANDARD fields before the fence, then publishes STANDARD after it.
 */
package unnamed;

import java.lang.invoke.VarHandle;

public final class ViewingConditions {
    public float[] rgbD;
    public float fl;
    public float flRoot;
    public float n;
    public float z;
    public float nbb;
    public float ncb;
    public float c;
    public float nc;
    public float aw;
    static public final ViewingConditions STANDARD;

    static {
        float[] whitePoint = SharedUtils.whitePointD65;
        float adaptingLuminance = (float) (SharedUtils.midGrayLuminance() * 63.66197723675813 / 100.0);
        float[][] matrix = SharedUtils.xyzToCam16Rgb;
        float rW = matrix[0][0] * whitePoint[0] + matrix[0][1] * whitePoint[1] + matrix[0][2] * whitePoint[2];
        float gW = matrix[1][0] * whitePoint[0] + matrix[1][1] * whitePoint[1] + matrix[1][2] * whitePoint[2];
        float bW = matrix[2][0] * whitePoint[0] + matrix[2][1] * whitePoint[1] + matrix[2][2] * whitePoint[2];
        // The exponential term is positive, so degree stays below 1. The clamp keeps degree within
        // 0 to 1.
        float degree = (1.0f - ((float)Math.exp(-(adaptingLuminance + 42.0f) / 92.0f)) * 0.27777779f) * 1.0f;
        if(((double)degree) > 1.0) {
            degree = 1.0f;
        }
        else if(((double)degree) < 0.0) {
            degree = 0.0f;
        }
        // Each channel factor blends 100 over the white's response with 1 by degree: degree 1
        // gives 100/rW, and degree 0 gives 1.
        float rD = 100.0f / rW * degree + 1.0f - degree;
        float gD = 100.0f / gW * degree + 1.0f - degree;
        float bD = 100.0f / bW * degree + 1.0f - degree;
        float[] rgbDFactors = {rD, gD, bD};
        float k = 1.0f / (adaptingLuminance * 5.0f + 1.0f);
        float k4 = k * k * k * k;
        float k4F = 1.0f - k4;
        // The luminance factor mixes a cube-root term weighted by (1 - k^4)^2 with the adapting
        // luminance weighted by k^4, where k shrinks as luminance grows.
        float luminanceFactor = 0.1f * k4F * k4F * ((float)Math.cbrt(adaptingLuminance * 5.0)) + k4 * adaptingLuminance;
        float backgroundRatio = SharedUtils.midGrayLuminance() / whitePoint[1];
        float exponent = ((float)Math.sqrt(backgroundRatio)) + 1.48f;
        float inductionFactor = 0.725f / ((float)Math.pow(backgroundRatio, 0.2));
        // The white's adapted channels go through a 0.42 power and then 400x/(x + 27.13). Weighted
        // 2, 1 and 0.05 and scaled by the induction factor, they give aw.
        float[] rgbAFactors = {((float)Math.pow(rgbDFactors[0] * luminanceFactor * rW / 100.0, 0.42)), ((float)Math.pow(rgbDFactors[1] * luminanceFactor * gW / 100.0, 0.42)), ((float)Math.pow(rgbDFactors[2] * luminanceFactor * bW / 100.0, 0.42))};
        float[] rgbA = {rgbAFactors[0] * 400.0f / (rgbAFactors[0] + 27.13f), rgbAFactors[1] * 400.0f / (rgbAFactors[1] + 27.13f), rgbAFactors[2] * 400.0f / (rgbAFactors[2] + 27.13f)};
        float achromaticWhite = (rgbA[2] * 0.05f + (rgbA[0] * 2.0f + rgbA[1])) * inductionFactor;
        float luminanceRoot = (float)Math.pow(luminanceFactor, 0.25);
        ViewingConditions conditions = new ViewingConditions();
        conditions.n = backgroundRatio;
        conditions.aw = achromaticWhite;
        conditions.nbb = inductionFactor;
        conditions.ncb = inductionFactor;
        conditions.c = 0.69f;
        conditions.nc = 1.0f;
        conditions.rgbD = rgbDFactors;
        conditions.fl = luminanceFactor;
        conditions.flRoot = luminanceRoot;
        conditions.z = exponent;
        VarHandle.storeStoreFence();
        STANDARD = conditions;
    }
}
