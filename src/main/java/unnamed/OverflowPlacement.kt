package unnamed

/** Where the volume panel's overflow goes when it does not fit: a side button, or nowhere. */
enum class OverflowPlacement { SIDE, HIDDEN }
