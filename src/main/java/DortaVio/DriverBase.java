package DortaVio;

/**
 * Base of the driver classes.
 */
class DriverBase {
}
