package DortaVio;

/**
 * Adds no members of its own; it serves as a separate Marker type.
 */
class PlaceholderMarker implements Marker {
}
