package DortaVio;

/**
 * Base of the options: an option can enumerate its alternatives.
 */
interface OptionBase {

	/**
	 * Enumerates the alternatives of this option.
	 *
	 * @param first true to restart at the first alternative
	 * @return the next alternative, or null when there is none left
	 */
	BooleanOption nextOption(boolean first);
}
