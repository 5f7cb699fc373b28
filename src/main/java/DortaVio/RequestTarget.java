package DortaVio;

/**
 * The receiver of the calls a {@link DeferredRequest} holds back and performs later, under the
 * receiver's lock.
 */
abstract class RequestTarget {
	/** The lock the deferred calls run under. */
	final Object lock = new Object();

	abstract void runBulk(byte[] bytes, String valueOne, String valueTwo, String valueThree, boolean[] flags);

	abstract void runSingle(String value);

	abstract void runRead(CipherStateException argument);

	abstract void runWrite(CipherStateException argument);

	abstract void runWithArgs(CipherStateException argument, Object firstArg, Object secondArg);

	abstract void runNamed(String name, CipherStateException argument);

	abstract void runReset(CipherStateException argument);
}
