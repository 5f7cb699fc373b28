/*
 * Serves a fixed, in-memory system table of character sets. Each entry of the static table becomes
 * one result row with the set's name, default collation, description and maximum bytes per
 * character. createReader returns all rows in table order as an in-memory result set. The
 * constructor hands only a column schema to the base class, which supplies the relation and
 * columns used when the result is built.
 */
package DortaVio;

import java.util.ArrayList;

final class CharacterSetList extends SystemTableBase  {

	public CharacterSetList(ColumnMeta[] schema) {
		super(null, null, schema);
	}

	/**
	 * Each entry is {name, default collation, description, max length}, and createRow reads the
	 * entries by these positions. A new entry must keep this order, with strings in the first
	 * three slots and a number in the fourth, or the casts in createRow fail.
	 */
	private static Object[][] charsetTable = new Object[][]{
		    { "big5", "big5_chinese_ci", "Big5 Traditional Chinese", 2 },
            { "dec8", "dec8_swedish_ci", "DEC West European", 1 },
            { "cp850", "cp850_general_ci", "DOS West European", 1 },
            { "hp8", "hp8_english_ci", "HP West European",1},
            { "koi8r", "koi8r_general_ci", "KOI8-R Relcom Russian",1},
            { "latin1", "latin1_swedish_ci", "cp1252 West European",1},
            { "latin2", "latin2_general_ci", "ISO 8859-2 Central European",1},
            { "swe7", "swe7_swedish_ci", "7bit Swedish",1},
            { "ascii", "ascii_general_ci", "US ASCII", 1},
            { "ujis", "ujis_japanese_ci", "EUC-JP Japanese", 3},
            { "sjis", "sjis_japanese_ci", "Shift-JIS Japanese", 2},
            { "hebrew", "hebrew_general_ci", "ISO 8859-8 Hebrew",1},
            { "tis620", "tis620_thai_ci", "TIS620 Thai", 1},
            { "euckr", "euckr_korean_ci", "EUC-KR Korean", 2},
            { "koi8u", "koi8u_general_ci", "KOI8-U Ukrainian", 1},
            { "gb2312", "gb2312_chinese_ci", "GB2312 Simplified Chinese", 2},
            { "greek", "greek_general_ci", "ISO 8859-7 Greek", 1},
            { "cp1250", "cp1250_general_ci", "Windows Central European", 1},
            { "gbk", "gbk_chinese_ci", "GBK Simplified Chinese", 2},
            { "latin5", "latin5_turkish_ci", "ISO 8859-9 Turkish", 1},
            { "armscii8", "armscii8_general_ci", "ARMSCII-8 Armenian", 1},
            { "utf8", "utf8_general_ci", "UTF-8 Unicode", 3},
            { "ucs2", "ucs2_general_ci", "UCS-2 Unicode", 2},
            { "cp866", "cp866_general_ci", "DOS Russian", 1},
            { "keybcs2", "keybcs2_general_ci", "DOS Kamenicky Czech-Slovak", 1},
            { "macce", "macce_general_ci", "Mac Central European", 1},
            { "macroman", "macroman_general_ci", "Mac West European", 1},
            { "cp852", "cp852_general_ci", "DOS Central European", 1},
            { "latin7", "latin7_general_ci", "ISO 8859-13 Baltic", 1},
            { "utf8mb4", "utf8mb4_general_ci", "UTF-8 Unicode", 4},
            { "cp1251", "cp1251_general_ci", "Windows Cyrillic", 1},
            { "utf16", "utf16_general_ci", "UTF-16 Unicode", 4},
            { "utf16le", "utf16le_general_ci", "UTF-16LE Unicode", 4},
            { "cp1256", "cp1256_general_ci", "Windows Arabic", 1},
            { "cp1257", "cp1257_general_ci", "Windows Baltic", 1},
            { "utf32", "utf32_general_ci", "UTF-32 Unicode", 4},
            { "binary", "binary", "Binary pseudo charset", 1},
            { "geostd8", "geostd8_general_ci", "GEOSTD8 Georgian", 1},
            { "cp932", "cp932_japanese_ci", "SJIS for Windows Japanese", 2},
            { "eucjpms", "eucjpms_japanese_ci", "UJIS for Windows Japanese", 3},
            { "gb18030", "gb18030_chinese_ci", "China National Standard GB18030", 4},
	};

	@Override
	public ResultSetWrapper createReader() throws Exception 
	{
		// Rows are rebuilt on every call, so each reader gets its own list and no state carries
		// over between readers.
		ArrayList<PropertyBag>  list = new ArrayList<PropertyBag>();
		for (int i=0; i<charsetTable.length; i++)
			list.add(createRow(charsetTable[i]));

		// relation and columns come from the base class, which was given only the schema at
		// construction.
		return new InMemoryResultSet(relation, list, columns);
	}

	private PropertyBag createRow(Object[] elem) throws SqlException 
	{
		PropertyBag row = DocumentUtils.newResult();
		row.setString("CHARACTER_SET_NAME", (String) elem[0]);
		row.setString("DEFAULT_COLLATE_NAME", (String) elem[1]);
		row.setString("DESCRIPTION", (String) elem[2]);
		// MAXLEN is stored as text by concatenation, so the Integer 4 in the utf8mb4 entry becomes
		// the string "4".
		row.setString("MAXLEN", "" + elem[3]);
		return row;
	}
}
