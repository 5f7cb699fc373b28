package DortaVio;

import java.util.HashMap;

/**
 * Column substitutions: a column of one table mapped to the equal column of
 * another.
 */
public class SegmentMap extends HashMap<Segment, Segment> {
}
