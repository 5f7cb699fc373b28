/*
 * Configures and drives the TLS side of a connection: it holds protocol, key-store, identity and
 * cipher-suite settings, narrows the suite list by a strength estimated from each suite name, and
 * applies that list to an SSLSocket before running the handshake. connect is the entry point; it
 * calls configureSocket, then applyCipherSuites, then performHandshake, and applyCipherSuites
 * dereferences sslSocket, so sslSocket must be set by then. The handshake runs on a new thread
 * when a parent connection exists and inline otherwise. Either way, finishHandshake records the
 * outcome once under lock and wakes any caller waiting on lock. Setters that change the key-store
 * type or client identity call clearCachedState, reinitialize and resetConnection, in that order.
 */
package DortaVio;

import java.io.IOException;
import java.net.Socket;
import java.security.cert.X509Certificate;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

class SslConnection extends ExpectSettings
{
   final static String[] protocolNames = { "TLSv1", "TLSv1.1", "TLSv1.2", "SSLv3", "SSLv2Hello", "" };
   final static int[] cipherStrengths = { 192, 768, 3072, 48, 12, 3 };

   protected String protocol =	"TLS";
   protected String keyStoreType = "";
   protected boolean dheFirst = false;
   protected boolean useEnabledSuites;
   protected Socket rawSocket;
   protected SSLSocket sslSocket;
   protected String keyManagerAlgorithm = "SunX509";
   /**
    * Field initializers run in the order written, so this copies "SunX509" from
    * keyManagerAlgorithm at construction; later changes to keyManagerAlgorithm are not followed.
    */
   protected String trustManagerAlgorithm = keyManagerAlgorithm;
   protected String keyPassword = "";
   /**
    * Zero turns strength filtering off; otherwise suites whose estimated strength is below this
    * value are dropped by filterCipherSuites.
    */
   protected int minStrength;
   protected int suiteMask = 4032;
   /**
    * A lone "*" in the first slot means take the socket's own suite list instead of naming suites.
    */
   protected String [] cipherSuites = {"*"};
   protected CertificateStore trustStore = null;
   protected CertificateStore keyStore = null;
   protected boolean clientAuthRequired = false;
   protected String provider = "";
   /**
    * When set, the handshake runs on its own thread, failures are also reported to this object,
    * and blocking waits call its pollUntilDeadline instead of sleeping.
    */
   protected ExpectSettings parentConnection;
   protected CertificateStore clientIdentity = null;


   // Estimates the strength of a cipher suite from its name: the key size of a
   // known bulk cipher, replaced by the last numeric part that follows it.
   private int cipherSuiteStrength(String params)
   {
      // Uppercasing makes the cipher-name matching below case-insensitive.
      params = params.toUpperCase();
      if(params.indexOf("_WITH_") == -1)
         // A TLS 1.3 name (TLS_AES_128_GCM_SHA256) has no key exchange and no "_WITH_": its cipher follows the protocol
         params = params.replaceFirst("_", "_WITH_");
      int length = 0;
      // A name with no underscore at all still lacks "_WITH_", so pos is -1 and the result is 0.
      int pos = params.indexOf("_WITH_");
      if(pos != -1)
      {
         String substr = params.substring(pos + "_WITH_".length());

         // Each known cipher sets its key size and moves pos onto the underscore after the cipher
         // name, so the tokenizer only sees what follows: TLS_RSA_WITH_3DES_EDE_CBC_SHA leaves
         // just "SHA", so 168 stands.
         if(substr.startsWith("FORTEZZA_CBC"))
         {
            length = 96;
            pos += "_WITH_".length() + "FORTEZZA_CBC".length();
         }
         else
         if(substr.startsWith("IDEA_CBC"))
         {
            length = 128;
            pos += "_WITH_".length() + "IDEA_CBC".length();
         }
         else
         if(substr.startsWith("RC2_CBC"))
            pos += "_WITH_".length() + "RC2_CBC".length();
         else
         if(substr.startsWith("RC4"))
            pos += "_WITH_".length() + "RC4".length();
         else
         if(substr.startsWith("DES40_CBC"))
         {
            length = 40;
            pos += "_WITH_".length() + "DES40_CBC".length();
         }
         else
         if(substr.startsWith("DES_CBC"))
         {
            length = 56;
            pos += "_WITH_".length() + "DES_CBC".length();
         }
         else
         if(substr.startsWith("3DES_EDE_CBC"))
         {
            length = 168;
            pos += "_WITH_".length() + "3DES_EDE_CBC".length();
         }
         else
            // Unknown cipher: scan the whole name
            pos = -1;

         // The +1 skips that underscore; for an unknown cipher pos is -1, so the whole name is
         // scanned. Each numeric token overwrites length, so the last one wins:
         // TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384 gives 256 because SHA384 is not a number,
         // SSL_RSA_WITH_RC4_128_MD5 gives 128, and TLS_RSA_WITH_NULL_SHA gives 0.
         StringTokenizer st = new StringTokenizer(params.substring(pos + 1), "_");
         while(st.hasMoreTokens())
            try
            {
               // Non-numeric tokens throw NumberFormatException, which is swallowed so the scan
               // continues.
               length = Integer.parseInt(st.nextToken());
            }
            catch(Exception e)
            {
            }
      }
      return length;
   }


   // Returns a list of the cipher suites specified in cipherSuites that match the
   // criteria established in minStrength.
   private String[] filterCipherSuites()
   {
      // An empty list, such as the one setCipherSuites builds from null or empty text, is returned
      // as is, so no suites get enabled.
      if(cipherSuites.length == 0)
         return cipherSuites;

      // With "*" first, any entries after it are ignored; the socket's enabled suites are used
      // when useEnabledSuites is set, otherwise all of its supported ones.
      String[] temp = cipherSuites[0].equals("*") ? (useEnabledSuites ? sslSocket.getEnabledCipherSuites() : sslSocket.getSupportedCipherSuites()) : cipherSuites;
      if(minStrength != 0)
      {
         Vector temp2 = new Vector();
         for(int i = 0; i < temp.length; i++)
         {
            String ciphersuite = temp[i];
            int strength = cipherSuiteStrength(ciphersuite);
            // Names that score 0 are dropped by any positive minimum.
            if(strength >= minStrength)
               temp2.addElement(ciphersuite);
         }
         return (String []) temp2.toArray(new String[temp2.size()]);
      }
      else
         return temp;
   }


   void clearCachedState()
   {
   }


   void reinitialize() throws AsnException
   {
   }


   void resetConnection()
   {
   }


   Object getPeerIdentity()
   {
      return null;
   }

   void attachSession(Object sess)
   {
   }

   Object getSession()
   {
      return sslSocket == null? null : sslSocket.getSession();
   }


   void configureSocket(Socket socket, String hostName, boolean debug, Object session, boolean requireClientCerts) throws AsnException
   {
   }


   protected void applyCipherSuites(boolean mode)
   {
      String[] temp =  filterCipherSuites();

      // Adjust for dhe first
      if(isDheFirst())
      {
         // pos is the next front slot, and each DHE suite found later is swapped into it: [A,
         // X_DHE_Y, B, Z_DHE_W] becomes [X_DHE_Y, Z_DHE_W, B, A], so the displaced suites change
         // order.
         int pos = 0;
         for(int i = 0; i < temp.length; i++)
         {
            // ECDHE names do not match, because the character before DHE is C, not an underscore.
            if((temp[i].contains("_DHE_")) && pos < i)
            {
               String save = temp[pos];
               temp[pos] = temp[i];
               temp[i] = save;
               pos++;
            }
         }
      }

      StringBuffer sb = new StringBuffer();
      for(int i = 0; i < temp.length; i++)
      {
         sb.append(temp[i]);
         if(i < (temp.length - 1))
            sb.append("; ");
      }

      logMessage("Enabling requested cipher suites [" + sb + "]");
      // Suites are set before the client/server mode; both must be in place before the handshake
      // in connect.
      sslSocket.setEnabledCipherSuites(temp);
      sslSocket.setUseClientMode(mode);
   }


   void throwPendingError() throws AsnException
   {
      if(pendingError != null)
      {
         logMessage(pendingError.getMessage());
         AsnException throwing = pendingError;
         // Cleared before throwing so the same error is thrown only once.
         pendingError = null;
         throw throwing;
      }
   }


   void setProtocol(String protocol)
   {
      String oldProtocol = this.protocol;
      // Null becomes empty through nullToEmpty, and "*" is stored as "TLS".
      if((this.protocol = StringUtils.nullToEmpty(protocol)).equals("*"))
         this.protocol = "TLS";
      // resetConnection runs only when the stored value actually changes.
      if(!this.protocol.equals(oldProtocol))
         resetConnection();
   }


   String getProtocol()
   {
      return protocol;
   }


   void setDheFirst(boolean dheFirst)
   {
      this.dheFirst = dheFirst;
   }


   boolean isDheFirst()
   {
      return dheFirst;
   }


   void setUseEnabledSuites(boolean useEnabledSuites)
   {
      this.useEnabledSuites = useEnabledSuites;
   }


   boolean isUseEnabledSuites()
   {
      return useEnabledSuites;
   }


   void setKeyStoreType(String keyStoreType) throws AsnException
   {
      String oldKeyStoreType = this.keyStoreType;
      if(!(this.keyStoreType = StringUtils.nullToEmpty(keyStoreType)).equals(oldKeyStoreType))
      {
         // On a real change, cached state is cleared before reinitializing, and the connection is
         // reset last.
         clearCachedState();
         reinitialize();
         resetConnection();
      }
   }


   String getKeyStoreType()
   {
      return keyStoreType;
   }


   void setClientIdentity(CertificateStore newstore) throws AsnException
   {
      CertificateStore oldstore = clientIdentity;
      clientIdentity = newstore;
      // Passing the same store, or null when none was set, triggers no reset.
      if((newstore == null && oldstore != null)
         || (newstore != null && newstore != oldstore))
      {
         clearCachedState();
         reinitialize();
         resetConnection();
      }
   }


   public void setTrustStore(CertificateStore trustStore) throws AsnException
   {
      this.trustStore = trustStore;
   }


   public void setClientAuthRequired(boolean clientAuthRequired)
   {
      this.clientAuthRequired = clientAuthRequired;
   }


   public void setProvider(String name)
   {
      provider = name;
   }


   CertificateStore getKeyStore()
   {
      return keyStore;
   }


   void setMinStrength(int strength)
   {
      minStrength = strength;
   }


   int getMinStrength()
   {
      return minStrength;
   }


   void setSuiteMask(int suites)
   {
      suiteMask = suites;
   }


   int getSuiteMask()
   {
      return suiteMask;
   }


   void setCipherSuites(String value)
   {
      Vector v = new Vector();
      // Splits on ";" and trims each part, so "A; B" becomes {"A", "B"}; StringTokenizer skips
      // empty parts such as those between ";;".
      StringTokenizer st = new StringTokenizer(StringUtils.nullToEmpty(value), ";");
      while (st.hasMoreTokens())
         v.addElement(st.nextToken().trim());
      cipherSuites = (String[])v.toArray(new String[v.size()]);
   }


   String getCipherSuites()
   {
      // Joins with "; ", the same separator setCipherSuites splits on, so the two round-trip.
      StringBuffer sb = new StringBuffer();
      for(int i = 0; i < this.cipherSuites.length; i++)
      {
         sb.append(this.cipherSuites[i]);
         if(i < (this.cipherSuites.length - 1))
            sb.append("; ");
      }
      return sb.toString();
   }

   Socket connect(Socket socket, String serverName, boolean client, boolean block, boolean clientAuthNeeded, boolean debug, Object session, boolean requireClientCerts) throws AsnException
   {
      rawSocket = socket;
      // configureSocket runs first because applyCipherSuites needs sslSocket.
      configureSocket(socket, serverName, debug, session, requireClientCerts);
      applyCipherSuites(client);
      // If an earlier step left a pending error, the handshake is skipped, but sslSocket is still
      // returned.
      if(getPendingError() == null)
      {
         // Client authentication applies only when acting as the server side.
         if(!client)
            sslSocket.setNeedClientAuth(clientAuthNeeded);
         performHandshake(block);
      }
      return (Socket)sslSocket;
   }


   private void finishHandshake(AsnException throwing, final boolean[] cond)
   {
      // cond[0] makes the outcome handling run once. Callers hold lock, which notifyAll requires.
      if(!cond[0])
      {
         cond[0] = true;
         if(throwing == null)
         {
            SSLSession session = sslSocket == null? null : sslSocket.getSession();
            logMessage("Ending handshake sequence. Negotiated SSL parameters: " + (session == null? null : session.getCipherSuite()));
            logMessage("Selected TLS Version: " + (session == null? null : session.getProtocol()));
         }
         else
         {
            logMessage("Handshake failed. " + throwing.getMessage());
            reportError(throwing);
            // Failures are reported both here and to the parent, when one exists.
            if(parentConnection != null)
               parentConnection.reportError(throwing);
         }
         notifyHandshake(throwing, rawSocket, sslSocket);
         lock.notifyAll();
      }
   }


   void performHandshake(final boolean block) throws AsnException
   {
      // A one-element array lets the anonymous thread set a flag that the waiting loop below also
      // reads.
      final boolean[] cond = { false };
      logMessage("Starting handshake sequence.");
      // With a parent, the handshake runs on a new thread, so this method can pass the next steps
      // before it ends.
      if(parentConnection != null)
         new Thread()
         {
            @Override
            public void run()
            {
               try
               {
                  sslSocket.startHandshake();
                  synchronized(lock)
                  {
                     finishHandshake(null, cond);
                  }
               }
               catch(IOException e)
               {
                  synchronized(lock)
                  {
                     String message = "Cannot conclude ssl handshake. Cause: " + e.getMessage() + ".";
                     AsnException error = new AsnException(13003, message);
                     finishHandshake(error, cond);
                  }
               }
            }

         }.start();
      else
         try
         {
            sslSocket.startHandshake();
            synchronized(lock)
            {
               finishHandshake(null, cond);
            }
         }
         catch(IOException e)
         {
            synchronized(lock)
            {
               String message = "Cannot conclude ssl handshake. Cause: " + e.getMessage() + ".";
               finishHandshake(new AsnException(13003, message), cond);
            }
         }

      // In the inline case the outcome is already known at this point.
      throwPendingError();
      // Non-blocking callers return at once, whether or not the handshake has finished.
      if(!block)
         return;

      synchronized(lock)
      {
         // lock.wait releases the monitor so the handshake thread can enter finishHandshake; the
         // 100 ms timeout makes the loop re-check cond and pending errors.
         while(true)
         {
            throwPendingError();
            if(cond[0])
               break;
            if(parentConnection != null)
               parentConnection.pollUntilDeadline();
            else
               try
               {
                  lock.wait(100L);
               }
               catch(InterruptedException e) {}
         }
      }
      logMessage("Finishing handshake sequence.");
   }


   protected String computeCertificateFingerprint(X509Certificate cert)
   {
      try
      {
         // SHA-1 over the certificate's DER encoding, as hex; any failure yields an empty string.
         return StringUtils.toHex(DigestUtil.hash("SHA-1", cert.getEncoded()));
      }
      catch(Exception e)
      {
         return "";
      }
   }


   boolean isSslSocket(Socket socket)
   {
      return socket instanceof SSLSocket;
   }


   SslConnection(ExpectSettings parent, Object o)
   {
      super(o);
      this.parentConnection = parent;
      // Only this constructor sets useEnabledSuites, from androidVersion; the no-argument
      // constructor leaves it false.
      useEnabledSuites = androidVersion >= 5.0;
   }

   SslConnection() throws Exception
   {
      super(null);
      parentConnection = null;
   }

   void processInbound(byte[] bufferList, String text, String inString, String thiz, boolean[] file)
   {
   }

   void processOutbound(byte[] bufferList, String text, String inString, String thiz, boolean[] file)
   {
   }


   void logMessage(String message)
   {
   }


   void notifyHandshake(AsnException error, Object socket, Object sslSocket)
   {
   }
}
