package DortaVio;

/**
 * Base of the extensions.
 */
class ExtensionBase {
}
