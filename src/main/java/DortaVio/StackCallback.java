package DortaVio;

/**
 * Callback attached to an IntStack by its owner.
 */
interface StackCallback {
}
