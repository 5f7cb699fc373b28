package DortaVio;

import java.util.Enumeration;

/**
 * The ValidateKeyword is the equivalent of a validate verbose keyword.
 * 
 * rsb:validate
 */
public class ValidateKeyword implements ScriptStatement {
	/**
	 * The names accepted for the keyword.
	 */
	static final KeywordDefinition KEYWORD_DEFINITION = new KeywordDefinition(
			"validate",
			"rsb:validate",
			"api:validate",
			"arc:validate",
			"assert");

	//internal use
	private String keywordName = null;
	protected AttributeValue itemExpression = null;
	protected AttributeValue attributeExpression = null;
	protected AttributeValue codeExpression = null;
	protected AttributeValue messageExpression = null;
	//source
	protected ParserContext element;

	/**
	 * ValidateKeyword constructor.
	 * @param e Parser context.
	 * @throws LocatedException
	 */
	public ValidateKeyword(ParserContext e) throws LocatedException {

		element = e;
		keywordName = KEYWORD_DEFINITION.resolveName(element);

		// "item" and "code" must match exactly, while names starting "attr", "desc" or "mes" match
		// by prefix. Any other attribute is rejected, and a repeated attribute keeps the last
		// value.
		Enumeration otherAttrs = element.attributes.elements();
		while (otherAttrs.hasMoreElements()) {
			ItemEntry entry = (ItemEntry) otherAttrs.nextElement();
			String name = entry.getName();
			String value = entry.getValue();

			String nameLower = name.toLowerCase();
			if (nameLower.equals("item")) {
				itemExpression = new AttributeValue(value, element);
			} else if (nameLower.startsWith("attr")) {
				attributeExpression = new AttributeValue(value, element);
			} else if (nameLower.equals("code")) {
				codeExpression = new AttributeValue(value, element);
			} else if (
				nameLower.startsWith("desc") || nameLower.startsWith("mes")) {
				messageExpression = new AttributeValue(value, element);
			} else {
				throw new LocatedException(getName(), "Unknown attribute " + nameLower + ".", element);
			}
		}

		// Without item or attr, there is nothing to validate.
		if (attributeExpression == null && itemExpression == null) {
			throw new LocatedException(getName(), "Attribute 'item' or 'attr' must be specified for " + getName() + ".", element);
		}
	}

	/**
	 * Executes the keyword against the service context.
	 * @param context Service context.
	 * @exception SqlException
	 */
	@Override
	public void execute(ServiceContext context)
		throws SqlException {
		context.pushSource(element.source);
		context.pushElement(this);
		try {
			validateSetting(this, context);
		} catch (SqlException ive) {
			// The error is recorded on the context and then rethrown to the caller.
			context.recordError(this, ive);
			throw ive;
		} finally {
			context.popElement(this);
		}
	}
	
	/**
	 * Performs necessary validation of a setting.
	 * @param keyword Keyword to validate.
	 * @param context Service context.
	 * @exception SqlException On error.
	 */
	public static void validateSetting(ValidateKeyword keyword, ServiceContext context)
		throws SqlException {
			
		// Attempt to indicate that the requested value or attribute was valid, or throw a particular error
		boolean successBlock = true;
		String attribute = "";
		String item = "";
		ParameterSet currentSet = null;
		
		// Optionally derive the name of an attribute from the "item" and "attr" attributes
		if (keyword.itemExpression != null) {
			item = keyword.itemExpression.evaluate(context);					 
			currentSet = context.getParameterSet(item);
		}
		if (keyword.attributeExpression != null) {
			attribute = keyword.attributeExpression.evaluate(context);

			// Only the first dot splits the name. For "input.name", set "input" replaces any item
			// set, and the attribute is "name". Without a dot, the current set is used only when
			// no item was given.
			int index = attribute.indexOf('.');
			if (index >= 0){
				item = attribute.substring(0, index);
				currentSet = context.getParameterSet(item);
				attribute = attribute.substring(index+1);
			} else if (keyword.itemExpression == null) {
				currentSet = context.getCurrentSet();
			}
		}
		
		// Attribute exists and has a valid value?
    if (successBlock && currentSet == null) {
			successBlock = false;
		}
		// With no attribute, only the set's existence is checked. Otherwise the attribute needs at
		// least one value, and its value must not be empty.
		if (successBlock && !StringUtils.isEmpty(attribute)) {
			if (successBlock && (currentSet.countValues(attribute) <= 0)) {
				successBlock = false;
			}
			if (successBlock) {
				successBlock = !StringUtils.isEmpty(currentSet.getValue(attribute));
			}				
		}
						 
		// Attribute doesn't exist?
		if (!successBlock) {
			
			// Retrieve optional code and message attributes for the <rsb:validate> keyword
			String errorCode = keyword.getName();
			// The code defaults to the keyword name, and a message expression replaces the default
			// text, e.g. "The name setting is required."
			if (keyword.codeExpression != null) {
				errorCode = keyword.codeExpression.evaluate(context);
			}
			
			String errorMessage = "The ";
			if (StringUtils.isEmpty(attribute)) {
				errorMessage += item;
			} else {
				errorMessage += attribute;
			}
			errorMessage += " setting is required.";
			if (keyword.messageExpression != null) {
				errorMessage = keyword.messageExpression.evaluate(context);
			}

			throw new LocatedException(errorCode, errorMessage, keyword.element);
		}		
	}
	/**
	 * @see StreamWritable
	 */
	@Override
	public String getName() {
		return keywordName;
	}

	/**
	 * ValidateKeyword constructor.
	 * @param name Keyword name.
	 * @param item Item attribute expression.
	 * @param attribute Attribute attribute expression.
	 * @param code Code attribute expression.
	 * @param message Message attribute expression.
	 * @throws LocatedException
	 */
	public ValidateKeyword(
		String name,
		String item,
		String attribute,
		String code,
		String message)
		throws LocatedException {

		// This constructor has no parser context and does not enforce the item-or-attr rule.
		this.keywordName = name;
		if (item != null) {
			this.itemExpression = new AttributeValue(item, null);
		}
		if (attribute != null) {
			this.attributeExpression = new AttributeValue(attribute, null);
		}
		if (code != null) {
			this.codeExpression = new AttributeValue(code, null);
		}
		if (message != null) {
			this.messageExpression = new AttributeValue(message, null);
		}
	}

	/**
	 * @see StreamWritable
	 */
	@Override
	public void generate(ExpressionVisitor visitor)
		throws SqlException {

		if (visitor instanceof DefaultCodeBuilder) {
			this.writeRsbCode((DefaultCodeBuilder) visitor);
		} else {
			visitor.visitText(getName());
		}
	}

	/**
	 * Writes RSB code for this keyword into DefaultCodeBuilder.
	 * @param builder Code builder.
	 * @throws SqlException 
	 */
	private void writeRsbCode(DefaultCodeBuilder builder)
		throws SqlException {
		//source
		if (element != null) {
			builder.appendLocation(element).newLine();
		}

		// Emits RSBValidateKeyWord.Exec(<call>, <context>) as one statement.
		builder.append("RSBValidateKeyWord.Exec(");

		builder
			.appendCall(
				"RSBValidateKeyWord",
				this.getName(),
				this.itemExpression,
				this.attributeExpression,
				this.codeExpression,
				this.messageExpression)
			.append(", ");

		builder.appendContext().append(")").endStatement();
	}
}
