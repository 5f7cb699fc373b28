package DortaVio;

/**
 * Base of the adapters; the pass-through adapter adds nothing to it.
 */
class AdapterBase {
}
