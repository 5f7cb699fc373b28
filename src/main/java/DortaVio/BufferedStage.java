package DortaVio;

interface BufferedStage {
  void write(FndList list) throws Exception;

  void read(FndList list) throws Exception;

  FndList getBuffer();

  int getSize();

  void reset();
}
