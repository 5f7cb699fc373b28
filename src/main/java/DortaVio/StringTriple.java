package DortaVio;

/**
 * A container object for a Triple of strings to clone, compare or just hold data.
 * 
 */
public class StringTriple {

	/**
	 * the first string within this triple
	 */
	private String first;

	/**
	 * the second string within this triple
	 */
	private String second;

	/**
	 * the third string within this triple
	 */
	private String third;

	/**
	 * Constructs an empty StringTriple object.
	 */
	public StringTriple() {
		// All three members start as empty strings, not null.
		this("", "");
	}

	/**
	 * Constructs a new StringTriple object with the specified String members.
	 * 
	 * @param first The first string of the new triple
	 * @param second The second string of the new triple
	 */
	public StringTriple(String first, String second) {
		this(first, second, "");
	}

	/**
	 * Constructs a new StringTriple object with the specified String members.
	 * 
	 * @param first The first string of the new triple
	 * @param second The second string of the new triple
	 * @param third The third string of the new triple
	 */
	public StringTriple(String first, String second, String third) {
		this.first = first;
		this.second = second;
		this.third = third;
	}

	/**
	 * Returns this Triple's first string.
	 * 
	 * @return the first string
	 * 
	 * @see #setFirst(String)
	 */
	public String getFirst() {
		return first;
	}

	/**
	 * Returns this Triple's second string.
	 * 
	 * @return the second string
	 * 
	 * @see #setSecond(String)
	 */
	public String getSecond() {
		return second;
	}

	/**
	 * Returns this Triple's third string.
	 * 
	 * @return the third string
	 * 
	 * @see #setThird(String)
	 */
	public String getThird() {
		return third;
	}

	/**
	 * Sets the first string of this triple.
	 * 
	 * @param value The first string of this triple
	 * 
	 * @see #getFirst()
	 */
	public void setFirst(String value) throws AsnException {
		// AsnException is declared but never thrown here. Callers must still handle it.
		first = value;
	}

	/**
	 * Sets the second string of this triple.
	 * 
	 * @param value The second string of this triple
	 * 
	 * @see #getSecond()
	 */
	public void setSecond(String value) throws AsnException {
		second = value;
	}

	/**
	 * Sets the third string of this triple.
	 * 
	 * @param value The third string of this triple
	 * 
	 * @see #getThird()
	 */
	public void setThird(String value) throws AsnException {
		third = value;
	}

	/**
	 * Returns a clone of this Triple.
	 * 
	 * @return a cloned copy of this Triple
	 * @throws CloneNotSupportedException
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		// Builds a new triple through copyOf rather than Object.clone. The member strings are
		// shared.
		return copyOf(this);
	}

	/**
	 * Copies the specified Triple.
	 * 
	 * @param source The source object
	 * @return null if the source is null, a copy of it if it is a StringTriple, otherwise an empty
	 *         StringTriple
	 */
	public static StringTriple copyOf(Object source) {
		// A null source gives null. Any other non-triple gives an empty triple rather than an
		// exception.
		if (source == null)
			return null;

		StringTriple dest = new StringTriple();

		if (source instanceof StringTriple) {
			dest.first = ((StringTriple) source).first;
			dest.second = ((StringTriple) source).second;
			dest.third = ((StringTriple) source).third;
		}

		return dest;
	}

	/**
	 * Tests if the specified objects are equal. This method checks to see whether the members of
	 * the corresponding Triple objects are equal.
	 * 
	 * @param a The first Triple
	 * @param b The second Triple
	 * @return true, if the specified Triple objects are equal; false otherwise
	 */
	public static boolean equalTriples(Object a, Object b) {
		StringTriple source = null, target = null;

		// A null argument counts as an empty triple, so equalTriples(null, new StringTriple()) is
		// true. Any other non-triple throws ClassCastException.
		source = (a == null) ? new StringTriple() : ((StringTriple) a);
		target = (b == null) ? new StringTriple() : ((StringTriple) b);

		// Members of a must not be null. A null member in b only compares as unequal.
		return source.first.equals(target.first) && (source.second.equals(target.second)
				&& (source.third.equals(target.third)));
	}
}
