/*
 * Property holder that can be attached to a parent holder.
 */
package DortaVio;

/*internal*/ interface NestedPropertyHolder extends PropertyHolder {
	void setParent(PropertyHolder parent);
}
