/*
 * Converts colours between ARGB integers and CAM16 appearance values, using shared matrices from
 * Lists and adaptation constants from ViewingConditions. fromArgb linearizes the sRGB channels,
 * maps them to XYZ and then to the CAM16 cone space, and applies adaptation and nonlinear
 * compression to get hue, chroma, lightness and the UCS coordinates. fromJch builds the UCS
 * coordinates directly from J, C and h. toArgb runs the forward steps in reverse for the given
 * viewing conditions and passes the resulting XYZ to XyzColors.
 */
package unnamed;

import android.graphics.Color;

/**
 * A CAM16 color with hue, chroma, lightness and CAM16-UCS coordinates.
 */

public final class Cam16Color {
    /**
     * Hue in degrees; fromArgb always keeps it in [0, 360).
     */
    public final float hue;
    public final float chroma;
    /**
     * CAM16 lightness J. A value of 0 makes toArgb treat the colour as achromatic.
     */
    public final float lightness;
    public final float ucsLightness;
    public final float ucsA;
    public final float ucsB;

    /**
     * The last three arguments are stored as the UCS lightness and the UCS a and b coordinates, in
     * that order.
     */
    public Cam16Color(float hue, float chroma, float lightness, float j, float m, float s) {
        this.hue = hue;
        this.chroma = chroma;
        this.lightness = lightness;
        ucsLightness = j;
        ucsA = m;
        ucsB = s;
    }


    public static Cam16Color fromArgb(int argb) {
        ViewingConditions vc = ViewingConditions.STANDARD;
        float redL = Lists.linearized(Color.red(argb));
        float greenL = Lists.linearized(Color.green(argb));
        float blueL = Lists.linearized(Color.blue(argb));
        float x = Lists.SRGB_TO_XYZ[0][0] * redL + Lists.SRGB_TO_XYZ[0][1] * greenL + Lists.SRGB_TO_XYZ[0][2] * blueL;
        float y = Lists.SRGB_TO_XYZ[1][0] * redL + Lists.SRGB_TO_XYZ[1][1] * greenL + Lists.SRGB_TO_XYZ[1][2] * blueL;
        float z = Lists.SRGB_TO_XYZ[2][0] * redL + Lists.SRGB_TO_XYZ[2][1] * greenL + Lists.SRGB_TO_XYZ[2][2] * blueL;
        float rL = Lists.XYZ_TO_CAM16RGB[0][0] * x + Lists.XYZ_TO_CAM16RGB[0][1] * y + Lists.XYZ_TO_CAM16RGB[0][2] * z;
        float gL = Lists.XYZ_TO_CAM16RGB[1][0] * x + Lists.XYZ_TO_CAM16RGB[1][1] * y + Lists.XYZ_TO_CAM16RGB[1][2] * z;
        float bL = Lists.XYZ_TO_CAM16RGB[2][0] * x + Lists.XYZ_TO_CAM16RGB[2][1] * y + Lists.XYZ_TO_CAM16RGB[2][2] * z;
        // Scales each cone response by its per-channel discount factor from the viewing
        // conditions.
        float rD = vc.rgbD[0] * rL;
        float gD = vc.rgbD[1] * gL;
        float bD = vc.rgbD[2] * bL;
        // Compression is applied to the magnitude only, and the sign is put back on the next
        // lines, so negative responses stay negative.
        float rAF = (float) Math.pow(vc.fl * Math.abs(rD) / 100.0, 0.42);
        float gAF = (float) Math.pow(vc.fl * Math.abs(gD) / 100.0, 0.42);
        float bAF = (float) Math.pow(vc.fl * Math.abs(bD) / 100.0, 0.42);
        // Maps a compressed value F to 400·F/(F+27.13), which keeps the magnitude below 400.
        float rA = (Math.signum(rD) * 400f * rAF) / (rAF + 27.13f);
        float gA = (Math.signum(gD) * 400f * gAF) / (gAF + 27.13f);
        float bA = (Math.signum(bD) * 400f * bAF) / (bAF + 27.13f);
        // a and b are the opponent colour axes, u feeds the chroma denominator and p2 is the
        // achromatic sum.
        float a = (11f * rA + -12f * gA + bA) / 11f;
        float b = (1f * rA + 1f * gA + -2f * bA) / 9f;
        float u = (20f * rA + 20f * gA + 21f * bA) / 20f;
        float p2 = (40f * rA + 20f * gA + 1f * bA) / 20f;
        float atan2 = (float) Math.atan2(b, a);
        float atanDegrees = atan2 * 180f / (float) Math.PI;
        // atan2 gives an angle in (-180, 180], so a negative value gets 360 added. For example,
        // -30 becomes 330.
        float hueDegrees = atanDegrees < 0f ? atanDegrees + 360f : atanDegrees >= 360f ? atanDegrees - 360f : atanDegrees;
        float hueRadians = hueDegrees * (float) Math.PI / 180f;
        float ac = p2 * vc.nbb;
        // J = 100·(A/Aw)^(c·z), which is the achromatic response relative to white.
        float j = 100.0f * (float) Math.pow(ac / vc.aw, vc.c * vc.z);
        // Hues below 20.14 degrees are raised by 360 before the eccentricity term. For example, 10
        // becomes 370.
        float huePrime = hueDegrees < 20.14 ? hueDegrees + 360f : hueDegrees;
        float eHue = 0.25f * (float) (Math.cos(2f + huePrime * Math.PI / 180f) + 3.8);
        float p1 = eHue * (50000f / 13f) * vc.nc * vc.ncb;
        float t = (p1 * (float) Math.sqrt(a * a + b * b)) / (u + 0.305f);
        float alpha = (float) (Math.pow(t, 0.9) * Math.pow(1.64 - Math.pow(0.29, vc.n), 0.73));
        // Chroma C = alpha·sqrt(J/100). Colourfulness M is C scaled by flRoot.
        double c = alpha * (float) Math.sqrt(j / 100.0);
        float m = (float) (c * vc.flRoot);
        // J* = 1.7·J/(1 + 0.007·J), which fixes the ends: J = 0 gives 0 and J = 100 gives 170/1.7
        // = 100.
        float jstar = (1.0f + 100.0f * 0.007f) * j / (1.0f + 0.007f * j);
        // M* = ln(1 + 0.0228·M)/0.0228 compresses colourfulness, and a* and b* place it at the hue
        // angle.
        double mstar = Math.log(1.0 + 0.0228 * m) / 0.0228;
        float astar = (float) (mstar * Math.cos(hueRadians));
        float bstar = (float) (mstar * Math.sin(hueRadians));
        return new Cam16Color(hueDegrees, (float) c, j, jstar, astar, bstar);
    }

    /**
     * Uses the same J* and M* formulas as fromArgb, but the given hue is stored without being
     * normalized.
     */
    public static Cam16Color fromJch(float j, float c, float h) {
        ViewingConditions vc = ViewingConditions.STANDARD;
        float jstar = (1.0f + 100.0f * 0.007f) * j / (1.0f + 0.007f * j);
        // M is c·flRoot, folded straight into the log compression.
        float m = (float) (Math.log(1 + 0.0228 * c * vc.flRoot) / 0.0228);
        float hueRadians = h * (float) Math.PI / 180f;
        float astar = (float) (m * (float) Math.cos(hueRadians));
        float bstar = (float) (m * (float) Math.sin(hueRadians));
        return new Cam16Color(h, c, j, jstar, astar, bstar);
    }

    public final int toArgb(ViewingConditions viewingConditions) {

        // When chroma or lightness is zero, alpha is set to 0, which avoids dividing by sqrt(0)
        // when J is 0.
        float alpha = chroma == 0.0 || lightness == 0.0 ? 0.0f : chroma / (float) Math.sqrt(lightness / 100.0);

        // Inverts alpha = t^0.9·(1.64 − 0.29^n)^0.73 to recover t.
        float t = (float) Math.pow(alpha / Math.pow(1.64 - Math.pow(0.29, viewingConditions.n), 0.73), 1.0 / 0.9);
        float h = hue * (float) Math.PI / 180f;
        float eHue = 0.25f * (float) (Math.cos(h + 2.0) + 3.8);
        // Inverts J = 100·(A/Aw)^(c·z) to recover the achromatic response.
        float ac = viewingConditions.aw * (float) Math.pow(lightness / 100.0, 1.0 / viewingConditions.c / viewingConditions.z);
        float p1 = eHue * (50000f / 13f) * viewingConditions.nc * viewingConditions.ncb;
        float p2 = ac / viewingConditions.nbb;
        float hsin = (float) Math.sin(h);
        float hcos = (float) Math.cos(h);

        // gamma is the length of (a, b) along the hue direction that satisfies the t and
        // eccentricity relation.
        float gamma = 23.0f * (p2 + 0.305f) * t / (23.0f * p1 + 11.0f * t * hcos + 108.0f * t * hsin);
        float a = gamma * hcos;
        float b = gamma * hsin;
        // Solves the linear system that undoes the a, b and p2 sums to recover the compressed cone
        // responses.
        float rA = (460.0f * p2 + 451.0f * a + 288.0f * b) / 1403.0f;
        float gA = (460.0f * p2 - 891.0f * a - 261.0f * b) / 1403.0f;
        float bA = (460.0f * p2 - 220.0f * a - 6300.0f * b) / 1403.0f;

        // Inverse of 400·F/(F+27.13). A response of 400 or more in magnitude makes the quotient
        // negative, and max clamps it to 0 before the fractional power.
        float rCBase = (float) Math.max(0, (27.13 * Math.abs(rA)) / (400.0 - Math.abs(rA)));
        float rC = Math.signum(rA) * (100.0f / viewingConditions.fl) * (float) Math.pow(rCBase, 1.0 / 0.42);
        float gCBase = (float) Math.max(0, (27.13 * Math.abs(gA)) / (400.0 - Math.abs(gA)));
        float gC = Math.signum(gA) * (100.0f / viewingConditions.fl) * (float) Math.pow(gCBase, 1.0 / 0.42);
        float bCBase = (float) Math.max(0, (27.13 * Math.abs(bA)) / (400.0 - Math.abs(bA)));
        float bC = Math.signum(bA) * (100.0f / viewingConditions.fl) * (float) Math.pow(bCBase, 1.0 / 0.42);
        // Removes the per-channel discount factors that fromArgb applied.
        float rF = rC / viewingConditions.rgbD[0];
        float gF = gC / viewingConditions.rgbD[1];
        float bF = bC / viewingConditions.rgbD[2];

        // Converts cone space back to XYZ, and XyzColors turns that into the final ARGB value.
        float x = Lists.CAM16RGB_TO_XYZ[0][0] * rF + Lists.CAM16RGB_TO_XYZ[0][1] * gF + Lists.CAM16RGB_TO_XYZ[0][2] * bF;
        float y = Lists.CAM16RGB_TO_XYZ[1][0] * rF + Lists.CAM16RGB_TO_XYZ[1][1] * gF + Lists.CAM16RGB_TO_XYZ[1][2] * bF;
        float z = Lists.CAM16RGB_TO_XYZ[2][0] * rF + Lists.CAM16RGB_TO_XYZ[2][1] * gF + Lists.CAM16RGB_TO_XYZ[2][2] * bF;
        return XyzColors.argbFromXyz(x, y, z);
    }
}
