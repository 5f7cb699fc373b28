/*
 * Script statement that raises a LocatedException whose code, message and details come from
 * attribute expressions evaluated at run time. The parsing constructor reads these from an
 * element's attributes, while the string constructor takes them directly and has no element.
 * execute records the position, enters the context, throws through throwError, reports the failure
 * to the context and then leaves. generate emits a throw call for DefaultCodeBuilder and only the
 * statement name for any other visitor.
 */
package DortaVio;

import java.util.Enumeration;

/**
 * Throw statement. Used to generate exceptions to be handled in Catch statements.
 * <p/>
 *
 */

public class ThrowStatement implements ScriptStatement {

    static final KeywordDefinition NAMES = new KeywordDefinition(
            "throw", "rsb:throw", "api:throw", "arc:throw");

    private String name = null;
    private AttributeValue code;
    private AttributeValue message;
    private AttributeValue details;
    private ParserContext element;

    public ThrowStatement(ParserContext element) throws LocatedException {
        this.element = element;
        name = NAMES.nameFor(element);
        ItemEntry attr;
        int nItem = 0;

        // Names are matched case-sensitively: code exactly, message by the prefixes "desc" or
        // "mes" (for example "description" or "message"), and details by prefix. A repeated
        // attribute overwrites the earlier value.
        for (Enumeration enF = this.element.attributes.elements(); enF.hasMoreElements(); ++nItem) {
            attr = (ItemEntry) enF.nextElement();
            String keyname = attr.getName();
            String sval = attr.getValue();
            if (keyname.equals("code"))
                code = new AttributeValue(sval, this.element);
            else if (keyname.startsWith("desc") || keyname.startsWith("mes"))
                message = new AttributeValue(sval, this.element);
            else if (keyname.startsWith("details"))
                details = new AttributeValue(sval, this.element);
            else
                throw new LocatedException(getName(), "Unknown attribute " + keyname + ".", this.element);
        }

        // Only code is required. Message and details default to empty-string values, so throwError
        // can evaluate all three attributes without a null check.
        if (code == null)
            throw new LocatedException(getName(), "Attribute code must be specified.", this.element);
        if (message == null) {
            message = new AttributeValue("", this.element);
        }
        if (details == null) {
            details = new AttributeValue("", this.element);
        }
    }

    /* Executes the statement in the given context.
     * The thrown exception is reported to the context before it is rethrown.
     */
    @Override
    public void execute(ServiceContext context) throws SqlException {
        context.setPosition(this.element.position);
        context.enter(this);
        try {
            throwError(this, context);
        } catch (SqlException t) {
            // The failure is reported to the context and then rethrown unchanged, and leave in the
            // finally block runs on both the normal and the failing path.
            context.fail(this, t);
            throw t;
        } finally {
            context.leave(this);
        }
    }

    /* Throws the exception described by the statement's attributes.
     */
    public static void throwError(ThrowStatement engine, ServiceContext context) throws SqlException {
        // The three attributes are evaluated in this order: code, then message, then details.
        LocatedException t = new LocatedException(engine.code.evaluate(context),
                engine.message.evaluate(context),
                engine.element);
        t.setDetails(engine.details.evaluate(context));
        throw t;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Create a ThrowStatement class instance.
     */
    public ThrowStatement(String algorithm, String code, String message, String details) throws LocatedException {
        // No defaults are substituted here, so a null argument leaves that field null. The element
        // also stays null, which generateRsb checks before writing a location.
        name = algorithm;
        if (code != null)
            this.code = new AttributeValue(code, null);
        if (message != null)
            this.message = new AttributeValue(message, null);
        if (details != null)
            this.details = new AttributeValue(details, null);
    }

    @Override
    public void generate(ExpressionVisitor cb) throws SqlException {
        if (cb instanceof DefaultCodeBuilder)
            generateRsb((DefaultCodeBuilder) cb);
        else
            cb.appendName(this.getName());
    }

    private void generateRsb(DefaultCodeBuilder cb) throws SqlException {
        // A location line is written only when the statement was parsed from an element.
        if (element != null)
            cb.appendLocation(element).newLine();
        cb.append("RSBThrowKeyWord.Exec(");
        cb.appendCall(
                "RSBThrowKeyWord",
                this.getName(),
                code,
                message,
                details).append(", ");
        cb.appendContext().append(")").endStatement();
    }
}
