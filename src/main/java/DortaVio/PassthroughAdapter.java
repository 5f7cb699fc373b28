/*
 * Concrete subclass of AdapterBase that adds no members and takes all of its behaviour from the
 * base.
 */
package DortaVio;

class PassthroughAdapter extends AdapterBase {

}
