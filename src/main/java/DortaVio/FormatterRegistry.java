/*
 * Maps full formatter names such as RSSBUS.FORMATTERS.ABS to the classes registered for them, and
 * maps a class back to its short name. A single static Hashtable is filled on the first call to
 * findFormatter and then shared by every later lookup. nameOf depends on that table, so it
 * triggers the fill itself before scanning. Lookups are exact, case-sensitive matches on the full
 * key, and a miss returns null rather than throwing.
 */
package DortaVio;

import java.util.Hashtable;

/**
 * Has only static members and keeps no per-instance state.
 */
public class FormatterRegistry {

  /**
   * Built lazily by findFormatter and never cleared, so once it is non-null it stays the same
   * table for the life of the class. Keys are the full upper-case names with the
   * RSSBUS.FORMATTERS. prefix. Values are Class objects, not formatter instances, so no formatter
   * is constructed here. Hashtable accepts neither null keys nor null values; the class literals
   * below are never null.
   */
  private static Hashtable<String,Class> formatters = null;

  /**
   * The match is exact: RSSBUS.FORMATTERS.ABS gives AbsFormatter.class, while
   * rssbus.formatters.abs or a bare ABS gives null. Passing null throws NullPointerException from
   * Hashtable.containsKey rather than returning null, even on the first call, because the table is
   * built before the lookup.
   */
  public static Class findFormatter(String formatterName) {
    // Only the first call sees null and fills the table; every later call skips straight to the
    // lookup. The set of registered names is therefore fixed once the first lookup has run.
    if(formatters == null) {
      formatters = new Hashtable<String,Class>();
      // Keys run in alphabetical order only for readability, since Hashtable lookup does not
      // depend on insertion order. A second put with a key already present silently replaces the
      // earlier class, so a new name must not reuse an existing key unless that replacement is
      // intended.
      formatters.put("RSSBUS.FORMATTERS.ABS",AbsFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.ADD",AddFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.ADDSTYLE",AddStyleFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.ALLOWNULL",AllowNullFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.AND",AndFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.ARRAYAVERAGE",ArrayAverageFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.ARRAYFIND",ArrayFindFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.ARRAYMAX",ArrayMaxFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.ARRAYMEAN",ArrayMeanFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.ARRAYMEDIAN",ArrayMedianFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.ARRAYMIN",ArrayMinFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.ARRAYMODE",ArrayModeFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.ARRAYSUM",ArraySumFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.AZURELINK",AzureLinkFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.BASE64DECODE",Base64DecodeFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.BASE64ENCODE",Base64EncodeFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.CAPITALIZE",CapitalizeFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.CAPITALIZEALL",CapitalizeAllFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.CAPTCHA",CaptchaFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.CEILING",CeilingFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.CENTER",CenterFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.CHECKSUM",ChecksumFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.COMPARE",CompareFormatter.class);
      // A key's wording need not match its class name: CONCAT maps to ConcatFunction and COUNT to
      // CountSubstringFormatter. Both findFormatter and nameOf follow the map, not the class
      // names.
      formatters.put("RSSBUS.FORMATTERS.CONCAT",ConcatFunction.class);
      formatters.put("RSSBUS.FORMATTERS.CONTAINS",ContainsFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.COT",CotFunction.class);
      formatters.put("RSSBUS.FORMATTERS.COUNT",CountSubstringFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.CSVESCAPE",CsvEscapeFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.CURRENCY",CurrencyFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.DATE",DateFormatFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.DATEADD",DateAddFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.DATEDIFF",DateDiffFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.DATEFROMPARTS",DateFromPartsFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.DATETIME2FROMPARTS",DateTime2FromPartsFunction.class);
      formatters.put("RSSBUS.FORMATTERS.DAY",DayFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.DAYOFWEEK",DayOfWeekFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.DAYOFYEAR",DayOfYearFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.DECIMAL",DecimalFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.DEF",DefFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.DIRECTORY",DirectoryFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.DIREXISTS",DirExistsFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.DIV",DivFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.DIVIDE",DivideFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.EMPTY",EmptyFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.ENDSWITH",EndsWithFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.EQUALS",EqualsFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.ESCAPECHARACTER",EscapeCharacterFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.EXPANDTABS",ExpandTabsFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.EXPR",ExprFormatter.class);
      // FILECTIME and GETFILECTIME, further down, are bound to different classes, so changing one
      // binding does not affect lookups of the other.
      formatters.put("RSSBUS.FORMATTERS.FILECTIME",FileCTimeFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.FILEEXISTS",FileExistsFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.FILEEXT",FileExtFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.FILEMTIME",FileMTimeFormatter.class);
      // FILENAME is bound to ExtendedConfig, so findFormatter("RSSBUS.FORMATTERS.FILENAME")
      // returns ExtendedConfig.class and nameOf(ExtendedConfig.class) returns FILENAME.
      formatters.put("RSSBUS.FORMATTERS.FILENAME",ExtendedConfig.class);
      formatters.put("RSSBUS.FORMATTERS.FILESIZE",FileSizeFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.FILETIMENOW",FileTimeNowFormatter.class);
      // Maps FIND to WindowFrame, so nameOf(WindowFrame.class) strips the prefix and returns FIND.
      formatters.put("RSSBUS.FORMATTERS.FIND",WindowFrame.class);
      formatters.put("RSSBUS.FORMATTERS.FLATTENXML",FlattenXmlFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.FLOOR",FloorFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.FROMFILETIME",FromFileTimeFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.FULLPATH",FullPathFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.GETCWD",GetCwdFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.GETDIRNAME",GetDirNameFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.GETFILECTIME",FileCreationTimeAttribute.class);
      formatters.put("RSSBUS.FORMATTERS.GETFILEEXT",GetFileExtFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.GETFILEMTIME",GetFileMTimeFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.GETFILENAME",GetFileNameFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.GETFILESIZE",GetFileSizeFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.GETFULLPATH",GetFullPathFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.GETLENGTH",GetLengthFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.GETROOTPATH",GetRootPathFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.GOOGLEMETER",GoogleMeterFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.GOOGLEQRCODE",GoogleQrCodeFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.GREATERTHAN",GreaterThanFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.GUID",GuidFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.HIGHLIGHT",HighlightFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.HIGHLIGHTWORD",HighlightWordFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.HMACMD5",HmacMd5Formatter.class);
      formatters.put("RSSBUS.FORMATTERS.HMACSHA1",HmacSha1Formatter.class);
      formatters.put("RSSBUS.FORMATTERS.HTMLDECODE",HtmlDecodeFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.HTMLENCODE",HtmlEncodeFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.IFEQUAL",IfEqualFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.IFMATCHES",IfMatchesFunction.class);
      formatters.put("RSSBUS.FORMATTERS.IFTRUE",IfTrueFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.IMPLODE",ImplodeFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.INSERT",InsertFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.ISALPHA",IsAlphaFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.ISALPHABETIC",IsAlphabeticFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.ISALPHANUM",IsAlphaNumFormatter.class);
      // ISALPHANUMERIC maps to ExtendedSettings while ISALPHANUM above maps to
      // IsAlphaNumFormatter. The two names resolve to separate classes, and reverse lookup keeps
      // them apart.
      formatters.put("RSSBUS.FORMATTERS.ISALPHANUMERIC",ExtendedSettings.class);
      formatters.put("RSSBUS.FORMATTERS.ISBETWEEN",IsBetweenFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.ISCHILD",IsChildFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.ISDATE",IsDateFunction.class);
      formatters.put("RSSBUS.FORMATTERS.ISDIGIT",IsDigitFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.ISEQUAL",IsEqualFunction.class);
      formatters.put("RSSBUS.FORMATTERS.ISGREATER",IsGreaterFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.ISLEAP",IsLeapFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.ISLESS",IsLessFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.ISLOWER",IsLowerFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.ISNULL",IsNullFunction.class);
      formatters.put("RSSBUS.FORMATTERS.ISNUMERIC",IsNumericFunction.class);
      formatters.put("RSSBUS.FORMATTERS.ISSPACE",IsSpaceFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.ISUPPER",IsUpperFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.JOIN",JoinFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.JSESCAPE",JsEscapeFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.JSONESCAPE",JsonEscapeFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.JUST",JustFormatter.class);
      // LEN resolves to LengthFunction2 and is a separate entry from GETLENGTH, so changing one
      // binding leaves the other name untouched.
      formatters.put("RSSBUS.FORMATTERS.LEN",LengthFunction2.class);
      formatters.put("RSSBUS.FORMATTERS.LESSTHAN",LessThanFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.LFIND",LFindFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.LJUST",LJustFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.LSPLIT",StringSplitFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.MATCH",MatchFormatter.class);
      // MATHADD maps to DefaultRecord, not to AddFormatter, which ADD uses. A lookup returns
      // whatever class is stored, with no check that it shares a type with the other entries.
      formatters.put("RSSBUS.FORMATTERS.MATHADD",DefaultRecord.class);
      formatters.put("RSSBUS.FORMATTERS.MATHMOD",MathModFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.MATHPOW",MathPowFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.MATHROUND",MathRoundFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.MATHSUB",MathSubFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.MD5HASH",Md5HashFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.MODULUS",ModulusFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.MONTH",MonthFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.MULTIPLY",MultiplyFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.NCHAR",CharFunction.class);
      formatters.put("RSSBUS.FORMATTERS.NOTEQUALS",NotEqualsFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.NOW",NowFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.NOWHITESPACE",NoWhitespaceFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.OR",OrFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.PATHCOMBINE",PathCombineFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.PERCENTAGE",PercentageFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.PLATFORM",PlatformFormatter.class);
      // POW and MATHPOW above are separate keys with separate classes. To make them aliases, both
      // puts would have to name the same class, and nameOf would then return either name depending
      // on iteration order.
      formatters.put("RSSBUS.FORMATTERS.POW",PowFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.PRINT",PrintAttributeFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.PSVESCAPE",PsvEscapeFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.RAND",RandFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.RANDOM",RandomFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.RANDOMTEXT",RandomTextFunction.class);
      formatters.put("RSSBUS.FORMATTERS.READABLESIZE",ReadableSizeFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.REGEX",RegexFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.REGEXMATCH",RegexMatchFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.REGEXREPLACE",RegexReplaceFunction.class);
      formatters.put("RSSBUS.FORMATTERS.REMOVE",RemoveFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.REPLACE",ReplaceFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.RFIND",RFindFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.RJUST",RJustFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.ROOTPATH",RootPathFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.ROUND",RoundFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.RSPLIT",RSplitFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.RSUBSTRING",RSubstringFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.S3LINK",S3LinkFunction.class);
      formatters.put("RSSBUS.FORMATTERS.SHA1HASH",Sha1HashFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.SHA2HASH",Sha2HashFunction.class);
      formatters.put("RSSBUS.FORMATTERS.SPLIT",SplitFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.SQLESCAPE",SqlEscapeFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.SQRT",SqrtFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.STARTSWITH",StartsWithFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.STRIPHTML",HtmlStripFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.SUBSTRING",SubstringFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.SUBTRACT",SubtractFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.TOALPHA",ToAlphaFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.TOALPHANUM",ToAlphaNumFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.TOANCHOR",ToAnchorFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.TOBOLD",ToBoldFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.TOBOOL",ToBoolFunction.class);
      // TODATE maps to DateFormatFunction and DATE to DateFormatFormatter, two distinct classes
      // whose names differ only in suffix, so a slip in either put swaps which class a name
      // yields.
      formatters.put("RSSBUS.FORMATTERS.TODATE",DateFormatFunction.class);
      formatters.put("RSSBUS.FORMATTERS.TOFILENAME",ToFileNameFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.TOFILETIME",ToFileTimeFunction.class);
      formatters.put("RSSBUS.FORMATTERS.TOITALIC",ItalicFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.TOLINK",ToLinkFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.TOLOWER",ToLowerFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.TOMAILTO",ToMailToFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.TOMONTH",ToMonthFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.TORADIX",ToRadixFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.TOSTRING",ToStringFunction.class);
      formatters.put("RSSBUS.FORMATTERS.TOUPPER",ToUpperFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.TOUTC",ToUtcFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.TRIM",TrimFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.TRIMEND",TrimEndFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.TRIMSTART",TrimStartFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.TRUNCATE",TruncateFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.TSVESCAPE",TsvEscapeFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.URLDECODE",UrlDecodeFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.URLENCODE",UrlEncodeFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.UTCNOW",UtcNowFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.WEEKDAY",WeekDayFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.WORDWRAP",WordWrapFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.XMLDECODE",XmlDecodeFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.XMLENCODE",XmlEncodeFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.YEAR",YearFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.YUIBUTTON",YuiButtonFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.YUIDATEPICKER",YuiDatePickerFormatter.class);
      formatters.put("RSSBUS.FORMATTERS.YUIRTE",YuiRteFormatter.class);
    }

    // The containsKey test sends an unregistered name to the null return below. Hashtable.get
    // alone would also yield null for a missing key, so both paths give the same answer.
    if(formatters.containsKey(formatterName)) {
      return formatters.get(formatterName);
    }

    // Callers must treat null as not found; no exception signals an unknown name.
    return null;
  }

  /** The name a formatter class is registered under (FIND for the class of RSSBUS.FORMATTERS.FIND), or null. */
  public static String nameOf(Class formatterClass) {
    // Called with an empty name only to make sure the table is built. The empty string is not a
    // key, so the null it returns is discarded. Without this call formatters could still be null,
    // and the loop below would throw NullPointerException.
    findFormatter("");
    // Scans every entry, so the cost grows with the table size rather than being a single hash
    // lookup. If one class were registered under several keys, which name comes back would depend
    // on Hashtable iteration order, which is unspecified.
    for (java.util.Map.Entry<String,Class> e : formatters.entrySet()) {
      // Compares Class references with ==, which matches only the exact registered class; a
      // subclass of a registered class yields no match.
      if (e.getValue() == formatterClass) {
        // The prefix RSSBUS.FORMATTERS. is 18 characters, so RSSBUS.FORMATTERS.ABS becomes ABS.
        // Every key above carries that prefix. A key added without it would be cut wrongly, or
        // would throw StringIndexOutOfBoundsException if it were shorter than 18 characters.
        return e.getKey().substring("RSSBUS.FORMATTERS.".length());
      }
    }
    // A class that is not a value in the table, including null, gives null.
    return null;
  }
}
