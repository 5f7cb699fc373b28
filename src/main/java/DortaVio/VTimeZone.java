package DortaVio;

/**
 * Each field holds the raw text of one VTIMEZONE property. An empty string means "not set"; reset
 * never leaves a field null.
 */
public class VTimeZone implements Cloneable {

  private String tzId;
  private String version;
  private String lastModified;
  private String url;
  private String standardDtStart;
  private String standardRrule;
  private String standardOffsetFrom;
  private String standardOffsetTo;
  private String standardName;
  private String daylightDtStart;
  private String daylightRrule;
  private String daylightOffsetFrom;
  private String daylightOffsetTo;
  private String daylightName;
  private String rawText;

  /**
   * Creates a new vtimezone
   */
  public VTimeZone() {
    // Every field starts non-null, and hasData, toIcal and equal depend on that. The setters store
    // what they are given, so passing null makes those methods throw.
    reset();
  }

  /**
   * Resets the vtimezone to its default state.
   */
  public void reset() {
    tzId = "";
    // The only field with a non-empty default. hasData leaves it out so that a fresh instance
    // counts as empty, and toIcal never writes it.
    version = "2.0";
    lastModified = "";
    url = "";
    standardDtStart = "";
    standardRrule = "";
    standardOffsetFrom = "";
    standardOffsetTo = "";
    standardName = "";
    daylightDtStart = "";
    daylightRrule = "";
    daylightOffsetFrom = "";
    daylightOffsetTo = "";
    daylightName = "";
    rawText = "";
  }

  boolean hasData() {
    // rawText counts as data even though toIcal does not write it. An instance holding only
    // rawText therefore yields BEGIN/END VTIMEZONE with the other properties empty.
    return tzId.length() > 0 || lastModified.length() > 0 || url.length() > 0 || rawText.length() > 0
        || standardDtStart.length() > 0 || standardRrule.length() > 0 || standardOffsetFrom.length() > 0
        || standardOffsetTo.length() > 0 || standardName.length() > 0 || daylightDtStart.length() > 0
        || daylightRrule.length() > 0 || daylightName.length() > 0 || daylightOffsetTo.length() > 0
        || daylightOffsetFrom.length() > 0;
  }

  /**
   * Returns the vtimezone as iCalendar data.
   * @return The VTIMEZONE block, or an empty string if no value is set.
   */
  public String toIcal() {
    // An instance with no values gives "" rather than an empty BEGIN/END block.
    if (!hasData()) {
      return "";
    }
    ByteAccumulator ba = new ByteAccumulator();
    IcalFormatter.appendProperty(ba, "BEGIN", "VTIMEZONE");
    // TZID, LAST-MODIFIED and URL are passed on even when empty; whether empty values appear in
    // the output is up to appendProperty.
    IcalFormatter.appendProperty(ba, "TZID", tzId);
    IcalFormatter.appendProperty(ba, "LAST-MODIFIED", lastModified);
    IcalFormatter.appendProperty(ba, "URL", url);

    // The STANDARD sub-block is written only if at least one of its five fields is set. DAYLIGHT
    // below follows the same rule on its own fields.
    if (standardDtStart.length() > 0 || standardRrule.length() > 0 || standardOffsetFrom.length() > 0
        || standardOffsetTo.length() > 0 || standardName.length() > 0) {
      IcalFormatter.appendProperty(ba, "BEGIN", "STANDARD");
      IcalFormatter.appendProperty(ba, "DTSTART", standardDtStart);
      IcalFormatter.appendProperty(ba, "RRULE", standardRrule);
      IcalFormatter.appendProperty(ba, "TZOFFSETFROM", standardOffsetFrom);
      IcalFormatter.appendProperty(ba, "TZOFFSETTO", standardOffsetTo);
      IcalFormatter.appendProperty(ba, "TZNAME", standardName);
      IcalFormatter.appendProperty(ba, "END", "STANDARD");
    }

    if (daylightDtStart.length() > 0 || daylightRrule.length() > 0 || daylightOffsetFrom.length() > 0
        || daylightOffsetTo.length() > 0 || daylightName.length() > 0) {
      IcalFormatter.appendProperty(ba, "BEGIN", "DAYLIGHT");
      IcalFormatter.appendProperty(ba, "DTSTART", daylightDtStart);
      IcalFormatter.appendProperty(ba, "RRULE", daylightRrule);
      IcalFormatter.appendProperty(ba, "TZOFFSETFROM", daylightOffsetFrom);
      IcalFormatter.appendProperty(ba, "TZOFFSETTO", daylightOffsetTo);
      IcalFormatter.appendProperty(ba, "TZNAME", daylightName);
      IcalFormatter.appendProperty(ba, "END", "DAYLIGHT");
    }
    IcalFormatter.appendProperty(ba, "END", "VTIMEZONE");
    return ba.getText();
  }

  /**
   * Parses the timezone from an iCalendar document. Does nothing if the
   * document has no VTIMEZONE.
   * @param scanner Scanner over the iCalendar document.
   * @throws DortaVio.UnknownCurveException
   */
  public void parse(IcalScanner scanner) throws UnknownCurveException {
    IcalValueParser parser = new IcalValueParser();
    // Without a VTIMEZONE the call returns before any field is touched, so existing values remain.
    if (!scanner.hasPath("/VCALENDAR/VTIMEZONE")) {
      return;
    }
    // The path must be selected before getRawText so that the raw text covers only the VTIMEZONE
    // block.
    scanner.selectPath("/VCALENDAR/VTIMEZONE");
    rawText = scanner.getRawText();
    // Every listed field is overwritten with whatever the parser reads. version is never read, so
    // it keeps its current value.
    tzId = parser.readValue(scanner, "/VCALENDAR/VTIMEZONE/TZID");
    lastModified = parser.readValue(scanner, "/VCALENDAR/VTIMEZONE/LAST-MODIFIED");
    url = parser.readValue(scanner, "/VCALENDAR/VTIMEZONE/URL");
    standardDtStart = parser.readValue(scanner, "/VCALENDAR/VTIMEZONE/STANDARD/DTSTART");
    standardRrule = parser.readValue(scanner, "/VCALENDAR/VTIMEZONE/STANDARD/RRULE");
    standardOffsetFrom = parser.readValue(scanner, "/VCALENDAR/VTIMEZONE/STANDARD/TZOFFSETFROM");
    standardOffsetTo = parser.readValue(scanner, "/VCALENDAR/VTIMEZONE/STANDARD/TZOFFSETTO");
    standardName = parser.readValue(scanner, "/VCALENDAR/VTIMEZONE/STANDARD/TZNAME");
    daylightDtStart = parser.readValue(scanner, "/VCALENDAR/VTIMEZONE/DAYLIGHT/DTSTART");
    daylightRrule = parser.readValue(scanner, "/VCALENDAR/VTIMEZONE/DAYLIGHT/RRULE");
    daylightOffsetFrom = parser.readValue(scanner, "/VCALENDAR/VTIMEZONE/DAYLIGHT/TZOFFSETFROM");
    daylightOffsetTo = parser.readValue(scanner, "/VCALENDAR/VTIMEZONE/DAYLIGHT/TZOFFSETTO");
    daylightName = parser.readValue(scanner, "/VCALENDAR/VTIMEZONE/DAYLIGHT/TZNAME");
  }

  /**
   * @param tzId The TZID value.
   */
  public void setTzId(String tzId) {
    this.tzId = tzId;
  }

  /**
   * @param lastModified The LAST-MODIFIED value.
   */
  public void setLastModified(String lastModified) {
    this.lastModified = lastModified;
  }

  /**
   * @param url The URL value.
   */
  public void setUrl(String url) {
    this.url = url;
  }

  /**
   * @param standardDtStart The STANDARD DTSTART value.
   */
  public void setStandardDtStart(String standardDtStart) {
    this.standardDtStart = standardDtStart;
  }

  /**
   * @param standardRrule The STANDARD RRULE value.
   */
  public void setStandardRrule(String standardRrule) {
    this.standardRrule = standardRrule;
  }

  /**
   * @param standardOffsetFrom The STANDARD TZOFFSETFROM value.
   */
  public void setStandardOffsetFrom(String standardOffsetFrom) {
    this.standardOffsetFrom = standardOffsetFrom;
  }

  /**
   * @param standardOffsetTo The STANDARD TZOFFSETTO value.
   */
  public void setStandardOffsetTo(String standardOffsetTo) {
    this.standardOffsetTo = standardOffsetTo;
  }

  /**
   * @param standardName The STANDARD TZNAME value.
   */
  public void setStandardName(String standardName) {
    this.standardName = standardName;
  }

  /**
   * @param daylightDtStart The DAYLIGHT DTSTART value.
   */
  public void setDaylightDtStart(String daylightDtStart) {
    this.daylightDtStart = daylightDtStart;
  }

  /**
   * @param daylightRrule The DAYLIGHT RRULE value.
   */
  public void setDaylightRrule(String daylightRrule) {
    this.daylightRrule = daylightRrule;
  }

  /**
   * @param daylightOffsetFrom The DAYLIGHT TZOFFSETFROM value.
   */
  public void setDaylightOffsetFrom(String daylightOffsetFrom) {
    this.daylightOffsetFrom = daylightOffsetFrom;
  }

  /**
   * @param daylightOffsetTo The DAYLIGHT TZOFFSETTO value.
   */
  public void setDaylightOffsetTo(String daylightOffsetTo) {
    this.daylightOffsetTo = daylightOffsetTo;
  }

  /**
   * @param daylightName The DAYLIGHT TZNAME value.
   */
  public void setDaylightName(String daylightName) {
    this.daylightName = daylightName;
  }

  /**
   * @return The TZID value.
   */
  public String getTzId() {
    return tzId;
  }

  /**
   * @return The LAST-MODIFIED value.
   */
  public String getLastModified() {
    return lastModified;
  }

  /**
   * @return The URL value.
   */
  public String getUrl() {
    return url;
  }

  /**
   * @return The STANDARD DTSTART value.
   */
  public String getStandardDtStart() {
    return standardDtStart;
  }

  /**
   * @return The STANDARD RRULE value.
   */
  public String getStandardRrule() {
    return standardRrule;
  }

  /**
   * @return The STANDARD TZOFFSETFROM value.
   */
  public String getStandardOffsetFrom() {
    return standardOffsetFrom;
  }

  /**
   * @return The STANDARD TZOFFSETTO value.
   */
  public String getStandardOffsetTo() {
    return standardOffsetTo;
  }

  /**
   * @return The STANDARD TZNAME value.
   */
  public String getStandardName() {
    return standardName;
  }

  /**
   * @return The DAYLIGHT DTSTART value.
   */
  public String getDaylightDtStart() {
    return daylightDtStart;
  }

  /**
   * @return The DAYLIGHT RRULE value.
   */
  public String getDaylightRrule() {
    return daylightRrule;
  }

  /**
   * @return The DAYLIGHT TZOFFSETFROM value.
   */
  public String getDaylightOffsetFrom() {
    return daylightOffsetFrom;
  }

  /**
   * @return The DAYLIGHT TZOFFSETTO value.
   */
  public String getDaylightOffsetTo() {
    return daylightOffsetTo;
  }

  /**
   * @return The DAYLIGHT TZNAME value.
   */
  public String getDaylightName() {
    return daylightName;
  }

  /**
   * Delegates to Object.clone().
   */
  @Override
  public Object clone() throws CloneNotSupportedException {
    // The copy is shallow, but every field is an immutable String, so it behaves as a full copy.
    return (VTimeZone) super.clone();
  }

  /**
   * Creates a copy of the given object.
   * @return Null if arg is null; a default instance if arg is not a
   * VTimeZone; otherwise a copy of its fields.
   */
  public static VTimeZone copy(Object arg) {
    if (arg == null) {
      return null;
    } else {
      // An argument that is not a VTimeZone yields a default instance, not null and not an
      // exception.
      VTimeZone o2 = new VTimeZone();
      if (arg instanceof VTimeZone) {
        VTimeZone o = (VTimeZone) arg;
        o2.tzId = o.tzId;
        o2.version = o.version;
        o2.lastModified = o.lastModified;
        o2.url = o.url;
        o2.standardDtStart = o.standardDtStart;
        o2.standardRrule = o.standardRrule;
        o2.standardOffsetFrom = o.standardOffsetFrom;
        o2.standardOffsetTo = o.standardOffsetTo;
        o2.standardName = o.standardName;
        o2.daylightDtStart = o.daylightDtStart;
        o2.daylightRrule = o.daylightRrule;
        o2.daylightOffsetFrom = o.daylightOffsetFrom;
        o2.daylightOffsetTo = o.daylightOffsetTo;
        o2.daylightName = o.daylightName;
        o2.rawText = o.rawText;
      }
      return o2;
    }
  }

  /**
   * Tests two objects for equality. A null object counts as a default instance.
   * @param o1 First object or null.
   * @param o2 Second object or null.
   * @return Boolean indicating whether the objects are equal.
   */
  public static boolean equal(Object o1, Object o2) {
    // A null argument compares as a default instance, so equal(null, new VTimeZone()) is true. Any
    // other non-VTimeZone argument throws ClassCastException.
    VTimeZone z1 = (o1 == null) ? new VTimeZone() : (VTimeZone) o1;
    VTimeZone z2 = (o2 == null) ? new VTimeZone() : (VTimeZone) o2;

    // version and rawText are compared as well, so two zones with the same properties but
    // different raw text are not equal.
    return z1.tzId.equals(z2.tzId)
        && z1.version.equals(z2.version)
        && z1.lastModified.equals(z2.lastModified)
        && z1.url.equals(z2.url)
        && z1.standardDtStart.equals(z2.standardDtStart)
        && z1.standardRrule.equals(z2.standardRrule)
        && z1.standardOffsetFrom.equals(z2.standardOffsetFrom)
        && z1.standardOffsetTo.equals(z2.standardOffsetTo)
        && z1.standardName.equals(z2.standardName)
        && z1.daylightDtStart.equals(z2.daylightDtStart)
        && z1.daylightRrule.equals(z2.daylightRrule)
        && z1.daylightOffsetFrom.equals(z2.daylightOffsetFrom)
        && z1.daylightOffsetTo.equals(z2.daylightOffsetTo)
        && z1.daylightName.equals(z2.daylightName)
        && z1.rawText.equals(z2.rawText);
  }

}
