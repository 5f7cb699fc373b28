/*
 * Declares an OperandNode subclass that adds no members of its own.
 */
package DortaVio;

class UnnamedOperand extends OperandNode {}
