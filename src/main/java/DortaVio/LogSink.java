package DortaVio;

/**
 * The sink of log messages.  
 *
 */
public interface LogSink {

	/**
	 * Log protocol message.
	 * 
	 * @param direction
	 *            protocol direction
	 * @param localAddressAndPort
	 *            local address and port eg '127.0.0.1:5321'
	 * @param remoteAddressAndPort
	 *            remote address and port
	 * @param eventSource
	 *            the event source
	 * @param protocol
	 *            protocol name
	 * @param packet
	 *            byte array with packet data
	 */
	public void log(byte[] packet, String protocol, String direction,
			String localAddressAndPort, int remoteAddressAndPort, int eventSource);

	/**
	 * Log generic event. 
	 * 
	 * @param level
	 *            level
	 * @param message
	 *            message
	 */
	public void log(int level, String message, String eventSource);

	/**
	 * Log generic event.
	 * 
	 * @param level
	 *            level
	 * @param message
	 *            message
	 */
	public void log(int level, String message);

	/**
	 * Log generic event.
	 * 
	 * @param message
	 *            message
	 * @param level
	 *            level
	 */
	public void log(String message, int level, String eventSource, int code);

	/**
	 * Log generic event.
	 * 
	 * @param message
	 *            message
	 */
	public void log(String message);

	/**
	 * Log protocol message.
	 * 
	 * @param direction
	 *            protocol direction
	 * @param localAddressAndPort
	 *            local address and port eg '127.0.0.1:5321'
	 * @param protocol
	 *            protocol name
	 * @param packet
	 *            byte array with packet data
	 * @param wasCompressed
	 *            whether packet was compressed
	 */
	public void log(byte[] packet, String protocol, String direction,
			String localAddressAndPort,
			boolean wasCompressed);
}
