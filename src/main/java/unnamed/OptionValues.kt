package unnamed

/** The module's five options, as the settings app saves them and the hooks read them. */
data class OptionValues(
    @JvmField val ancRow: Boolean,
    @JvmField val cycleIncludesOff: Boolean,
    @JvmField val island: Boolean,
    @JvmField val appVolumeEntry: Boolean,
    @JvmField val overflowPlacement: OverflowPlacement,
)
