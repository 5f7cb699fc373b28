package DortaVio;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * ExpectSettings stores settings related to Expect.
*/
public class ExpectSettings extends SecureProviderBase
{
	private static boolean awtAvailable = true;

	/*
	/ Control Fields
	/
	*/



	/**
	* Log channel names.
	*/
	final static String[] logChannels = { "CLIENT", "SERVER", "INFO" };

	protected boolean useDaemonThreads = true;




	/*
	/ Pattern-Related Fields
	/
	*/

	/**
	* Matcher used to match patterns.
	*/
	protected PatternMatcher matcher = null;

	/*
	/ Timing-Related Fields
	/
	*/

	/**
	* Maximum time to wait for a match.
	*/
	protected int timeout = 0;

	/**
	* Time at which the timeout period started, or 0 if there is no timeout.
	*/
	protected long deadline = 0;

	/**
	* True if the timeout represents an absolute (rather than relative time).
	*/
	protected boolean absoluteTimeout = false;

	/**
	* Either 1 to indicate timeout is in ms or 1000 to indicate it's in seconds.
	*/
	protected int timeoutScale = 1000;

	/**
	* Number of milliseconds after which we will return a partial match.
	*/
	protected int interval = 0;

	/**
	* The time when an interval was last started, or 0 if there is no interval.
	*/
	protected long intervalStart = 0;


	/*
	/ Temporary Settings
	/
	*/

	/**
	* This value tracks the active thread.
	*/
	protected Thread activeThread = null;

	/**
	* A thread stack is needed to ensure thread switches don't cause
	* issues due to nesting.
	*/
	private Vector threadStack = new Vector();

	/**
	* Set to true to switch to the master thread when the settings are reset.
	*/
	protected boolean synchronizeEvents = false;




	/*
	/ Other Fields
	/
	*/


	/**
	* Set to true if we are using the master thread.
	*/
	private boolean useMasterThread = true;

	/**
	* Set to true if the GUI might be running.
	*/
	private boolean guiAvailable = false;

	/**
	* Set to true if AWT event queue should be replaced.
	*/
	private boolean useCustomAwtEventQueue = true;

	/**
	* File to record output to.
	*/
	private String recordFile = "";

	/**
	* Stream to recorded ouput.
	*/
	private FileOutputStream recordStream = null;  

	/**
	* Begins recording if there is an object here.
	*/
	protected RecordBuffer recordBuffer = null;  


	/**
	* Culture name for threads acting on this engine.
	*/
	private String threadCulture = ""; 

	/**
	* UI culture name for threads acting on this engine.
	*/
	private String threadUICulture = ""; 

	/**
	* Interaction log level.
	*/
	private int logLevel = 1; 




	/*
	/ Environment Detection
	/
	*/

	/**
	* Platform implementation chosen for the detected JDK version.
	*/
	protected static PlatformQueueFactory platformQueueFactory = null;

	/**
	* JDK version index.
	*/
	protected static int jdkVersion = 1;

	/**
	* Android release such as "4.1.1".
	*/
	protected static String androidRelease = "";

	/**
	* Number of Android release such as 4.1.
	*/
	protected static double androidVersion = 0;

	/**
	* The operating system. This is lowercased so you could check if
	* osName.startsWith("windows") or osName.startsWith("mac").
	*/
	protected static String osName = null;



	/**
	* Detect AWT and JDK version.
	*/
	static
	{
		try
		{
			// Class.forName throws rather than returning null when the class is missing. Error is
			// also caught to cover linkage failures such as NoClassDefFoundError.
			awtAvailable = Class.forName("java.awt.EventQueue") != null;
		}
		catch (Exception x)
		{
			awtAvailable = false;
		}
		catch (Error e)
		{
			awtAvailable = false;
		}

		try 
		{
			osName = System.getProperty("os.name");
			if (osName != null)
			{
				osName = osName.toLowerCase();
			}
		}
		catch (Exception x)
		{
			osName = null;
		}

		// "1.1" is the fallback when the property is absent.
		String version = System.getProperty("java.version", "1.1");
		if (System.getProperty("java.vm.name").equals("Dalvik"))
		{
			try 
			{
				androidRelease = (String)Class.forName("android.os.Build$VERSION").getField("RELEASE").get(null);
				String releaseString = androidRelease.trim();
				/* this should all be numeric */
				int p = releaseString.indexOf(".");
				for (int j = 0; j < releaseString.length(); j++)
				{
					/* just allow one dot */
					if (j == p || Character.isDigit(releaseString.charAt(j)))
					{
						continue;
					}
					releaseString = releaseString.substring(0, j);
					break;
				}
				androidVersion = Double.parseDouble(releaseString);
			}

			catch (Exception x)
			{
				/* ignore */
			}
			catch (Error e)
			{
				/* ignore */
			}
		}
		// Dalvik reports java.version as "0".
		if (version.equals("0") 
				&& System.getProperty("java.vm.name").equals("Dalvik"))
		{
			/* Report Android runtime as JDK5. */
			jdkVersion = 5;
		}
		else if (version.compareTo("1.2") < 0)
		{
			jdkVersion = 1;
		} 
		else if (version.compareTo("1.3") < 0)
		{
			jdkVersion = 2;
		}
		else if (version.compareTo("1.4") < 0)
		{
			jdkVersion = 3;
		}
		else if (version.compareTo("1.5") < 0)
		{
			jdkVersion = 4;
		}
		else if (version.compareTo("1.6") < 0)
		{
			jdkVersion = 5;
		}
		else if (version.compareTo("1.7") < 0)
		{
			jdkVersion = 6;
		}
		else if (version.compareTo("1.8") < 0)
		{
			jdkVersion = 7;
		}
		else
		{
			/* Go with latest platform we detected. */
			jdkVersion = 7;
		}
		// The detected version always passes isJdkSupported, so the static initializer always sets
		// a factory.
		initPlatform(jdkVersion);
	}

	/**
	* Returns the jdk version index.
	* 1=JDK 1.1
	* 2=JDK 1.2
	* 3=JDK 1.3
	* 4=JDK 1.4
	* 5=JDK 1.5
	* 6=JDK 1.6
	* 7=JDK 1.7 and later
	*/
	static int getJdkVersion()
	{
		return jdkVersion;
	}

	/**
	* Verify that we support the platform being simulated.
	* @param jdkVersion Desired version.
	* @return True if the version is supported.
	*/
	private static boolean isJdkSupported(int jdkVersion)
	{
		// A version can be simulated only if it is at or below the detected one.
		boolean supported = jdkVersion <= ExpectSettings.jdkVersion;
		if (!supported)
		{
			System.err.println("Cannot simulate JDK "
				+ jdkVersion + ". Current JDK is "
				+ System.getProperty("java.version", "unknown") 
				+ ".");
		}
		return supported;
	}

	/**
	* Configure the JVM to simulate a specific platform.
	* @param jdkVersion Desired version.
	*/
	private static void initPlatform(int jdkVersion)
	{
		if (!isJdkSupported(jdkVersion))
		{
			return;
		}
		// Version 1 maps to LegacyPlatform, 2 and 3 to IoPlatform, and 4 and above to
		// ModernPlatform.
		if (jdkVersion < 2)
		{
			platformQueueFactory = new LegacyPlatform();
		}
		else if (jdkVersion < 4)
		{
			platformQueueFactory = new IoPlatform();
		}
		else
		{
			platformQueueFactory = new ModernPlatform();
		}
	}

	/**
	* Returns true if the operating system is the one named
	* in the parameter.
	* @param name Name of the operating system. This is lowercased
	* for consistent with how java.lang.System returns it.
	* @return True if the OS contains the name.
	*/
	static boolean isOs(String name)
	{
		if (name != null)
		{
			name = name.toLowerCase();
		}
		// Matching is by substring after lower-casing, so isOs("Win") matches an osName of
		// "windows 10".
		return osName != null && osName.contains(name);
	}


	/**
	* Creates a settings object belonging to a particular engine instance.
	* @param parent The engine owning the settings.
	*/
	ExpectSettings(Object parent)
	{
		super(parent);
		try 
		{
			// GUI availability starts out equal to AWT being present.
			setTolerant(awtAvailable);

			// jdkVersion 7 also stands for every later JDK, so the custom queue is off by default
			// on all of them.
			if (getJdkVersion() >= 7)
			{
				useCustomAwtEventQueue = false;
			}
		}
		catch (AsnException configure)
		{
			/* ignore */
		}
	}


	/**
	* Set to true to make master thread (usually the one which made 
	* the current method call) the active thread.
	* @param value True to make master thread the active thread.
	*/
	protected void setUseMasterThread(boolean value)
	{
		useMasterThread = value;
	}

	/**
	* Returns true if the master thread is being used.
	*/
	protected boolean isUseMasterThread()
	{
		return useMasterThread;
	}

	/**
	* Set to true to switch to the master thread when the settings are reset.
	* @param value True to synchronize on events.
	*/
	protected void setSynchronizeEvents(boolean value)
	{
		synchronizeEvents = value;
	}

	/**
	* Returns true if engine is synchronizing on events.
	*/
	protected boolean isSynchronizeEvents()
	{
		return synchronizeEvents;
	}



	/**
	 * Returns the interaction log level.
	 */
	public int getLogLevel()
	{
		return logLevel;
	}

	/**
	 * Sets the interaction log level.
	 * @param logLevel New interaction log level.
	 */
	public void setLogLevel(int logLevel)
	{
		this.logLevel = logLevel;
	}


	void enterMasterThread()
	{
		if (useMasterThread)
		{
			// The current thread is pushed only when the master thread is in use.
			pushThread(ThreadUtil.currentThread());

		}
	}

	/**
	* Save the current thread and change to a different thread if needed.
	* @param newThread New active thread.
	*/
	void pushThread(Thread newThread)
	{
		// Pushing the thread that is already active leaves the stack unchanged. The first push can
		// store null, which popThread later restores.
		if (activeThread != newThread)
		{
			threadStack.addElement(activeThread);
			activeThread = newThread;
		}
	}

	/**
	* Pop the previous thread if there was one.
	*/
	void popThread()
	{
		// Popping an empty stack leaves no active thread.
		if (threadStack.size() > 0)
		{
			activeThread = (Thread)threadStack.elementAt(threadStack.size() - 1);
			threadStack.removeElementAt(threadStack.size() - 1);
		}
		else
		{
			activeThread = null;
		}
	}

	/**
	* Returns the culture name configured in the ThreadCulture setting.
	*/
	public String getThreadCulture()
	{
		return threadCulture;
	}

	/**
	* Sets the culture name configured in the ThreadCulture setting.
	* @param cultureName New culture name.
	*/
	public void setThreadCulture(String cultureName)
	{
		threadCulture = cultureName;
	}

	/**
	* Returns the UI culture name configured in the ThreadUICulture setting.
	*/
	public String getThreadUICulture()
	{
		return threadUICulture;
	}

	/**
	* Sets the UI culture name configured in the ThreadUICulture setting.
	* @param uiCultureName New UI culture name.
	*/
	public void setThreadUICulture(String uiCultureName)
	{
		threadUICulture = uiCultureName;
	}


	/**
	* Attempt to apply a configuration property that Expect recognizes.
	* For a query the current value is returned. Otherwise,
	* an empty string is returned.
	*/
	@Override
	protected String applyConfigProperty(RequestOption config) 
		throws AsnException
	{

		// A query returns the current value as text; a set returns an empty string. Names not
		// listed here go to the superclass.
		if (config.isNamed("AbsoluteTimeout"))
		{
			if (config.isQuery()) return "" + isAbsoluteTimeout();
			setAbsoluteTimeout(config.getBoolean());
		}
	
		else if (config.isNamed("UseMasterThread"))
		{
			if (config.isQuery()) return "" + isUseMasterThread();
			setUseMasterThread(config.getBoolean());
		}

	
		else if (config.isNamed("SynchronizeEvents"))
		{
			if (config.isQuery()) return "" + isSynchronizeEvents();
			setSynchronizeEvents(config.getBoolean());
		}


		else if (config.isNamed("TimeoutInMilliseconds"))
		{
			// The query reports true when the timeout is in milliseconds.
			if (config.isQuery()) return "" + (timeoutScale == 1);
			timeoutScale = config.getBoolean() ? 1 : 1000;
		}


		else if (config.isNamed("GuiAvailable"))
		{
			// GuiAvailable is read and written through isBusy and setTolerant, which both use
			// guiAvailable.
			if (config.isQuery()) return "" + isBusy();
			setTolerant(config.getBoolean());			
		}
	

		else if (config.isNamed("RecordToFile"))
		{
			if (config.isQuery()) return getRecordFile();
			setRecordFile(config.getString());			
		}

	
		else if (config.isNamed("RecordToString"))
		{
			if (config.isQuery()) return ( recordBuffer == null ) ? "" :
				StringUtils.bytesToString(recordBuffer.getContents());
			// Only "on", in any case, starts a fresh buffer; any other value discards the buffer
			// and its contents.
			if (StringUtils.equalsIgnoreCase(config.getValue(), "on"))
			{
				recordBuffer = new RecordBuffer();
			}
			else
			{
				recordBuffer = null;
			}		
		}

	 
		else if (config.isNamed("UseCustomAWTEventQueue"))
		{
			if (config.isQuery()) return "" + isUseCustomAwtEventQueue();
			setUseCustomAwtEventQueue(config.getBoolean());
		}


		else if (config.isNamed("ThreadCulture"))
		{
			if (config.isQuery()) return getThreadCulture();
			setThreadCulture(config.getString());
		}

	
		else if (config.isNamed("ThreadUICulture"))
		{
			if (config.isQuery()) return getThreadUICulture();
			setThreadUICulture(config.getString());
		}

	
		else if (config.isNamed("UseDaemonThreads"))
		{
			if (config.isQuery()) return useDaemonThreads + "";
			useDaemonThreads = config.getBoolean();	
		}


		else if (config.isNamed("LogLevel"))
		{
			if (config.isQuery()) return getLogLevel() + "";
			setLogLevel(config.getInt());
		}


		else
		{
			return super.applyConfigProperty(config);
		}
		return "";
	}


	/**
	* Set to true to disable time-reset for each attempted match.
	* @param newAbsoluteTimeout The new setting.
	*/
	public void setAbsoluteTimeout(boolean newAbsoluteTimeout)
	{
		absoluteTimeout = newAbsoluteTimeout;
	}

	/**
	* Returns true if timeout is set to an absolute value.
	* 
	* @return True if we will use an absolute timeout.
	*/
	public boolean isAbsoluteTimeout()
	{
		return absoluteTimeout;
	}



	/**
	* Sets the file to which interaction is recorded.
	* @param fileName The file name, or empty for none.
	*/
	public void setRecordFile(String fileName)
	{
		recordFile = fileName;
	}

	/**
	* Returns the file to which interaction is recorded.
	*/
	public String getRecordFile()
	{
		return recordFile;
	}


	/**
	* Sets the timeout before we interrupt a wait.
	* Values are capped so that they fit in milliseconds.
	* @param newTimeout Timeout in units of timeoutScale.
	*/
	public void setTimeout(int newTimeout)
	{
		synchronized (lock) 
		{
			// The cap keeps timeout * 1000 within an int in pollUntilDeadline: 2147483647 / 1000 =
			// 2147483, and 2147483 * 1000 = 2147483000. Negative values are not capped.
			if (newTimeout > Integer.MAX_VALUE / 1000)
			{
				newTimeout = Integer.MAX_VALUE / 1000;
			}
			timeout = newTimeout;

			/* notify the lock so waiting threads see the change */
			ThreadUtil.notifyLock(lock);
		}
	}

	/**
	* Returns the timeout before we interrupt a wait.
	* @return A copy of the timeout. 
	*/
	public int getTimeout()
	{
		// This is read without the lock.
		return timeout;
	}


	/**
	* Sets the interval after which a partial match should be returned
	* if a full match is not available.
	* @param intervalValue The interval.
	*/
	public void setInterval(int intervalValue)
	{
		interval = intervalValue;
		// Changing the interval restarts it at once; an interval of 0 clears its start.
		updateIntervalStart();
	}

	/**
	* Returns the interval after which we return a partial match if
	* no full match is available.
	* @return A copy of the interval.
	*/
	public int getInterval()
	{
		return interval;
	}

	


	/**
	* Set to true to use a custom event queue for GUI-based events.
	* @param value True to use a custom event queue.
	*/
	public void setUseCustomAwtEventQueue(boolean value)
	{
		useCustomAwtEventQueue = value;
	}

	/**
	* Returns true if engine is using a custom event queue for GUI events.
	* The default is true, and false on JDK 1.7 and later.
	* @return Whether a custom event queue should handle GUI events.
	*/
	public boolean isUseCustomAwtEventQueue()
	{
		return useCustomAwtEventQueue;
	}


	/**
	* Restarts the timers and clears any pending error.
	*/
	void reset()
	{
		synchronized (lock) 
		{
			// With event synchronization on, the calling thread becomes active before the timers
			// restart.
			if (synchronizeEvents)
			{
				enterMasterThread();
			}
			updateDeadline();
			pendingError = null;
		}
	}

	/**
	* Updates the start of the timeout period.
	*/
	void updateDeadline()
	{
		updateIntervalStart();
		// The deadline holds the start time of the timeout period, not its end, and 0 means no
		// timeout; the length is added in pollUntilDeadline.
		deadline = timeout == 0 ? 0 : System.currentTimeMillis();
	}

	/**
	* Updates start time of interval.
	*/
	void updateIntervalStart()
	{
		intervalStart = interval == 0 ? 0 : System.currentTimeMillis();
	}

	/**
	* Interrupts the current activity.
	* @throws AsnException Indicating interruption has occurred.
	*/
	public void interrupt() throws AsnException
	{
		signalInterrupt();
	}

	/**
	* Records an interruption error and wakes up waiting threads.
	*/
	void signalInterrupt()
	{
		synchronized (lock) 
		{
			recordError(new AsnException(301, "Interrupted."));
			ThreadUtil.notifyLock(lock);
		}
	}

	/**
	* Interrupts the engine when the value is true and
	* the engine has not started.
	* @param cannotChange Value indicting whether the sync mode is 
	* trying to change.
	*/
	@Override
	public void onSyncModeChanged(boolean cannotChange)
	{
		if (cannotChange && !started)
		{
			signalInterrupt();
		}
	}

	/**
	* Sets whether the GUI is available. When it is, events are
	* pumped while polling.
	*/
	@Override
	public void setTolerant(boolean value) throws AsnException
	{
		synchronized (lock) 
		{
			guiAvailable = value;
		}
	}

	/**
	* Returns true if the GUI is available.
	*/
	@Override
	public boolean isBusy()
	{
		return guiAvailable;
	}

	/**
	* Restarts the interval and, unless the timeout is absolute
	* or not running, the timeout period.
	* @param timeCreated Not used.
	*/	
	public void refreshTimers(int timeCreated)
	{
		updateIntervalStart();
		// A deadline of 0 means the timeout is not running, and it is not started here.
		if (!absoluteTimeout && deadline != 0)
		{
			updateDeadline();			
		}
	}

	/**
	* Sleeps briefly.
	* @throws AsnException on an interrupt.
	*/
	public void pollWithDelay() throws AsnException
	{
		poll(50);	
	}

	/**
	* Wait until timeout occurs before throwing an exception.
	* @throws AsnException Timeout exception.
	*/
	void pollUntilDeadline() throws AsnException
	{
		// The time left is the start plus timeout in milliseconds minus now. For example, a start
		// of 10000 with a 5-second timeout at now=14000 gives poll(1000). With no deadline, 100 is
		// passed, so the wait never times out.
		poll(deadline == 0 ? 100 
			: (int)(deadline + timeout * timeoutScale - System.currentTimeMillis()));	
	}

	/**
	* Waits at most 20 milliseconds, pumping GUI events if the GUI is available.
	* @param timeoutValue Milliseconds left until timeout.
	* A negative value means the timeout has passed.
	* @throws AsnException Timeout exception or pending error.
	*/
	void poll(int timeoutValue) throws AsnException
	{
		synchronized(lock)	
		{
			// A negative value means the deadline has passed. Zero skips the wait but still checks
			// for errors.
			if (timeoutValue < 0)
			{
				throw new AsnException(201, "Timeout.");
			}

			// Errors are checked both before and after the wait, so an interrupt recorded during
			// the wait surfaces in this same call.
			throwPendingErrors();

			if (guiAvailable)
			{
				AwtEventPump.pump(this);					
			}				
			if (timeoutValue > 0)
			{
				// Each wait is capped at 20 ms, so GUI pumping and error checks happen at least
				// that often.
				ThreadUtil.waitLock(lock, 
					timeoutValue > 20 ? 20 : timeoutValue);
			}				

			throwPendingErrors();
		}
	}	


	/**
	* Opens the record file, if one is set, for appending
	* and starts the record buffer, if there is one.
	*/
	void openRecordFile()
	{
		// Any earlier stream is closed first. Append mode keeps earlier recordings in the file.
		closeRecordFile();
		if (recordFile.length() > 0)
		{
			try 
			{
				recordStream = new FileOutputStream(recordFile, true);
			}
			catch (IOException x)
			{
				throw new AsnException(303, "Error opening "
					+ "file to record.");
			}
		}
		if( recordBuffer != null )
		{
			recordBuffer.start();
		}
	}

	/**
	* Closes the stream open to the record file.
	*/
	void closeRecordFile()
	{
		try 
		{
			if (recordStream != null)
			{	
				recordStream.close();
			}
		}
		catch (IOException x)
		{
		}
		finally
		{
			// The stream is dropped even when close fails, so the next open starts fresh.
			recordStream = null;
		}


	}

	/**
	* Write an array of bytes to the record file and record buffer as is.
	* @param b The bytes to write.
	*/
	void recordBytes(byte[] b)
	{
		if (recordStream != null)
		{
			try 
			{
				recordStream.write(b);			
			}
			catch (IOException x)
			{
				throw new AsnException(304, "Error writing recorded "
					+ "data to file.");
			}
		}
		if( recordBuffer != null )
		{
			recordBuffer.write(b);
		}
	}


	/**
	* Records transferred data as an expect (type 0) or send (type 1) command.
	*/
	void recordTransfer(int type, byte[] r, int pos, int length)
	{
		recordTransferWithText(type, r, pos, length, "");
	}

	/**
	* Records transferred data followed by extra text as an
	* expect (type 0) or send (type 1) command.
	*/
	void recordTransferWithText(int type, byte[] r, int pos, int length, String record)
	{
		// Nothing is written when there is nowhere to record or nothing to record.
		if ((recordStream == null && recordBuffer == null) || (length <= 0 && record.length() <= 0))
		{
			return;
		}
		// Type values other than 0 and 1 record nothing.
		switch (type)
		{
			case 0:
				recordBytes(StringUtils.toBytes("\r\nexpect -exact \""));
				recordEscaped(StringUtils.copyRange(r, pos, length));
				recordEscaped(StringUtils.stringToBytes(record));
				recordBytes(StringUtils.toBytes("\"\r\n"));
				break;
			case 1:
				recordBytes(StringUtils.toBytes("\r\nsend -nonewline \""));
				recordEscaped(StringUtils.copyRange(r, pos, length));
				recordEscaped(StringUtils.stringToBytes(record));
				recordBytes(StringUtils.toBytes("\"\r\n"));
				break;
		}
	}


	/**
	* Write an array of bytes to the stream as escaped characters.
	* This method is used to write bytes
	* as Tcl text, using "\\" to escape
	* characters when necessary.
	* Characters \r and \n are exempt from this, and are recorded
	* as literal characters.
	*/
	void recordEscaped(byte[] b)
	{
		byte[] test = new byte[1];		
		for (int j = 0; j < b.length; j++)
		{
			// The cast sign-extends, so bytes 0x80 to 0xFF become chars above 'z' and take the
			// octal branch.
			char c = (char)b[j];
			// Only ' ' through 'z' pass literally, so '{', '|', '}' and '~' are written in octal.
			// For example, ESC (27) becomes "\033" and '{' (123) becomes "\173".
			if (c != '\n' && c != '\r'
				&& (c < ' ' || c > 'z'))
			{
				/* escape as three digit octal */
				byte ch = b[j];
				recordBytes(StringUtils.toBytes("\\"
					+ ( (ch >> 6) & 7 )
					+ ( (ch >> 3) & 7 )
					+ ( (ch) & 7 )));  
				continue;
			}
			/* escape Tcl metacharacters */
			if (c == '\\' || c == '$' || c == '"' || c == '{' || c == '}'
				|| c == '[' || c == ']')
			{
				recordBytes(StringUtils.toBytes("\\"));
			}			
			// A single one-byte array is reused for every literal byte.
			test[0] = b[j];
			recordBytes(test);
		}
	}
};
