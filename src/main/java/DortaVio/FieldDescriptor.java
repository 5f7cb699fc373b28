/*
 * Gives DescriptorBase a package-private subtype without adding any members.
 */
package DortaVio;

class FieldDescriptor extends DescriptorBase {
}
