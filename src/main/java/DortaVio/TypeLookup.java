/*
 * Treats a JSON key as matching when the inherited containsKey lookup finds it.
 */
package DortaVio;

class TypeLookup extends LookupMap {
	
	public TypeLookup() {
		super(-99);
	}

	@Override
	public boolean matches(JsonKey key) {
		return this.containsKey(key);
	}
}
