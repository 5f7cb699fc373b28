/*
 * Declares a stage that writes and reads CellRow lists and exposes its buffer, its size and a
 * reset.
 */
package DortaVio;

interface BufferedStage {
  void write(CellRow list) throws Exception;

  void read(CellRow list) throws Exception;

  CellRow getBuffer();

  int getSize();

  void reset();
}
