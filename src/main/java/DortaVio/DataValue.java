/*
 * Holds one value together with a kind chosen from its runtime class. It compares, adds, subtracts
 * and converts values of mixed kinds by looking up a strategy in a static twelve-by-twelve table,
 * indexed by the kinds of the left and right operand. The kinds are the DataType constants, whose
 * ordinals (0 for byte up to 11 for null) are the table's row and column indices, so their
 * declaration order and the table layout must stay in step. The public entry points and
 * compareWith settle null operands before dispatching, and compareWith and convertRange rewrap any
 * failure in a RuntimeException whose message names the kinds involved. Many mixed-kind pairs are
 * written once, and a Reversed subclass fills the mirrored cell by swapping the operands and
 * negating differences and comparison results. The table is shared by all values, and
 * setStringCaseSensitive swaps its string-against-string cell for every caller at once.
 */
package DortaVio;

import java.math.BigDecimal;
import java.math.MathContext;
import java.sql.Types;
import java.util.Calendar;
import java.util.Date;

/**
 * Subclasses must supply getSqlType, which the date cells read to choose between time and
 * timestamp parsing; the other DataItem methods are implemented here over the value and kind
 * fields.
 */
public abstract class DataValue implements DataItem
{
	/**
	 * Raw wrapped value; it may be null, and it may be of a class dataTypeOf does not recognise,
	 * in which case it is kept as is but classed as NULL.
	 */
	private Object value;
	/**
	 * Kind of value, recomputed by assign whenever value changes so the two never disagree; its
	 * ordinal is the table index returned by getType.
	 */
	private DataType dt;
	/**
	 * Dispatch table filled once in the static block below; ops[left kind][right kind] holds the
	 * strategy for that ordered pair, and only setStringCaseSensitive writes to it afterwards.
	 */
	private static Operations ops[][];
	/**
	 * One prototype item per kind, handed out by typeOf; convert reads only their getType, so only
	 * the class of each stored value matters. They are the same instances for every caller of
	 * typeOf, so a setValue on one changes it for all.
	 */
	private static class DefaultValues
	{
		public static final DataItem BYTE = new ColumnValue((Object)(byte)0);
		public static final DataItem SHORT = new ColumnValue((Object)(short)0);
		public static final DataItem INTEGER = new ColumnValue((Object)0);
		public static final DataItem LONG = new ColumnValue((Object)(long)0);
		public static final DataItem FLOAT = new ColumnValue((Object)(float)0);
		public static final DataItem DOUBLE = new ColumnValue((Object)(double)0);
		public static final DataItem STRING = new ColumnValue((Object)"");
		public static final DataItem BOOLEAN = new ColumnValue((Object)true);
		/**
		 * The time stored here is taken once, when DefaultValues is first initialised; only its
		 * Date class matters for the kind.
		 */
		public static final DataItem DATE = new ColumnValue((Object)Calendar.getInstance().getTime());
		public static final DataItem DECIMAL = new ColumnValue((Object)BigDecimal.valueOf(0L));
		public static final DataItem BINARY = new ColumnValue((Object)new byte[] { 0 });
		public static final DataItem NULL = new ColumnValue((Object)null);
	}
	public static class DataType implements Comparable<DataType>
	{
		@SuppressWarnings("synthetic-access")
		private DataType()
		{
			// Each constant takes the next counter value as it is constructed, so ordinals follow
			// declaration order starting at 0.
			this.ordinal = DataType.count++;
		}
		public int ordinal()
		{
			return this.ordinal;
		}
		@Override
		public int compareTo(DataType o)
		{
			// Plain subtraction cannot overflow here because ordinals stay within 0 to 11.
			return this.ordinal - o.ordinal;
		}
		private int ordinal = 0;
		/**
		 * Starts at 0 and is read only by the private constructor, so the constants below receive
		 * exactly 0 through 11.
		 */
		private static int count = 0;
		/**
		 * This order fixes the ordinals BYTE 0, SHORT 1, INTEGER 2, LONG 3, FLOAT 4, DOUBLE 5,
		 * STRING 6, BOOLEAN 7, DATE 8, DECIMAL 9, BINARY 10, NULL 11, which must match the row and
		 * column order of the ops table; reordering or inserting a constant shifts every later
		 * index.
		 */
		public static final DataType BYTE = new DataType();
		public static final DataType SHORT = new DataType();
		public static final DataType INTEGER = new DataType();
		public static final DataType LONG = new DataType();
		public static final DataType FLOAT = new DataType();
		public static final DataType DOUBLE = new DataType();
		public static final DataType STRING = new DataType();
		public static final DataType BOOLEAN = new DataType();
		public static final DataType DATE = new DataType();
		public static final DataType DECIMAL = new DataType();
		public static final DataType BINARY = new DataType();
		public static final DataType NULL = new DataType();
	}
	protected DataValue(Object value)
	{
		super();
		// A LobValue argument is not stored itself: the result of its getDate is classified and
		// stored instead.
		if(value instanceof LobValue)
			value = ((LobValue)value).getDate();
		// assign sets value and kind together; the constructor and setValue both go through it.
		this.assign(value);
	}
		
	@Override
	public int getType()
	{
		// Returns the kind ordinal, not a SQL type code; it is the row or column index used in
		// ops.
		return this.dt.ordinal();
	}
	/**
	 * The SQL type code is distinct from getType; DateStringOps and DateOps pass it to parseDate
	 * so that a TIME operand makes the other side parse as a time rather than a timestamp.
	 */
	@Override
	public abstract int getSqlType();
	@Override
	public Object getValue()
	{
		return this.value;
	}
	@Override
	public void setValue(Object value)
	{
		this.assign(value);
	}
	/**
	 * Cells that parse an operand from text call onParsed on that operand with the parsed result;
	 * this base version ignores it.
	 */
	@Override
	public void onParsed(Object value)
	{
	}
	@Override
	public boolean isNull()
	{
		// Only a null value counts as null; a value of an unrecognised class has kind NULL but is
		// not null here.
		return this.value == null;
	}
	public boolean equalsTo(DataItem rhs) throws Exception
	{
		// Equality follows the cross-kind comparison, so two null items are equal and integer 5
		// equals string "5" because the string is parsed; a comparison failure propagates as the
		// RuntimeException from compareWith.
		return this.compareWith(rhs) == 0;
	}
	@Override
	public int hashCode()
	{
		// Null hashes to -1; otherwise the wrapped object's own hashCode is used, with no
		// adjustment across kinds.
		return this.isNull()?-1:this.value.hashCode();
	}
	@Override
	public int compareWith(DataItem rhs)
	{
		try
		{
			// A null rhs, or one holding null, is handled before dispatch: null against null is 0,
			// and a non-null left against null is Integer.MAX_VALUE, so non-null values sort after
			// nulls.
			if(rhs == null || rhs.isNull())
			{
				if(this.isNull())
					return 0;
				else
					return Integer.MAX_VALUE;
			}
			// Null left against a non-null right. MIN_VALUE + 1 is the exact negation of
			// MAX_VALUE, so the two mixed-null results mirror each other; MIN_VALUE itself has no
			// positive counterpart in int.
			if(this.isNull())
				return Integer.MIN_VALUE + 1;
			// Both sides are non-null, so the cell for this kind as left operand and rhs's kind as
			// right operand decides. For example, INTEGER 7 against STRING "12" uses ops[2][6],
			// StringIntegerOps, which parses "12" and returns -1.
			return DataValue.ops[this.getType()][rhs.getType()].compare(this, rhs);
		}
		catch (Exception e)
		{
			// Any exception from the cell, including a ClassCastException or a parse failure, is
			// rewrapped with the cause attached; the message names rhs's kind before this one's
			// and carries the inner message.
			String x = DataValue.typeName(this);
			String y = DataValue.typeName(rhs);
			String t = "Cannot compare data type of " + y + " to " + x + " [" + e.getMessage() + "]";
			throw new RuntimeException(t,e);
		}
	}
	private static DataType dataTypeOf(final Object value)
	{
		// Maps a runtime class to a kind; null maps to NULL.
		if(value == null)
			return DataValue.DataType.NULL;
		// The boxed wrapper classes are final, so these isAssignableFrom tests are exact class
		// matches and the order of the tests does not change the result.
		if(Long.class.isAssignableFrom(value.getClass()))
			return DataValue.DataType.LONG;
		if(Integer.class.isAssignableFrom(value.getClass()))
			return DataValue.DataType.INTEGER;
		if(Double.class.isAssignableFrom(value.getClass()))
			return DataValue.DataType.DOUBLE;
		if(Float.class.isAssignableFrom(value.getClass()))
			return DataValue.DataType.FLOAT;
		if(Boolean.class.isAssignableFrom(value.getClass()))
			return DataValue.DataType.BOOLEAN;
		if(String.class.isAssignableFrom(value.getClass()))
			return DataValue.DataType.STRING;
		// Date subclasses such as java.sql.Timestamp and java.sql.Date also classify as DATE,
		// because this test accepts subclasses.
		if(Date.class.isAssignableFrom(value.getClass()))
			return DataValue.DataType.DATE;
		if(Short.class.isAssignableFrom(value.getClass()))
			return DataValue.DataType.SHORT;
		if(Byte.class.isAssignableFrom(value.getClass()))
			return DataValue.DataType.BYTE;
		if(BigDecimal.class.isAssignableFrom(value.getClass()))
			return DataValue.DataType.DECIMAL;
		// Only a primitive byte array is BINARY; a Byte[] falls through.
		if(value instanceof byte[])
			return DataValue.DataType.BINARY;
		// Any other class, for example Character or BigInteger, is classed NULL while the object
		// is still kept, so its comparisons run through ObjectOps.
		return DataValue.DataType.NULL;
	}
	private void assign(Object o)
	{
		// The kind is computed before the value is stored, and both fields are replaced on every
		// call, so getType always describes getValue.
		this.dt = DataValue.dataTypeOf(o);
		this.value = o;
	}
	public static DataItem add2(final DataItem a, final DataItem b) throws Exception
	{
		// Null on either side gives a new null-valued ColumnValue without consulting the table, so
		// no cell ever sees a null value here.
		if(a.isNull() || b.isNull())
			return new ColumnValue((Object)null);
		// The cell's raw result is wrapped in a new ColumnValue, so the result kind comes from the
		// class the cell returns: INTEGER 3 plus LONG 4 uses IntegerLongOps and yields LONG 7,
		// while STRING "5" plus INTEGER 2 uses ReversedStringIntegerOps and yields INTEGER 7.
		// Exceptions are not rewrapped.
		return new ColumnValue(DataValue.ops[a.getType()][b.getType()].add3(a, b));
	}
	public static DataItem subtract(final DataItem a, final DataItem b) throws Exception
	{
		// Same null rule as add2.
		if(a.isNull() || b.isNull())
			return new ColumnValue((Object)null);
		// Operand order matters: for LONG 10 minus INTEGER 3 the cell ops[3][2] is
		// ReversedIntegerLongOps, which computes 3 - 10 = -7 through IntegerLongOps and negates it
		// to 7.
		return new ColumnValue(DataValue.ops[a.getType()][b.getType()].subtract(a, b));
	}
	public static DataItem divide2(final DataItem a, long divisor)
	{
		// A null item, a null value or a zero divisor all return DataItems.EMPTY rather than
		// throwing.
		if(a == null || a.isNull())
			return DataItems.EMPTY;
		if(divisor == 0l)
			return DataItems.EMPTY;
		final Object o = a.getValue();
		// Every primitive numeric kind is divided in double arithmetic, so INTEGER 7 divided by 2
		// gives the double 3.5, not 3; FLOAT is widened to double first.
		if(Float.class.isAssignableFrom(o.getClass()))
			return new ColumnValue(((Float)o).floatValue()/(double)divisor);
		if(Double.class.isAssignableFrom(o.getClass()))
			return new ColumnValue(((Double)o).doubleValue()/(double)divisor);
		if(Short.class.isAssignableFrom(o.getClass()))
			return new ColumnValue(((Short)o).shortValue()/(double)divisor);
		if(Integer.class.isAssignableFrom(o.getClass()))
			return new ColumnValue(((Integer)o).intValue()/(double)divisor);
		if(Long.class.isAssignableFrom(o.getClass()))
			return new ColumnValue(((Long)o).longValue()/(double)divisor);
		if(Byte.class.isAssignableFrom(o.getClass()))
			return new ColumnValue(((Byte)o).byteValue()/(double)divisor);
		if(BigDecimal.class.isAssignableFrom(o.getClass()))
		{
			// BigDecimal division keeps exactly five decimal places with half-up rounding: 10
			// divided by 3 gives 3.33333 and 1 divided by 8 gives 0.12500.
			final BigDecimal d = ((BigDecimal)o).divide(new BigDecimal(divisor), 5, BigDecimal.ROUND_HALF_UP);
			return new ColumnValue((Object)d);
		}
		// Strings, booleans, dates, binary values and unrecognised classes are not divided; they
		// also return DataItems.EMPTY.
		return DataItems.EMPTY;
	
	}
	public static DataItem typeOf(int type)
	{
		// Maps a java.sql.Types code to the prototype of the matching kind; callers in this class
		// use only the prototype's getType.
		switch(type)
		{
			// DATE, TIME and TIMESTAMP all share the DATE kind; the exact SQL code still reaches
			// parseDate as the subtype passed by convert.
			case Types.DATE:
			case Types.TIME:
			case Types.TIMESTAMP:
				return DataValue.DefaultValues.DATE;
			case Types.TINYINT:
				return DataValue.DefaultValues.BYTE;
			case Types.SMALLINT:
				return DataValue.DefaultValues.SHORT;
			case Types.INTEGER:
				return DataValue.DefaultValues.INTEGER;
			case Types.BIGINT:
				return DataValue.DefaultValues.LONG;
			// Only Types.FLOAT maps to FLOAT; codes with no case here, such as REAL, CHAR or CLOB,
			// fall to the NULL prototype.
			case Types.FLOAT:
				return DataValue.DefaultValues.FLOAT;
			case Types.DOUBLE:
				return DataValue.DefaultValues.DOUBLE;
			case Types.NUMERIC:
			case Types.DECIMAL:
				return DataValue.DefaultValues.DECIMAL;
			case Types.BOOLEAN:
				return DataValue.DefaultValues.BOOLEAN;
			case Types.VARCHAR:
				return DataValue.DefaultValues.STRING;
			case Types.BINARY:
			case Types.VARBINARY:
				return DataValue.DefaultValues.BINARY;
			default:
				return DataValue.DefaultValues.NULL;
		}
	}
	public static DataItem convertRange(DataItem item, int type, final int subtype)
	{
		try
		{
			// A null item or null value is returned as is, with no conversion attempted.
			if(item == null || item.isNull())
				return item;
			// Here type is a kind ordinal, not a SQL code, and subtype is passed on to the cell's
			// convert. The cell at [item kind][target kind] converts its left operand toward the
			// column kind, and many cells return the item unchanged, so the result kind is not
			// guaranteed to be the target kind.
			return DataValue.ops[item.getType()][type].convert(item,subtype);
		}
		catch (Exception e)
		{
			// Failures are rewrapped with the source kind's name and the cause attached.
			final String x = DataValue.typeName(item);
			String t = "Cannot convert value of type " + x + " [" + e.getMessage() + "]";
			throw new RuntimeException(t,e);
		}
		
	}
	public static DataItem convert(final DataItem item, int type)
	{
		// Turns the SQL code into a target kind via the prototype's getType, then passes the SQL
		// code itself along as the subtype.
		final DataItem code = DataValue.typeOf(type);
		// INTEGER 5 converted to Types.BIGINT looks up ops[2][3], IntegerLongOps, and yields LONG
		// 5; STRING "12" converted to Types.INTEGER looks up ops[6][2], ReversedStringIntegerOps,
		// and yields INTEGER 12.
		return DataValue.convertRange(item, code.getType(), type);
	}
	/**
	 * Strategy for one ordered pair of kinds: a is the left operand, whose kind is the row, and b
	 * the right operand, whose kind is the column; implementations cast getValue to those classes
	 * without checking.
	 */
	private abstract static class Operations
	{
		public Operations()
		{
		}
		/**
		 * Returns the raw result object; add2 and subtract wrap it in a ColumnValue.
		 */
		public abstract Object add3(final DataItem a, final DataItem b) throws Exception;
		public abstract Object subtract(final DataItem a, final DataItem b) throws Exception;
		/**
		 * Negative, zero or positive as a is less than, equal to or greater than b; some
		 * implementations return only -1, 0 or 1, others a raw difference.
		 */
		public abstract int compare(final DataItem a, final DataItem b) throws Exception;
		/**
		 * Converts a toward the column's kind; t is the subtype from convertRange, which convert
		 * sets to the requested SQL type code.
		 */
		public abstract DataItem convert(final DataItem a,final int t) throws Exception;
	}
	/**
	 * Fallback for pairs with no numeric meaning, and the base for the string, date and binary
	 * cells; it handles any two objects whose classes are related.
	 */
	private static class ObjectOps extends DataValue.Operations
	{
		@Override
		public Object add3(DataItem a, DataItem b)
		{
			// No sum is defined; add2 then wraps null, giving a null-valued result rather than an
			// error.
			return null;
		}
		public int compareObjects(DataItem a, DataItem b) throws Exception
		{
			final Object o1 = a.getValue();
			final Object o2 = b.getValue();
			// Values whose classes are unrelated in both directions, such as a Date and an
			// Integer, are rejected with an exception naming both kinds and quoting the left
			// value.
			if(!o1.getClass().isAssignableFrom(o2.getClass()) && !o2.getClass().isAssignableFrom(o1.getClass()))
			{
				final String x = DataValue.typeName(a);
				final String y = DataValue.typeName(b);
				throw new Exception("Impossible to cast type of " + x + " to " + y + " for value '" + o1.toString() + "'");
			}
			// Related Comparable values use their natural order, e.g. Boolean false before true in
			// the boolean-against-boolean cell.
			if(o1 instanceof Comparable && o2 instanceof Comparable)
				return ((Comparable)o1).compareTo(o2);
			// Related values that are not Comparable are ordered by the difference of their hash
			// codes.
			return o1.hashCode() - o2.hashCode();
		}
		/**
		 * Single instance holding no state; the table places it in every cell without a dedicated
		 * strategy.
		 */
		public static DataValue.ObjectOps INSTANCE = new ObjectOps();
		@Override
		public Object subtract(DataItem a, DataItem b) throws Exception
		{
			// Subtraction reuses the comparison, so the result is a comparison value rather than a
			// difference.
			return this.compareObjects(a, b);
		}
		@Override
		public int compare(DataItem a, DataItem b) throws Exception
		{
			return this.compareObjects(a, b);
		}
		@Override
		public DataItem convert(DataItem a, int t) throws Exception
		{
			// No conversion: the item comes back unchanged.
			return a;
		}
	}
	/**
	 * Used for DATE against DATE; also the parent of the two string-date cells, which reuse
	 * compareDates and parseDate.
	 */
	private static class DateBaseOps extends DataValue.ObjectOps
	{
		public static DataValue.DateBaseOps INSTANCE = new DateBaseOps();
		private DateBaseOps()
		{
			super();
		}
		@SuppressWarnings("static-method")
		protected int compareDates(final Date a, final Date b)
		{
			// Chronological order via Date.compareTo, which returns -1, 0 or 1.
			return a.compareTo(b);
		}
		@Override
		public Object subtract(DataItem a, DataItem b) throws Exception
		{
			// Subtracting two dates yields the comparison result, not a time span.
			return this.compareDates((Date)a.getValue(), (Date)b.getValue());
		}
		@SuppressWarnings("static-method")
		protected Date parseDate(final DataItem a, int type) throws Exception
		{
			// The value is turned into text with String.valueOf, so a non-string operand is parsed
			// from its string form.
			final String t = String.valueOf(a.getValue());
			// TIME requests time parsing; every other code, including DATE, requests timestamp
			// parsing. The converter's result is cast to LobValue, and a null result means the
			// text was not accepted as a date literal.
			final LobValue o = (LobValue)DecimalConverter.convertDecimal(true).convert(t, type == Types.TIME?Types.TIME:Types.TIMESTAMP, 0);
			if(o == null)
				throw new Exception("Wrong date/time/timestamp literal.");
			// The Date is taken from the LobValue by the same getDate call the DataValue
			// constructor uses.
			return o.getDate();
		}
		@Override
		public int compare(DataItem a, DataItem b) throws Exception
		{
			return this.compareDates((Date)a.getValue(), (Date)b.getValue());
		}
	}
	/**
	 * STRING on the left against DATE on the right: the string is parsed, then compared as a date.
	 */
	private static class DateStringOps extends DataValue.DateBaseOps
	{
		public static DataValue.DateStringOps INSTANCE = new DateStringOps();
		private DateStringOps()
		{
			super();
		}
		@Override
		public int compare(final DataItem a, final DataItem b) throws Exception
		{
			// The date operand's SQL type picks time or timestamp parsing for the string.
			final Date v1 = this.parseDate(a, b.getSqlType());
			final Date v2 = (Date)b.getValue();
			// The parsed Date is reported to the string operand before comparing; a parse failure
			// throws first and skips this call.
			a.onParsed(v1);
			return this.compareDates(v1, v2);
		}
		@Override
		public DataItem convert(final DataItem a, final int t) throws Exception
		{
			// Converts a string toward the date kind; t is the requested SQL code, so converting
			// to Types.TIME parses the text as a time.
			return new ColumnValue((Object)this.parseDate(a,t));
		}
	}
	/**
	 * DATE on the left against STRING on the right; the mirror of DateStringOps, written out in
	 * full rather than by negation.
	 */
	private static class DateOps extends DataValue.DateBaseOps
	{
		public static DataValue.DateOps INSTANCE = new DateOps();
		private DateOps()
		{
			super();
		}
		@Override
		public int compare(final DataItem a, final DataItem b) throws Exception
		{
			final Date v1 = (Date)a.getValue();
			// Here the string is on the right, so it is parsed with the date's SQL type and b
			// receives onParsed.
			final Date v2 = this.parseDate(b,a.getSqlType());
			b.onParsed(v2);
			return this.compareDates(v1, v2);
		}
		@Override
		public DataItem convert(DataItem a, int t) throws Exception
		{
			// A date converted toward the string kind is returned unchanged.
			return a;
		}
	}
	/**
	 * Default STRING-against-STRING cell; setStringCaseSensitive(true) replaces it with
	 * PaddedStringOps.
	 */
	private static class CaseInsensitiveStringOps extends DataValue.ObjectOps
	{
		public static CaseInsensitiveStringOps INSTANCE = new CaseInsensitiveStringOps();
		private CaseInsensitiveStringOps()
		{
			super();
		}
		@Override
		public Object add3(DataItem a, DataItem b)
		{
			// Adding two strings concatenates them: "ab" plus "cd" gives "abcd".
			return (String)a.getValue() + (String)b.getValue();
		}
		@Override
		public int compare(final DataItem a, final DataItem b)
		{
			// Ordering is delegated to StringComparison.compare on the strings as stored.
			return StringComparison.compare((String)a.getValue(), (String)b.getValue());
		}
		@Override
		public DataItem convert(DataItem a, int t) throws Exception
		{
			// Converting toward the string kind lower-cases with String.toLowerCase, which uses
			// the default locale; String.valueOf first turns a non-string value into its text.
			final String v = String.valueOf(a.getValue());
			return new ColumnValue((Object)v.toLowerCase());
		}
	}
	/**
	 * STRING-against-STRING cell installed by setStringCaseSensitive(true); comparison is done
	 * after padding both sides to equal length.
	 */
	private static class PaddedStringOps extends DataValue.ObjectOps
	{
		public static PaddedStringOps INSTANCE = new PaddedStringOps();
		private PaddedStringOps()
		{
			super();
		}
		// pads with trailing spaces up to the given width
		private static String padRight(String s, int width)
		{
			// Width is always the longer string's length, which is positive because it exceeds the
			// shorter one's.
			return String.format("%1$-" + width + "s", s);
		}
		@Override
		public Object add3(DataItem a, DataItem b)
		{
			return (String)a.getValue() + (String)b.getValue();
		}
		@Override
		public int compare(final DataItem a, final DataItem b)
		{
			String v1 = (String)a.getValue();
			String v2 = (String)b.getValue();
			// Only the shorter side is padded with trailing spaces, so "ab" against "ab  " is
			// compared as "ab  " against "ab  "; strings of equal length are compared as given.
			final int diff = v1.length() - v2.length();
			if(diff > 0)
				v2 = padRight(v2, v1.length());
			else if(diff < 0)
				v1 = padRight(v1, v2.length());
			return StringComparison.compare(v1, v2);
		}
		@Override
		public DataItem convert(DataItem a, int t) throws Exception
		{
			final String v = String.valueOf(a.getValue());
			// In this mode, conversion toward the string kind passes the text through
			// TextNormalizer.normalize instead of lower-casing it.
			return new ColumnValue((Object)TextNormalizer.normalize(v));
		}
	}
	/**
	 * INTEGER against INTEGER, all in int arithmetic.
	 */
	private static class IntegerOps extends DataValue.Operations
	{
		private int computeDifference(DataItem a, DataItem b)
		{
			// Int subtraction wraps on overflow: 2147483647 minus -1 gives -2147483648.
			return (Integer)a.getValue() - (Integer)b.getValue();
		}
		@Override
		public Object add3(DataItem a, DataItem b) throws Exception
		{
			// The sum is an int and wraps the same way; the result kind stays INTEGER.
			return (Integer)a.getValue() + (Integer)b.getValue();
		}
		@Override
		public Object subtract(DataItem a, DataItem b) throws Exception
		{
			return this.computeDifference(a, b);
		}
		@Override
		public int compare(DataItem a, DataItem b) throws Exception
		{
			final int v1 = (Integer)a.getValue();
			final int v2 = (Integer)b.getValue();
			// Compared with explicit tests rather than by subtraction, so extreme pairs such as
			// MIN_VALUE against 1 still give -1.
			return v1 == v2?0:(v1 > v2?1:-1);
		}
		@Override
		public DataItem convert(DataItem a, int t) throws Exception
		{
			return a;
		}
		public static DataValue.IntegerOps INSTANCE = new IntegerOps();
	}
	/**
	 * INTEGER on the left against STRING on the right: the string is parsed as an int and the
	 * arithmetic is done on ints.
	 */
	private static class StringIntegerOps extends DataValue.Operations
	{
		private int computeDifference(DataItem a, DataItem b) throws Exception
		{
			return (Integer)a.getValue() - this.parseInteger(b);
		}
		protected int parseInteger(DataItem a) throws Exception
		{
			try
			{
				// Any value is parsed from its toString form with Integer.parseInt, which accepts
				// only an optional sign and decimal digits, so "12.0" and " 12" fail.
				int integer = Integer.parseInt(a.getValue().toString());
				// On success the parsed Integer is passed to the operand's onParsed before being
				// returned.
				a.onParsed(integer);
				return integer;
			}
			catch (Exception e)
			{
				// Failures, including out-of-range text, become a checked Exception quoting the
				// raw value and the inner message; the cause is not attached.
				throw new Exception("Error parsing '" + a.getValue() + "' as integer: " + e.getMessage());
			}
		}
		@Override
		public Object add3(DataItem a, DataItem b) throws Exception
		{
			// The result is an int sum, so the outcome kind is INTEGER.
			return (Integer)a.getValue() + this.parseInteger(b);
		}
		@Override
		public Object subtract(DataItem a, DataItem b) throws Exception
		{
			return this.computeDifference(a, b);
		}
		@Override
		public DataItem convert(DataItem a, int t) throws Exception
		{
			return a;
		}
		@Override
		public int compare(DataItem a, DataItem b) throws Exception
		{
			// Explicit tests: INTEGER 7 against "12" gives -1.
			final int va = (Integer)a.getValue();
			final int vb = this.parseInteger(b);
			return va == vb?0:(va > vb?1:-1);
		}
		public static DataValue.StringIntegerOps INSTANCE = new StringIntegerOps();
	}
	/**
	 * STRING on the left against INTEGER on the right: each method swaps the operands into
	 * StringIntegerOps and negates where order matters.
	 */
	private static class ReversedStringIntegerOps extends DataValue.StringIntegerOps
	{
		private ReversedStringIntegerOps()
		{
			super();
		}
		@Override
		public Object add3(DataItem a, DataItem b) throws Exception
		{
			// Addition is symmetric, so the swapped call returns the same sum.
			return super.add3(b, a);
		}
		@Override
		public Object subtract(DataItem a, DataItem b) throws Exception
		{
			// a - b is computed as -(b - a): "10" minus INTEGER 3 gives -(3 - 10) = 7.
			return -(Integer)super.subtract(b, a);
		}
		@Override
		public DataItem convert(DataItem a, int t) throws Exception
		{
			// Converting a string toward the integer kind parses it, so "12" becomes INTEGER 12
			// and unparsable text throws.
			return new ColumnValue((Object)this.parseInteger(a));
		}
		public static ReversedStringIntegerOps INSTANCE = new ReversedStringIntegerOps();
		@Override
		public int compare(DataItem a, DataItem b) throws Exception
		{
			// Negating the swapped comparison restores the string-first sign; StringIntegerOps
			// returns only -1, 0 or 1, so the negation cannot overflow.
			return -super.compare(b, a);
		}
	}
	/**
	 * INTEGER on the left against LONG on the right; the int is widened to long first, so results
	 * are LONG.
	 */
	private static class IntegerLongOps extends DataValue.Operations
	{
		private long computeDifference(DataItem a, DataItem b)
		{
			// Widening before subtracting means 2147483647 minus -1L gives 2147483648L with no int
			// overflow.
			return (long)(Integer)a.getValue() - (Long)b.getValue();
		}
		@Override
		public Object add3(DataItem a, DataItem b)
		{
			return (long)(Integer)a.getValue() + (Long)b.getValue();
		}
		@Override
		public Object subtract(DataItem a, DataItem b)
		{
			return this.computeDifference(a, b);
		}
		@Override
		public int compare(DataItem a, DataItem b)
		{
			final long v1 = (long)(Integer)a.getValue();
			final long v2 = (Long)b.getValue();
			return v1 == v2?0:(v1 > v2?1:-1);
		}
		@Override
		public DataItem convert(DataItem a, int t)
		{
			// An integer converted toward the long kind is widened to a LONG.
			return new ColumnValue((Object)((long)(Integer)a.getValue()));
		}
		public static IntegerLongOps INSTANCE = new IntegerLongOps();
	}
	/**
	 * LONG on the left against INTEGER on the right, swapping into IntegerLongOps.
	 */
	private static class ReversedIntegerLongOps extends DataValue.IntegerLongOps
	{
		private ReversedIntegerLongOps()
		{
			super();
		}
		@Override
		public Object add3(DataItem a, DataItem b)
		{
			return super.add3(b, a);
		}
		@Override
		public Object subtract(DataItem a, DataItem b)
		{
			// LONG 5 minus INTEGER 8 is computed as -(8 - 5) = -3.
			return -(Long)super.subtract(b, a);
		}
		@Override
		public int compare(DataItem a, DataItem b)
		{
			return -super.compare(b, a);
		}
		@Override
		public DataItem convert(DataItem a, int t)
		{
			// A long converted toward the integer kind is returned unchanged, still a LONG.
			return a;
		}
		public static ReversedIntegerLongOps INSTANCE = new ReversedIntegerLongOps();
	}
	/**
	 * LONG on the left against STRING on the right; the string is parsed with Long.parseLong.
	 */
	private static class StringLongOps extends DataValue.Operations
	{
		private long computeDifference(DataItem a, DataItem b) throws Exception
		{
			return (Long)a.getValue() - this.parseLong(b);
		}
		protected long parseLong(DataItem a) throws Exception
		{
			try
			{
				// Parsed from the operand's toString; the parsed value goes to onParsed before
				// being returned.
				long lv = Long.parseLong(a.getValue().toString());
				a.onParsed(lv);
				return lv;
			}
			catch (Exception e)
			{
				throw new Exception("Error parsing '" + a.getValue() + "' as long: " + e.getMessage());
			}
		}
		@Override
		public Object add3(DataItem a, DataItem b) throws Exception
		{
			// Sum of the long and the parsed long, so the result kind is LONG.
			return (Long)a.getValue() + this.parseLong(b);
		}
		@Override
		public Object subtract(DataItem a, DataItem b) throws Exception
		{
			return this.computeDifference(a, b);
		}
		@Override
		public DataItem convert(DataItem a, int t) throws Exception
		{
			return a;
		}
		@Override
		public int compare(DataItem a, DataItem b) throws Exception
		{
			final long va = (Long)a.getValue();
			final long vb = this.parseLong(b);
			return va == vb?0:(va > vb?1:-1);
		}
		public static DataValue.StringLongOps INSTANCE = new StringLongOps();
	}
	/**
	 * STRING on the left against LONG on the right, built from StringLongOps by swapping operands
	 * and negating.
	 */
	private static class ReversedStringLongOps extends DataValue.StringLongOps
	{
		private ReversedStringLongOps()
		{
			super();
		}
		@Override
		public Object add3(DataItem a, DataItem b) throws Exception
		{
			return super.add3(b, a);
		}
		@Override
		public Object subtract(DataItem a, DataItem b) throws Exception
		{
			return -(Long)super.subtract(b, a);
		}
		@Override
		public int compare(DataItem a, DataItem b) throws Exception
		{
			return -super.compare(b, a);
		}
		@Override
		public DataItem convert(DataItem a, int t) throws Exception
		{
			// A string converted toward the long kind is parsed to a LONG: "9000000000" becomes
			// 9000000000L.
			return new ColumnValue((Object)this.parseLong(a));
		}
		public static ReversedStringLongOps INSTANCE = new ReversedStringLongOps();
	}
	/**
	 * INTEGER on the left against DOUBLE on the right; the int is widened to double and results
	 * are DOUBLE.
	 */
	private static class IntegerDoubleOps extends DataValue.Operations
	{
		private double computeDifference(DataItem a, DataItem b)
		{
			final double v1 = ((Integer)a.getValue()).doubleValue();
			final double v2 = (Double)b.getValue();
			return v1-v2;
		}
		@Override
		public Object add3(DataItem a, DataItem b)
		{
			return ((Integer)a.getValue()).doubleValue() + (Double)b.getValue();
		}
		@Override
		public Object subtract(DataItem a, DataItem b)
		{
			return this.computeDifference(a, b);
		}
		@Override
		public int compare(DataItem a, DataItem b)
		{
			final double v1 = ((Integer)a.getValue()).doubleValue();
			final double v2 = (Double)b.getValue();
			// If either side is NaN both tests are false and the result is -1.
			return v1 == v2?0:(v1 > v2?1:-1);
		}
		@Override
		public DataItem convert(DataItem a, int t) throws Exception
		{
			// An integer converted toward the double kind becomes the equal double, e.g. 3 becomes
			// 3.0.
			return new ColumnValue((Object)((Integer)a.getValue()).doubleValue());
		}
		public static IntegerDoubleOps INSTANCE = new IntegerDoubleOps();
	}
	/**
	 * DOUBLE on the left against INTEGER on the right, swapping into IntegerDoubleOps.
	 */
	private static class ReversedIntegerDoubleOps extends DataValue.IntegerDoubleOps
	{
		private ReversedIntegerDoubleOps()
		{
			super();
		}
		@Override
		public Object add3(DataItem a, DataItem b)
		{
			return super.add3(b, a);
		}
		@Override
		public Object subtract(DataItem a, DataItem b)
		{
			// DOUBLE 2.5 minus INTEGER 1 is -(1.0 - 2.5) = 1.5.
			return -(Double)super.subtract(b, a);
		}
		@Override
		public int compare(DataItem a, DataItem b)
		{
			return -super.compare(b, a);
		}
		@Override
		public DataItem convert(DataItem a, int t) throws Exception
		{
			// A double converted toward the integer kind is returned unchanged.
			return a;
		}
		public static ReversedIntegerDoubleOps INSTANCE = new ReversedIntegerDoubleOps();
	}
	/**
	 * DOUBLE on the left against STRING on the right; the string is parsed with
	 * Double.parseDouble.
	 */
	private static class StringDoubleOps extends DataValue.Operations
	{
		private double computeDifference(DataItem a, DataItem b) throws Exception
		{
			return (Double)a.getValue() - this.parseDouble(b);
		}
		protected double parseDouble(DataItem a) throws Exception
		{
			try
			{
				// Double.parseDouble trims surrounding whitespace and accepts forms like "1e3" or
				// "NaN", so " 2.5 " parses to 2.5.
				Double v = Double.parseDouble(a.getValue().toString());
				a.onParsed(v);
				return v;
			}
			catch (Exception e)
			{
				throw new Exception("Error parsing '" + a.getValue() + "' as double: " + e.getMessage());
			}
		}
		@Override
		public Object add3(DataItem a, DataItem b) throws Exception
		{
			return (Double)a.getValue() + this.parseDouble(b);
		}
		@Override
		public Object subtract(DataItem a, DataItem b) throws Exception
		{
			return this.computeDifference(a, b);
		}
		@Override
		public DataItem convert(DataItem a, int t) throws Exception
		{
			return a;
		}
		@Override
		public int compare(DataItem a, DataItem b) throws Exception
		{
			final double va = (Double)a.getValue();
			final double vb = this.parseDouble(b);
			return va == vb?0:(va > vb?1:-1);
		}
		public static StringDoubleOps INSTANCE = new StringDoubleOps();
	}
	/**
	 * STRING on the left against DOUBLE on the right, swapping into StringDoubleOps.
	 */
	private static class ReversedStringDoubleOps extends DataValue.StringDoubleOps
	{
		private ReversedStringDoubleOps()
		{
			super();
		}
		@Override
		public Object add3(DataItem a, DataItem b) throws Exception
		{
			return super.add3(b, a);
		}
		@Override
		public Object subtract(DataItem a, DataItem b) throws Exception
		{
			return -(Double)super.subtract(b, a);
		}
		@Override
		public DataItem convert(DataItem a, int t) throws Exception
		{
			// A string converted toward the double kind is parsed, e.g. "1e3" becomes 1000.0.
			return new ColumnValue((Object)this.parseDouble(a));
		}
		public static ReversedStringDoubleOps INSTANCE = new ReversedStringDoubleOps();
		@Override
		public int compare(DataItem a, DataItem b) throws Exception
		{
			return -super.compare(b, a);
		}
	}
	/**
	 * DECIMAL on the left against DOUBLE on the right; the double becomes a BigDecimal rounded to
	 * 16 significant digits with MathContext.DECIMAL64.
	 */
	private static class DoubleDecimalValueOps extends DecimalOps
	{
		private DoubleDecimalValueOps()
		{
			super();
		}
		@Override
		public Object add3(DataItem a, DataItem b)
		{
			// Rounding lets decimal 0.1 meet double 0.1: the double's exact value
			// 0.1000000000000000055511... rounds to 0.1000000000000000, so decimal 0.2 plus double
			// 0.1 gives 0.3000000000000000.
			return ((BigDecimal)a.getValue()).add(new BigDecimal((Double)b.getValue(), MathContext.DECIMAL64));
		}
		@Override
		public Object subtract(DataItem a, DataItem b)
		{
			// Subtraction adds the negated rounded double; the result is a BigDecimal.
			return ((BigDecimal)a.getValue()).add(new BigDecimal((Double)b.getValue(), MathContext.DECIMAL64).negate());
		}
		@Override
		public DataItem convert(DataItem a, int t) throws Exception
		{
			// A decimal converted toward the double kind becomes its nearest double.
			return new ColumnValue((Object)((BigDecimal)a.getValue()).doubleValue());
		}
		public static DoubleDecimalValueOps INSTANCE = new DoubleDecimalValueOps();
		@Override
		public int compare(DataItem a, DataItem b) throws Exception
		{
			// BigDecimal.compareTo ignores scale, so decimal 0.1 and the rounded double
			// 0.1000000000000000 compare equal.
			return ((BigDecimal)a.getValue()).compareTo(new BigDecimal((Double)b.getValue(), MathContext.DECIMAL64));
		}
	}
	/**
	 * DOUBLE on the left against DECIMAL on the right; results stay BigDecimal.
	 */
	private static class ReversedDoubleDecimalOps extends DoubleDecimalValueOps
	{
		private ReversedDoubleDecimalOps()
		{
			super();
		}
		@Override
		public Object add3(DataItem a, DataItem b)
		{
			return super.add3(b, a);
		}
		@Override
		public Object subtract(DataItem a, DataItem b)
		{
			// Negates the BigDecimal from the swapped subtraction: DOUBLE 1.5 minus decimal 2
			// gives -(2 - 1.5) = -0.5.
			return ((BigDecimal)super.subtract(b, a)).negate();
		}
		@Override
		public DataItem convert(DataItem a, int t) throws Exception
		{
			// A double converted toward the decimal kind is returned unchanged, still a DOUBLE.
			return a;
		}
		public static ReversedDoubleDecimalOps INSTANCE = new ReversedDoubleDecimalOps();
		@Override
		public int compare(DataItem a, DataItem b) throws Exception
		{
			return -super.compare(b, a);
		}
	}
	/**
	 * DECIMAL on the left against STRING on the right; the string is parsed into a BigDecimal by
	 * DecimalConverter before arithmetic or comparison.
	 */
	private static class DoubleDecimalOps extends DecimalOps
	{
		private DoubleDecimalOps()
		{
			super();
		}
		@Override
		public Object add3(DataItem a, DataItem b) throws Exception
		{
			// The converter is asked for Types.DECIMAL with -1 as its last argument, and its
			// result is cast to BigDecimal; the text comes from the right operand's toString.
			final BigDecimal x = ((BigDecimal)DecimalConverter.convertDecimal(true).convert(b.getValue().toString(), Types.DECIMAL, -1));
			return ((BigDecimal)a.getValue()).add(x);
		}
		@Override
		public Object subtract(DataItem a, DataItem b) throws Exception
		{
			final BigDecimal x = ((BigDecimal)DecimalConverter.convertDecimal(true).convert(b.getValue().toString(), Types.DECIMAL, -1));
			return ((BigDecimal)a.getValue()).add(x.negate());
		}
		@Override
		public DataItem convert(DataItem a, int t) throws Exception
		{
			// A decimal converted toward the string kind becomes a DOUBLE, not text.
			return new ColumnValue((Object)((BigDecimal)a.getValue()).doubleValue());
		}
		public static DoubleDecimalOps INSTANCE = new DoubleDecimalOps();
		@Override
		public int compare(DataItem a, DataItem b) throws Exception
		{
			final BigDecimal x = ((BigDecimal)DecimalConverter.convertDecimal(true).convert(b.getValue().toString(), Types.DECIMAL, -1));
			// Compared with BigDecimal.compareTo, so the scale of either side does not affect
			// equality.
			return ((BigDecimal)a.getValue()).compareTo(x);
		}
	}
	/**
	 * STRING on the left against DECIMAL on the right, swapping into DoubleDecimalOps.
	 */
	private static class ReversedStringDecimalOps extends DoubleDecimalOps
	{
		private ReversedStringDecimalOps()
		{
			super();
		}
		@Override
		public Object add3(DataItem a, DataItem b) throws Exception
		{
			return super.add3(b, a);
		}
		@Override
		public Object subtract(DataItem a, DataItem b) throws Exception
		{
			return ((BigDecimal)super.subtract(b, a)).negate();
		}
		@Override
		public DataItem convert(DataItem a, int t) throws Exception
		{
			// A string converted toward the decimal kind is parsed to a BigDecimal and then
			// returned as a DOUBLE, so "2.5" becomes the double 2.5.
			final BigDecimal x = ((BigDecimal)DecimalConverter.convertDecimal(true).convert(a.getValue().toString(), Types.DECIMAL, -1));
			return new ColumnValue((Object)x.doubleValue());
		}
		public static ReversedStringDecimalOps INSTANCE = new ReversedStringDecimalOps();
		@Override
		public int compare(DataItem a, DataItem b) throws Exception
		{
			return -super.compare(b, a);
		}
	}
	/**
	 * BYTE on the left against DOUBLE on the right; the byte is widened to double.
	 */
	private static class ByteDoubleOps extends DataValue.Operations
	{
		private double computeDifference(DataItem a, DataItem b)
		{
			return (double)(Byte)a.getValue() - (Double)b.getValue();
		}
		@Override
		public Object add3(DataItem a, DataItem b)
		{
			return (double)(Byte)a.getValue() + (Double)b.getValue();
		}
		@Override
		public Object subtract(DataItem a, DataItem b)
		{
			return this.computeDifference(a, b);
		}
		@Override
		public int compare(DataItem a, DataItem b)
		{
			final double v1 = (double)(Byte)a.getValue();
			final double v2 = (Double)b.getValue();
			return v1 == v2?0:(v1 > v2?1:-1);
		}
		@Override
		public DataItem convert(DataItem a, int t) throws Exception
		{
			// A byte converted toward the double kind becomes the equal double.
			return new ColumnValue((Object)((double)(Byte)a.getValue()));
		}
		public static ByteDoubleOps INSTANCE = new ByteDoubleOps();
	}
	/**
	 * DOUBLE on the left against BYTE on the right; a double converted toward byte is returned
	 * unchanged.
	 */
	private static class ReversedByteDoubleOps extends ByteDoubleOps
	{
		private ReversedByteDoubleOps()
		{
			super();
		}
		@Override
		public Object add3(DataItem a, DataItem b)
		{
			return super.add3(b, a);
		}
		@Override
		public Object subtract(DataItem a, DataItem b)
		{
			return -(Double)super.subtract(b, a);
		}
		@Override
		public int compare(DataItem a, DataItem b)
		{
			return -super.compare(b, a);
		}
		@Override
		public DataItem convert(DataItem a, int t) throws Exception
		{
			return a;
		}
		public static ReversedByteDoubleOps INSTANCE = new ReversedByteDoubleOps();
	}
	/**
	 * SHORT on the left against DOUBLE on the right; the short is widened to double.
	 */
	private static class ShortDoubleOps extends DataValue.Operations
	{
		private double computeDifference(DataItem a, DataItem b)
		{
			return (double)(Short)a.getValue() - (Double)b.getValue();
		}
		@Override
		public Object add3(DataItem a, DataItem b)
		{
			return (double)(Short)a.getValue() + (Double)b.getValue();
		}
		@Override
		public Object subtract(DataItem a, DataItem b)
		{
			return this.computeDifference(a, b);
		}
		@Override
		public int compare(DataItem a, DataItem b)
		{
			final double v1 = (double)(Short)a.getValue();
			final double v2 = (Double)b.getValue();
			return v1 == v2?0:(v1 > v2?1:-1);
		}
		@Override
		public DataItem convert(DataItem a, int t) throws Exception
		{
			return new ColumnValue((Object)((double)(Short)a.getValue()));
		}
		public static ShortDoubleOps INSTANCE = new ShortDoubleOps();
	}
	/**
	 * DOUBLE on the left against SHORT on the right, swapping into ShortDoubleOps.
	 */
	private static class ReversedShortDoubleOps extends ShortDoubleOps
	{
		private ReversedShortDoubleOps()
		{
			super();
		}
		@Override
		public Object add3(DataItem a, DataItem b)
		{
			return super.add3(b, a);
		}
		@Override
		public Object subtract(DataItem a, DataItem b)
		{
			return -(Double)super.subtract(b, a);
		}
		@Override
		public int compare(DataItem a, DataItem b)
		{
			return -super.compare(b, a);
		}
		@Override
		public DataItem convert(DataItem a, int t) throws Exception
		{
			return a;
		}
		public static ReversedShortDoubleOps INSTANCE = new ReversedShortDoubleOps();
	}
	
	/**
	 * BYTE against BYTE; values are widened to int first.
	 */
	private static class ByteByteOps extends DataValue.Operations
	{
		private int computeDifference(DataItem a, DataItem b)
		{
			// Widening keeps the difference exact: -128 minus 127 gives -255, well within int.
			final int v1 = (int)(Byte)a.getValue();
			final int v2 = (int)(Byte)b.getValue();
			return v1-v2;
		}
		@Override
		public Object add3(DataItem a, DataItem b) throws Exception
		{
			// Byte plus byte is computed in int, so BYTE 100 plus BYTE 100 gives INTEGER 200
			// rather than wrapping to a byte.
			return (byte)(Byte)a.getValue() + (byte)(Byte)b.getValue();
		}
		@Override
		public Object subtract(DataItem a, DataItem b) throws Exception
		{
			return this.computeDifference(a, b);
		}
		@Override
		public int compare(DataItem a, DataItem b) throws Exception
		{
			// The comparison is the raw difference, from -255 to 255, not just -1, 0 or 1.
			return this.computeDifference(a, b);
		}
		@Override
		public DataItem convert(DataItem a, int t) throws Exception
		{
			return a;
		}
		public static ByteByteOps INSTANCE = new ByteByteOps();
	}
	/**
	 * DECIMAL on the left against BYTE on the right; the byte becomes an exact BigDecimal.
	 */
	private static class ByteDecimalOps extends DecimalOps
	{
		private ByteDecimalOps()
		{
			super();
		}
		@Override
		public Object add3(DataItem a, DataItem b)
		{
			// A Byte unboxes and widens to int, selecting the int constructor, so the value is
			// exact with scale 0.
			final BigDecimal x = new BigDecimal((Byte)b.getValue());
			return ((BigDecimal)a.getValue()).add(x);
		}
		@Override
		public Object subtract(DataItem a, DataItem b)
		{
			final BigDecimal x = new BigDecimal((Byte)b.getValue());
			return ((BigDecimal)a.getValue()).add(x.negate());
		}
		@Override
		public DataItem convert(DataItem a, int t) throws Exception
		{
			BigDecimal bd = (BigDecimal)a.getValue();
			// Converting a decimal toward byte drops the fraction and checks nothing was lost:
			// 12.00 becomes 12 with scale 0, but 12.5 differs from 12, so the item is returned
			// unchanged. Either way the result is still a BigDecimal.
			BigDecimal _bd =bd.setScale(0, BigDecimal.ROUND_DOWN);
			return _bd.compareTo(bd) == 0?new ColumnValue((Object)_bd):a;
		}
		public static ByteDecimalOps INSTANCE = new ByteDecimalOps();
		@Override
		public int compare(DataItem a, DataItem b) throws Exception
		{
			final BigDecimal x = new BigDecimal((Byte)b.getValue());
			return ((BigDecimal)a.getValue()).compareTo(x);
		}
	}
	/**
	 * BYTE on the left against DECIMAL on the right, swapping into ByteDecimalOps.
	 */
	private static class ReversedByteDecimalOps extends DataValue.ByteDecimalOps
	{
		private ReversedByteDecimalOps()
		{
			super();
		}
		@Override
		public Object add3(DataItem a, DataItem b)
		{
			return super.add3(b, a);
		}
		@Override
		public Object subtract(DataItem a, DataItem b)
		{
			return ((BigDecimal)super.subtract(b, a)).negate();
		}
		@Override
		public DataItem convert(DataItem a, int t) throws Exception
		{
			// A byte converted toward the decimal kind becomes an exact BigDecimal, e.g. 7 becomes
			// 7.
			return new ColumnValue((Object)new BigDecimal((Byte)a.getValue()));
		}
		public static ReversedByteDecimalOps INSTANCE = new ReversedByteDecimalOps();
		@Override
		public int compare(DataItem a, DataItem b) throws Exception
		{
			return -super.compare(b, a);
		}
	}
	/**
	 * DECIMAL on the left against SHORT on the right.
	 */
	private static class ShortDecimalOps extends DecimalOps
	{
		private ShortDecimalOps()
		{
			super();
		}
		@Override
		public Object add3(DataItem a, DataItem b)
		{
			final BigDecimal x = new BigDecimal((Short)b.getValue());
			return ((BigDecimal)a.getValue()).add(x);
		}
		@Override
		public Object subtract(DataItem a, DataItem b)
		{
			final BigDecimal x = new BigDecimal((Short)b.getValue());
			return ((BigDecimal)a.getValue()).add(x.negate());
		}
		@Override
		public DataItem convert(DataItem a, int t) throws Exception
		{
			BigDecimal bd = (BigDecimal)a.getValue();
			BigDecimal _bd =bd.setScale(0, BigDecimal.ROUND_DOWN);
			return _bd.compareTo(bd) == 0?new ColumnValue((Object)_bd):a;
		}
		public static ShortDecimalOps INSTANCE = new ShortDecimalOps();
		@Override
		public int compare(DataItem a, DataItem b) throws Exception
		{
			// The short goes through longValue here but through the int constructor in add3; both
			// give the same exact value.
			final BigDecimal x = new BigDecimal(((Short)b.getValue()).longValue());
			return ((BigDecimal)a.getValue()).compareTo(x);
		}
	}
	/**
	 * SHORT on the left against DECIMAL on the right; conversion toward decimal is exact.
	 */
	private static class ReversedShortDecimalOps extends DataValue.ShortDecimalOps
	{
		private ReversedShortDecimalOps()
		{
			super();
		}
		@Override
		public Object add3(DataItem a, DataItem b)
		{
			return super.add3(b, a);
		}
		@Override
		public Object subtract(DataItem a, DataItem b)
		{
			return ((BigDecimal)super.subtract(b, a)).negate();
		}
		@Override
		public DataItem convert(DataItem a, int t) throws Exception
		{
			return new ColumnValue((Object)new BigDecimal((Short)a.getValue()));
		}
		public static ReversedShortDecimalOps INSTANCE = new ReversedShortDecimalOps();
		@Override
		public int compare(DataItem a, DataItem b) throws Exception
		{
			return -super.compare(b, a);
		}
	}
	/**
	 * DECIMAL on the left against INTEGER on the right.
	 */
	private static class IntegerDecimalOps extends DecimalOps
	{
		private IntegerDecimalOps()
		{
			super();
		}
		@Override
		public Object add3(DataItem a, DataItem b)
		{
			final BigDecimal x = new BigDecimal((Integer)b.getValue());
			return ((BigDecimal)a.getValue()).add(x);
		}
		@Override
		public Object subtract(DataItem a, DataItem b)
		{
			final BigDecimal x = new BigDecimal((Integer)b.getValue());
			return ((BigDecimal)a.getValue()).add(x.negate());
		}
		@Override
		public DataItem convert(DataItem a, int t) throws Exception
		{
			BigDecimal bd = (BigDecimal)a.getValue();
			// Same truncation check as for bytes: 7.000 becomes 7 with scale 0, while 7.25 is
			// returned unchanged.
			BigDecimal _bd =bd.setScale(0, BigDecimal.ROUND_DOWN);
			return _bd.compareTo(bd) == 0?new ColumnValue((Object)_bd):a;
		}
		public static IntegerDecimalOps INSTANCE = new IntegerDecimalOps();
		@Override
		public int compare(DataItem a, DataItem b) throws Exception
		{
			// Compared via longValue, which is exact for any int.
			final BigDecimal x = new BigDecimal(((Integer)b.getValue()).longValue());
			return ((BigDecimal)a.getValue()).compareTo(x);
		}
	}
	/**
	 * INTEGER on the left against DECIMAL on the right; INTEGER 5 minus decimal 2.5 gives -(2.5 -
	 * 5) = 2.5.
	 */
	private static class ReversedIntegerDecimalOps extends DataValue.IntegerDecimalOps
	{
		private ReversedIntegerDecimalOps()
		{
			super();
		}
		@Override
		public Object add3(DataItem a, DataItem b)
		{
			return super.add3(b, a);
		}
		@Override
		public Object subtract(DataItem a, DataItem b)
		{
			return ((BigDecimal)super.subtract(b, a)).negate();
		}
		@Override
		public DataItem convert(DataItem a, int t) throws Exception
		{
			return new ColumnValue((Object)new BigDecimal((Integer)a.getValue()));
		}
		public static ReversedIntegerDecimalOps INSTANCE = new ReversedIntegerDecimalOps();
		@Override
		public int compare(DataItem a, DataItem b) throws Exception
		{
			return -super.compare(b, a);
		}
	}
	/**
	 * FLOAT on the left against DECIMAL on the right, swapping into FloatDecimalOps.
	 */
	private static class ReversedFloatDecimalOps extends FloatDecimalOps
	{
		private ReversedFloatDecimalOps()
		{
			super();
		}
		@Override
		public Object add3(DataItem a, DataItem b)
		{
			return super.add3(b, a);
		}
		@Override
		public Object subtract(DataItem a, DataItem b)
		{
			return ((BigDecimal)super.subtract(b, a)).negate();
		}
		@Override
		public DataItem convert(DataItem a, int t) throws Exception
		{
			// A float converted toward the decimal kind becomes a DOUBLE, not a BigDecimal.
			return new ColumnValue((Object)((Float)a.getValue()).doubleValue());
		}
		public static ReversedFloatDecimalOps INSTANCE = new ReversedFloatDecimalOps();
		@Override
		public int compare(DataItem a, DataItem b) throws Exception
		{
			return -super.compare(b, a);
		}
	}
	/**
	 * DECIMAL on the left against FLOAT on the right; the float is widened to double and rounded
	 * to 7 significant digits with MathContext.DECIMAL32.
	 */
	private static class FloatDecimalOps extends DecimalOps
	{
		private FloatDecimalOps()
		{
			super();
		}
		@Override
		public Object add3(DataItem a, DataItem b)
		{
			// The Float unboxes and widens to double whether or not doubleValue is written, so
			// add3, subtract and compare all round the same value: 0.1f widens to
			// 0.10000000149011612 and rounds to 0.1000000.
			final BigDecimal x = new BigDecimal((Float)b.getValue(), MathContext.DECIMAL32);
			return ((BigDecimal)a.getValue()).add(x);
		}
		@Override
		public Object subtract(DataItem a, DataItem b)
		{
			final BigDecimal x = new BigDecimal(((Float)b.getValue()).doubleValue(), MathContext.DECIMAL32);
			return ((BigDecimal)a.getValue()).add(x.negate());
		}
		@Override
		public DataItem convert(DataItem a, int t) throws Exception
		{
			// A decimal converted toward the float kind becomes a DOUBLE.
			return new ColumnValue((Object)((BigDecimal)a.getValue()).doubleValue());
		}
		public static FloatDecimalOps INSTANCE = new FloatDecimalOps();
		@Override
		public int compare(DataItem a, DataItem b) throws Exception
		{
			final BigDecimal x = new BigDecimal(((Float)b.getValue()).doubleValue(), MathContext.DECIMAL32);
			return ((BigDecimal)a.getValue()).compareTo(x);
		}
	}
	/**
	 * DECIMAL on the left against LONG on the right; the long becomes an exact BigDecimal.
	 */
	private static class LongDecimalOps extends DecimalOps
	{
		private LongDecimalOps()
		{
			super();
		}
		@Override
		public Object add3(DataItem a, DataItem b)
		{
			final BigDecimal x = new BigDecimal((Long)b.getValue());
			return ((BigDecimal)a.getValue()).add(x);
		}
		@Override
		public Object subtract(DataItem a, DataItem b)
		{
			final BigDecimal x = new BigDecimal((Long)b.getValue());
			return ((BigDecimal)a.getValue()).add(x.negate());
		}
		@Override
		public DataItem convert(DataItem a, int t) throws Exception
		{
			BigDecimal bd = (BigDecimal)a.getValue();
			// Same truncation check as the other integer kinds: 40.0 becomes 40 and 40.1 comes
			// back unchanged, both still BigDecimal.
			BigDecimal _bd =bd.setScale(0, BigDecimal.ROUND_DOWN);
			return _bd.compareTo(bd) == 0?new ColumnValue((Object)_bd):a;
		}
		public static LongDecimalOps INSTANCE = new LongDecimalOps();
		@Override
		public int compare(DataItem a, DataItem b) throws Exception
		{
			final BigDecimal x = new BigDecimal((Long)b.getValue());
			return ((BigDecimal)a.getValue()).compareTo(x);
		}
	}
	/**
	 * LONG on the left against DECIMAL on the right; a long converted toward decimal becomes an
	 * exact BigDecimal.
	 */
	private static class ReversedLongDecimalOps extends DataValue.LongDecimalOps
	{
		private ReversedLongDecimalOps()
		{
			super();
		}
		@Override
		public Object add3(DataItem a, DataItem b)
		{
			return super.add3(b, a);
		}
		@Override
		public Object subtract(DataItem a, DataItem b)
		{
			return ((BigDecimal)super.subtract(b, a)).negate();
		}
		@Override
		public DataItem convert(DataItem a, int t) throws Exception
		{
			return new ColumnValue((Object)new BigDecimal((Long)a.getValue()));
		}
		public static ReversedLongDecimalOps INSTANCE = new ReversedLongDecimalOps();
		@Override
		public int compare(DataItem a, DataItem b) throws Exception
		{
			return -super.compare(b, a);
		}
	}
	/**
	 * DECIMAL against DECIMAL, and the parent of the decimal cells above, each of which overrides
	 * all four methods.
	 */
	private static class DecimalOps extends DataValue.Operations
	{
		@Override
		public Object add3(DataItem a, DataItem b) throws Exception
		{
			return ((BigDecimal)a.getValue()).add((BigDecimal)b.getValue());
		}
		@Override
		public Object subtract(DataItem a, DataItem b) throws Exception
		{
			// Subtraction adds the negation; BigDecimal keeps the larger scale, so 1.50 minus 0.5
			// gives 1.00.
			return ((BigDecimal)a.getValue()).add(((BigDecimal)b.getValue()).negate());
		}
		@Override
		public int compare(DataItem a, DataItem b) throws Exception
		{
			// compareTo ignores scale, so 2.0 and 2.00 compare equal.
			return ((BigDecimal)a.getValue()).compareTo((BigDecimal)b.getValue());
		}
		@Override
		public DataItem convert(DataItem a, int t) throws Exception
		{
			return a;
		}
		public static DecimalOps INSTANCE = new DecimalOps();
	}
	/**
	 * SHORT on the left against INTEGER on the right; int arithmetic and INTEGER results, and a
	 * short converted toward integer becomes an INTEGER.
	 */
	private static class ShortIntegerOps extends DataValue.Operations
	{
		private int computeDifference(DataItem a, DataItem b)
		{
			return (int)(Short)a.getValue() - (int)(Integer)b.getValue();
		}
		@Override
		public Object add3(DataItem a, DataItem b)
		{
			return (int)(Short)a.getValue() + (int)(Integer)b.getValue();
		}
		@Override
		public Object subtract(DataItem a, DataItem b)
		{
			return this.computeDifference(a, b);
		}
		@Override
		public int compare(DataItem a, DataItem b)
		{
			final int v1 = (int)(Short)a.getValue();
			final int v2 = (int)(Integer)b.getValue();
			return v1 == v2?0:(v1 > v2?1:-1);
		}
		@Override
		public DataItem convert(DataItem a, int t) throws Exception
		{
			return new ColumnValue((Object)((int)(Short)a.getValue()));
		}
		public static ShortIntegerOps INSTANCE = new ShortIntegerOps();
	}
	/**
	 * INTEGER on the left against SHORT on the right; an int converted toward short is returned
	 * unchanged.
	 */
	private static class ReversedShortIntegerOps extends DataValue.ShortIntegerOps
	{
		private ReversedShortIntegerOps()
		{
			super();
		}
		@Override
		public Object add3(DataItem a, DataItem b)
		{
			return super.add3(b, a);
		}
		@Override
		public Object subtract(DataItem a, DataItem b)
		{
			return -(Integer)super.subtract(b, a);
		}
		@Override
		public int compare(DataItem a, DataItem b)
		{
			return -super.compare(b, a);
		}
		@Override
		public DataItem convert(DataItem a, int t) throws Exception
		{
			return a;
		}
		public static ReversedShortIntegerOps INSTANCE = new ReversedShortIntegerOps();
	}
	/**
	 * LONG on the left against SHORT on the right, swapping into ShortLongOps.
	 */
	private static class ReversedShortLongOps extends ShortLongOps
	{
		private ReversedShortLongOps()
		{
			super();
		}
		@Override
		public Object add3(DataItem a, DataItem b)
		{
			return super.add3(b, a);
		}
		@Override
		public Object subtract(DataItem a, DataItem b)
		{
			return -(Long)super.subtract(b, a);
		}
		@Override
		public int compare(DataItem a, DataItem b)
		{
			return -super.compare(b, a);
		}
		@Override
		public DataItem convert(DataItem a, int t)
		{
			return a;
		}
		public static ReversedShortLongOps INSTANCE = new ReversedShortLongOps();
	}
	/**
	 * SHORT on the left against LONG on the right; the short is widened to long.
	 */
	private static class ShortLongOps extends DataValue.Operations
	{
		private long computeDifference(DataItem a, DataItem b)
		{
			return (long)(Short)a.getValue() - (Long)b.getValue();
		}
		@Override
		public Object add3(DataItem a, DataItem b)
		{
			return (long)(Short)a.getValue() + (Long)b.getValue();
		}
		@Override
		public Object subtract(DataItem a, DataItem b)
		{
			return this.computeDifference(a, b);
		}
		@Override
		public int compare(DataItem a, DataItem b)
		{
			final long v1 = (long)(Short)a.getValue();
			final long v2 = (Long)b.getValue();
			return v1 == v2?0:(v1 > v2?1:-1);
		}
		@Override
		public DataItem convert(DataItem a, int t)
		{
			return new ColumnValue((Object)((long)(Short)a.getValue()));
		}
		public static ShortLongOps INSTANCE = new ShortLongOps();
	}
	/**
	 * BYTE on the left against LONG on the right; the byte is widened to long.
	 */
	private static class ByteLongOps extends DataValue.Operations
	{
		private long computeDifference(DataItem a, DataItem b)
		{
			return (long)(Byte)a.getValue() - (Long)b.getValue();
		}
		@Override
		public Object add3(DataItem a, DataItem b)
		{
			return (long)(Byte)a.getValue() + (Long)b.getValue();
		}
		@Override
		public Object subtract(DataItem a, DataItem b)
		{
			return this.computeDifference(a, b);
		}
		@Override
		public int compare(DataItem a, DataItem b)
		{
			final long v1 = (long)(Byte)a.getValue();
			final long v2 = (Long)b.getValue();
			return v1 == v2?0:(v1 > v2?1:-1);
		}
		@Override
		public DataItem convert(DataItem a, int t) throws Exception
		{
			return new ColumnValue((Object)((long)(Byte)a.getValue()));
		}
		public static ByteLongOps INSTANCE = new ByteLongOps();
	}
	/**
	 * LONG on the left against BYTE on the right, swapping into ByteLongOps.
	 */
	private static class ReversedLongByteOps extends DataValue.ByteLongOps
	{
		private ReversedLongByteOps()
		{
			super();
		}
		@Override
		public Object add3(DataItem a, DataItem b)
		{
			return super.add3(b, a);
		}
		@Override
		public Object subtract(DataItem a, DataItem b)
		{
			return -(Long)super.subtract(b, a);
		}
		@Override
		public int compare(DataItem a, DataItem b)
		{
			return -super.compare(b, a);
		}
		@Override
		public DataItem convert(DataItem a, int t) throws Exception
		{
			return a;
		}
		public static ReversedLongByteOps INSTANCE = new ReversedLongByteOps();
	}
	/**
	 * STRING on the left against SHORT on the right, swapping into StringShortOps.
	 */
	private static class ReversedStringShortOps extends DataValue.StringShortOps
	{
		private ReversedStringShortOps()
		{
			super();
		}
		@Override
		public Object add3(DataItem a, DataItem b) throws Exception
		{
			return super.add3(b, a);
		}
		@Override
		public Object subtract(DataItem a, DataItem b) throws Exception
		{
			// Subtraction goes through compare, which in StringShortOps is the raw difference, so
			// "10" minus SHORT 3 gives -(3 - 10) = 7.
			return -super.compare(b, a);
		}
		@Override
		public DataItem convert(DataItem a, int t) throws Exception
		{
			// A string converted toward the short kind is parsed to a SHORT; "40000" is out of
			// range and throws.
			return new ColumnValue((Object)this.parseShort(a));
		}
		public static ReversedStringShortOps INSTANCE = new ReversedStringShortOps();
		@Override
		public int compare(DataItem a, DataItem b) throws Exception
		{
			return -super.compare(b, a);
		}
	}
	/**
	 * SHORT on the left against STRING on the right; the string is parsed with Short.parseShort.
	 */
	private static class StringShortOps extends DataValue.Operations
	{
		private int computeDifference(DataItem a, DataItem b) throws Exception
		{
			return (Short)a.getValue() - this.parseShort(b);
		}
		protected short parseShort(DataItem a) throws Exception
		{
			try
			{
				// Parsed from toString; only -32768 to 32767 is accepted, and the parsed short
				// goes to onParsed.
				short sv = Short.parseShort(a.getValue().toString());
				a.onParsed(sv);
				return sv;
			}
			catch (Exception e)
			{
				throw new Exception("Error parsing '" + a.getValue() + "' as short: " + e.getMessage());
			}
		}
		@Override
		public Object add3(DataItem a, DataItem b) throws Exception
		{
			// Short plus short is computed in int, so the result kind is INTEGER.
			return (short)((Short)a.getValue()) + this.parseShort(b);
		}
		@Override
		public Object subtract(DataItem a, DataItem b) throws Exception
		{
			return this.computeDifference(a, b);
		}
		@Override
		public DataItem convert(DataItem a, int t) throws Exception
		{
			return a;
		}
		@Override
		public int compare(DataItem a, DataItem b) throws Exception
		{
			// The comparison is the raw int difference rather than -1, 0 or 1.
			return this.computeDifference(a, b);
		}
		public static StringShortOps INSTANCE = new StringShortOps();
	}
	/**
	 * BYTE on the left against INTEGER on the right; int arithmetic.
	 */
	private static class ByteIntegerOps extends DataValue.Operations
	{
		private int computeDifference(DataItem a, DataItem b)
		{
			return (int)(Byte)a.getValue() - (int)(Integer)b.getValue();
		}
		@Override
		public Object add3(DataItem a, DataItem b)
		{
			return (int)(Byte)a.getValue() + (int)(Integer)b.getValue();
		}
		@Override
		public Object subtract(DataItem a, DataItem b)
		{
			return this.computeDifference(a, b);
		}
		@Override
		public int compare(DataItem a, DataItem b)
		{
			final int v1 = (int)(Byte)a.getValue();
			final int v2 = (int)(Integer)b.getValue();
			return v1 == v2?0:(v1 > v2?1:-1);
		}
		@Override
		public DataItem convert(DataItem a, int t) throws Exception
		{
			return new ColumnValue((Object)((int)(Byte)a.getValue()));
		}
		public static ByteIntegerOps INSTANCE = new ByteIntegerOps();
	}
	/**
	 * INTEGER on the left against BYTE on the right, swapping into ByteIntegerOps.
	 */
	private static class ReversedIntegerByteOps extends ByteIntegerOps
	{
		private ReversedIntegerByteOps()
		{
			super();
		}
		@Override
		public Object add3(DataItem a, DataItem b)
		{
			return super.add3(b, a);
		}
		@Override
		public Object subtract(DataItem a, DataItem b)
		{
			return -(Integer)super.subtract(b, a);
		}
		@Override
		public int compare(DataItem a, DataItem b)
		{
			return -super.compare(b, a);
		}
		@Override
		public DataItem convert(DataItem a, int t) throws Exception
		{
			return a;
		}
		public static ReversedIntegerByteOps INSTANCE = new ReversedIntegerByteOps();
	}
	/**
	 * BYTE on the left against SHORT on the right; both are cast to short, but the arithmetic is
	 * done in int.
	 */
	private static class ByteShortOps extends DataValue.Operations
	{
		private int computeDifference(DataItem a, DataItem b)
		{
			return (short)(Byte)a.getValue() - (short)(Short)b.getValue();
		}
		@Override
		public Object add3(DataItem a, DataItem b)
		{
			return (short)(Byte)a.getValue() + (short)(Short)b.getValue();
		}
		@Override
		public Object subtract(DataItem a, DataItem b)
		{
			return this.computeDifference(a, b);
		}
		@Override
		public int compare(DataItem a, DataItem b)
		{
			return this.computeDifference(a, b);
		}
		@Override
		public DataItem convert(DataItem a, int t)
		{
			// A byte converted toward the short kind becomes a SHORT of equal value.
			return new ColumnValue((Object)((short)(Byte)a.getValue()));
		}
		public static ByteShortOps INSTANCE = new ByteShortOps();
	}
	/**
	 * SHORT on the left against BYTE on the right, swapping into ByteShortOps.
	 */
	private static class ReversedByteShortOps extends DataValue.ByteShortOps
	{
		private ReversedByteShortOps()
		{
			super();
		}
		@Override
		public Object add3(DataItem a, DataItem b)
		{
			return super.add3(b, a);
		}
		@Override
		public Object subtract(DataItem a, DataItem b)
		{
			return -(Integer)super.subtract(b, a);
		}
		@Override
		public int compare(DataItem a, DataItem b)
		{
			return -super.compare(b, a);
		}
		@Override
		public DataItem convert(DataItem a, int t)
		{
			return a;
		}
		public static ReversedByteShortOps INSTANCE = new ReversedByteShortOps();
	}
	/**
	 * STRING on the left against BYTE on the right, swapping into ByteParsedOps.
	 */
	private static class ReversedByteParsedOps extends DataValue.ByteParsedOps
	{
		private ReversedByteParsedOps()
		{
			super();
		}
		@Override
		public Object add3(DataItem a, DataItem b) throws Exception
		{
			return super.add3(b, a);
		}
		@Override
		public Object subtract(DataItem a, DataItem b) throws Exception
		{
			return -(Integer)super.subtract(b, a);
		}
		@Override
		public int compare(DataItem a, DataItem b) throws Exception
		{
			return -super.compare(b, a);
		}
		@Override
		public DataItem convert(DataItem a, int t) throws Exception
		{
			// A string converted toward the byte kind is parsed to a BYTE; "200" is out of the
			// byte range and throws.
			return new ColumnValue((Object)this.parseByte(a));
		}
		public static ReversedByteParsedOps INSTANCE = new ReversedByteParsedOps();
	}
	/**
	 * BYTE on the left against STRING on the right; the string is parsed with Byte.parseByte.
	 */
	private static class ByteParsedOps extends DataValue.Operations
	{
		private int computeDifference(DataItem a, DataItem b) throws Exception
		{
			return (int)(Byte)a.getValue() - (int)this.parseByte(b);
		}
		protected byte parseByte(DataItem a) throws Exception
		{
			try
			{
				byte bv = Byte.parseByte(a.getValue().toString());
				a.onParsed(bv);
				return bv;
			}
			catch (Exception e)
			{
				// Unlike the other parsers, this message does not quote the raw value.
				throw new Exception("Parsing error " + e.getMessage());
			}
		}
		@Override
		public Object add3(DataItem a, DataItem b) throws Exception
		{
			// The sum is in int, so BYTE 100 plus "100" gives INTEGER 200.
			return (int)((Byte)a.getValue()) + (int)this.parseByte(b);
		}
		@Override
		public Object subtract(DataItem a, DataItem b) throws Exception
		{
			return this.computeDifference(a, b);
		}
		@Override
		public DataItem convert(DataItem a, int t) throws Exception
		{
			return a;
		}
		@Override
		public int compare(DataItem a, DataItem b) throws Exception
		{
			return this.computeDifference(a, b);
		}
		public static ByteParsedOps INSTANCE = new ByteParsedOps();
	}
	/**
	 * Base for cells pairing BOOLEAN with another kind: comparison and conversion are defined per
	 * subclass, while addition and subtraction throw.
	 */
	private abstract static class BooleanBaseOps extends DataValue.Operations
	{
		private void reportCastError(DataItem a, DataItem b) throws Exception
		{
			final String x = DataValue.typeName(a);
			final String y = DataValue.typeName(b);
			// The message names a's kind, then b's, and quotes a's value.
			throw new Exception("Cannot cast data type of " + x + " to " + y + " for value '" + a.getValue().toString() + "'");
		}
		@Override
		public Object add3(DataItem a, DataItem b) throws Exception
		{
			reportCastError(a, b);
			// This return only satisfies the compiler; reportCastError always throws before it.
			return null;
		}
		@Override
		public Object subtract(DataItem a, DataItem b) throws Exception
		{
			reportCastError(a, b);
			return null;
		}
	}
	/**
	 * DECIMAL on the left against BOOLEAN on the right; true counts as 1 and false as 0.
	 */
	private static class BooleanDecimalOps extends DataValue.BooleanBaseOps
	{
		private BooleanDecimalOps()
		{
			super();
		}
		@Override
		public int compare(DataItem a, DataItem b)
		{
			// Decimal 2 against true compares 2 with 1 and gives 1; decimal 0.0 against false
			// gives 0 because compareTo ignores scale.
			return ((BigDecimal)a.getValue()).compareTo((boolean)(Boolean)b.getValue() ? new BigDecimal(1):new BigDecimal(0));
		}
		@Override
		public DataItem convert(DataItem a, int t) throws Exception
		{
			BigDecimal bd = (BigDecimal)a.getValue();
			// Converting a decimal toward boolean gives true only for a value equal to 1, 1.00
			// included; 0, 2 and -1 all give false.
			final boolean x = bd.compareTo(new BigDecimal(1)) == 0;
			return new ColumnValue((Object)x);
		}
		public static BooleanDecimalOps INSTANCE = new BooleanDecimalOps();
	}
	/**
	 * BOOLEAN on the left against DECIMAL on the right; a boolean converted toward decimal is
	 * returned unchanged.
	 */
	private static class ReversedBooleanDecimalOps extends BooleanDecimalOps
	{
		private ReversedBooleanDecimalOps()
		{
			super();
		}
		@Override
		public int compare(DataItem a, DataItem b)
		{
			return -super.compare(b, a);
		}
		@Override
		public DataItem convert(DataItem a, int t) throws Exception
		{
			return a;
		}
		public static ReversedBooleanDecimalOps INSTANCE = new ReversedBooleanDecimalOps();
	}
	/**
	 * STRING on the left against BOOLEAN on the right.
	 */
	private static class BooleanStringOps extends DataValue.BooleanBaseOps
	{
		private BooleanStringOps()
		{
			super();
		}
		// accepts true/t/1 and false/f/0; anything else is reported as a cast error
		private boolean parseBoolean(DataItem a, DataItem b) throws Exception
		{
			// Each accepted word is matched through StringComparison.equalsIgnoreCase.
			final String s = (String)a.getValue();
			final boolean result = StringComparison.equalsIgnoreCase(s, "true") || StringComparison.equalsIgnoreCase(s, "t") || StringComparison.equalsIgnoreCase(s, "1");
			// Text outside both word sets is reported by calling the inherited subtract, which
			// throws a cast error naming a's and b's kinds, so the return below is not reached.
			if(!result && !StringComparison.equalsIgnoreCase(s, "false") && !StringComparison.equalsIgnoreCase(s, "f") && !StringComparison.equalsIgnoreCase(s, "0"))
				super.subtract(a, b);
			return result;
		}
		@Override
		public int compare(DataItem a, DataItem b) throws Exception
		{
			final boolean v = this.parseBoolean(a, b);
			a.onParsed(v);
			// The parsed flag goes to onParsed, then both sides map to 0 or 1: "t" against false
			// gives 1 - 0 = 1.
			return (v?1:0)-(((boolean)(Boolean)b.getValue())?1:0);
		}
		@Override
		public DataItem convert(DataItem a, int t) throws Exception
		{
			// Converting a string toward boolean passes a as both operands, so a failure message
			// names the string kind twice.
			return new ColumnValue((Object)this.parseBoolean(a, a));
		}
		public static BooleanStringOps INSTANCE = new BooleanStringOps();
	}
	/**
	 * BOOLEAN on the left against STRING on the right; a boolean converted toward string is
	 * returned unchanged.
	 */
	private static class ReversedBooleanStringOps extends DataValue.BooleanStringOps
	{
		private ReversedBooleanStringOps()
		{
			super();
		}
		@Override
		public int compare(DataItem a, DataItem b) throws Exception
		{
			return -super.compare(b, a);
		}
		@Override
		public DataItem convert(DataItem a, int t) throws Exception
		{
			return a;
		}
		public static ReversedBooleanStringOps INSTANCE = new ReversedBooleanStringOps();
	}
	/**
	 * INTEGER on the left against BOOLEAN on the right.
	 */
	private static class IntegerBooleanOps extends DataValue.BooleanBaseOps
	{
		private IntegerBooleanOps()
		{
			super();
		}
		@Override
		public int compare(DataItem a, DataItem b)
		{
			// Any non-zero int counts as true when comparing: 5 against true gives 1 - 1 = 0.
			return ((int)(Integer)a.getValue() != 0?1:0)-(((boolean)(Boolean)b.getValue())?1:0);
		}
		@Override
		public DataItem convert(DataItem a, int t) throws Exception
		{
			// Conversion is stricter than comparison: only 1 becomes true, so 5 converts to false
			// even though it compares equal to true.
			return new ColumnValue((Object)((int)(Integer)a.getValue()==1));
		}
		public static IntegerBooleanOps INSTANCE = new IntegerBooleanOps();
	}
	private static class FloatBooleanOps extends DataValue.BooleanBaseOps
	{
		private FloatBooleanOps()
		{
			super();
		}
		@Override
		public int compare(DataItem a, DataItem b)
		{
			// Non-zero floats, NaN included, count as true here, while conversion gives true only
			// for exactly 1.0.
			return ((float)(Float)a.getValue() != 0?1:0)-(((boolean)(Boolean)b.getValue())?1:0);
		}
		@Override
		public DataItem convert(DataItem a, int t) throws Exception
		{
			return new ColumnValue((Object)((float)(Float)a.getValue()==1));
		}
		public static FloatBooleanOps INSTANCE = new FloatBooleanOps();
	}
	/**
	 * DOUBLE on the left against BOOLEAN on the right: non-zero compares as true, and only 1.0
	 * converts to true.
	 */
	private static class DoubleBooleanOps extends DataValue.BooleanBaseOps
	{
		private DoubleBooleanOps()
		{
			super();
		}
		@Override
		public int compare(DataItem a, DataItem b)
		{
			return ((double)(Double)a.getValue() != 0?1:0)-(((boolean)(Boolean)b.getValue())?1:0);
		}
		@Override
		public DataItem convert(DataItem a, int t) throws Exception
		{
			return new ColumnValue((Object)((double)(Double)a.getValue()==1));
		}
		public static DoubleBooleanOps INSTANCE = new DoubleBooleanOps();
	}
	/**
	 * SHORT on the left against BOOLEAN on the right: non-zero compares as true, and only 1
	 * converts to true.
	 */
	private static class ShortBooleanOps extends DataValue.BooleanBaseOps
	{
		private ShortBooleanOps()
		{
			super();
		}
		@Override
		public int compare(DataItem a, DataItem b)
		{
			return ((short)(Short)a.getValue() != 0?1:0)-(((boolean)(Boolean)b.getValue())?1:0);
		}
		@Override
		public DataItem convert(DataItem a, int t) throws Exception
		{
			return new ColumnValue((Object)((short)(Short)a.getValue()==1));
		}
		public static ShortBooleanOps INSTANCE = new ShortBooleanOps();
	}
	/**
	 * LONG on the left against BOOLEAN on the right, with the same two rules.
	 */
	private static class LongBooleanOps extends DataValue.BooleanBaseOps
	{
		private LongBooleanOps()
		{
			super();
		}
		@Override
		public int compare(DataItem a, DataItem b)
		{
			return ((long)(Long)a.getValue() != 0?1:0)-(((boolean)(Boolean)b.getValue())?1:0);
		}
		@Override
		public DataItem convert(DataItem a, int t) throws Exception
		{
			return new ColumnValue((Object)((long)(Long)a.getValue()==1));
		}
		public static LongBooleanOps INSTANCE = new LongBooleanOps();
	}
	/**
	 * BOOLEAN on the left against INTEGER on the right; the comparison is negated from
	 * IntegerBooleanOps, and a boolean converted toward integer is returned unchanged. The
	 * reversed float, double, short, long and byte boolean cells follow the same pattern.
	 */
	private static class ReversedIntegerBooleanOps extends DataValue.IntegerBooleanOps
	{
		private ReversedIntegerBooleanOps()
		{
			super();
		}
		@Override
		public int compare(DataItem a, DataItem b)
		{
			return -super.compare(b, a);
		}
		@Override
		public DataItem convert(DataItem a, int t) throws Exception
		{
			return a;
		}
		public static ReversedIntegerBooleanOps INSTANCE = new ReversedIntegerBooleanOps();
	}
	private static class ReversedFloatBooleanOps extends DataValue.FloatBooleanOps
	{
		private ReversedFloatBooleanOps()
		{
			super();
		}
		@Override
		public int compare(DataItem a, DataItem b)
		{
			return -super.compare(b, a);
		}
		@Override
		public DataItem convert(DataItem a, int t) throws Exception
		{
			return a;
		}
		public static ReversedFloatBooleanOps INSTANCE = new ReversedFloatBooleanOps();
	}
	private static class ReversedDoubleBooleanOps extends DataValue.DoubleBooleanOps
	{
		private ReversedDoubleBooleanOps()
		{
			super();
		}
		@Override
		public int compare(DataItem a, DataItem b)
		{
			return -super.compare(b, a);
		}
		@Override
		public DataItem convert(DataItem a, int t) throws Exception
		{
			return a;
		}
		public static ReversedDoubleBooleanOps INSTANCE = new ReversedDoubleBooleanOps();
	}
	private static class ReversedShortBooleanOps extends DataValue.ShortBooleanOps
	{
		private ReversedShortBooleanOps()
		{
			super();
		}
		@Override
		public int compare(DataItem a, DataItem b)
		{
			return -super.compare(b, a);
		}
		@Override
		public DataItem convert(DataItem a, int t) throws Exception
		{
			return a;
		}
		public static ReversedShortBooleanOps INSTANCE = new ReversedShortBooleanOps();
	}
	private static class ReversedLongBooleanOps extends DataValue.LongBooleanOps
	{
		private ReversedLongBooleanOps()
		{
			super();
		}
		@Override
		public int compare(DataItem a, DataItem b)
		{
			return -super.compare(b, a);
		}
		@Override
		public DataItem convert(DataItem a, int t) throws Exception
		{
			return a;
		}
		public static ReversedLongBooleanOps INSTANCE = new ReversedLongBooleanOps();
	}
	/**
	 * BOOLEAN on the left against BYTE on the right: true against byte 0 gives -(0 - 1) = 1.
	 */
	private static class ReversedBooleanByteOps extends DataValue.ByteBooleanOps
	{
		private ReversedBooleanByteOps()
		{
			super();
		}
		@Override
		public int compare(DataItem a, DataItem b)
		{
			return -super.compare(b, a);
		}
		@Override
		public DataItem convert(DataItem a, int t) throws Exception
		{
			return a;
		}
		public static ReversedBooleanByteOps INSTANCE = new ReversedBooleanByteOps();
	}
	/**
	 * BYTE on the left against BOOLEAN on the right.
	 */
	private static class ByteBooleanOps extends DataValue.BooleanBaseOps
	{
		private ByteBooleanOps()
		{
			super();
		}
		@Override
		public int compare(DataItem a, DataItem b)
		{
			// A non-zero byte compares as true, as in the other numeric cells.
			return ((int)(Byte)a.getValue() == 0?0:1)-(((boolean)(Boolean)b.getValue())?1:0);
		}
		@Override
		public DataItem convert(DataItem a, int t) throws Exception
		{
			// Unlike the other numeric kinds, any non-zero byte converts to true, so 5 becomes
			// true here.
			return new ColumnValue((Object)((byte)(Byte)a.getValue()!=0));
		}
		public static ByteBooleanOps INSTANCE = new ByteBooleanOps();
	}
	/**
	 * BINARY against BINARY; every other cell involving BINARY holds ObjectOps.
	 */
	private static class BinaryOps extends DataValue.ObjectOps
	{
		private BinaryOps()
		{
			super();
		}
		@Override
		public Object subtract(DataItem a, DataItem b) throws Exception
		{
			// Subtraction returns the comparison value.
			return this.compare(a, b);
		}
		@Override
		public int compare(DataItem a, DataItem b) throws Exception
		{
			final byte[] v1 = (byte[])a.getValue();
			final byte[] v2 = (byte[])b.getValue();
			// Length decides first: a shorter array sorts before any longer one, whatever the
			// contents.
			if(v1.length != v2.length)
				return v1.length-v2.length;
			int i = 0;
			int diff = 0;
			// Same-length arrays are compared byte by byte as signed values; v1[i] is read before
			// i++ takes effect, so both sides use the same index. {1, 2} against {1, 5} gives 2 -
			// 5 = -3, and -128 against 1 gives -129.
			while(diff == 0 && i < v1.length)
				diff = v1[i]-v2[i++];
			return diff;
		}
		@Override
		public DataItem convert(DataItem a, int t) throws Exception
		{
			// Converting binary yields an INTEGER built with the 31-multiplier rule that
			// java.util.Arrays.hashCode(byte[]) uses: {1, 2} gives 31 * 1 + 1 = 32, then 31 * 32 +
			// 2 = 994, and an empty array gives 1.
			final byte[] x = (byte[])a.getValue();
			int result = 1;
			for (byte element : x) {
			    result = 31 * result + element;
			}
			final Object o = (Integer) result;
			return new ColumnValue(o);
		}
		public static BinaryOps INSTANCE = new BinaryOps();
	}
	/**
	 * Readable kind name used in the error messages above.
	 */
	private static String typeName(DataItem x)
	{
		final String t;
		// Known kinds get a lowercase word; NULL and unrecognised classes use the value's class,
		// e.g. "class java.lang.Character".
		final int type = x.getType();
		if(type == DataType.BYTE.ordinal())
			t = "byte";
		else if(type == DataType.SHORT.ordinal())
			t = "short";
		else if(type == DataType.INTEGER.ordinal())
			t = "integer";
		else if(type == DataType.LONG.ordinal())
			t = "long";
		else if(type == DataType.FLOAT.ordinal())
			t = "float";
		else if(type == DataType.DOUBLE.ordinal())
			t = "double";
		else if(type == DataType.STRING.ordinal())
			t = "string";
		else if(type == DataType.BOOLEAN.ordinal())
			t = "boolean";
		else if(type == DataType.DATE.ordinal())
			t = "date";
		else if(type == DataType.DECIMAL.ordinal())
			t = "decimal";
		else if(type == DataType.BINARY.ordinal())
			t = "binary";
		else
			t = x.getValue().getClass().toString();
		return t;
	}
	/**
	 * Runs when DataValue is initialised; each nested INSTANCE is created on first access from
	 * here. There are twelve rows of twelve cells in DataType ordinal order, so ops[6][2] is
	 * STRING against INTEGER. Cells without dedicated logic hold ObjectOps; in the DATE row only
	 * the string and date columns differ, in the BINARY row only BINARY against BINARY, and the
	 * NULL row is ObjectOps throughout.
	 */
	static
	{
		// rows: type of the left operand, columns: type of the right operand
		DataValue.ops = new DataValue.Operations[][]
		{
			// byte
			{ByteByteOps.INSTANCE,			ByteShortOps.INSTANCE,			ByteIntegerOps.INSTANCE,			ByteLongOps.INSTANCE,			ByteFloatOps.INSTANCE,			ByteDoubleOps.INSTANCE,			ByteParsedOps.INSTANCE,				ByteBooleanOps.INSTANCE,			ObjectOps.INSTANCE,		ReversedByteDecimalOps.INSTANCE,	ObjectOps.INSTANCE,		ObjectOps.INSTANCE},
			// short
			{ReversedByteShortOps.INSTANCE,	ShortOps.INSTANCE,				ShortIntegerOps.INSTANCE,			ShortLongOps.INSTANCE,			ShortFloatOps.INSTANCE,			ShortDoubleOps.INSTANCE,		StringShortOps.INSTANCE,			ShortBooleanOps.INSTANCE,			ObjectOps.INSTANCE,		ReversedShortDecimalOps.INSTANCE,	ObjectOps.INSTANCE,		ObjectOps.INSTANCE},
			// integer
			{ReversedIntegerByteOps.INSTANCE,	ReversedShortIntegerOps.INSTANCE,	IntegerOps.INSTANCE,				IntegerLongOps.INSTANCE,		IntegerFloatOps.INSTANCE,		IntegerDoubleOps.INSTANCE,		StringIntegerOps.INSTANCE,			IntegerBooleanOps.INSTANCE,			ObjectOps.INSTANCE,		ReversedIntegerDecimalOps.INSTANCE,	ObjectOps.INSTANCE,		ObjectOps.INSTANCE},
			// long
			{ReversedLongByteOps.INSTANCE,	ReversedShortLongOps.INSTANCE,	ReversedIntegerLongOps.INSTANCE,	LongOps.INSTANCE,				LongFloatOps.INSTANCE,			LongDoubleOps.INSTANCE,			StringLongOps.INSTANCE,				LongBooleanOps.INSTANCE,			ObjectOps.INSTANCE,		ReversedLongDecimalOps.INSTANCE,	ObjectOps.INSTANCE,		ObjectOps.INSTANCE},
			// float
			{ReversedByteFloatOps.INSTANCE,	ReversedShortFloatOps.INSTANCE,	ReversedIntegerFloatOps.INSTANCE,	ReversedLongFloatOps.INSTANCE,	FloatOps.INSTANCE,				ReversedDoubleFloatOps.INSTANCE,	StringFloatOps.INSTANCE,			FloatBooleanOps.INSTANCE,			ObjectOps.INSTANCE,		ReversedFloatDecimalOps.INSTANCE,	ObjectOps.INSTANCE,		ObjectOps.INSTANCE},
			// double
			{ReversedByteDoubleOps.INSTANCE,	ReversedShortDoubleOps.INSTANCE,	ReversedIntegerDoubleOps.INSTANCE,	ReversedLongDoubleOps.INSTANCE,	DoubleFloatOps.INSTANCE,		DoubleOps.INSTANCE,				StringDoubleOps.INSTANCE,			DoubleBooleanOps.INSTANCE,			ObjectOps.INSTANCE,		ReversedDoubleDecimalOps.INSTANCE,	ObjectOps.INSTANCE,		ObjectOps.INSTANCE},
			// string
			{ReversedByteParsedOps.INSTANCE,	ReversedStringShortOps.INSTANCE,	ReversedStringIntegerOps.INSTANCE,	ReversedStringLongOps.INSTANCE,	ReversedStringFloatOps.INSTANCE,	ReversedStringDoubleOps.INSTANCE,	CaseInsensitiveStringOps.INSTANCE,	BooleanStringOps.INSTANCE,			DateStringOps.INSTANCE,	ReversedStringDecimalOps.INSTANCE,	ObjectOps.INSTANCE,		ObjectOps.INSTANCE},
			// boolean
			{ReversedBooleanByteOps.INSTANCE,	ReversedShortBooleanOps.INSTANCE,	ReversedIntegerBooleanOps.INSTANCE,	ReversedLongBooleanOps.INSTANCE,	ReversedFloatBooleanOps.INSTANCE,	ReversedDoubleBooleanOps.INSTANCE,	ReversedBooleanStringOps.INSTANCE,	ObjectOps.INSTANCE,					ObjectOps.INSTANCE,		ReversedBooleanDecimalOps.INSTANCE,	ObjectOps.INSTANCE,		ObjectOps.INSTANCE},
			// date
			{ObjectOps.INSTANCE,			ObjectOps.INSTANCE,				ObjectOps.INSTANCE,					ObjectOps.INSTANCE,				ObjectOps.INSTANCE,				ObjectOps.INSTANCE,				DateOps.INSTANCE,					ObjectOps.INSTANCE,					DateBaseOps.INSTANCE,	ObjectOps.INSTANCE,					ObjectOps.INSTANCE,		ObjectOps.INSTANCE},
			// decimal
			{ByteDecimalOps.INSTANCE,		ShortDecimalOps.INSTANCE,		IntegerDecimalOps.INSTANCE,			LongDecimalOps.INSTANCE,		FloatDecimalOps.INSTANCE,		DoubleDecimalValueOps.INSTANCE,	DoubleDecimalOps.INSTANCE,			BooleanDecimalOps.INSTANCE,			ObjectOps.INSTANCE,		DecimalOps.INSTANCE,				ObjectOps.INSTANCE,		ObjectOps.INSTANCE},
			// binary
			{ObjectOps.INSTANCE,			ObjectOps.INSTANCE,				ObjectOps.INSTANCE,					ObjectOps.INSTANCE,				ObjectOps.INSTANCE,				ObjectOps.INSTANCE,				ObjectOps.INSTANCE,					ObjectOps.INSTANCE,					ObjectOps.INSTANCE,		ObjectOps.INSTANCE,					BinaryOps.INSTANCE,		ObjectOps.INSTANCE},
			// null
			{ObjectOps.INSTANCE,			ObjectOps.INSTANCE,				ObjectOps.INSTANCE,					ObjectOps.INSTANCE,				ObjectOps.INSTANCE,				ObjectOps.INSTANCE,				ObjectOps.INSTANCE,					ObjectOps.INSTANCE,					ObjectOps.INSTANCE,		ObjectOps.INSTANCE,					ObjectOps.INSTANCE,		ObjectOps.INSTANCE}
		};
	}
	/**
	 * LONG on the left against DOUBLE on the right; the long is widened to double, which is exact
	 * only up to 2^53.
	 */
	private static class LongDoubleOps extends DataValue.Operations
	{
		private double computeDifference(DataItem a, DataItem b)
		{
			return (double)(Long)a.getValue() - (Double)b.getValue();
		}
		@Override
		public Object add3(DataItem a, DataItem b)
		{
			return (double)(Long)a.getValue() + (Double)b.getValue();
		}
		@Override
		public Object subtract(DataItem a, DataItem b)
		{
			return this.computeDifference(a, b);
		}
		@Override
		public int compare(DataItem a, DataItem b)
		{
			// Above 2^53 the widening rounds: 9007199254740993L becomes 9007199254740992.0 and so
			// compares equal to that double.
			final double v1 = (double)(Long)a.getValue();
			final double v2 = (Double)b.getValue();
			return v1 == v2?0:(v1 > v2?1:-1);
		}
		@Override
		public DataItem convert(DataItem a, int t) throws Exception
		{
			return new ColumnValue((Object)((double)(Long)a.getValue()));
		}
		public static LongDoubleOps INSTANCE = new LongDoubleOps();
	}
	/**
	 * DOUBLE on the left against LONG on the right, swapping into LongDoubleOps.
	 */
	private static class ReversedLongDoubleOps extends DataValue.LongDoubleOps
	{
		private ReversedLongDoubleOps()
		{
			super();
		}
		@Override
		public Object add3(DataItem a, DataItem b)
		{
			return super.add3(b, a);
		}
		@Override
		public Object subtract(DataItem a, DataItem b)
		{
			return -(Double)super.subtract(b, a);
		}
		@Override
		public int compare(DataItem a, DataItem b)
		{
			return -super.compare(b, a);
		}
		@Override
		public DataItem convert(DataItem a, int t) throws Exception
		{
			return a;
		}
		public static ReversedLongDoubleOps INSTANCE = new ReversedLongDoubleOps();
	}
	/**
	 * DOUBLE on the left against FLOAT on the right; the float is widened to double and results
	 * are DOUBLE.
	 */
	private static class DoubleFloatOps extends DataValue.Operations
	{
		private double computeDifference(DataItem a, DataItem b)
		{
			return (Double)a.getValue() - ((Float)b.getValue()).doubleValue();
		}
		@Override
		public Object add3(DataItem a, DataItem b)
		{
			return (Double)a.getValue() + ((Float)b.getValue()).doubleValue();
		}
		@Override
		public Object subtract(DataItem a, DataItem b)
		{
			return this.computeDifference(a, b);
		}
		@Override
		public int compare(DataItem a, DataItem b)
		{
			final double v1 = (Double)a.getValue();
			// Widening keeps the float's binary value, so 0.1f becomes 0.10000000149011612, and
			// double 0.1 against 0.1f gives -1.
			final double v2 = ((Float)b.getValue()).doubleValue();
			return v1 == v2?0:(v1 > v2?1:-1);
		}
		@Override
		public DataItem convert(DataItem a, int t) throws Exception
		{
			// A double converted toward float is returned unchanged.
			return a;
		}
		public static DoubleFloatOps INSTANCE = new DoubleFloatOps();
	}
	/**
	 * FLOAT on the left against DOUBLE on the right; a float converted toward double is widened.
	 */
	private static class ReversedDoubleFloatOps extends DataValue.DoubleFloatOps
	{
		private ReversedDoubleFloatOps()
		{
			super();
		}
		@Override
		public Object add3(DataItem a, DataItem b)
		{
			return super.add3(b, a);
		}
		@Override
		public Object subtract(DataItem a, DataItem b)
		{
			return -(Double)super.subtract(b, a);
		}
		@Override
		public int compare(DataItem a, DataItem b)
		{
			return -super.compare(b, a);
		}
		@Override
		public DataItem convert(DataItem a, int t) throws Exception
		{
			return new ColumnValue((Object)((Float)a.getValue()).doubleValue());
		}
		public static ReversedDoubleFloatOps INSTANCE = new ReversedDoubleFloatOps();
	}
	/**
	 * DOUBLE against DOUBLE.
	 */
	private static class DoubleOps extends DataValue.Operations
	{
		private double computeDifference(DataItem a, DataItem b)
		{
			return (Double)a.getValue() - (Double)b.getValue();
		}
		@Override
		public Object add3(DataItem a, DataItem b) throws Exception
		{
			return (Double)a.getValue() + (Double)b.getValue();
		}
		@Override
		public Object subtract(DataItem a, DataItem b) throws Exception
		{
			return this.computeDifference(a, b);
		}
		@Override
		public int compare(DataItem a, DataItem b) throws Exception
		{
			final double v1 = (Double)a.getValue();
			final double v2 = (Double)b.getValue();
			// NaN fails both tests and gives -1 on either side; 0.0 and -0.0 compare equal because
			// == treats them as equal.
			return v1 == v2?0:(v1 > v2?1:-1);
		}
		@Override
		public DataItem convert(DataItem a, int t) throws Exception
		{
			return a;
		}
		public static DoubleOps INSTANCE = new DoubleOps();
	}
	/**
	 * BYTE on the left against FLOAT on the right; arithmetic is in float and results are FLOAT.
	 */
	private static class ByteFloatOps extends DataValue.Operations
	{
		private float computeDifference(DataItem a, DataItem b)
		{
			return (float)(Byte)a.getValue() - (Float)b.getValue();
		}
		@Override
		public Object add3(DataItem a, DataItem b)
		{
			return (float)(Byte)a.getValue() + (Float)b.getValue();
		}
		@Override
		public Object subtract(DataItem a, DataItem b)
		{
			return this.computeDifference(a, b);
		}
		@Override
		public int compare(DataItem a, DataItem b)
		{
			final float v1 = (float)(Byte)a.getValue();
			final float v2 = (Float)b.getValue();
			return v1 == v2?0:(v1 > v2?1:-1);
		}
		@Override
		public DataItem convert(DataItem a, int t) throws Exception
		{
			return new ColumnValue((Object)((float)(Byte)a.getValue()));
		}
		public static ByteFloatOps INSTANCE = new ByteFloatOps();
	}
	/**
	 * FLOAT on the left against BYTE on the right, swapping into ByteFloatOps.
	 */
	private static class ReversedByteFloatOps extends DataValue.ByteFloatOps
	{
		private ReversedByteFloatOps()
		{
			super();
		}
		@Override
		public Object add3(DataItem a, DataItem b)
		{
			return super.add3(b, a);
		}
		@Override
		public Object subtract(DataItem a, DataItem b)
		{
			return -(Float)super.subtract(b, a);
		}
		@Override
		public int compare(DataItem a, DataItem b)
		{
			return -super.compare(b, a);
		}
		@Override
		public DataItem convert(DataItem a, int t) throws Exception
		{
			return a;
		}
		public static ReversedByteFloatOps INSTANCE = new ReversedByteFloatOps();
	}
	/**
	 * SHORT on the left against FLOAT on the right; every short is exactly representable as a
	 * float.
	 */
	private static class ShortFloatOps extends DataValue.Operations
	{
		private float computeDifference(DataItem a, DataItem b)
		{
			return (float)(Short)a.getValue() - (Float)b.getValue();
		}
		@Override
		public Object add3(DataItem a, DataItem b)
		{
			return (float)(Short)a.getValue() + (Float)b.getValue();
		}
		@Override
		public Object subtract(DataItem a, DataItem b)
		{
			return this.computeDifference(a, b);
		}
		@Override
		public int compare(DataItem a, DataItem b)
		{
			final float v1 = (float)(Short)a.getValue();
			final float v2 = (Float)b.getValue();
			return v1 == v2?0:(v1 > v2?1:-1);
		}
		@Override
		public DataItem convert(DataItem a, int t) throws Exception
		{
			return new ColumnValue((Object)((float)(Short)a.getValue()));
		}
		public static ShortFloatOps INSTANCE = new ShortFloatOps();
	}
	/**
	 * FLOAT on the left against SHORT on the right, swapping into ShortFloatOps.
	 */
	private static class ReversedShortFloatOps extends ShortFloatOps
	{
		private ReversedShortFloatOps()
		{
			super();
		}
		@Override
		public Object add3(DataItem a, DataItem b)
		{
			return super.add3(b, a);
		}
		@Override
		public Object subtract(DataItem a, DataItem b)
		{
			return -(Float)super.subtract(b, a);
		}
		@Override
		public int compare(DataItem a, DataItem b)
		{
			return -super.compare(b, a);
		}
		@Override
		public DataItem convert(DataItem a, int t) throws Exception
		{
			return a;
		}
		public static ReversedShortFloatOps INSTANCE = new ReversedShortFloatOps();
	}
	/**
	 * INTEGER on the left against FLOAT on the right; arithmetic is in float.
	 */
	private static class IntegerFloatOps extends DataValue.Operations
	{
		private float computeDifference(DataItem a, DataItem b)
		{
			return (float)(Integer)a.getValue() - (Float)b.getValue();
		}
		@Override
		public Object add3(DataItem a, DataItem b)
		{
			return (float)(Integer)a.getValue() + (Float)b.getValue();
		}
		@Override
		public Object subtract(DataItem a, DataItem b)
		{
			return this.computeDifference(a, b);
		}
		@Override
		public int compare(DataItem a, DataItem b)
		{
			// Int to float keeps only 24 bits of precision: 16777217 becomes 16777216.0f and
			// compares equal to it.
			final float v1 = (float)(Integer)a.getValue();
			final float v2 = (Float)b.getValue();
			return v1 == v2?0:(v1 > v2?1:-1);
		}
		@Override
		public DataItem convert(DataItem a, int t) throws Exception
		{
			return new ColumnValue((Object)((float)(Integer)a.getValue()));
		}
		public static IntegerFloatOps INSTANCE = new IntegerFloatOps();
	}
	/**
	 * FLOAT on the left against INTEGER on the right, swapping into IntegerFloatOps.
	 */
	private static class ReversedIntegerFloatOps extends IntegerFloatOps
	{
		private ReversedIntegerFloatOps()
		{
			super();
		}
		@Override
		public Object add3(DataItem a, DataItem b)
		{
			return super.add3(b, a);
		}
		@Override
		public Object subtract(DataItem a, DataItem b)
		{
			return -(Float)super.subtract(b, a);
		}
		@Override
		public int compare(DataItem a, DataItem b)
		{
			return -super.compare(b, a);
		}
		@Override
		public DataItem convert(DataItem a, int t) throws Exception
		{
			return a;
		}
		public static ReversedIntegerFloatOps INSTANCE = new ReversedIntegerFloatOps();
	}
	/**
	 * STRING on the left against FLOAT on the right, swapping into StringFloatOps.
	 */
	private static class ReversedStringFloatOps extends DataValue.StringFloatOps
	{
		private ReversedStringFloatOps()
		{
			super();
		}
		@Override
		public Object add3(DataItem a, DataItem b) throws Exception
		{
			return super.add3(b, a);
		}
		@Override
		public Object subtract(DataItem a, DataItem b) throws Exception
		{
			return -(Float)super.subtract(b, a);
		}
		@Override
		public int compare(DataItem a, DataItem b) throws Exception
		{
			return -super.compare(b, a);
		}
		@Override
		public DataItem convert(DataItem a, int t) throws Exception
		{
			// A string converted toward the float kind is parsed to a FLOAT.
			return new ColumnValue((Object)this.parseFloat(a));
		}
		public static ReversedStringFloatOps INSTANCE = new ReversedStringFloatOps();
	}
	/**
	 * FLOAT on the left against STRING on the right; the string is parsed with Float.parseFloat.
	 */
	private static class StringFloatOps extends DataValue.Operations
	{
		private float computeDifference(DataItem a, DataItem b) throws Exception
		{
			return (Float)a.getValue() - this.parseFloat(b);
		}
		protected float parseFloat(DataItem a) throws Exception
		{
			try
			{
				// Parsed from toString; the boxed result goes to onParsed before it is unboxed for
				// return.
				Float fl = Float.parseFloat(a.getValue().toString());
				a.onParsed(fl);
				return fl;
			}
			catch (Exception e)
			{
				throw new Exception("Error parsing '" + a.getValue() + "' as float: " + e.getMessage());
			}
		}
		@Override
		public Object add3(DataItem a, DataItem b) throws Exception
		{
			// The sum is in float, so the result kind is FLOAT.
			return (float)((Float)a.getValue()) + this.parseFloat(b);
		}
		@Override
		public Object subtract(DataItem a, DataItem b) throws Exception
		{
			return this.computeDifference(a, b);
		}
		@Override
		public DataItem convert(DataItem a, int t) throws Exception
		{
			return a;
		}
		@Override
		public int compare(DataItem a, DataItem b) throws Exception
		{
			final float va = (Float)a.getValue();
			final float vb = this.parseFloat(b);
			return va == vb?0:(va > vb?1:-1);
		}
		public static StringFloatOps INSTANCE = new StringFloatOps();
	}
	/**
	 * LONG on the left against FLOAT on the right; the long is converted to float, which keeps
	 * only 24 bits of precision.
	 */
	private static class LongFloatOps extends DataValue.Operations
	{
		private float computeDifference(DataItem a, DataItem b)
		{
			return (float)(Long)a.getValue() - (Float)b.getValue();
		}
		@Override
		public Object add3(DataItem a, DataItem b)
		{
			return (float)(Long)a.getValue() + (Float)b.getValue();
		}
		@Override
		public Object subtract(DataItem a, DataItem b)
		{
			return this.computeDifference(a, b);
		}
		@Override
		public int compare(DataItem a, DataItem b)
		{
			// Large longs round when widened to float: 16777217L compares equal to 16777216.0f.
			final float v1 = (float)(Long)a.getValue();
			final float v2 = (Float)b.getValue();
			return v1 == v2?0:(v1 > v2?1:-1);
		}
		@Override
		public DataItem convert(DataItem a, int t) throws Exception
		{
			return new ColumnValue((Object)((float)(Long)a.getValue()));
		}
		public static LongFloatOps INSTANCE = new LongFloatOps();
	}
	/**
	 * FLOAT on the left against LONG on the right, swapping into LongFloatOps.
	 */
	private static class ReversedLongFloatOps extends LongFloatOps
	{
		private ReversedLongFloatOps()
		{
			super();
		}
		@Override
		public Object add3(DataItem a, DataItem b)
		{
			return super.add3(b, a);
		}
		@Override
		public Object subtract(DataItem a, DataItem b)
		{
			return -(Float)super.subtract(b, a);
		}
		@Override
		public int compare(DataItem a, DataItem b)
		{
			return -super.compare(b, a);
		}
		@Override
		public DataItem convert(DataItem a, int t) throws Exception
		{
			return a;
		}
		public static ReversedLongFloatOps INSTANCE = new ReversedLongFloatOps();
	}
	/**
	 * FLOAT against FLOAT; as in the other float cells, NaN on either side compares as -1.
	 */
	private static class FloatOps extends DataValue.Operations
	{
		private float computeDifference(DataItem a, DataItem b) throws Exception
		{
			return (float)(Float)a.getValue() - (Float)b.getValue();
		}
		@Override
		public Object add3(DataItem a, DataItem b) throws Exception
		{
			return (float)(Float)a.getValue() + (Float)b.getValue();
		}
		@Override
		public Object subtract(DataItem a, DataItem b) throws Exception
		{
			return this.computeDifference(a, b);
		}
		@Override
		public int compare(DataItem a, DataItem b) throws Exception
		{
			final float v1 = (float)(Float)a.getValue();
			final float v2 = (Float)b.getValue();
			return v1 == v2?0:(v1 > v2?1:-1);
		}
		@Override
		public DataItem convert(DataItem a, int t) throws Exception
		{
			return a;
		}
		public static FloatOps INSTANCE = new FloatOps();
	}
	/**
	 * SHORT against SHORT; values are widened to int.
	 */
	private static class ShortOps extends DataValue.Operations
	{
		private int computeDifference(DataItem a, DataItem b)
		{
			return (int)(Short)a.getValue() - (int)(Short)b.getValue();
		}
		@Override
		public Object add3(DataItem a, DataItem b) throws Exception
		{
			// The sum is in int, so SHORT 30000 plus SHORT 30000 gives INTEGER 60000.
			return (int)(Short)a.getValue() + (int)(Short)b.getValue();
		}
		@Override
		public Object subtract(DataItem a, DataItem b) throws Exception
		{
			return this.computeDifference(a, b);
		}
		@Override
		public int compare(DataItem a, DataItem b) throws Exception
		{
			// The comparison is the raw difference, which cannot overflow because both values fit
			// in a short.
			return this.computeDifference(a, b);
		}
		@Override
		public DataItem convert(DataItem a, int t) throws Exception
		{
			return a;
		}
		public static ShortOps INSTANCE = new ShortOps();
	}
	/**
	 * LONG against LONG.
	 */
	private static class LongOps extends DataValue.Operations
	{
		private long computeDifference(DataItem a, DataItem b)
		{
			final long v1 = (Long)a.getValue();
			final long v2 = (Long)b.getValue();
			return v1 - v2;
		}
		@Override
		public Object add3(DataItem a, DataItem b) throws Exception
		{
			// Long addition wraps on overflow: Long.MAX_VALUE plus 1 gives Long.MIN_VALUE.
			return (long)(Long)a.getValue() + (long)(Long)b.getValue();
		}
		@Override
		public Object subtract(DataItem a, DataItem b) throws Exception
		{
			return this.computeDifference(a, b);
		}
		@Override
		public int compare(DataItem a, DataItem b) throws Exception
		{
			final long v1 = (Long)a.getValue();
			final long v2 = (Long)b.getValue();
			// Compared with explicit tests, not by the difference, which could overflow for values
			// far apart.
			return v1 == v2?0:(v1 > v2?1:-1);
		}
		@Override
		public DataItem convert(DataItem a, int t) throws Exception
		{
			return a;
		}
		public static LongOps INSTANCE = new LongOps();
	}
	/**
	 * True installs PaddedStringOps and false restores CaseInsensitiveStringOps in the one table
	 * cell for STRING against STRING, so every later string comparison, concatenation and
	 * string-to-string conversion in any DataValue uses the new cell.
	 */
	public static void setStringCaseSensitive(final boolean value)
	{
		DataValue.ops[DataType.STRING.ordinal()][DataType.STRING.ordinal()] =
			value?
				PaddedStringOps.INSTANCE:
				CaseInsensitiveStringOps.INSTANCE;
	}
}
