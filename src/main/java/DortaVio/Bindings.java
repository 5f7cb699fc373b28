package DortaVio;

/**
 * The column substitutions a WHERE predicate needs to be pushed to one
 * table: its columns of other tables mapped to equal columns of that table.
 */
public class Bindings extends SegmentMap {
}
