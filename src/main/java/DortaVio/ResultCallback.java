package DortaVio;

/**
 * What a statement gives the scripts it runs so that their results reach it (the writer of the
 * fragments of a result); it travels with the result of the run.
 */
public interface ResultCallback {
}
