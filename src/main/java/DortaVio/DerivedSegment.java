package DortaVio;

/**
 * A column computed from other columns: its value cannot be carried over
 * to equal columns.
 */
public interface DerivedSegment extends Segment {
}
