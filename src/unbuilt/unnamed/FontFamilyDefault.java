/*
 * A platform font family whose only behaviour is to print itself as FontFamily.Default.
 */
package unnamed;

public final class FontFamilyDefault extends PlatformFontFamily {

    @Override
    public final String toString() {
        return "FontFamily.Default";
    }
}
