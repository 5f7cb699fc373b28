package DortaVio;

import java.util.List;

/**
 * Mapping of options to their values.
 */
public interface OptionMapping {

	/** Stores the value of an option. */
	void putOption(BooleanOption option, OptionValue value);

	/** The value of an option, or null. */
	OptionValue getOption(BooleanOption key);

	/** Removes the given options, or all options when the list is null. */
	void removeOptions(List<BooleanOption> optionList);
}
