package DortaVio;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.security.AlgorithmParameters;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Hashtable;
import java.util.Vector;
import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * SSH-2 client (RFC 4253, 4252, 4254): connects to a server, exchanges keys
 * (ecdh-sha2-nistp256 or diffie-hellman-group14), checks the host key
 * (rsa-sha2-256/512, ecdsa-sha2-nistp256, ssh-rsa) through the events,
 * encrypts with aes-ctr and hmac-sha2-256/hmac-sha1, authenticates with a
 * password (also as keyboard-interactive answer) or an RSA private key file,
 * and opens channels: direct-tcpip tunnels and exec sessions.
 *
 * Channels are named by their local channel number as a string. The events
 * go to an ObjectStore: addEntryByCode (connected), removeEntryByCode
 * (disconnected), renameEntryByCode (socket error), delete (channel opened),
 * writeBytes (channel data), close (channel EOF), open (channel closed),
 * verify (host key), and to SshClientEvents for status messages.
 */
class SshClient {

	/** Authentication modes. */
	public static final int AUTH_NONE = 0;
	public static final int AUTH_MULTI = 1;
	public static final int AUTH_PASSWORD = 2;
	public static final int AUTH_PUBLIC_KEY = 3;
	public static final int AUTH_KEYBOARD_INTERACTIVE = 4;

	private static final int MSG_DISCONNECT = 1;
	private static final int MSG_IGNORE = 2;
	private static final int MSG_UNIMPLEMENTED = 3;
	private static final int MSG_DEBUG = 4;
	private static final int MSG_SERVICE_REQUEST = 5;
	private static final int MSG_SERVICE_ACCEPT = 6;
	private static final int MSG_EXT_INFO = 7;
	private static final int MSG_KEXINIT = 20;
	private static final int MSG_NEWKEYS = 21;
	private static final int MSG_KEX_INIT = 30;
	private static final int MSG_KEX_REPLY = 31;
	private static final int MSG_USERAUTH_REQUEST = 50;
	private static final int MSG_USERAUTH_FAILURE = 51;
	private static final int MSG_USERAUTH_SUCCESS = 52;
	private static final int MSG_USERAUTH_BANNER = 53;
	private static final int MSG_USERAUTH_INFO_REQUEST = 60;
	private static final int MSG_USERAUTH_INFO_RESPONSE = 61;
	private static final int MSG_GLOBAL_REQUEST = 80;
	private static final int MSG_REQUEST_FAILURE = 82;
	private static final int MSG_CHANNEL_OPEN = 90;
	private static final int MSG_CHANNEL_OPEN_CONFIRMATION = 91;
	private static final int MSG_CHANNEL_OPEN_FAILURE = 92;
	private static final int MSG_CHANNEL_WINDOW_ADJUST = 93;
	private static final int MSG_CHANNEL_DATA = 94;
	private static final int MSG_CHANNEL_EXTENDED_DATA = 95;
	private static final int MSG_CHANNEL_EOF = 96;
	private static final int MSG_CHANNEL_CLOSE = 97;
	private static final int MSG_CHANNEL_REQUEST = 98;
	private static final int MSG_CHANNEL_SUCCESS = 99;
	private static final int MSG_CHANNEL_FAILURE = 100;

	/** The 2048-bit MODP group 14 prime (RFC 3526). */
	private static final BigInteger GROUP14_P = new BigInteger(
		"FFFFFFFFFFFFFFFFC90FDAA22168C234C4C6628B80DC1CD129024E088A67CC74020BBEA63B139B22514A08798E3404DD"
		+ "EF9519B3CD3A431B302B0A6DF25F14374FE1356D6D51C245E485B576625E7EC6F44C42E9A637ED6B0BFF5CB6F406B7ED"
		+ "EE386BFB5A899FA5AE9F24117C4B1FE649286651ECE45B3DC2007CB8A163BF0598DA48361C55D39A69163FA8FD24CF5F"
		+ "83655D23DCA3AD961C62F356208552BB9ED529077096966D670C354E4ABC9804F1746C08CA18217C32905E462E36CE3B"
		+ "E39E772C180E86039B2783A2EC07A28FB5C55DF06F4C52C9DE2BCBF6955817183995497CEA956AE515D2261898FA0510"
		+ "15728E5A8AACAA68FFFFFFFFFFFFFFFF", 16);

	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final int LOCAL_WINDOW = 2 * 1024 * 1024;
	private static final int LOCAL_MAX_PACKET = 32768;

	private Object events;
	protected Object creator;

	private String host = "";
	private int port = 22;
	private String user = "";
	private String password = "";
	private String certStore = "";
	private int certStoreType = 0;
	private String certPassword = "";
	private String certSubject = "";
	private int authMode = AUTH_PASSWORD;
	private boolean noTerminal = true;
	private int timeout = 60;
	private String command = "";

	private String kexAlgorithms = "ecdh-sha2-nistp256,diffie-hellman-group14-sha256,diffie-hellman-group14-sha1";
	private String hostKeyAlgorithms = "rsa-sha2-256,rsa-sha2-512,ecdsa-sha2-nistp256,ssh-rsa";
	private String cipherAlgorithms = "aes128-ctr,aes192-ctr,aes256-ctr";
	private String macAlgorithms = "hmac-sha2-256,hmac-sha1";
	private String clientVersion = "SSH-2.0-CData_SSH_1.0";

	private Socket socket = null;
	private InputStream in = null;
	private OutputStream out = null;
	private boolean connected = false;
	private volatile boolean interrupted = false;
	private String serverVersion = "";
	private String kexAlgorithm = "";
	private String hostKeyAlgorithm = "";
	private byte[] sessionId = null;
	private SecureRandom random = new SecureRandom();

	private Cipher encryptor = null;
	private Cipher decryptor = null;
	private Mac outMac = null;
	private Mac inMac = null;
	private int outBlock = 8;
	private int inBlock = 8;
	private int outSeq = 0;
	private int inSeq = 0;

	private Hashtable channels = new Hashtable();
	private int nextChannel = 0;

	/** State of an open channel. */
	private static final class Channel {
		int local;
		int remote = -1;
		long remoteWindow = 0;
		int remoteMaxPacket = LOCAL_MAX_PACKET;
		long localConsumed = 0;
		boolean open = false;
		boolean failed = false;
		boolean eof = false;
		boolean closed = false;
		boolean closeSent = false;
		String failure = "";
		int exitStatus = -1;
		/** The session channel the messages of this channel go to (see registerSession), or null. */
		SshChannel owner = null;
	}

	public SshClient(Object events) {
		this(events, null);
	}

	public SshClient(Object events, Object creator) {
		this.events = events;
		this.creator = creator;
		this.sessionValue = creator;
	}

	/*------------- Settings --------------*/

	public void setSshHost(String host) {
		this.host = host == null ? "" : host;
	}

	public String getSshHost() {
		return host;
	}

	public void setSshPort(int port) {
		this.port = port <= 0 ? 22 : port;
	}

	public int getSshPort() {
		return port;
	}

	public void setSshUser(String user) {
		this.user = user == null ? "" : user;
	}

	public void setSshPassword(String password) {
		this.password = password == null ? "" : password;
	}

	/** Private key file (PEM: PKCS#8 or PKCS#1 RSA, unencrypted) for public key authentication. */
	public void setCertStore(String store) {
		this.certStore = store == null ? "" : store;
	}

	public void setCertStoreType(int type) {
		this.certStoreType = type;
	}

	public void setCertPassword(String password) {
		this.certPassword = password == null ? "" : password;
	}

	public void setCertSubject(String subject) {
		this.certSubject = subject == null ? "" : subject;
	}

	/** One of AUTH_NONE, AUTH_MULTI, AUTH_PASSWORD, AUTH_PUBLIC_KEY, AUTH_KEYBOARD_INTERACTIVE. */
	public void setAuthMode(int mode) {
		this.authMode = mode;
	}

	public boolean isNoTerminal() {
		return noTerminal;
	}

	public void setNoTerminal(boolean noTerminal) {
		this.noTerminal = noTerminal;
	}

	/** Timeout in seconds of connecting and waiting for the server; 0 waits forever. */
	public void setTimeout(int seconds) {
		this.timeout = seconds;
	}

	/** Runs the command on the server in a new session channel; its output arrives as channel data. */
	public void setCommand(String command) {
		this.command = command == null ? "" : command;
		if (this.command.length() > 0) {
			ensureConnected();
			Channel c = openChannel("session", new byte[0]);
			if (!noTerminal) {
				SshPacket p = channelRequest(c, "pty-req", true);
				p.putString("vt100");
				p.putInt(80);
				p.putInt(24);
				p.putInt(0);
				p.putInt(0);
				p.putString(new byte[] {0});
				send(p);
				waitChannelReply(c);
			}
			SshPacket p = channelRequest(c, "exec", true);
			p.putString(this.command);
			send(p);
			waitChannelReply(c);
		}
	}

	public boolean isConnected() {
		return connected;
	}

	/**
	 * Gets or sets a setting: "Name" or "Name=Value". Settings: SSHVersionString,
	 * ServerSSHVersionString (read only), KexAlgorithm (read only),
	 * HostKeyAlgorithm (read only), SSHKeyExchangeAlgorithms,
	 * SSHHostKeyAlgorithms, SSHEncryptionAlgorithms, SSHMacAlgorithms.
	 */
	public String config(String setting) {
		return handleProperty(new PropertyRequest(setting));
	}

	/** Handles a configuration request (see config). */
	protected String handleProperty(PropertyRequest r) {
		if (r.matches("SSHVersionString")) {
			if (r.isGet()) {
				return clientVersion;
			}
			clientVersion = r.getStringValue();
		}
		else if (r.matches("ServerSSHVersionString")) {
			return serverVersion;
		}
		else if (r.matches("KexAlgorithm")) {
			return kexAlgorithm;
		}
		else if (r.matches("HostKeyAlgorithm")) {
			return hostKeyAlgorithm;
		}
		else if (r.matches("SSHKeyExchangeAlgorithms")) {
			if (r.isGet()) {
				return kexAlgorithms;
			}
			kexAlgorithms = r.getStringValue();
		}
		else if (r.matches("SSHHostKeyAlgorithms")) {
			if (r.isGet()) {
				return hostKeyAlgorithms;
			}
			hostKeyAlgorithms = r.getStringValue();
		}
		else if (r.matches("SSHEncryptionAlgorithms")) {
			if (r.isGet()) {
				return cipherAlgorithms;
			}
			cipherAlgorithms = r.getStringValue();
		}
		else if (r.matches("SSHMacAlgorithms")) {
			if (r.isGet()) {
				return macAlgorithms;
			}
			macAlgorithms = r.getStringValue();
		}
		else {
			throw new IllegalArgumentException("Unknown SSH setting: " + r.getName());
		}
		return "";
	}

	/*------------- Events --------------*/

	private ObjectStore store() {
		return events instanceof ObjectStore ? (ObjectStore) events : null;
	}

	private void status(String message) {
		onStatusMessage("", 0, message, "");
		if (events instanceof SshClientEvents) {
			((SshClientEvents) events).reportStatus(message);
		}
	}

	private void connectionStatus(String event, int code, String description) {
		if (events instanceof SshClientEvents) {
			((SshClientEvents) events).reportConnectionStatus(event, code, description);
		}
	}

	/*------------- Connection --------------*/

	private void ensureConnected() {
		if (!connected) {
			connect();
		}
	}

	/** Connects, exchanges keys and authenticates. */
	public void connect() {
		if (connected) {
			return;
		}
		if (host.length() == 0) {
			throw new IllegalStateException("The SSH host is not set.");
		}
		interrupted = false;
		try {
			socket = new Socket();
			socket.connect(new InetSocketAddress(host, port), timeout * 1000);
			socket.setSoTimeout(timeout * 1000);
			socket.setTcpNoDelay(true);
			in = new java.io.BufferedInputStream(socket.getInputStream(), 65536);
			out = socket.getOutputStream();
			connectionStatus("Connected", 0, host + ":" + port);
			exchangeVersions();
			keyExchange();
			authenticate();
			connected = true;
			socket.setSoTimeout(0);
			if (store() != null) {
				store().addEntryByCode(0, "Connected to " + host + ":" + port);
			}
		}
		catch (IOException e) {
			closeSocket();
			if (store() != null) {
				store().renameEntryByCode(1, e.getMessage());
			}
			throw new UncheckedIOException("SSH connection to " + host + ":" + port + " failed: " + e.getMessage(), e);
		}
		catch (RuntimeException e) {
			closeSocket();
			throw e;
		}
	}

	private void exchangeVersions() throws IOException {
		out.write((clientVersion + "\r\n").getBytes(UTF8));
		out.flush();
		while (true) {
			String line = readLine();
			if (line.startsWith("SSH-")) {
				serverVersion = line;
				break;
			}
		}
		if (!serverVersion.startsWith("SSH-2.0-") && !serverVersion.startsWith("SSH-1.99-")) {
			throw new IOException("Unsupported SSH version: " + serverVersion);
		}
		connectionStatus("ServerVersion", 0, serverVersion);
	}

	private String readLine() throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) >= 0 && b != '\n') {
			if (b != '\r') {
				line.write(b);
			}
			if (line.size() > 1024) {
				throw new IOException("Invalid SSH identification line.");
			}
		}
		if (b < 0) {
			throw new IOException("The server closed the connection.");
		}
		return new String(line.toByteArray(), UTF8);
	}

	private static String choose(String client, String server, String what) throws IOException {
		String[] c = client.split(",");
		String[] s = server.split(",");
		for (int i = 0; i < c.length; i++) {
			for (int j = 0; j < s.length; j++) {
				if (c[i].trim().equals(s[j].trim())) {
					return c[i].trim();
				}
			}
		}
		throw new IOException("No common " + what + " algorithm (server offers " + server + ").");
	}

	private void keyExchange() throws IOException {
		SshPacket kexinit = new SshPacket(MSG_KEXINIT);
		byte[] cookie = new byte[16];
		random.nextBytes(cookie);
		kexinit.putBytes(cookie);
		kexinit.putString(kexAlgorithms);
		kexinit.putString(hostKeyAlgorithms);
		kexinit.putString(cipherAlgorithms);
		kexinit.putString(cipherAlgorithms);
		kexinit.putString(macAlgorithms);
		kexinit.putString(macAlgorithms);
		kexinit.putString("none");
		kexinit.putString("none");
		kexinit.putString("");
		kexinit.putString("");
		kexinit.putByte(0);
		kexinit.putInt(0);
		byte[] clientInit = kexinit.payload();
		send(kexinit);

		Reader serverInit = readPacketOfType(MSG_KEXINIT);
		byte[] serverInitBytes = serverInit.all();
		serverInit.skip(16);
		String sKex = serverInit.getText();
		String sHostKey = serverInit.getText();
		String sCipherCS = serverInit.getText();
		String sCipherSC = serverInit.getText();
		String sMacCS = serverInit.getText();
		String sMacSC = serverInit.getText();
		String sCompCS = serverInit.getText();
		String sCompSC = serverInit.getText();
		kexAlgorithm = choose(kexAlgorithms, sKex, "key exchange");
		hostKeyAlgorithm = choose(hostKeyAlgorithms, sHostKey, "host key");
		String cipherCS = choose(cipherAlgorithms, sCipherCS, "cipher");
		String cipherSC = choose(cipherAlgorithms, sCipherSC, "cipher");
		String macCS = choose(macAlgorithms, sMacCS, "MAC");
		String macSC = choose(macAlgorithms, sMacSC, "MAC");
		choose("none", sCompCS, "compression");
		choose("none", sCompSC, "compression");
		connectionStatus("KeyExchange", 0, kexAlgorithm + " " + hostKeyAlgorithm + " " + cipherCS + " " + macCS);

		String hashName = kexAlgorithm.endsWith("sha1") ? "SHA-1" : "SHA-256";
		SshPacket exchange = new SshPacket(0);
		exchange.putString(clientVersion);
		exchange.putString(serverVersion);
		exchange.putString(clientInit);
		exchange.putString(serverInitBytes);

		byte[] sharedSecret;
		byte[] hostKeyBlob;
		byte[] signature;
		try {
			if (kexAlgorithm.equals("ecdh-sha2-nistp256")) {
				KeyPairGenerator kpg = KeyPairGenerator.getInstance("EC");
				kpg.initialize(new ECGenParameterSpec("secp256r1"), random);
				KeyPair kp = kpg.generateKeyPair();
				ECPublicKey pub = (ECPublicKey) kp.getPublic();
				byte[] qc = encodePoint(pub.getW(), 32);
				SshPacket init = new SshPacket(MSG_KEX_INIT);
				init.putString(qc);
				send(init);
				Reader reply = readPacketOfType(MSG_KEX_REPLY);
				hostKeyBlob = reply.getString();
				byte[] qs = reply.getString();
				signature = reply.getString();
				ECPoint point = decodePoint(qs, 32);
				ECParameterSpec params = pub.getParams();
				PublicKey serverKey = KeyFactory.getInstance("EC").generatePublic(new ECPublicKeySpec(point, params));
				KeyAgreement ka = KeyAgreement.getInstance("ECDH");
				ka.init(kp.getPrivate());
				ka.doPhase(serverKey, true);
				sharedSecret = ka.generateSecret();
				exchange.putString(hostKeyBlob);
				exchange.putString(qc);
				exchange.putString(qs);
			}
			else {
				BigInteger x = new BigInteger(512, random).setBit(511);
				BigInteger e = BigInteger.valueOf(2).modPow(x, GROUP14_P);
				SshPacket init = new SshPacket(MSG_KEX_INIT);
				init.putMpint(e);
				send(init);
				Reader reply = readPacketOfType(MSG_KEX_REPLY);
				hostKeyBlob = reply.getString();
				BigInteger f = reply.getMpint();
				signature = reply.getString();
				if (f.signum() <= 0 || f.compareTo(GROUP14_P.subtract(BigInteger.ONE)) >= 0) {
					throw new IOException("Invalid server DH value.");
				}
				sharedSecret = f.modPow(x, GROUP14_P).toByteArray();
				exchange.putString(hostKeyBlob);
				exchange.putMpint(e);
				exchange.putMpint(f);
			}
		}
		catch (java.security.GeneralSecurityException ex) {
			throw new IOException("Key exchange failed: " + ex.getMessage(), ex);
		}
		BigInteger k = new BigInteger(1, sharedSecret);
		exchange.putMpint(k);
		byte[] h = digest(hashName, exchange.payloadFrom(1));
		if (sessionId == null) {
			sessionId = h;
		}
		verifyHostKey(hostKeyBlob, signature, h);

		send(new SshPacket(MSG_NEWKEYS));
		readPacketOfType(MSG_NEWKEYS);

		SshPacket kp = new SshPacket(0);
		kp.putMpint(k);
		byte[] kBytes = kp.payloadFrom(1);
		int keyCS = cipherKeyLength(cipherCS);
		int keySC = cipherKeyLength(cipherSC);
		try {
			byte[] ivCS = deriveKey(hashName, kBytes, h, 'A', 16);
			byte[] ivSC = deriveKey(hashName, kBytes, h, 'B', 16);
			byte[] encCS = deriveKey(hashName, kBytes, h, 'C', keyCS);
			byte[] encSC = deriveKey(hashName, kBytes, h, 'D', keySC);
			byte[] macKeyCS = deriveKey(hashName, kBytes, h, 'E', macKeyLength(macCS));
			byte[] macKeySC = deriveKey(hashName, kBytes, h, 'F', macKeyLength(macSC));
			encryptor = Cipher.getInstance("AES/CTR/NoPadding");
			encryptor.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(encCS, "AES"), new IvParameterSpec(ivCS));
			decryptor = Cipher.getInstance("AES/CTR/NoPadding");
			decryptor.init(Cipher.DECRYPT_MODE, new SecretKeySpec(encSC, "AES"), new IvParameterSpec(ivSC));
			outMac = Mac.getInstance(javaMac(macCS));
			outMac.init(new SecretKeySpec(macKeyCS, javaMac(macCS)));
			inMac = Mac.getInstance(javaMac(macSC));
			inMac.init(new SecretKeySpec(macKeySC, javaMac(macSC)));
			outBlock = 16;
			inBlock = 16;
		}
		catch (java.security.GeneralSecurityException ex) {
			throw new IOException("Unable to set up the SSH ciphers: " + ex.getMessage(), ex);
		}
	}

	private static int cipherKeyLength(String cipher) {
		if (cipher.startsWith("aes256")) {
			return 32;
		}
		if (cipher.startsWith("aes192")) {
			return 24;
		}
		return 16;
	}

	private static int macKeyLength(String mac) {
		return mac.equals("hmac-sha1") ? 20 : 32;
	}

	private static String javaMac(String mac) {
		return mac.equals("hmac-sha1") ? "HmacSHA1" : "HmacSHA256";
	}

	private byte[] deriveKey(String hashName, byte[] k, byte[] h, char letter, int length) {
		ByteArrayOutputStream key = new ByteArrayOutputStream();
		SshPacket first = new SshPacket(0);
		first.putBytes(k);
		first.putBytes(h);
		first.putByte(letter);
		first.putBytes(sessionId);
		byte[] part = digest(hashName, first.payloadFrom(1));
		key.write(part, 0, part.length);
		while (key.size() < length) {
			SshPacket next = new SshPacket(0);
			next.putBytes(k);
			next.putBytes(h);
			next.putBytes(key.toByteArray());
			part = digest(hashName, next.payloadFrom(1));
			key.write(part, 0, part.length);
		}
		byte[] r = new byte[length];
		System.arraycopy(key.toByteArray(), 0, r, 0, length);
		return r;
	}

	private static byte[] digest(String name, byte[] data) {
		try {
			return MessageDigest.getInstance(name).digest(data);
		}
		catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] encodePoint(ECPoint p, int size) {
		byte[] r = new byte[1 + 2 * size];
		r[0] = 4;
		copyUnsigned(p.getAffineX(), r, 1, size);
		copyUnsigned(p.getAffineY(), r, 1 + size, size);
		return r;
	}

	private static void copyUnsigned(BigInteger v, byte[] dst, int off, int size) {
		byte[] b = v.toByteArray();
		int start = b.length > size ? b.length - size : 0;
		int len = b.length - start;
		System.arraycopy(b, start, dst, off + size - len, len);
	}

	private static ECPoint decodePoint(byte[] q, int size) throws IOException {
		if (q.length != 1 + 2 * size || q[0] != 4) {
			throw new IOException("Invalid EC point.");
		}
		byte[] x = new byte[size];
		byte[] y = new byte[size];
		System.arraycopy(q, 1, x, 0, size);
		System.arraycopy(q, 1 + size, y, 0, size);
		return new ECPoint(new BigInteger(1, x), new BigInteger(1, y));
	}

	/** Checks the exchange hash signature and asks the events to accept the host key; unless they accept it, it is refused. */
	private void verifyHostKey(byte[] blob, byte[] signature, byte[] h) throws IOException {
		Reader key = new Reader(blob, 0);
		String keyType = key.getText();
		Reader sig = new Reader(signature, 0);
		String sigType = sig.getText();
		byte[] sigBlob = sig.getString();
		try {
			PublicKey pub;
			String algorithm;
			if (keyType.equals("ssh-rsa")) {
				BigInteger e = key.getMpint();
				BigInteger n = key.getMpint();
				pub = KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(n, e));
				algorithm = sigType.equals("rsa-sha2-512") ? "SHA512withRSA"
					: sigType.equals("rsa-sha2-256") ? "SHA256withRSA" : "SHA1withRSA";
			}
			else if (keyType.equals("ecdsa-sha2-nistp256")) {
				key.getText();
				ECPoint w = decodePoint(key.getString(), 32);
				AlgorithmParameters ap = AlgorithmParameters.getInstance("EC");
				ap.init(new ECGenParameterSpec("secp256r1"));
				ECParameterSpec spec = ap.getParameterSpec(ECParameterSpec.class);
				pub = KeyFactory.getInstance("EC").generatePublic(new ECPublicKeySpec(w, spec));
				algorithm = "SHA256withECDSA";
				Reader rs = new Reader(sigBlob, 0);
				sigBlob = derSignature(rs.getMpint(), rs.getMpint());
			}
			else {
				throw new IOException("Unsupported host key type " + keyType + ".");
			}
			Signature verifier = Signature.getInstance(algorithm);
			verifier.initVerify(pub);
			verifier.update(h);
			if (!verifier.verify(sigBlob)) {
				throw new IOException("The server's host key signature is invalid.");
			}
		}
		catch (java.security.GeneralSecurityException e) {
			throw new IOException("Unable to verify the host key: " + e.getMessage(), e);
		}
		String md5 = hexFingerprint(digest("MD5", blob));
		String sha256 = java.util.Base64.getEncoder().withoutPadding().encodeToString(digest("SHA-256", blob));
		boolean[] accept = new boolean[] {false};
		if (store() != null) {
			store().verify(blob, md5, sha256, keyType, hostKeyAlgorithm, host, accept);
		}
		if (!accept[0]) {
			throw new IOException("The server's host key was rejected (fingerprint " + md5 + ").");
		}
	}

	private static String hexFingerprint(byte[] d) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < d.length; i++) {
			if (i > 0) {
				sb.append(':');
			}
			sb.append(String.format("%02x", d[i] & 0xff));
		}
		return sb.toString();
	}

	private static byte[] derSignature(BigInteger r, BigInteger s) {
		byte[] rb = r.toByteArray();
		byte[] sb = s.toByteArray();
		int len = 2 + rb.length + 2 + sb.length;
		ByteArrayOutputStream der = new ByteArrayOutputStream();
		der.write(0x30);
		if (len > 127) {
			der.write(0x81);
		}
		der.write(len);
		der.write(2);
		der.write(rb.length);
		der.write(rb, 0, rb.length);
		der.write(2);
		der.write(sb.length);
		der.write(sb, 0, sb.length);
		return der.toByteArray();
	}

	/*------------- Authentication --------------*/

	private void authenticate() throws IOException {
		SshPacket service = new SshPacket(MSG_SERVICE_REQUEST);
		service.putString("ssh-userauth");
		send(service);
		readPacketOfType(MSG_SERVICE_ACCEPT);

		boolean usePassword = authMode == AUTH_PASSWORD || authMode == AUTH_MULTI || authMode == AUTH_KEYBOARD_INTERACTIVE;
		boolean useKey = (authMode == AUTH_PUBLIC_KEY || authMode == AUTH_MULTI) && certStore.length() > 0;

		SshPacket none = userauth("none");
		send(none);
		Reader r = readAuthReply();
		if (r.type == MSG_USERAUTH_SUCCESS) {
			return;
		}
		String methods = r.getText();
		if (authMode == AUTH_NONE) {
			throw new IOException("Authentication without credentials was refused (methods: " + methods + ").");
		}
		if (useKey && methods.contains("publickey")) {
			if (publicKeyAuth()) {
				return;
			}
		}
		if (usePassword && authMode != AUTH_KEYBOARD_INTERACTIVE && methods.contains("password")) {
			SshPacket p = userauth("password");
			p.putByte(0);
			p.putString(password);
			send(p);
			r = readAuthReply();
			if (r.type == MSG_USERAUTH_SUCCESS) {
				return;
			}
			methods = r.getText();
		}
		if (usePassword && methods.contains("keyboard-interactive")) {
			SshPacket p = userauth("keyboard-interactive");
			p.putString("");
			p.putString("");
			send(p);
			while (true) {
				r = readAuthReply();
				if (r.type == MSG_USERAUTH_SUCCESS) {
					return;
				}
				if (r.type == MSG_USERAUTH_FAILURE) {
					break;
				}
				r.getText(); // name
				r.getText(); // instruction
				r.getText(); // language
				int prompts = r.getInt();
				SshPacket resp = new SshPacket(MSG_USERAUTH_INFO_RESPONSE);
				resp.putInt(prompts);
				for (int i = 0; i < prompts; i++) {
					resp.putString(password);
				}
				send(resp);
			}
		}
		throw new IOException("SSH authentication of user " + user + " failed.");
	}

	private SshPacket userauth(String method) {
		SshPacket p = new SshPacket(MSG_USERAUTH_REQUEST);
		p.putString(user);
		p.putString("ssh-connection");
		p.putString(method);
		return p;
	}

	private Reader readAuthReply() throws IOException {
		while (true) {
			Reader r = readPacket();
			if (r.type == MSG_USERAUTH_BANNER) {
				status("Banner: " + r.getText());
				continue;
			}
			if (r.type == MSG_USERAUTH_SUCCESS || r.type == MSG_USERAUTH_FAILURE || r.type == MSG_USERAUTH_INFO_REQUEST) {
				return r;
			}
			throw new IOException("Unexpected SSH message " + r.type + " during authentication.");
		}
	}

	private boolean publicKeyAuth() throws IOException {
		RSAPrivateCrtKey key = loadRsaKey(certStore);
		SshPacket blob = new SshPacket(0);
		blob.putString("ssh-rsa");
		blob.putMpint(key.getPublicExponent());
		blob.putMpint(key.getModulus());
		byte[] keyBlob = blob.payloadFrom(1);
		SshPacket p = userauth("publickey");
		p.putByte(1);
		p.putString("rsa-sha2-256");
		p.putString(keyBlob);
		SshPacket toSign = new SshPacket(0);
		toSign.putString(sessionId);
		toSign.putBytes(p.payload());
		try {
			Signature signer = Signature.getInstance("SHA256withRSA");
			signer.initSign(key);
			signer.update(toSign.payloadFrom(1));
			SshPacket sig = new SshPacket(0);
			sig.putString("rsa-sha2-256");
			sig.putString(signer.sign());
			p.putString(sig.payloadFrom(1));
		}
		catch (java.security.GeneralSecurityException e) {
			throw new IOException("Unable to sign with the private key: " + e.getMessage(), e);
		}
		send(p);
		return readAuthReply().type == MSG_USERAUTH_SUCCESS;
	}

	private static RSAPrivateCrtKey loadRsaKey(String path) throws IOException {
		String pem = new String(Files.readAllBytes(new File(path).toPath()), UTF8);
		boolean pkcs1 = pem.contains("BEGIN RSA PRIVATE KEY");
		if (!pkcs1 && !pem.contains("BEGIN PRIVATE KEY")) {
			throw new IOException("Unsupported private key format in " + path + " (PKCS#8 or PKCS#1 RSA PEM expected).");
		}
		String b64 = pem.replaceAll("-----[^-]+-----", "").replaceAll("\\s", "");
		byte[] der = java.util.Base64.getDecoder().decode(b64);
		try {
			KeyFactory kf = KeyFactory.getInstance("RSA");
			PrivateKey k;
			if (pkcs1) {
				SshDerReader d = new SshDerReader(der);
				d.enterSequence();
				d.readInteger(); // version
				BigInteger n = d.readInteger();
				BigInteger e = d.readInteger();
				BigInteger dd = d.readInteger();
				BigInteger p = d.readInteger();
				BigInteger q = d.readInteger();
				BigInteger dp = d.readInteger();
				BigInteger dq = d.readInteger();
				BigInteger qi = d.readInteger();
				k = kf.generatePrivate(new RSAPrivateCrtKeySpec(n, e, dd, p, q, dp, dq, qi));
			}
			else {
				k = kf.generatePrivate(new PKCS8EncodedKeySpec(der));
			}
			return (RSAPrivateCrtKey) k;
		}
		catch (java.security.GeneralSecurityException e) {
			throw new IOException("Invalid RSA private key in " + path + ": " + e.getMessage(), e);
		}
	}

	/** Reads the integers of a DER sequence (PKCS#1 RSA keys). */
	private static final class SshDerReader {
		private byte[] b;
		private int pos = 0;

		SshDerReader(byte[] b) {
			this.b = b;
		}

		private int length() {
			int l = b[pos++] & 0xff;
			if (l < 0x80) {
				return l;
			}
			int n = l & 0x7f;
			l = 0;
			for (int i = 0; i < n; i++) {
				l = (l << 8) | (b[pos++] & 0xff);
			}
			return l;
		}

		void enterSequence() throws IOException {
			if (b[pos++] != 0x30) {
				throw new IOException("DER sequence expected.");
			}
			length();
		}

		BigInteger readInteger() throws IOException {
			if (b[pos++] != 0x02) {
				throw new IOException("DER integer expected.");
			}
			int l = length();
			byte[] v = new byte[l];
			System.arraycopy(b, pos, v, 0, l);
			pos += l;
			return new BigInteger(v);
		}
	}

	/*------------- Channels --------------*/

	/**
	 * Opens a direct-tcpip channel to host:port as seen from the server.
	 *
	 * @return the channel name
	 */
	public String openTunnel(String host, int port, String originHost, int originPort) {
		ensureConnected();
		SshPacket extra = new SshPacket(0);
		extra.putString(host);
		extra.putInt(port);
		extra.putString(originHost == null ? "127.0.0.1" : originHost);
		extra.putInt(originPort);
		Channel c = openChannel("direct-tcpip", extra.payloadFrom(1));
		return String.valueOf(c.local);
	}

	private Channel openChannel(String type, byte[] extra) {
		return openChannel(type, extra, -1, null);
	}

	private Channel openChannel(String type, byte[] extra, int number, SshChannel owner) {
		Channel c = new Channel();
		c.owner = owner;
		synchronized (this) {
			c.local = number >= 0 ? number : nextChannel++;
			channels.put(Integer.valueOf(c.local), c);
		}
		SshPacket p = new SshPacket(MSG_CHANNEL_OPEN);
		p.putString(type);
		p.putInt(c.local);
		p.putInt(LOCAL_WINDOW);
		p.putInt(LOCAL_MAX_PACKET);
		p.putBytes(extra);
		send(p);
		long deadline = deadline();
		while (!c.open && !c.failed) {
			pump(deadline);
		}
		if (c.failed) {
			channels.remove(Integer.valueOf(c.local));
			throw new UncheckedIOException(new IOException("The server refused to open the " + type + " channel: " + c.failure));
		}
		return c;
	}

	private SshPacket channelRequest(Channel c, String request, boolean wantReply) {
		SshPacket p = new SshPacket(MSG_CHANNEL_REQUEST);
		p.putInt(c.remote);
		p.putString(request);
		p.putByte(wantReply ? 1 : 0);
		return p;
	}

	private int pendingReplies = 0;
	private boolean lastReplyOk = false;

	private void waitChannelReply(Channel c) {
		pendingReplies++;
		long deadline = deadline();
		while (pendingReplies > 0 && !c.closed) {
			pump(deadline);
		}
		if (!lastReplyOk) {
			throw new UncheckedIOException(new IOException("The server refused the channel request."));
		}
	}

	private Channel channel(String handle) {
		Channel c = handle == null ? null : (Channel) channels.get(Integer.valueOf(Integer.parseInt(handle.trim())));
		if (c == null) {
			throw new IllegalArgumentException("No open SSH channel " + handle + ".");
		}
		return c;
	}

	public void sendBytes(String handle, byte[] data) {
		sendBytes(handle, data, 0, data.length);
	}

	/** Sends data on a channel, waiting for the server's window when it is full. */
	public void sendBytes(String handle, byte[] data, int offset, int len) {
		Channel c = channel(handle);
		while (len > 0) {
			long deadline = deadline();
			while (c.remoteWindow <= 0 && !c.closed) {
				pump(deadline);
			}
			if (c.closed) {
				throw new UncheckedIOException(new IOException("The SSH channel " + handle + " is closed."));
			}
			int n = (int) Math.min(Math.min(len, c.remoteWindow), c.remoteMaxPacket - 64);
			SshPacket p = new SshPacket(MSG_CHANNEL_DATA);
			p.putInt(c.remote);
			p.putInt(n);
			p.putBytes(data, offset, n);
			send(p);
			c.remoteWindow -= n;
			offset += n;
			len -= n;
		}
	}

	/**
	 * Sends a request on a channel.
	 *
	 * @param wantReply non zero to wait for the server's answer
	 * @param handle the channel
	 * @param request request name (for example "env", "signal", "exec")
	 * @param value string argument of the request, none when null
	 */
	public void sendMessage(int wantReply, String handle, String request, String value) {
		Channel c = channel(handle);
		SshPacket p = channelRequest(c, request, wantReply != 0);
		if (value != null) {
			p.putString(value);
		}
		send(p);
		if (wantReply != 0) {
			waitChannelReply(c);
		}
	}

	/** Sends EOF and closes the channel. */
	public void closeChannel(String handle) {
		Channel c = (Channel) channels.get(Integer.valueOf(Integer.parseInt(handle.trim())));
		if (c == null || !connected) {
			return;
		}
		if (!c.closed) {
			SshPacket eof = new SshPacket(MSG_CHANNEL_EOF);
			eof.putInt(c.remote);
			send(eof);
			SshPacket close = new SshPacket(MSG_CHANNEL_CLOSE);
			close.putInt(c.remote);
			c.closeSent = true;
			send(close);
			long deadline = deadline();
			while (!c.closed && connected) {
				pump(deadline);
			}
		}
		channels.remove(Integer.valueOf(c.local));
	}

	/**
	 * Processes the messages the server sent, without waiting for more.
	 *
	 * @return the number of messages processed
	 */
	public int doEvents() {
		int n = 0;
		try {
			while (connected && in.available() > 0) {
				dispatch(readPacket());
				n++;
			}
		}
		catch (IOException e) {
			fail(e);
		}
		return n;
	}

	/** Stops waiting for the server. */
	public void interrupt() {
		interrupted = true;
	}

	private long deadline() {
		return timeout <= 0 ? Long.MAX_VALUE : System.currentTimeMillis() + timeout * 1000L;
	}

	/** Waits for and processes one message. */
	private void pump(long deadline) {
		if (!connected && socket == null) {
			throw new UncheckedIOException(new IOException("Not connected."));
		}
		if (interrupted) {
			interrupted = false;
			throw new UncheckedIOException(new IOException("Interrupted."));
		}
		try {
			long wait = deadline - System.currentTimeMillis();
			if (wait <= 0) {
				throw new java.net.SocketTimeoutException("Timeout waiting for the SSH server.");
			}
			socket.setSoTimeout((int) Math.min(wait, Integer.MAX_VALUE));
			dispatch(readPacket());
			socket.setSoTimeout(0);
		}
		catch (IOException e) {
			fail(e);
		}
	}

	private void fail(IOException e) {
		onError(1, e.getMessage());
		if (store() != null) {
			store().renameEntryByCode(1, e.getMessage());
		}
		closeSocket();
		throw new UncheckedIOException(e);
	}

	private void dispatch(Reader r) throws IOException {
		ObjectStore s = store();
		switch (r.type) {
			case MSG_CHANNEL_OPEN_CONFIRMATION: {
				Channel c = (Channel) channels.get(Integer.valueOf(r.getInt()));
				if (c != null) {
					c.remote = r.getInt();
					c.remoteWindow = r.getInt() & 0xffffffffL;
					c.remoteMaxPacket = r.getInt();
					c.open = true;
					if (s != null) {
						s.delete(String.valueOf(c.local));
					}
				}
				break;
			}
			case MSG_CHANNEL_OPEN_FAILURE: {
				Channel c = (Channel) channels.get(Integer.valueOf(r.getInt()));
				if (c != null) {
					int code = r.getInt();
					c.failure = r.getText() + " (" + code + ")";
					c.failed = true;
				}
				break;
			}
			case MSG_CHANNEL_WINDOW_ADJUST: {
				Channel c = (Channel) channels.get(Integer.valueOf(r.getInt()));
				if (c != null) {
					c.remoteWindow += r.getInt() & 0xffffffffL;
				}
				break;
			}
			case MSG_CHANNEL_DATA:
			case MSG_CHANNEL_EXTENDED_DATA: {
				Channel c = (Channel) channels.get(Integer.valueOf(r.getInt()));
				PacketBuffer rest = new PacketBuffer(r.b, r.pos, r.b.length - r.pos);
				if (r.type == MSG_CHANNEL_EXTENDED_DATA) {
					r.getInt();
				}
				byte[] data = r.getString();
				if (c != null) {
					c.localConsumed += data.length;
					if (c.localConsumed >= LOCAL_WINDOW / 2) {
						SshPacket adjust = new SshPacket(MSG_CHANNEL_WINDOW_ADJUST);
						adjust.putInt(c.remote);
						adjust.putInt((int) c.localConsumed);
						send(adjust);
						c.localConsumed = 0;
					}
					if (c.owner != null) {
						if (r.type == MSG_CHANNEL_DATA) {
							handleChannelSetup(c.owner, rest);
						}
						else {
							handleChannelOutput(c.owner, rest);
						}
					}
					else if (s != null) {
						s.writeBytes(String.valueOf(c.local), data);
					}
				}
				break;
			}
			case MSG_CHANNEL_EOF: {
				Channel c = (Channel) channels.get(Integer.valueOf(r.getInt()));
				if (c != null) {
					c.eof = true;
					if (c.owner != null) {
						c.owner.onChannelEof();
					}
					else if (s != null) {
						s.close(String.valueOf(c.local));
					}
				}
				break;
			}
			case MSG_CHANNEL_CLOSE: {
				Channel c = (Channel) channels.get(Integer.valueOf(r.getInt()));
				if (c != null && !c.closed) {
					c.closed = true;
					if (!c.closeSent) {
						c.closeSent = true;
						SshPacket close = new SshPacket(MSG_CHANNEL_CLOSE);
						close.putInt(c.remote);
						send(close);
					}
					if (c.owner != null) {
						channels.remove(Integer.valueOf(c.local));
						Tables.put(ServerListener, c.owner.getChannelId(), null);
						c.owner.onChannelClosed();
						initChannel(c.owner);
					}
					else if (s != null) {
						s.open(String.valueOf(c.local));
					}
				}
				break;
			}
			case MSG_CHANNEL_REQUEST: {
				Channel c = (Channel) channels.get(Integer.valueOf(r.getInt()));
				String request = r.getText();
				boolean wantReply = r.getByte() != 0;
				boolean[] accepted = new boolean[] {false};
				if (c != null && c.owner != null) {
					handleChannelExtended(c.owner, request, new PacketBuffer(r.b, r.pos, r.b.length - r.pos), accepted);
				}
				else if (c != null && request.equals("exit-status")) {
					c.exitStatus = r.getInt();
					status("Exit status of channel " + c.local + ": " + c.exitStatus);
				}
				if (wantReply && c != null) {
					SshPacket p = new SshPacket(accepted[0] ? MSG_CHANNEL_SUCCESS : MSG_CHANNEL_FAILURE);
					p.putInt(c.remote);
					send(p);
				}
				break;
			}
			case MSG_CHANNEL_SUCCESS:
			case MSG_CHANNEL_FAILURE:
				lastReplyOk = r.type == MSG_CHANNEL_SUCCESS;
				if (pendingReplies > 0) {
					pendingReplies--;
				}
				break;
			case MSG_GLOBAL_REQUEST: {
				r.getText();
				if (r.getByte() != 0) {
					send(new SshPacket(MSG_REQUEST_FAILURE));
				}
				break;
			}
			case MSG_KEXINIT:
				throw new IOException("Key re-exchange is not supported.");
			default:
				status("Ignored SSH message " + r.type);
				break;
		}
	}

	/** Disconnects from the server. */
	public void disconnect() {
		if (socket == null) {
			return;
		}
		if (connected) {
			try {
				SshPacket p = new SshPacket(MSG_DISCONNECT);
				p.putInt(11);
				p.putString("Disconnected by application");
				p.putString("");
				send(p);
			}
			catch (RuntimeException e) {
				// the connection is going away anyway
			}
		}
		closeSocket();
		if (store() != null) {
			store().removeEntryByCode(0, "Disconnected by application");
		}
	}

	private void closeSocket() {
		boolean wasConnected = connected;
		connected = false;
		java.util.Enumeration open = channels.elements();
		while (open.hasMoreElements()) {
			Channel c = (Channel) open.nextElement();
			if (c.owner != null) {
				Tables.put(ServerListener, c.owner.getChannelId(), null);
				c.owner.onChannelClosed();
				initChannel(c.owner);
			}
		}
		channels.clear();
		encryptor = null;
		decryptor = null;
		outMac = null;
		inMac = null;
		outBlock = 8;
		inBlock = 8;
		outSeq = 0;
		inSeq = 0;
		sessionId = null;
		if (socket != null) {
			try {
				socket.close();
			}
			catch (IOException e) {
				status("Error closing the socket: " + e.getMessage());
			}
			socket = null;
		}
		if (wasConnected) {
			status("Connection closed");
			onClosed(0, "Connection closed");
		}
	}

	/** Disconnects and restores the default settings. */
	public void reset() {
		disconnect();
		host = "";
		port = 22;
		user = "";
		password = "";
		certStore = "";
		certPassword = "";
		certSubject = "";
		authMode = AUTH_PASSWORD;
		noTerminal = true;
		timeout = 60;
		command = "";
		nextChannel = 0;
	}

	/*------------- Packets --------------*/

	/** An outgoing message. */
	private static final class SshPacket {
		private ByteArrayOutputStream b = new ByteArrayOutputStream();

		SshPacket(int type) {
			b.write(type);
		}

		void putByte(int v) {
			b.write(v);
		}

		void putBytes(byte[] v) {
			b.write(v, 0, v.length);
		}

		void putBytes(byte[] v, int off, int len) {
			b.write(v, off, len);
		}

		void putInt(int v) {
			b.write(v >>> 24);
			b.write(v >>> 16);
			b.write(v >>> 8);
			b.write(v);
		}

		void putString(byte[] v) {
			putInt(v.length);
			putBytes(v);
		}

		void putString(String v) {
			putString(v.getBytes(UTF8));
		}

		void putMpint(BigInteger v) {
			putString(v.toByteArray());
		}

		byte[] payload() {
			return b.toByteArray();
		}

		/** The payload without its first bytes (used to build buffers that are not messages). */
		byte[] payloadFrom(int start) {
			byte[] all = b.toByteArray();
			byte[] r = new byte[all.length - start];
			System.arraycopy(all, start, r, 0, r.length);
			return r;
		}
	}

	/** An incoming message. */
	private static final class Reader {
		final byte[] b;
		int pos;
		final int type;

		Reader(byte[] b, int pos) {
			this.b = b;
			this.pos = pos;
			this.type = b.length > 0 ? b[0] & 0xff : 0;
		}

		static Reader message(byte[] payload) {
			return new Reader(payload, 1);
		}

		byte[] all() {
			return b;
		}

		void skip(int n) {
			pos += n;
		}

		int getByte() {
			return b[pos++] & 0xff;
		}

		int getInt() throws IOException {
			if (pos + 4 > b.length) {
				throw new IOException("Truncated SSH message.");
			}
			int v = ((b[pos] & 0xff) << 24) | ((b[pos + 1] & 0xff) << 16) | ((b[pos + 2] & 0xff) << 8) | (b[pos + 3] & 0xff);
			pos += 4;
			return v;
		}

		byte[] getString() throws IOException {
			int len = getInt();
			if (len < 0 || pos + len > b.length) {
				throw new IOException("Truncated SSH message.");
			}
			byte[] r = new byte[len];
			System.arraycopy(b, pos, r, 0, len);
			pos += len;
			return r;
		}

		String getText() throws IOException {
			return new String(getString(), UTF8);
		}

		BigInteger getMpint() throws IOException {
			return new BigInteger(getString());
		}
	}

	private synchronized void send(SshPacket p) {
		try {
			byte[] payload = p.payload();
			int block = outBlock;
			int padding = block - ((5 + payload.length) % block);
			if (padding < 4) {
				padding += block;
			}
			byte[] packet = new byte[5 + payload.length + padding];
			int length = packet.length - 4;
			packet[0] = (byte) (length >>> 24);
			packet[1] = (byte) (length >>> 16);
			packet[2] = (byte) (length >>> 8);
			packet[3] = (byte) length;
			packet[4] = (byte) padding;
			System.arraycopy(payload, 0, packet, 5, payload.length);
			byte[] pad = new byte[padding];
			random.nextBytes(pad);
			System.arraycopy(pad, 0, packet, 5 + payload.length, padding);
			byte[] mac = null;
			if (outMac != null) {
				outMac.update(new byte[] {(byte) (outSeq >>> 24), (byte) (outSeq >>> 16), (byte) (outSeq >>> 8), (byte) outSeq});
				outMac.update(packet);
				mac = outMac.doFinal();
			}
			if (encryptor != null) {
				packet = encryptor.update(packet);
			}
			out.write(packet);
			if (mac != null) {
				out.write(mac);
			}
			out.flush();
			outSeq++;
		}
		catch (IOException e) {
			throw new UncheckedIOException("Error sending to the SSH server: " + e.getMessage(), e);
		}
	}

	private Reader readPacketOfType(int type) throws IOException {
		while (true) {
			Reader r = readPacket();
			if (r.type == type) {
				return r;
			}
			if (r.type == MSG_EXT_INFO) {
				continue;
			}
			throw new IOException("Unexpected SSH message " + r.type + " (" + type + " expected).");
		}
	}

	/** Reads the next message, handling ignore, debug, unimplemented and disconnect messages. */
	private Reader readPacket() throws IOException {
		while (true) {
			DataInputStream din = new DataInputStream(in);
			byte[] first = new byte[inBlock];
			din.readFully(first);
			if (decryptor != null) {
				first = decryptor.update(first);
			}
			int length = ((first[0] & 0xff) << 24) | ((first[1] & 0xff) << 16) | ((first[2] & 0xff) << 8) | (first[3] & 0xff);
			if (length < 5 || length > 256 * 1024) {
				throw new IOException("Invalid SSH packet length " + length + ".");
			}
			byte[] packet = new byte[4 + length];
			System.arraycopy(first, 0, packet, 0, first.length);
			int rest = packet.length - first.length;
			if (rest > 0) {
				byte[] tail = new byte[rest];
				din.readFully(tail);
				if (decryptor != null) {
					tail = decryptor.update(tail);
				}
				System.arraycopy(tail, 0, packet, first.length, rest);
			}
			if (inMac != null) {
				byte[] mac = new byte[inMac.getMacLength()];
				din.readFully(mac);
				inMac.update(new byte[] {(byte) (inSeq >>> 24), (byte) (inSeq >>> 16), (byte) (inSeq >>> 8), (byte) inSeq});
				inMac.update(packet);
				if (!MessageDigest.isEqual(mac, inMac.doFinal())) {
					throw new IOException("Invalid MAC of an SSH packet.");
				}
			}
			inSeq++;
			int padding = packet[4] & 0xff;
			byte[] payload = new byte[length - 1 - padding];
			System.arraycopy(packet, 5, payload, 0, payload.length);
			Reader r = Reader.message(payload);
			switch (r.type) {
				case MSG_IGNORE:
				case MSG_DEBUG:
				case MSG_UNIMPLEMENTED:
					continue;
				case MSG_DISCONNECT: {
					int code = r.getInt();
					String text = r.getText();
					closeSocket();
					if (store() != null) {
						store().removeEntryByCode(code, text);
					}
					throw new IOException("The SSH server disconnected: " + text + " (" + code + ")");
				}
				default:
					return r;
			}
		}
	}

	/** Channels open at the moment, by name. */
	public Vector getChannelNames() {
		Vector v = new Vector();
		java.util.Enumeration e = channels.keys();
		while (e.hasMoreElements()) {
			v.add(String.valueOf(e.nextElement()));
		}
		return v;
	}

	/*------------- Session channels (SshChannelControl) --------------*/

	/** Guards the state of the session channels; waiters are woken with Tables.signalAll. */
	protected final Object stateLock = new Object();
	/** The number the next session channel is given (see MultiChannelSession.openChannel). */
	protected int nextChannelId = 0;
	/** The session channels by channel id. */
	protected Hashtable ServerListener = new Hashtable();
	/** The object the client was created for; the sessions keep it. */
	public Object sessionValue = null;
	private Hashtable sessionManager = new Hashtable();
	private int maxChannels = 256;
	private int logLevel = 1;
	private int logOptions = 0;
	private int sessionNameCounter = 0;
	private boolean ticking = false;

	/** Connects (when not connected yet); with registerAll the session channels are registered again. */
	public void connect(boolean registerAll) {
		if (connected) {
			return;
		}
		connect();
		if (registerAll) {
			registerChannels();
		}
	}

	/** Starts the channel table of a new connection (subclasses add their channels). */
	protected void registerChannels() {
		synchronized (stateLock) {
			ServerListener.clear();
		}
	}

	public Hashtable getChannelTable() {
		return ServerListener;
	}

	public Hashtable getSessionManager() {
		return sessionManager;
	}

	public int getMaxChannels() {
		return maxChannels;
	}

	public int getWindowSize() {
		return LOCAL_WINDOW;
	}

	public int getMaxPacketSize() {
		return LOCAL_MAX_PACKET;
	}

	public int getLogLevel() {
		return logLevel;
	}

	public void setLogLevel(int level) {
		logLevel = level;
	}

	/** Log options: 1 adds the packet lengths to packet logs. */
	public int getLogOptions() {
		return logOptions;
	}

	public void setLogOptions(int options) {
		logOptions = options;
	}

	/** Logs a message of the given level and type ("Info", "Debug"...) when the log level reaches it. */
	public void log(int level, String message, String type) {
		if (level <= logLevel) {
			status("[" + type + "] " + message);
		}
	}

	public void logDebug(String message) {
		log(3, message, "Debug");
	}

	/** A new name for an operation of a session. */
	public String nextSessionName() {
		synchronized (stateLock) {
			sessionNameCounter++;
			return "session." + hashCode() + "." + sessionNameCounter;
		}
	}

	/**
	 * Opens a "session" channel for the session, numbered by its channel id; extra holds more
	 * fields of the open message (String, byte[] or Integer). The session is told by onInit.
	 */
	public void registerSession(QuerySession session, Object[] extra) {
		ensureConnected();
		SshPacket fields = new SshPacket(0);
		if (extra != null) {
			for (int i = 0; i < extra.length; i++) {
				if (extra[i] instanceof Integer) {
					fields.putInt(((Integer) extra[i]).intValue());
				}
				else if (extra[i] instanceof byte[]) {
					fields.putString((byte[]) extra[i]);
				}
				else if (extra[i] != null) {
					fields.putString(extra[i].toString());
				}
			}
		}
		int number = Integer.parseInt(session.getChannelId().trim());
		try {
			openChannel("session", fields.payloadFrom(1), number, session);
		}
		catch (UncheckedIOException e) {
			onFailure(1020, e.getCause().getMessage());
			throw e;
		}
		Tables.put(ServerListener, session.getChannelId(), session);
		session.setActive(true);
		session.onInit();
	}

	/**
	 * Waits for and processes the next message of the server (or all that have arrived), then lets
	 * the sessions run their pending operations. It does not wait when a session has work to do.
	 */
	public void processEvents() {
		boolean work = false;
		for (Cursor en = Tables.keys(ServerListener); en.hasNext();) {
			SshChannel ch = (SshChannel) Tables.get(ServerListener, (String) en.next());
			if (ch != null && ch.hasPendingWork()) {
				work = true;
			}
		}
		if (doEvents() == 0 && !work) {
			pump(deadline());
		}
		if (ticking) {
			return;
		}
		ticking = true;
		try {
			for (Cursor en = Tables.keys(ServerListener); en.hasNext();) {
				SshChannel ch = (SshChannel) Tables.get(ServerListener, (String) en.next());
				if (ch != null) {
					ch.onTick();
				}
			}
		}
		finally {
			ticking = false;
		}
	}

	/** Sends a request on a session channel and waits for the server's answer; value is its string argument, if any. */
	public void sendRequest(ChannelHandle channel, String request, String value) {
		sendMessage(1, channel.getChannelId(), request, value);
	}

	/**
	 * Requests a terminal (RFC 4254 6.2, "pty-req") for the channel, after asking for agent
	 * forwarding when forwardAgent is set. modes holds the encoded terminal modes (one char a byte).
	 * When the channel counts in pixels, width and height are sent as pixel sizes.
	 */
	public void requestPty(SshChannel channel, String termType, int width, int height, boolean forwardAgent, String modes) {
		Channel c = channel(channel.getChannelId());
		if (forwardAgent) {
			send(channelRequest(c, "auth-agent-req@openssh.com", false));
		}
		boolean pixels = channel instanceof ChannelBase && ((ChannelBase) channel).isUsePixel();
		SshPacket p = channelRequest(c, "pty-req", true);
		p.putString(termType);
		p.putInt(pixels ? 0 : width);
		p.putInt(pixels ? 0 : height);
		p.putInt(pixels ? width : 0);
		p.putInt(pixels ? height : 0);
		byte[] m = StringUtils.stringToBytes(modes == null || modes.length() == 0 ? "\0" : modes);
		p.putString(m);
		send(p);
		waitChannelReply(c);
	}

	/** Tells the server the new terminal size (RFC 4254 6.7, "window-change"). */
	public void sendWindowChange(SshChannel channel, int width, int height, boolean pixels) {
		Channel c = channel(channel.getChannelId());
		SshPacket p = channelRequest(c, "window-change", false);
		p.putInt(pixels ? 0 : width);
		p.putInt(pixels ? 0 : height);
		p.putInt(pixels ? width : 0);
		p.putInt(pixels ? height : 0);
		send(p);
	}

	/** Sends EOF on a channel: no more data will be sent on it. */
	public void sendEof(String handle) {
		Channel c = channel(handle);
		if (!c.closed && !c.closeSent) {
			SshPacket eof = new SshPacket(MSG_CHANNEL_EOF);
			eof.putInt(c.remote);
			send(eof);
		}
	}

	/** Whether the session channel is open on the connection. */
	public boolean isChannelOpen(String handle) {
		Channel c = handle == null ? null : (Channel) channels.get(Integer.valueOf(Integer.parseInt(handle.trim())));
		return c != null && c.open && !c.closed;
	}

	/** Data arrived for an operation of a session. */
	public void dispatchData(String sessionName, SshChannel channel, byte[] data) {
		onChannelData(sessionName, channel, data);
	}

	/** An operation of a session failed. */
	public void reportError(String sessionName, int code, String message) {
		notifyMessage(sessionName, code, message);
	}

	/** An operation of a session ended with the code, message and output text. */
	public void reportComplete(String sessionName, int code, String message, String output) {
		notifyOperationResult(sessionName, code, message, sessionName, output, "");
	}

	/** Closes the session channels open on the connection; code is the reason given to the sessions. */
	public void closeChannels(int code) {
		Vector open = new Vector();
		java.util.Enumeration e = channels.elements();
		while (e.hasMoreElements()) {
			Channel c = (Channel) e.nextElement();
			if (c.owner != null) {
				open.add(String.valueOf(c.local));
			}
		}
		for (int i = 0; i < open.size(); i++) {
			closeChannel((String) open.get(i));
		}
	}

	/** Closes the channels of a transfer, keeping the connection. */
	public void closeTransfer() {
		closeChannels(0);
	}

	/** Closes the session channels. */
	public void cleanupChannels() {
		closeChannels(0);
	}

	/** Closes the channel: the base client closes the connection. */
	public void closeChannel() {
		disconnect();
	}

	/** Closes the session channels and the connection; with notify the close is reported. */
	public void closeSession(boolean notify) {
		if (connected) {
			try {
				closeChannels(0);
			}
			catch (RuntimeException e) {
				// the connection is closed below anyway
			}
		}
		boolean was = connected;
		disconnect();
		if (notify && !was) {
			onClosed(0, "Session closed");
		}
	}

	/** Disconnects, restores the default settings and forgets the sessions. */
	public void clear() {
		reset();
		synchronized (stateLock) {
			ServerListener.clear();
			sessionManager.clear();
		}
		nextChannelId = 0;
	}

	/*------------- Session channel events (overridden by subclasses) --------------*/

	/** A session channel has been closed and left the channel table. */
	protected void initChannel(SshChannel channel) {
	}

	/** Data (an SSH string) arrived on a session channel. */
	protected void handleChannelSetup(SshChannel channel, PacketBuffer data) {
	}

	/** Extended data (type, then an SSH string) arrived on a session channel. */
	protected void handleChannelOutput(SshChannel channel, PacketBuffer data) {
	}

	/** The server sent a request on a session channel; setting accepted[0] answers with success. */
	protected void handleChannelExtended(SshChannel channel, String request, PacketBuffer data, boolean[] accepted) {
	}

	public void onError(int code, String message) {
	}

	public void onStatusMessage(String operationId, int code, String description, String detail) {
	}

	public void onClosed(int code, String message) {
	}

	public void onFailure(int code, String message) {
	}

	public void onChannelData(String operationId, SshChannel channel, byte[] data) {
	}

	public void notifyMessage(String operationId, int code, String description) {
	}

	public void notifyOperationResult(String operationId, int code, String description, String name, String by, String volume) {
	}
}
