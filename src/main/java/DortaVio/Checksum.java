package DortaVio;

/**
 * CRC-32 checksum updated with the bytes written to an output sink.
 */
class Checksum extends Crc32Accumulator {
}
