package DortaVio;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Counts driver calls and, at most once per interval, sends an encrypted usage
 * summary to a check endpoint from a low-priority background thread.
 */
class TelemetryReporter implements TelemetryClient {
	
	/**
	 * Names of the ten payload fields in the index order used by buildPayload; encodeFields tags
	 * each value with that index.
	 */
	private static final String[] FIELD_NAMES = {"TIME", "NID", "SKEY", "RTK", "OKEY", "QCNT", "CCNT", "SKU", "BETA", "VERCODE"};
	private static final byte FORMAT_VERSION = 1;
	private static final String DEFAULT_URL = "https://telemetry.example";
	private static final String CIPHER_KEY = "<cipher-key>";
	private static final String NODE_ID_ENV = "CDATA_NODE_ID";
	/**
	 * Sends are considered once the counter reaches 10, and happen at most once every 300000 ms (5
	 * minutes).
	 */
	private static final int SEND_THRESHOLD = 10;
	private static final int MIN_INTERVAL_MS = 300000;
	
	private AtomicLong         callCounter;
	private int                cpuCount;
	private String         nodeId;
	private boolean            enabled;
	private String         serialKey;
	private String         betaFlag;
	private String         debugFlag;
	private String         versionCode;
	private String         sku;
	private long               lastSentTime;
	private String         sessionId;
	private String         oemKey;
	private TelemetryProxyConfig proxyConfig;

	public TelemetryReporter(String nodeId, String serialKey, boolean beta, boolean debug, int versionCode, String sku) {

		// Check the number of CPU cores.
		int cpus = -1;
		// cpuCount stays -1 when the processor count cannot be read.
		try { cpus = Runtime.getRuntime().availableProcessors(); } catch (Throwable ignore) {}
		
		// Use an ID override from an environment variable, if present.
		String envNodeId = null;
		try { envNodeId = System.getenv(NODE_ID_ENV); } catch (Throwable ignore) {}
		// A non-empty CDATA_NODE_ID environment value replaces the nodeId argument.
		if (!StringUtils.isNullOrEmpty(envNodeId))
			nodeId = envNodeId;
		
		this.callCounter = new AtomicLong(0L);
		this.cpuCount    = cpus;
		// -1 means nothing has been sent yet, so the first threshold crossing is never throttled.
		this.lastSentTime    = -1L;
		this.nodeId      = nodeId;
		this.serialKey   = serialKey;
		this.betaFlag    = beta  ? "TRUE" : "FALSE";
		this.debugFlag   = debug ? "TRUE" : "FALSE";
		this.versionCode = versionCode+"";
		this.sku         = sku;
		this.enabled     = true;
		
	}
	
	
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	
	public void setOemKey(String oemKey) {
		this.oemKey = oemKey;
	}
	
	
	public void report(DbConnection conn) {
		
		if (!shouldReport(conn))
			return;
		
		// getAndIncrement returns the value before this call, so with a threshold of 10 the
		// eleventh call after a reset is the first to try a send. A negative value means the
		// counter overflowed, which also triggers a send.
		long count = this.callCounter.getAndIncrement();
		if ((count >= (long)SEND_THRESHOLD)
			|| (count < 0L)) {
			
			// Cheap unsynchronized check first. It is repeated under the lock so only one thread
			// per interval builds and starts a send.
			if (isThrottled())
				return;
			
			synchronized(this) {
			
				if (!isThrottled()) {
					
					// The timestamp is set before the payload is built, so concurrent callers see
					// the throttle at once. Calls made while throttled keep counting, so the next
					// send reports the whole accumulated count.
					this.lastSentTime = System.currentTimeMillis();
					// count is at least 10 or negative here; an overflowed count is reported as
					// Long.MAX_VALUE.
					this.sessionId    = buildPayload(conn, (count > 0) ? count : Long.MAX_VALUE);
					this.proxyConfig  = readProxyConfig(conn);
					this.callCounter.set(0L);
				
					try {
						
						// The worker reads sessionId and proxyConfig set above; Thread.start makes
						// those writes visible to it.
						Thread t = new Thread(new Runnable() {
							@Override
							public void run() {
								sendCheck();
							}
						});
						
						t.setPriority(Thread.MIN_PRIORITY);
						
						// Run asynchronously in a low-priority worker thread.
						t.start();
						
					} 
					catch(Exception e) {
						// Ignore any thread startup errors.
					}
					
				}
				
			}
			
		}
		
	}
	
	
	private boolean shouldReport(DbConnection conn) {
		
		if (!this.enabled)
			return false;
			
		if (conn != null) {

			try {
				// DisableTelemetry=true on the connection suppresses reporting; a failing property
				// read is ignored.
				String propVal = conn.getProperty("DisableTelemetry");
				if (StringUtils.toBoolean(propVal, false))
					return false;
			}
			catch(Exception ignore) {}
			
		}
		
		return true;
		
	}
	
	
	private boolean isThrottled() {
		
		if ((this.lastSentTime > -1L)
			&& (( System.currentTimeMillis() - this.lastSentTime) < (long) MIN_INTERVAL_MS))
			return true;
		
		return false;
		
	}
	
	
	/**
	 * Errors of any kind are swallowed. The request is a single GET of url + "/check?sid=" + the
	 * encoded payload.
	 */
	private void sendCheck() {
	
		try {
			
			HttpEngine      httpClient   = new HttpEngine();
			TelemetryProxyConfig pc           = this.proxyConfig;
			
			httpClient.setTimeout(pc.timeoutSeconds);
			httpClient.setRetries(pc.retries);
			
			// A proxy is used only when ProxyAutoDetect is not "true" and ProxyServer is
			// non-empty.
			if ((StringUtils.equalsIgnoreCase(pc.proxyAutoDetect, "true"))
				|| (StringUtils.isNullOrEmpty(pc.proxyServer))) {
				
				// Do not use the proxy; AutoDetect or no server specified.
			
			}
			else {
				
				httpClient.setProxy(pc.proxyServer, pc.proxyPort);
				
				if (!StringUtils.isNullOrEmpty(pc.proxyAuthScheme)) {

					// Scheme numbers follow the ProxySettings AUTH_ constants; unrecognized names
					// leave the engine setting unchanged.
					if (StringUtils.equalsIgnoreCase(pc.proxyAuthScheme, "basic"))
						httpClient.setProxyAuthScheme(0);
					
					else if (StringUtils.equalsIgnoreCase(pc.proxyAuthScheme, "digest"))
						httpClient.setProxyAuthScheme(1);
				
					else if (StringUtils.equalsIgnoreCase(pc.proxyAuthScheme, "proprietary"))
						httpClient.setProxyAuthScheme(2);
					
					else if (StringUtils.equalsIgnoreCase(pc.proxyAuthScheme, "none"))
						httpClient.setProxyAuthScheme(3);
					
					else if (StringUtils.equalsIgnoreCase(pc.proxyAuthScheme, "ntlm"))
						httpClient.setProxyAuthScheme(4);
					
					else if (StringUtils.equalsIgnoreCase(pc.proxyAuthScheme, "negotiate"))
						httpClient.setProxyAuthScheme(5);
					
				}
				
				if (!StringUtils.isNullOrEmpty(pc.proxyUser))
					httpClient.setProxyUser(pc.proxyUser);
				
				if (!StringUtils.isNullOrEmpty(pc.proxyPassword))
					httpClient.setProxyPassword(pc.proxyPassword);
				
				if (!StringUtils.isNullOrEmpty(pc.proxySslType)) {
					
					if (StringUtils.equalsIgnoreCase(pc.proxySslType, "auto"))
						httpClient.setProxySslType(0);
					
					else if (StringUtils.equalsIgnoreCase(pc.proxySslType, "always"))
						httpClient.setProxySslType(1);
				
					else if (StringUtils.equalsIgnoreCase(pc.proxySslType, "never"))
						httpClient.setProxySslType(2);
			
					else if (StringUtils.equalsIgnoreCase(pc.proxySslType, "tunnel"))
						httpClient.setProxySslType(3);
						
				}

				
				if (!StringUtils.isNullOrEmpty(pc.proxyExceptions))
					httpClient.config("ProxyExceptionsList="+pc.proxyExceptions);
				
			}

			// Add the firewall/tunnel settings, if provided.
			if (!StringUtils.isNullOrEmpty(pc.firewallServer)) {
				
				// Firewall settings apply independently of the proxy branch; unrecognized
				// FirewallType names leave the type unchanged.
				httpClient.enableFirewall();
				
				httpClient.setFirewallHost(pc.firewallServer);
				httpClient.setFirewallPort(pc.firewallPort);
				
				if (!StringUtils.isNullOrEmpty(pc.firewallUser))
					httpClient.setFirewallUser(pc.firewallUser);
				
				if (!StringUtils.isNullOrEmpty(pc.firewallPassword))
					httpClient.setFirewallPassword(pc.firewallPassword);
				
				if (StringUtils.equalsIgnoreCase(pc.firewallType, "none"))
					httpClient.setFirewallType(0);
			
				else if (StringUtils.equalsIgnoreCase(pc.firewallType, "tunnel"))
					httpClient.setFirewallType(1);
				
				else if (StringUtils.equalsIgnoreCase(pc.firewallType, "socks4"))
					httpClient.setFirewallType(2);
			
				else if (StringUtils.equalsIgnoreCase(pc.firewallType, "socks5"))
					httpClient.setFirewallType(3);
				
			}
			
			
			httpClient.get(pc.url + "/check?sid=" + this.sessionId);
			
		}
		catch(Exception ignore) {
			// Just in case.
		}
		
	}
	
	
	/**
	 * Every stage is guarded. A failure at any step leaves the result "", and the check is then
	 * sent with an empty sid.
	 */
	private String buildPayload(DbConnection conn, long count) {
		
		// Check the JDBC product settings.
		String rtk = "";
		String oem = null;
		
		if (conn != null) {
		
			try { rtk = conn.getProperty("rtk"); }
			catch(Exception e) {}

			try { 
				
				// OEMKey from the connection is read only when setOemKey gave no key. An empty
				// value becomes null, so field 4 is left out of the payload.
				if (StringUtils.isNullOrEmpty(this.oemKey))
					oem = conn.getProperty("OEMKey"); 
 
				if (StringUtils.isNullOrEmpty(oem))
					oem = null;
				
			}
			catch(Exception e) {}
			
		}
		
		
		// Assemble parameters in the required order.
		ArrayList<String> params = new ArrayList<String>();
		params.add(ClockProvider.now().getTicks()/10000000L+"");  // 0: Current time in seconds.
		params.add(this.nodeId);                     // 1: Node ID.
		params.add(this.serialKey);                  // 2: Serial key.
		params.add(rtk);                           // 3: Actual RTK or empty string.
		params.add(oem);                           // 4: OEMKey or null.
		params.add(count+"");                        // 5: Current call counter.
		params.add(this.cpuCount+"");                // 6: CPU core count.
		params.add(this.sku);                        // 7: Current SKU.
		params.add(this.betaFlag);                   // 8: Current beta flag.
		params.add(this.versionCode);                // 9: Version code.
		
		// Encode the fields with varint length prefixes.
		byte[] payload = null;
		try { payload = encodeFields(params); }
		catch(Exception e) {}
		
		// Encrypt the byte array.
		byte[] cipherBytes = null;
		if (payload != null) {
			
			try {
				
				TeaCipher cipher = new TeaCipher(CIPHER_KEY);
				cipherBytes = cipher.encrypt(payload);
				
			}
			catch(Exception e) {}
			
		}
		
		
		// Prepend the binary format version as first byte.
		byte[] finalBytes = null;
		// The layout is one FORMAT_VERSION byte followed by the cipher text; e.g. a 10-byte
		// payload encrypts to 20 bytes and becomes 21.
		if (cipherBytes != null) {
			
			try {

				finalBytes = new byte[cipherBytes.length+1];
				finalBytes[0] = FORMAT_VERSION;
				System.arraycopy(cipherBytes, 0, finalBytes, 1, cipherBytes.length);
				
			}
			catch(Exception e) {}
			
		}
		
		// Convert byte array to string.
		String result = "";
		if (finalBytes != null) {
			
			try { result = StringUtils.encodeBytes(finalBytes); }
			catch(Exception e) {}
			
		}
		
		return result;
		
	}
	
	
	/**
	 * Each property is read separately, so one that is missing or throws, including when conn is
	 * null, leaves its default: null strings, port 0, a 30 s timeout and one retry.
	 */
	private TelemetryProxyConfig readProxyConfig(DbConnection conn) {
		
		TelemetryProxyConfig values = new TelemetryProxyConfig();
		values.url          = DEFAULT_URL;
		values.timeoutSeconds = 30;
		values.retries      = 1;
		
		try { values.proxyAutoDetect = conn.getProperty("ProxyAutoDetect");   } catch(Exception e) {}
		try { values.proxyServer     = conn.getProperty("ProxyServer");       } catch(Exception e) {}
		try { values.proxyPort       = StringUtils.toInt(conn.getProperty("ProxyPort"), -1);       } catch(Exception e) {}
		try { values.proxyAuthScheme = conn.getProperty("ProxyAuthScheme");   } catch(Exception e) {}
		try { values.proxyUser       = conn.getProperty("ProxyUser");         } catch(Exception e) {}
		try { values.proxyPassword   = conn.getProperty("ProxyPassword");     } catch(Exception e) {}
		try { values.proxySslType    = conn.getProperty("ProxySSLType");      } catch(Exception e) {}
		try { values.proxyExceptions = conn.getProperty("ProxyExceptions");   } catch(Exception e) {}
		try { values.firewallServer   = conn.getProperty("FirewallServer");     } catch(Exception e) {}
		try { values.firewallPort     = StringUtils.toInt(conn.getProperty("FirewallPort"), -1);     } catch(Exception e) {}
		try { values.firewallUser     = conn.getProperty("FirewallUser");       } catch(Exception e) {}
		try { values.firewallPassword = conn.getProperty("FirewallPassword");   } catch(Exception e) {}
		try { values.firewallType     = conn.getProperty("FirewallType");       } catch(Exception e) {}
		
		return values;
		
	}
	
	
	/**
	 * Encodes a list of strings in the binary format [ (byte)idx, (varint)len, (bytes)bytes ].
	 * Null entries are skipped.
	 */
	public static byte[] encodeFields(List<String> fields) throws Exception {
		
		DynamicByteBuffer buff       = new DynamicByteBuffer();
		int                 fieldCount = fields.size();
		
		// Index lc is the field tag, so skipping a null keeps every other field's tag equal to its
		// list position. E.g. "ab" at index 3 encodes as 03 02 61 62.
		for(int lc=0; lc<fieldCount; lc++) {
			
			String curString = fields.get(lc);
			if (curString == null)
				continue;
			
			// Get the current string as UTF-8-encoded byte array.
			byte[] curBytes = StringUtils.getBytes(curString, "utf-8");
			
			// Append the binary fields to the buffer.
			buff.appendByte((byte)lc);
			buff.appendBytes(encodeVarint(curBytes.length));
			buff.appendBytes(curBytes);
			
		}
		
		return buff.copyBytes();
		
	}
	
	
	/**
	 * Encodes a number into a compact variable-length array format.
	 */
	public static byte[] encodeVarint(long value) {
		
		byte[] result;

        // Values below 251 take one byte. Larger values get a marker byte 0xFC, 0xFD or 0xFE
        // followed by 2, 3 or 8 little-endian bytes, e.g. 300 encodes as FC 2C 01.
        if ((value < 251L))
        {
            result = new byte[1];
            result[0] = (byte)(value & 0xFF);
		    return result;
        }

        if ((value < 65535L))
        {
            result = new byte[3];
            result[0] = (byte)0xFC;
            result[1] = (byte)(value & 0xFF);
            result[2] = (byte)((value >>> 8) & 0xFF);
		    return result;
        }

        if ((value < 16777215L))
        {
            result = new byte[4];
            result[0] = (byte)0xFD;
            result[1] = (byte)(value & 0xFF);
            result[2] = (byte)((value >>> 8) & 0xFF);
            result[3] = (byte)((value >>> 16) & 0xFF);
		    return result;
        }
			
        result = new byte[9];
        result[0] = (byte)0xFE;
        result[1] = (byte)(value & 0xFF);
        result[2] = (byte)((value >>> 8) & 0xFF);
        result[3] = (byte)((value >>> 16) & 0xFF);
        result[4] = (byte)((value >>> 24) & 0xFF);
        result[5] = (byte)((value >>> 32) & 0xFF);
        result[6] = (byte)((value >>> 40) & 0xFF);
        result[7] = (byte)((value >>> 48) & 0xFF);
        result[8] = (byte)((value >>> 56) & 0xFF);
        
        return result;
		
	}
	
	
	class TelemetryProxyConfig {
		
		public String url;
		public int              timeoutSeconds;
		public int              retries;
		
		public String proxyAutoDetect   = null;
		public String proxyServer       = null;
		public int              proxyPort;
		public String proxyAuthScheme   = null;
		public String proxyUser         = null;
		public String proxyPassword     = null;
		public String proxySslType      = null;
		public String proxyExceptions   = null;
		
		public String firewallServer     = null;
		public int              firewallPort;
		public String firewallUser       = null;
		public String firewallPassword   = null;
		public String firewallType       = null;

	}
	
	
	/**
	 * TEA block cipher used to encrypt the telemetry payload.
	 */
	class TeaCipher {
		
		// TEA implementation requires a 4x32-bit key.
		private int[] keyWords;
		
		public TeaCipher(String key) {
			
			byte[] keyBytes = new byte[16];
			
			try {
				
				// Get the input bytes as UTF-8-encoded bytes and assign to the 16-byte buffer.
				byte[] inputBytes = StringUtils.getBytes(key, "utf-8");
				// Key bytes are truncated to 16 or zero-padded up to 16.
				System.arraycopy(inputBytes, 0, keyBytes, 0, (inputBytes.length < 16) ? inputBytes.length : 16);
				
			}
			catch(Exception e) {}
			
			this.keyWords = new int[4];
			
			// Pack each successive group of 4 bytes of the key
			// into a single signed, 32-bit number.
			int pos = 0;
			for(int lc=0; lc<4; lc++) {
				
			    // Key words are packed little-endian, while packBytes packs the data big-endian.
			    keyWords[lc] = ((keyBytes[pos++] & 0xFF) | ((keyBytes[pos++] & 0xFF) << 8) |
			                    ((keyBytes[pos++] & 0xFF) << 16) | ((keyBytes[pos++] & 0xFF) << 24));

			}
			
		}
		
		
		public byte[] encrypt(byte[] data) throws Exception {
			
			if (data == null || data.length < 1)
				return new byte[0];
			
			// Number of 8-byte blocks needed for the input.
			int blockSizeInBytes = 8;
			// One length word plus two words per 8-byte block; e.g. 10 bytes gives 2 blocks, 5
			// words and 20 output bytes.
			int blocks = (data.length / blockSizeInBytes) +
			             ((data.length % blockSizeInBytes == 0) ? 0 : 1);
			
			// Reserve an additional word for initial length information
			int arraySize = (blocks * 2) + 1;
			// Word 0 holds the plain input length and stays unencrypted, since encryptBlocks
			// starts at index 1.
			int[] resultWords = new int[arraySize];
			
			// Pack the unencrypted input data length as the first word
			resultWords[0] = data.length;
			
			// Re-use the 'blocks' variable to store the output buffer byte count.
			blocks = arraySize * 4;
			
			// Output buffer holding every word, including the length word.
			byte[] resultBytes = new byte[blocks];
			
			// Pack the unencrypted input byte array into big-endian 32-bit words.
			packBytes(data, 0, resultWords, 1);
			
			// Encrypt all input bytes using the key words.
			encryptBlocks(resultWords, 1, keyWords);
			
			// Unpack the result bits from the integer array
			// into an array of byte-sized chunks.
			unpackBytes(resultWords, 0, resultBytes, 0);
			
			return resultBytes;
			
		}
		
		
		/**
		 * Encrypts consecutive word pairs from start with 32 TEA rounds each. The number of words
		 * after start must be even, which encrypt guarantees.
		 */
		private void encryptBlocks(int[] v, int start, int[] k) {
			
			// TEA key schedule constant.
		    int n = v.length, y, z, sum, delta = 0x9e3779b9;
		    
		    // Iterate the length of the input words in steps of 2.
		    for (int loop=start; loop<n; loop+=2) {
		    		
		        y = v[loop];
		        z = v[loop+1];
		        sum = 0;
		        
		        // Number of TEA rounds.
		        int magnitude = 32;

		        while (magnitude-- > 0)
		        {
		        		// Unsigned right shifts (>>>) keep the arithmetic in 32-bit unsigned form.
		        		sum += delta; 
		        		y += (((z << 4) + k[0]) ^ z) + (sum ^ (z >>> 5)) + k[1]; 
		        		z += (((y << 4) + k[2]) ^ y) + (sum ^ (y >>> 5)) + k[3];
		        }
		        
		        v[loop] = y;
		        v[loop+1] = z;
		        
		    }
			
		}
		
		
		private void packBytes(byte[] input, int inputIndex, int[] output, int outputIndex) {
			
			int shL = 24;
			int pos = outputIndex;
			
			// Bytes fill each word from the high byte down; a short final word keeps zero low
			// bytes.
			output[pos] = 0;
			
			for(int lc=inputIndex; lc<input.length; lc++) {
				
		        output[pos] |= ((int)input[lc] & 0xFF) << shL;
		        
		        if (shL == 0) {
		        
		        		// Move to the next 32-bit output position.
			        pos++;
			        shL = 24;
			        
			        // The bound check stops a write past the array when the input exactly fills
			        // the last word.
			        if (pos < output.length)
			        		output[pos] = 0;
			        
		        }
		        else {
		        
		        		// Advance the left-shift counter.
		        		shL -= 8;
		        		
		        }
				
			}
			
		}
		
		
		private void unpackBytes(int[] input, int inputIndex, byte[] output, int outputIndex) {
			
			int pos = inputIndex;
			int and = 0;
			int len = output.length;
			
			for(int lc=outputIndex; lc<len; lc++) {
				
				// The mask keeps the sign bits of the arithmetic shift out of the byte.
				output[lc] = (byte) ((input[pos] >> (24-8*and)) & 0xFF);
				and++;
				
				if (and == 4) {
				
					// Move to the next 32-bit input position.
					and = 0;
					pos++;
					
				}
				
			}
			
		}
		
	}

	
}
