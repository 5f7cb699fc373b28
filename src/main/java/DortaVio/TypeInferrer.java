/*
 * Infers a type name such as integer, double, currency, boolean, date or time from text values.
 * The constructor copies candidate flags from TypeOptions, and each detect call can only clear
 * candidates, never set them. Calling detect for every value of a column therefore leaves only the
 * types all values fit, and getTypeName reports the first remaining one in a fixed priority. Date
 * and time candidates are checked by checkParse with the shared static parser. When trackMaxLength
 * is set, the longest value seen feeds getSize, and setTypeName replaces the inferred state
 * outright.
 */
package DortaVio;

import java.text.DecimalFormat;

public class TypeInferrer
{
	/**
	 * Accepts an hour 0 to 23 with one or two digits, minutes and seconds of one or two digits
	 * each, and an optional fraction of up to eight digits, e.g. 7:5:3 or 23:59:07.5.
	 */
	private static RegexPattern TIME_PATTERN = new RegexPattern("^(2[0-3]|[01]?[0-9]):([0-5]?[0-9]):([0-5]?[0-9])(\\.[0-9]{1,8})?$",1);
	/**
	 * Shared by all instances, so checkParse locks it while parsing.
	 */
	private static ClockProvider numberParser = new ClockProvider();
	private boolean booleanType = false;
	private boolean currencyType = false;
	private boolean timeType = false;
	private boolean dateType = false;
	private boolean dateTimeType = false;
	private boolean doubleType = false;
	private boolean integerType = false;
	private boolean longType = false;
	private boolean unknownType = true;
	private boolean percentAllowed = false;
	private String value;
	private boolean trackMaxLength = false;
	/**
	 * Stays -1 unless trackMaxLength is set, so only tracked lengths can raise getSize.
	 */
	private int maxLength = -1;
	private boolean hasDateFormat = false;
	private char negativeSign = '-';
	private char positiveSign = '+';
	/**
	 * Used by checkParse when no formats are configured: a date parse is tried only if one of
	 * these appears at an index above zero.
	 */
	private char[] groupingChars = 
		{'/','-',':',' ','.'};
	private String format = "";
	private char decimalSeparator;
	private char groupingSeparator;
	private char percentSign = '%';
	private String[] formats = {};


	public TypeInferrer(String value)
	{
		this(value, new TypeOptions());
	}

	public TypeInferrer(String value, TypeOptions options)
	{
		this.value = value;
		this.booleanType = options.booleanType;
		this.currencyType = options.currencyType;
		this.timeType = options.timeType;
		this.dateType = options.dateType;
		this.dateTimeType = options.dateTimeType;
		this.doubleType = options.doubleType;
		this.integerType = options.integerType;
		this.longType = options.longType;
		this.trackMaxLength = options.trackMaxLength;
		this.percentAllowed = options.percentAllowed;
		this.formats = options.formats;
		
		if(dateType || dateTimeType)
		{
			this.hasDateFormat = true;
		}
		
		// Decimal and grouping separators come from the default locale at construction, so 12.5
		// passes as a double only where the decimal separator is a period.
		DecimalFormat format = (DecimalFormat)DecimalFormat.getInstance();
		decimalSeparator = format.getDecimalFormatSymbols().getDecimalSeparator();
		groupingSeparator = format.getDecimalFormatSymbols().getGroupingSeparator();
		
		
		if(!StringUtils.isEmpty(options.format))
		{
			setFormat(options.format);
		}
	}
	
	public void setPercentAllowed(boolean setting)
	{
		this.percentAllowed = setting;
	}
	
	
	public void setFormat(String format)
	{
		if(StringUtils.isEmpty(format))
		{
			this.format = "";
		}
		else
		{
			this.format = format;
		}
	}
	
	public String detectWithFormat(String value, String format)
	{
		setFormat(format);
		return detect(value);
	}
	

	/**
	 * A null or empty value changes nothing and returns the current name; any other value marks
	 * the type as known.
	 */
	public String detect(String value)
	{
		char currentChar;
		boolean decimalFound = false;
		boolean groupingFound = false;
		boolean digitFound = false;
		boolean exponent = false;
		boolean exponentDigitFound = false;
		boolean exponentSignFound = false;
		int spaceCount = 0;
		
		if(!StringUtils.isEmpty(value))
		{
			if(this.trackMaxLength)
			{
				if(value.length() > maxLength)
				{
					maxLength = value.length();
				}
			}
			
			this.unknownType = false;
			
			// A lone sign clears every candidate, so it reports string.
			if(value.equals("+") || value.equals("-"))
			{
				this.integerType = false;
				this.longType = false;
				this.doubleType = false;
				this.booleanType = false;
				this.currencyType = false;
				this.timeType = false;
				this.dateType = false;
				this.dateTimeType = false;
				this.unknownType = false;
			}
			
			// A time match wins outright and clears every other candidate. A value that fails the
			// match drops time for all later calls.
			if(timeType && matchesTimePattern(value))
			{
				this.timeType = true;
				this.booleanType = false;
				this.currencyType = false;
				this.dateType = false;
				this.dateTimeType = false;
				this.doubleType = false;
				this.integerType = false;
				this.longType = false;
				this.unknownType = false;
			}
			else
			{
				this.timeType = false;
				
				if(this.integerType || this.longType || this.doubleType || booleanType || currencyType)
				{
					for(int i = 0; i < value.length(); i++)
					{
						currentChar = value.charAt(i);
						
						// For letters, boolean survives only for t or f alone, or for true or
						// false in any case. A first E or e after a digit starts an exponent and
						// counts as the decimal point, so a separator later in 1e5.2 clears double
						// and currency. Any other letter clears all numeric and currency
						// candidates and ends the scan.
						if( ( currentChar >= 'A' && currentChar <= 'Z') || (currentChar >= 'a' && currentChar <= 'z'))
						{
							if(booleanType)
							{
								if(currentChar != 't' && currentChar != 'T' &&
									currentChar != 'f' && currentChar != 'F')
								{
									booleanType = false;
								}
								else
								{
									if(value.length() > 1)
									{
										if(!value.equalsIgnoreCase("true") &&
											!value.equalsIgnoreCase("false"))
										{
											booleanType = false;
										}
									}
								}
							}
							
							if(digitFound && (currentChar == 'E' || currentChar == 'e') && !exponent)
							{
								exponent = true;
								decimalFound = true;
							}
							else
							{
								this.integerType = false;
								this.longType = false;
								this.doubleType = false;
								this.currencyType = false;
								break;
							}
						}
						else
						{
							booleanType = false;
							
							if(currencyType || this.integerType || this.longType || this.doubleType)
							{
								if(currentChar >= '0' && currentChar <= '9')
								{
									digitFound = true;
									
									if(!digitFound && !exponent)
									{
										digitFound = true;
									}
									else if(exponent && !exponentDigitFound)
									{
										exponentDigitFound = true;
									}
								}
								else if(currentChar == decimalSeparator)
								{
									this.integerType = false;
									this.longType = false;
									
									if(decimalFound)
									{
										this.currencyType = false;
										this.doubleType = false;
									}
									else
									{
										decimalFound = true;
									}
								}
								else if(Character.getType(currentChar) == Character.CURRENCY_SYMBOL)
								{
									this.integerType = false;
									this.longType = false;
									this.doubleType = false;
									
									if(groupingFound)
									{
										this.currencyType = false;
									}
									else
									{
										groupingFound = true;
										spaceCount = 0;
									}
								}
								else if((currentChar == this.negativeSign || currentChar == this.positiveSign) &&
										exponent && !exponentSignFound && !exponentDigitFound)
								{
									exponentSignFound = true;
								}
								else
								{
									// a leading sign is allowed, anything else rules out integer and long
									if((currentChar != this.negativeSign && currentChar != this.positiveSign) || i > 0)
									{
										this.integerType = false;
										this.longType = false;
		
										// Grouping separators keep double and currency. Other
										// characters clear double. For currency, spaces are
										// tolerated until more than one follows a currency symbol,
										// and a percent sign only in last position (not first)
										// when percent is allowed; any other character clears it.
										if(currentChar != groupingSeparator)
										{
											this.doubleType = false;
											
											if(currentChar == ' ')
											{
												spaceCount++;
											}
											
											if(groupingFound && spaceCount > 1)
											{
												this.currencyType = false;
											}
											else if(currentChar != ' ' &&
												(currentChar != this.percentSign || !percentAllowed || (i == 0) || (i != (value.length() - 1)) ) )
											{
												this.currencyType = false;
											}
											
											if(!groupingFound && spaceCount > 1 && i == (value.length()-1))
											{
												this.currencyType = false;
											}											
										}
									}
								}
								
								if(i > 11)
								{
									this.integerType = false;
								}
								else if(i > 20)
								{
									this.longType = false;
								}
								else if(i > 309)
								{
									this.doubleType = false;
								}
							}
						}
					}
				}
				
				// An exponent marker with no exponent digits, as in 5e, clears every numeric and
				// currency candidate.
				if((this.integerType || this.longType || this.doubleType || this.currencyType) && digitFound && exponent && !exponentDigitFound)
				{
					this.integerType = false;
					this.longType = false;
					this.doubleType = false;
					this.currencyType = false;
				}
				
				// With no digit at all, no numeric or currency type can remain.
				if(!digitFound)
				{
					this.integerType = false;
					this.doubleType = false;
					this.longType = false;
					this.currencyType = false;
				}
				
				// Values shorter than the maximum length (10, or 11 with a leading minus) stay
				// integer without parsing, and longer ones are rejected. At exactly that length
				// parseInt decides, so 2147483648 drops to long.
				if(this.integerType)
				{
					int intMaxLength = value.charAt(0) == negativeSign ? 11 : 10;
					
					if(value.length() == intMaxLength)
					{
						try
						{
							Integer.parseInt(value);
							this.integerType = true;
						}
						catch(Exception ex)
						{
							this.integerType = false;
						}
					}
					else if(value.length() > intMaxLength)
					{
						this.integerType = false;
					}
				}
				
				if(!this.integerType)
				{
					if(this.longType)
					{
						// Same rule with 19 characters, or 20 with a leading minus, using
						// Long.parseLong.
						int longMaxLength = value.charAt(0) == negativeSign ? 20 : 19;
						
						if(value.length() == longMaxLength)
						{
							try
							{
								Long.parseLong(value);
								this.longType = true;
							}
							catch(Exception ex)
							{
								this.longType = false;
							}
						}
						else if(value.length() > longMaxLength)
						{
							this.longType = false;
						}
					}
					
					if(!this.longType)
					{
						if(this.doubleType)
						{
							// Only values of at least 308 characters, or 309 with a leading minus,
							// are test-parsed; shorter ones keep double without parsing.
							int doubleMaxLength = value.charAt(0) == negativeSign ? 309 : 308;
							
							if(value.length() >= doubleMaxLength)
							{
								try
								{
									Double.parseDouble(value);
									this.doubleType = true;
								}
								catch(Exception ex)
								{
									this.doubleType = false;
								}
							}
						}
						else if(this.booleanType || currencyType)
						{
							this.timeType = false;
							this.dateType = false;
							this.dateTimeType = false;
						}
						else
						{
							// Only values that fit no numeric, boolean or currency type reach the
							// date and time parse.
							if(this.timeType || this.dateType || this.dateTimeType)
							{
								checkParse(value, this.formats);
							}
						}
					}
				}
			}
		}
		
		return getTypeName();
	}
	
	private boolean matchesTimePattern(String value)
	{		
		return TIME_PATTERN.matches(value);		
	}
	
	
	/**
	 * With formats, the first one that parses without throwing ends the check; a result with a
	 * non-zero integer part, fraction part or exponent clears only date. If every format throws,
	 * control falls out to clear time, date and datetime. Without formats, a parse is tried only
	 * when a groupingChars character appears past index 0, so abc is cleared, and only
	 * SqlException is swallowed there.
	 */
	private void checkParse(String value, String[] formats)
	{
		synchronized(numberParser)
		{
			if(formats.length > 0)
			{
				for(String format : formats)
				{
					try
					{
						ClockProvider datePart = null;
						datePart = numberParser.parseWithFormat(value, format);
						
						if((datePart.getIntegerPart() != 0) || (datePart.getFractionPart() != 0) || datePart.getExponent() != 0)
						{
							this.dateType = false;
						}
						return;
					}catch(Exception ex){}
				}
			}
			else
			{
				try
				{
					boolean groupingFound = false;
					
					for(int i = 0; !groupingFound && i < groupingChars.length; i++)
					{
						if(value.indexOf(groupingChars[i]) > 0)
						{
							groupingFound = true;
						}
					}
					
					if(groupingFound)
					{
						ClockProvider datePart = numberParser.parse(value);
						
						if((datePart.getIntegerPart() != 0) || (datePart.getFractionPart() != 0) || datePart.getExponent() != 0)
						{
							this.dateType = false;
						}
						return;
					}
				}catch(SqlException ex){}
			}
		}
		
		this.timeType = false;
		this.dateType = false;
		this.dateTimeType = false;
	}

	
	/**
	 * Priority decides the result: a value still fitting integer reports integer even if long and
	 * double also remain possible.
	 */
	public String getTypeName()
	{
		if(unknownType)
		{
			return "unknown";
		}
		
		if(integerType)
		{
			return "integer";
		}
		else if(longType)
		{
			return "long";
		}
		else if(doubleType)
		{
			return "double";
		}
		else if(currencyType)
		{
			return "currency";
		}
		else if(booleanType)
		{
			return "boolean";
		}
		else if(dateType)
		{
			return "date";
		}
		else if(dateTimeType)
		{
			return "datetime";
		}
		else if(timeType)
		{
			return "time";
		}
		else
		{
			return "string";
		}
	}


	/**
	 * Clears every flag first, and matching ignores case. string leaves all flags clear and so
	 * reads back as string; an unrecognised name reads back as unknown.
	 */
	public void setTypeName(String typeName)
	{
		this.unknownType = false;
		this.currencyType = false;
		this.integerType = false;
		this.longType = false;
		this.doubleType = false;
		this.timeType = false;
		this.dateType = false;
		this.dateTimeType = false;
		this.booleanType = false;
		
		String lower = typeName.toLowerCase();
		
		if(lower.equalsIgnoreCase("string"))
		{
			return;
		}
		else if(lower.equals("int") || lower.equals("integer") || lower.equals("int32"))
		{
			this.integerType = true;
		}
		else if(lower.equals("long") || lower.equals("int64") || lower.equals("bigint"))
		{
			this.longType = true;
		}
		else if(lower.equals("bool") || lower.equals("boolean"))
		{
			this.booleanType = true;
		}
		else if(lower.equals("double"))
		{
			this.doubleType = true;
		}
		else if(lower.equals("datetime") || lower.equals("timestamp"))
		{
			this.dateTimeType = true;
			
			
		}else if(lower.equals("date"))
		{
			this.dateType = true;
		}
		else if(lower.equals("time"))
		{
			this.timeType = true;
		}else if(lower.equals("currency"))
		{
			currencyType = true;
		}
		else
		{
			unknownType = true;
		}
	}
	
	
	public boolean containsChar(char currentChar, char[] patterns)
	{
		for(int i = 0; i < patterns.length; i++)
		{
			if(patterns[i] == currentChar)
			{
				return true;
			}
		}
		
		return false;
	}
	
	@Override
	public int hashCode()
	{
		return this.value == null ? 0 : this.value.hashCode();
	}
	
	/**
	 * Equality and hashCode both use only the wrapped value, not the inferred flags.
	 */
	@Override
	public boolean equals(Object obj)
	{
		if(((TypeInferrer)obj).getValue().equals(this.value))
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public String getValue()
	{
		return this.value;
	}
	
	/**
	 * Integer, long, double, currency and the 2000 fallback start from a fixed size that a larger
	 * tracked maxLength replaces. For the fallback, maxLength is rounded to the next multiple of
	 * 1000 above it, e.g. 2500 gives 3000 and 3000 gives 4000. Boolean, date and datetime return
	 * fixed sizes without checking maxLength.
	 */
	public int getSize()
	{
		int size = -1;
		
		if(this.integerType)
		{
			
			size = 11;
		}
		else if(longType)
		{
			
			size = 20;
		}
		else if(doubleType)
		{
			size = 22;
		}
		else if(this.currencyType)
		{
			size = 38;
		}
		else if(this.booleanType)
		{
			return 1;
		}
		else if(dateType)
		{
			return 10;
		}
		else if(dateTimeType)
		{
			return 16;
		}
		else
		{
			size = 2000;
		}
		
		if(maxLength > size)
		{
			if(size == 2000)
			{
				size = (maxLength/1000+1)*1000;
			}
			else
			{
				size = maxLength;
			}
		}
		
		return size;
	}
}
