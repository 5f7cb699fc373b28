/*
 * Stores one pending call with its arguments and later runs it on the target while holding the
 * target's lock. Each schedule method sets the call kind and overwrites any call already pending.
 * execute clears the kind, dispatches the call and then wakes every thread waiting on the lock.
 */
package DortaVio;

/**
 * Holds a single pending call and performs it on the DeferredTarget under the target's lock.
 */
class DeferredCall {
  /**
   * The kind codes start at 2; zero means no call is pending.
   */
  private static final int SINGLE_CALL = 2;

  private static final int BULK_CALL = 3;

  private static final int READ_CALL = 4;

  private static final int WRITE_CALL = 5;

  private static final int ARGS_CALL = 6;

  private static final int NAMED_CALL = 7;

  private static final int RESET_CALL = 8;

  private DeferredTarget target;

  private Object lock;

  private int kind;

  private WriteException argument;

  private String name;

  private Object firstArg;

  private Object secondArg;

  private byte[] bytes;

  private String valueOne;

  private String valueTwo;

  private String valueThree;

  private boolean[] flags;

  DeferredCall(DeferredTarget target) {
    this.target = target;
    // The target's own lock object is shared, so execute serializes with any other code that
    // synchronizes on that lock.
    this.lock = target.lock;
  }

  void scheduleRead(WriteException argument) {
    this.kind = READ_CALL;
    this.argument = argument;
  }

  void scheduleNamed(String name, WriteException argument) {
    this.kind = NAMED_CALL;
    this.name = name;
    this.argument = argument;
  }

  void scheduleWrite(WriteException argument) {
    this.kind = WRITE_CALL;
    this.argument = argument;
  }

  /**
   * Schedules a call to runBulk on the target
   * with the given parameters.
   */
  void scheduleBulk(byte[] bytes, String valueOne, String valueTwo, String valueThree, boolean[] flags) {
    this.kind = BULK_CALL;
    this.bytes = bytes;
    this.valueOne = valueOne;
    this.valueTwo = valueTwo;
    this.valueThree = valueThree;
    this.flags = flags;
  }

  /**
   * Schedules a call to runSingle on the target
   * with the given parameters.
   *
   * @param valueThree the parameter to pass to runSingle
   */
  void scheduleSingle(String valueThree) {
    this.kind = SINGLE_CALL;
    this.valueThree = valueThree;
  }

  void scheduleWithArgs(WriteException argument, Object firstArg, Object secondArg) {
    this.kind = ARGS_CALL;
    this.argument = argument;
    this.firstArg = firstArg;
    this.secondArg = secondArg;
  }

  void scheduleReset(WriteException argument) {
    this.kind = RESET_CALL;
    this.argument = argument;
    // The reset call carries no extra arguments, so values left by an earlier scheduleWithArgs are
    // cleared.
    this.firstArg = null;
    this.secondArg = null;
  }

  /**
   * Actually makes the call requested, using the parameters stored.
   */
  void execute() {
    synchronized (this.lock) {
      // The kind is read and set back to zero before the call runs, so isIdle is already true
      // while the target works and stays true if the call throws.
      int currentCall = kind;
      kind = 0;

      switch (currentCall) {
        case BULK_CALL:
          target.runBulk(bytes, valueOne, valueTwo, valueThree, flags);
          break;

        case SINGLE_CALL:
          target.runSingle(valueThree);
          break;

        case READ_CALL:
          target.runRead(argument);
          break;

        case WRITE_CALL:
          target.runWrite(argument);
          break;

        case ARGS_CALL:
          target.runWithArgs(argument, firstArg, secondArg);
          break;

        case NAMED_CALL:
          target.runNamed(name, argument);
          break;

        case RESET_CALL:
          target.runReset(argument);
          break;

        // An idle or unknown kind runs no call, but the waiters are still notified.
        default:
          break;
      }

      ThreadUtils.notifyAllWaiters(lock);
    }
  }

  boolean isIdle() {
    return kind == 0;
  }
}
