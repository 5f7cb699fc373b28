package DortaVio;

public class NamedArguments {
    private String name;
    private String[] arguments;

    /**
     * Creates a new NamedArguments object.
     */
    public NamedArguments(String name, String[] arguments) {
        this.name = name;
        // The array is kept as passed in, so later changes by the caller show through
        // getArguments.
        this.arguments = arguments;
    }

    /**
     * Returns the name.
     *
     * @return string containing the name.
     */
    public String getName() {
        return this.name;
    }

    /**
     * Returns the arguments.
     *
     * @return an array containing the arguments.
     */
    public String[] getArguments() {
        return this.arguments;
    }

}
