package DortaVio;

/**
 * A constant select item.
 */
public interface ConstantColumn {
}
