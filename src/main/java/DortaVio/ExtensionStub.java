/*
 * Concrete subclass of ExtensionBase that adds no members and takes all of its behaviour from the
 * base.
 */
package DortaVio;

class ExtensionStub extends ExtensionBase {

}
