package DortaVio;

/**
 * A column reference that range filters order by table and name.
 */
public interface SegmentBase extends Segment {
}
