/*
 * Row callback with begin, per-row step and finish, each able to throw SqlException.
 */
package DortaVio;

public interface StepHandler {

    void step(RowContext row) throws SqlException;

    void begin() throws SqlException;

    void finish() throws SqlException;

}
