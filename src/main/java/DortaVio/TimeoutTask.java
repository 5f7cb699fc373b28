/*
 * Builds a TaskBase from the connection and command with the fixed third argument 10.
 */
package DortaVio;

public class TimeoutTask extends TaskBase {

    public TimeoutTask(Object connection, Object command) {
        super(connection, command, 10);

    }

}
