/*
 * Converts between bytes and packet objects in the OpenPGP packet layout. Each packet starts with
 * a header byte whose bit 7 is set and whose bit 6 selects the new or old format; the remaining
 * bits give a tag, and a length and a body follow. createRecord picks the class for a header byte.
 * decodeRange and readRecords parse packets from an array or a stream, joining partial-length
 * chunks into one body before load, and encodeRange writes each packet back with a single length.
 */
package DortaVio;

import java.util.Vector;

public class RecordCodec {

  /**
   * Only tags 1 to 19 give a record. Tags 15 and 16 get a generic SessionKeyPacket that carries
   * the tag, and any other tag gives null, which the decoders report as error 107.
   */
  public static SessionKeyPacket createRecord(byte ctb) {
    SessionKeyPacket rec = null;
    boolean pl = PacketUtil.isBitSet(ctb, 6);
    int tag = PacketUtil.tagOf(ctb);
    if (tag > 0 && tag < 20) {
      switch (tag) {
        case 1:
          rec = new PublicKeyEncryptedSessionKeyPacket();
          break;
        case 2:
          rec = new SignaturePacket();
          break;
        case 3:
          rec = new SymmetricKeySessionKeyPacket();
          break;
        case 4:
          rec = new OnePassSignaturePacket();
          break;
        case 5:
          rec = new SecretKeyPacket();
          break;
        case 6:
          rec = new PublicKeyPacket();
          break;
        case 7:
          rec = new SecretSubkeyPacket();
          break;
        case 8:
          rec = new CompressedDataPacket();
          break;
        case 9:
          rec = new CipherStream();
          break;
        case 10:
          rec = new MarkerPacket();
          break;
        case 11:
          rec = new LiteralDataPacket();
          break;
        case 12:
          rec = new TrustPacket();
          break;
        case 13:
          rec = new UserIdPacket();
          break;
        case 14:
          rec = new PublicSubkeyPacket();
          break;
        case 17:
          rec = new UserAttributePacket();
          break;
        case 18:
          rec = new IntegrityProtectedDataPacket();
          break;
        case 19:
          rec = new ModificationDetectionCodePacket();
          break;
        default:
          rec = new SessionKeyPacket();
          rec.setTag(tag);
          break;
      }
      rec.setNewFormat(pl);
    }
    return rec;
  }

  public static boolean isEmpty(SessionKeyPacket p) {
    return p.getBodyLength() <= 0;
  }

  public static void decodeAll(Vector persistedRecord, byte[] data, int dataLen) {
    decodeRange(persistedRecord, data, 0, dataLen);
  }

  /**
   * Appends each packet in data[offset, offset+len) in order. If data is null or
   * PacketUtil.lengthOf reports fewer than offset+len bytes, nothing is decoded and nothing is
   * thrown.
   */
  public static void decodeRange(Vector persistedRecord, byte[] data, int offset, int len) {
    SessionKeyPacket rec = null;
    int stop = offset + len;
    if (data != null && PacketUtil.lengthOf(data) >= stop) {
      ByteBuilder bb = new ByteBuilder();
      byte ctb = 0;
      byte[] header = new byte[5];
      while (offset < stop) {
        bb.clear();
        ctb = data[offset++];
        if (!PacketUtil.isBitSet(ctb, 7)) {
          throw new CipherException(105, PacketUtil.errorMessage(
            105));
        }
        rec = createRecord(ctb);
        if (rec == null) {
          throw new CipherException(107, PacketUtil.errorMessage(
            107));
        }

        // One pass per length chunk; in the new format a partial length continues with another
        // length and chunk for the same packet.
        while (true) {
          int i = 0;
          if (rec.isNewFormat()) {
            if (offset >= stop) {
              throw new CipherException(105, PacketUtil.errorMessage(
                105));
            }
            header[0] = data[offset++];
          } else header[0] = ctb;
          int hlen = SessionKeyPacket.decodeLength(header, rec.isNewFormat(), true);
          // hlen counts the length bytes after header[0]; header has room for four of them, and
          // they must also lie inside the range.
          if (hlen > header.length - 1 || hlen > stop - offset) {
            throw new CipherException(105, PacketUtil.errorMessage(
              105));
          }
          for (i = 0; i < hlen; i++) {
            header[i + 1] = data[offset++];
          }
          int plen = SessionKeyPacket.decodeLength(header, rec.isNewFormat(), false);
          // A negative old-format length makes the body run to the end of the range.
          if (!rec.isNewFormat() && plen < 0) {
            bb.appendAll(StringUtils.copyRange(data, offset, stop - offset));
            offset = stop;
          } else {
            if (plen < 0 || plen > stop - offset) {
              throw new CipherException(105, PacketUtil.errorMessage(
                105));
            }
            bb.appendAll(StringUtils.copyRange(data, offset, plen));
            offset += plen;
          }
          if (rec.isNewFormat() && SessionKeyPacket.isPartialLength(header[0])) {
            continue;
          }
          break;
        }
        rec.load(bb.getBytes(), bb.length());
        persistedRecord.add(rec);
      }
    }
  }

  /**
   * Reads at most one packet; a first byte of zero or below reads nothing. The record is added
   * before its body is read, so it stays in the list if a later read throws.
   */
  public static void readRecords(ByteSource input, Vector persistedRecord) {
    SessionKeyPacket rec = null;
    int tag = input.readByte();
    if (tag > 0) {
      boolean j = false;
      boolean done = false;
      byte ctb = (byte)(tag & 0xFF);
      if (!PacketUtil.isBitSet(ctb, 7)) {
        throw new CipherException(105, PacketUtil.errorMessage(
          105));
      }
      rec = createRecord(ctb);
      if (rec == null) {
        throw new CipherException(107, PacketUtil.errorMessage(
          107));
      }
      persistedRecord.add(rec);
      byte[] header = new byte[5];
      byte[] buf = new byte[131072];
      ByteBuilder p = new ByteBuilder();
      do {
        if (rec.isNewFormat()) {
          tag = input.readByte();
          if (tag < 0) {
            throw new CipherException(105, PacketUtil.errorMessage(
              105));
          }
          header[0] = (byte)tag;
        } else header[0] = ctb;
        int hlen = SessionKeyPacket.decodeLength(header, rec.isNewFormat(), true);
        for (int i = 0; i < hlen; i++) {
          tag = input.readByte();
          if (tag < 0) {
            throw new CipherException(105, PacketUtil.errorMessage(
              105));
          }
          header[i + 1] = (byte)tag;
        }
        int plen = SessionKeyPacket.decodeLength(header, rec.isNewFormat(), false);
        // Streaming packets read only their leading header here; cp keeps the input and the
        // remaining length, and the rest of the body stays in the stream.
        if (rec.isStreaming()) {
          done = false;
          StreamingPacket cp = (StreamingPacket) rec;
          int count = 0;
          cp.setInput(input);
          if (rec.isNewFormat()) {
            done = SessionKeyPacket.isPartialLength(header[0]);
            cp.setPartial(done);
          }
          // For tag 11 the header has a fixed part plus a variable part sized from the fixed
          // bytes, so for example plen 100, fixed 6 and variable 4 leave 90 remaining.
          if (rec.getTag() == 11) {
            LiteralDataPacket pl = (LiteralDataPacket) rec;
            //peek
            if (done) {
              int old_avail = p.length();
              if (old_avail == 0) {
                count = input.read(buf, cp.getFixedHeaderLength());
                if (count != cp.getFixedHeaderLength()) {
                  throw new CipherException(105, PacketUtil.errorMessage(
                    105));
                }
                p.append(buf, cp.getFixedHeaderLength());
              }
              int avail = old_avail + plen - (cp.getFixedHeaderLength() + pl.getVariableHeaderLength(p.getBytes()));
              if (avail < 0) {
                j = true;
                count = plen - count;
              } else {
                j = false;
                cp.setRemaining(avail);
                count = pl.getVariableHeaderLength(p.getBytes());
              }
            } else {
              count = input.read(buf, cp.getFixedHeaderLength());
              if (count < cp.getFixedHeaderLength()) {
                throw new CipherException(105, PacketUtil.errorMessage(
                  105));
              }
              cp.setRemaining(plen - cp.getFixedHeaderLength() - pl.getVariableHeaderLength(buf));
              count = pl.getVariableHeaderLength(buf);
              p.append(buf, cp.getFixedHeaderLength());
            }
          } else {
            cp.setRemaining(plen - cp.getFixedHeaderLength());
            count = cp.getFixedHeaderLength();
          }
          //read the content as a single chunk
          while (count > 0) {
            int len = 131072;
            if (count != -1 && count < len) len = count;
            int amount = input.read(buf, len);
            if (amount <= 0) {
              throw new CipherException(105, PacketUtil.errorMessage(
                105));
            }
            p.append(buf, amount);
            count -= amount;
          }
        } else {
          //digest the whole content
          while (plen > 0 || plen == -1) {
            int len = 131072;
            if (plen != -1 && plen < len) len = plen;
            int amount = input.read(buf, len);
            if (amount > 0) {
              p.append(buf, amount);
              if (plen != -1) plen -= amount;
            } else if (plen == -1) {
              break;
            } else {
              throw new CipherException(105, PacketUtil.errorMessage(
                105));
            }
          }
        }
      }
      while (j || (!rec.isStreaming() && rec.isNewFormat() && SessionKeyPacket.isPartialLength(header[0])));
      //process
      rec.load(p.getBytes(), p.length());
    }
  }

  public static void encodeAll(Vector persistedRecord, ByteBuilder bb_out) {
    if (persistedRecord == null) return;
    encodeRange(persistedRecord, 0, persistedRecord.size(), bb_out);
  }

  /**
   * Writes records start to end-1. The new format uses 0xC0 | (tag & 0x3F) followed by
   * writeLength; the old format puts the tag in bits 2-5 and a length type in bits 0-1.
   */
  public static void encodeRange(Vector persistedRecord, int start, int end, ByteBuilder bb_out) {
    SessionKeyPacket rec = null;
    ByteBuilder rec_bb = new ByteBuilder();
    int tag = 0;
    int delta = 0;
    for (int idx = start; persistedRecord != null && idx < end; idx++) {
      rec = (SessionKeyPacket) persistedRecord.get(idx);
      tag = 0x80;
      rec_bb.set(rec.getBody(), rec.getBodyLength());
      if (rec.isNewFormat()) {
        tag |= 0x40 | (rec.getTag() & 0x3F);
        bb_out.appendByte((byte)(tag & 0xFF));
        SessionKeyPacket.writeLength(bb_out, rec_bb.length(), false);
      } else {
        tag |= (rec.getTag() & 0x0F) << 2;
        // Length type 0 means one length byte (up to 255), 1 means two bytes (up to 65535) and 2
        // means four bytes. For example, tag 2 with a 300-byte body gives header byte 0x89 and two
        // length bytes.
        if (rec_bb.length() > 0xFFFF) {
          tag |= 0x02;
          delta = 4;
        } else if (rec_bb.length() > 0xFF) {
          tag |= 0x01;
          delta = 2;
        } else {
          delta = 1;
        }
        bb_out.appendByte((byte)(tag & 0xFF));
        PacketUtil.writeNumber(bb_out, rec_bb.length(), delta);
      }
      bb_out.append(rec_bb.getBytes(), rec_bb.length());
    }
  }
}
