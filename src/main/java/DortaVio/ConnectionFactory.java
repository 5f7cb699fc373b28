/*
 * Supplies input and output channels and tells whether a given connection is accepted.
 */
package DortaVio;

public interface ConnectionFactory
{
   DataChannel getInput();

   DataChannel getOutput();

   boolean accepts(DbConnection dbc);
}
