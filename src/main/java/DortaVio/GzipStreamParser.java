package DortaVio;

/**
 * Parses the header of a gzip member.
 */
class GzipStreamParser extends RecordParser {
}
