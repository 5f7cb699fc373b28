package DortaVio;

import java.util.Stack;

/**
 * The elements an XML writer has open, innermost last.
 */
public class ElementStack extends Stack<OpenElement>
{
}
