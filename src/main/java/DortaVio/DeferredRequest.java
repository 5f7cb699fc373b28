package DortaVio;

/**
 * Holds a single pending call and performs it on the RequestTarget under the target's lock.
 */
class DeferredRequest {
  private RequestTarget target;

  private Object lock;

  private int kind;

  private CipherStateException argument;

  private String name;

  private Object firstArg;

  private Object secondArg;

  private byte[] bytes;

  private String valueOne;

  private String valueTwo;

  private String valueThree;

  private boolean[] flags;

  /**
   * Works like DeferredCall with the same kind numbers: 2 single, 3 bulk, 4 read, 5 write, 6 args,
   * 7 named, 8 reset. 0 means idle.
   */
  DeferredRequest(RequestTarget target) {
    this.target = target;
    this.lock = target.lock;
  }

  void scheduleRead(CipherStateException argument) {
    this.kind = 4;
    this.argument = argument;
  }

  /**
   * Each schedule method overwrites kind, so an earlier call not yet executed is replaced.
   */
  void scheduleNamed(String name, CipherStateException argument) {
    this.kind = 7;
    this.name = name;
    this.argument = argument;
  }

  void scheduleWrite(CipherStateException argument) {
    this.kind = 5;
    this.argument = argument;
  }

  /**
   * Schedules a call to runBulk on the target
   * with the given parameters.
   */
  void scheduleBulk(byte[] bytes, String valueOne, String valueTwo, String valueThree, boolean[] flags) {
    this.kind = 3;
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
    this.kind = 2;
    this.valueThree = valueThree;
  }

  void scheduleWithArgs(CipherStateException argument, Object firstArg, Object secondArg) {
    this.kind = 6;
    this.argument = argument;
    this.firstArg = firstArg;
    this.secondArg = secondArg;
  }

  /**
   * Clears the extra arguments so runReset never gets values from a previous call.
   */
  void scheduleReset(CipherStateException argument) {
    this.kind = 8;
    this.argument = argument;
    this.firstArg = null;
    this.secondArg = null;
  }

  /**
   * Actually makes the call requested, using the parameters stored.
   */
  void execute() {
    synchronized (this.lock) {
      // kind is reset under the lock before the call, so isIdle reports true once waiters are
      // notified.
      int currentCall = kind;
      kind = 0;

      switch (currentCall) {
        case 3:
          target.runBulk(bytes, valueOne, valueTwo, valueThree, flags);
          break;

        case 2:
          target.runSingle(valueThree);
          break;

        case 4:
          target.runRead(argument);
          break;

        case 5:
          target.runWrite(argument);
          break;

        case 6:
          target.runWithArgs(argument, firstArg, secondArg);
          break;

        case 7:
          target.runNamed(name, argument);
          break;

        case 8:
          target.runReset(argument);
          break;

        default:
          break;
      }

      // Waiters on the lock are woken after every execute, whether or not a call ran.
      NetworkUtils.notifyWaiters(lock);
    }
  }

  boolean isIdle() {
    return kind == 0;
  }
}
