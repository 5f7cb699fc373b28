package DortaVio;

class CipherEngine2 extends CipherBase {
  private int[] encKeySchedule = new int[32];

  private int[] decKeySchedule = new int[32];

  private int[] macKeySchedule = new int[32];

  /**
   * Expands three key schedules from the key; a key that is not 24 bytes long
   * reuses the first schedule as the third.
   */
  CipherEngine2(byte[] byteArray, byte[] initVector, int mode, int infoCode, int padder) {
    super(initVector, 8, 8, mode, infoCode, padder);
    KeyScheduleUtils.expand(byteArray, 0, encKeySchedule);
    KeyScheduleUtils.expand(byteArray, 8, decKeySchedule);

    // Only a 24-byte key gets its own third schedule, from the bytes at offset 16.
    if (byteArray.length == 24) {
      macKeySchedule = new int[32];
      KeyScheduleUtils.expand(byteArray, 16, macKeySchedule);
    } else {
      // This is the same array, not a copy; both fields refer to the first schedule.
      macKeySchedule = encKeySchedule;
    }

    initialized = true;
    keyed = true;
  }

  @Override
  protected void applyKeys() throws Exception {
    CipherCore.process(state, encKeySchedule, decKeySchedule, macKeySchedule);
  }
}
