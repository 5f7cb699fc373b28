package DortaVio;

interface BooleanOption extends OptionBase {
	boolean isEnabled();
	BooleanOption withEnabled(boolean enabled);
}
