/*
 * Interface combining JsonKey and Condition with checks for whether an object is valid and whether
 * it is read-only.
 */
package DortaVio;

public interface StatusFlags extends JsonKey, Condition {
	
	public boolean isValid();

	public boolean isReadOnly();
}
