package DortaVio;

/**
 * Base of the component adapters.
 */
class BaseComponent {
}
