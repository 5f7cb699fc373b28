package DortaVio;

/**
 * Callback interface notified as work progresses.
 */
public interface ProgressListener3 {
  /**
   * Called as the operation progresses.
   *
   * @param progress The progress value.
   */
  void onProgress(int progress);
}
