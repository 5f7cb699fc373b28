package DortaVio;

class ByteArrayDump extends ByteSequenceBase {
  public ByteArrayDump() {
    configure(11, 4, false);
    level = 3;
  }

  @Override
  public String toString() {
    super.toString();
    byte[] b = getBytes();
    for (int i = 0; i < getLength(); i++) {
      text.append(", ");
      text.append(ByteFormatter.formatByte(b[i]));
    }
    return text.getText();
  }

}
