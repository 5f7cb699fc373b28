package DortaVio;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * A MySQL collation: its id (the code sent in the protocol), its name, its character set and
 * the Java charset that encodes it.
 */
final class CollationInfo
{
	public static final Charset DEFAULT_CHARSET = StandardCharsets.UTF_8;

	public static final CollationInfo[] ALL = {
		new CollationInfo(1, "big5_chinese_ci", "big5", "Big5", 2, true),
		new CollationInfo(4, "cp850_general_ci", "cp850", "IBM850", 1, true),
		new CollationInfo(5, "latin1_german1_ci", "latin1", "windows-1252", 1, false),
		new CollationInfo(7, "koi8r_general_ci", "koi8r", "KOI8-R", 1, true),
		new CollationInfo(8, "latin1_swedish_ci", "latin1", "windows-1252", 1, true),
		new CollationInfo(9, "latin2_general_ci", "latin2", "ISO-8859-2", 1, true),
		new CollationInfo(11, "ascii_general_ci", "ascii", "US-ASCII", 1, true),
		new CollationInfo(12, "ujis_japanese_ci", "ujis", "EUC-JP", 3, true),
		new CollationInfo(13, "sjis_japanese_ci", "sjis", "Shift_JIS", 2, true),
		new CollationInfo(16, "hebrew_general_ci", "hebrew", "ISO-8859-8", 1, true),
		new CollationInfo(19, "euckr_korean_ci", "euckr", "EUC-KR", 2, true),
		new CollationInfo(24, "gb2312_chinese_ci", "gb2312", "GB2312", 2, true),
		new CollationInfo(25, "greek_general_ci", "greek", "ISO-8859-7", 1, true),
		new CollationInfo(28, "gbk_chinese_ci", "gbk", "GBK", 2, true),
		new CollationInfo(30, "latin5_turkish_ci", "latin5", "ISO-8859-9", 1, true),
		new CollationInfo(33, "utf8_general_ci", "utf8", "UTF-8", 3, true),
		new CollationInfo(35, "ucs2_general_ci", "ucs2", "UTF-16BE", 2, true),
		new CollationInfo(45, "utf8mb4_general_ci", "utf8mb4", "UTF-8", 4, true),
		new CollationInfo(46, "utf8mb4_bin", "utf8mb4", "UTF-8", 4, false),
		new CollationInfo(47, "latin1_bin", "latin1", "windows-1252", 1, false),
		new CollationInfo(51, "cp1251_general_ci", "cp1251", "windows-1251", 1, true),
		new CollationInfo(54, "utf16_general_ci", "utf16", "UTF-16BE", 4, true),
		new CollationInfo(57, "cp1256_general_ci", "cp1256", "windows-1256", 1, true),
		new CollationInfo(59, "cp1257_general_ci", "cp1257", "windows-1257", 1, true),
		new CollationInfo(60, "utf32_general_ci", "utf32", "UTF-32", 4, true),
		new CollationInfo(63, "binary", "binary", "ISO-8859-1", 1, true),
		new CollationInfo(65, "ascii_bin", "ascii", "US-ASCII", 1, false),
		new CollationInfo(83, "utf8_bin", "utf8", "UTF-8", 3, false),
		new CollationInfo(192, "utf8_unicode_ci", "utf8", "UTF-8", 3, false),
		new CollationInfo(224, "utf8mb4_unicode_ci", "utf8mb4", "UTF-8", 4, false),
		new CollationInfo(255, "utf8mb4_0900_ai_ci", "utf8mb4", "UTF-8", 4, false),
	};

	private final int id;
	private final String collationName;
	private final String characterSetName;
	private final String javaName;
	private final int maxLength;
	private final boolean isDefault;

	private CollationInfo(int id, String collationName, String characterSetName, String javaName, int maxLength, boolean isDefault)
	{
		this.id = id;
		this.collationName = collationName;
		this.characterSetName = characterSetName;
		this.javaName = javaName;
		this.maxLength = maxLength;
		this.isDefault = isDefault;
	}

	/**
	 * The collation of a name: a collation name, or a character set name (its default collation);
	 * "utf8mb3" is utf8. Null when unknown.
	 */
	public static CollationInfo forName(String name)
	{
		if (StringUtils.isNullOrEmpty(name))
		{
			return null;
		}
		String n = name.trim();
		if (n.equalsIgnoreCase("utf8mb3"))
		{
			n = "utf8";
		}
		for (CollationInfo c : ALL)
		{
			if (c.collationName.equalsIgnoreCase(n))
			{
				return c;
			}
		}
		for (CollationInfo c : ALL)
		{
			if (c.isDefault && c.characterSetName.equalsIgnoreCase(n))
			{
				return c;
			}
		}
		return null;
	}

	/**
	 * The collation of an id, or null when unknown.
	 */
	public static CollationInfo forId(int id)
	{
		for (CollationInfo c : ALL)
		{
			if (c.id == id)
			{
				return c;
			}
		}
		return null;
	}

	public int getId()
	{
		return id;
	}

	/** The code page: the collation id. */
	public int getCodePage()
	{
		return id;
	}

	public String getCollationName()
	{
		return collationName;
	}

	public String getCharacterSetName()
	{
		return characterSetName;
	}

	public String getJavaName()
	{
		return javaName;
	}

	public Charset getCharset()
	{
		try
		{
			return Charset.forName(javaName);
		}
		catch (Exception ex)
		{
			return DEFAULT_CHARSET;
		}
	}

	public int getMaxLength()
	{
		return maxLength;
	}

	public boolean isDefault()
	{
		return isDefault;
	}

	public boolean isCompiled()
	{
		return true;
	}

	public int getSortLength()
	{
		return 1;
	}
}
