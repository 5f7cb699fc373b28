package DortaVio;

/**
 * Function-style keyword that returns a single string value:
 * <b>setc</b>, <b>rsb:setc</b>, <b>api:setc</b>, or <b>arc:setc</b>.
 */
public class SetcStatement extends SetKeyword
{
    /** Shared descriptor used by the parser to recognise this keyword variant. */
    static final KeywordDefinition descriptor = new KeywordDefinition("setc", "rsb:setc", "api:setc", "arc:setc");

    /**
     * Set from the parsed text or the constructor argument; getKeyword returns it as is.
     */
    private String keyword = null;   // the keyword variant of this instance

    /**
     * Creates a new instance from the parser context.
     *
     * @param ctx Parser context positioned at the keyword
     */
    public SetcStatement(ParserContext ctx) throws LocatedException
    {
        super(ctx);
        keyword = descriptor.parse(ctx);
    }

    /**
     * Creates a new instance from pre-parsed values.
     */
    public SetcStatement(String kw, String col, String xpath, String aliasName, String path, String jsonPath) throws LocatedException
    {
        super(kw, col, xpath, aliasName, path, jsonPath);
        // kw is stored without checking it against the descriptor's variants.
        keyword = kw;
    }

    /**
     * Returns the keyword of this instance.
     */
    @Override
    public String getKeyword()
    {
        return keyword;
    }

    /**
     * Returns the literal value if one is set, otherwise the text of the argument,
     * or an empty string if neither is present.
     *
     * @param ctx service context
     * @return The resolved value
     */
    @Override
    protected String resolveValue(ServiceContext ctx) throws SqlException
    {
        // A literal takes precedence. The argument's text is used only when no literal is set, and
        // the empty string when neither is present.
        String result = "";
        if (literalValue == null && argument != null)
            result = argument.getText();
        else if (literalValue != null)
            result = literalValue;

        return result;
    }

    /**
     * Dispatches this expression to the visitor.
     *
     * @param visitor The expression visitor to receive this node
     */
    @Override
    public void generate(ExpressionVisitor visitor) throws SqlException
    {
        // The code builder always gets the fixed name "RSBSetcKeyWord", whichever variant was
        // parsed. Other visitors get this instance's keyword.
        if (visitor instanceof DefaultCodeBuilder)
            writeKeyword((DefaultCodeBuilder) visitor, "RSBSetcKeyWord");
        else
            visitor.visitKeyword(getKeyword());
    }
}
