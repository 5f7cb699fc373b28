package DortaVio;

/**
 * The converter of the values of TIME columns: the conversions of {@link DateTimeConverter2} for a
 * column of type TIME, with the time formats set by {@link DateTimeConverter2#create}.
 */
class TimeValueConverter extends DateTimeConverter2 {

	TimeValueConverter() {
		super();
	}
}
