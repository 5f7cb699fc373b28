package DortaVio;

/**
 * Writes a keyed record, or a table of labels, renamings and rekey or remerge entries.
 */
public interface RecordWriter{

	public void writeRecord(String montVarName, byte[] secKey, String pubKeyId, String algId, String digestAlg, boolean[] skipSpacePad);

	public void writeTable(String pubKeyId, String algId, String digestAlg, int[] preLabels, String[] renamings, String[] rekey, String[] remerge);
}
