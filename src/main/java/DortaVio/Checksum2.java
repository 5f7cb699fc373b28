package DortaVio;

/**
 * CRC-32 checksum of a compression context.
 */
class Checksum2 extends Crc32Accumulator {
}
