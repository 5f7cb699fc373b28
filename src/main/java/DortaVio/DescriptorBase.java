package DortaVio;

/**
 * Base of the field descriptors.
 */
class DescriptorBase {
}
