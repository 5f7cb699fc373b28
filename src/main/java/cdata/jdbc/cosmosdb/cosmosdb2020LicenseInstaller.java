package cdata.jdbc.cosmosdb;

import DortaVio.LicenseManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Installs a licence on this machine: asks for the user's name, e-mail and serial key (or TRIAL), sends them
 * with this machine's node id to the licence server, and writes the licence that the server signs, once it
 * verifies. The server is the system property {@value #SERVER_PROPERTY}, else the vendor's.
 */
public class cosmosdb2020LicenseInstaller {
  /** The system property that points the installer at another licence server. */
  public static final String SERVER_PROPERTY = "cdata.jdbc.cosmosdb.licenseServer";
  private static final String DEFAULT_SERVER = "https://license.examplevendor.example/activate";

  private BufferedReader responseReader;
  private final PrintStream out = System.out;

  public void setResponseReader(Reader reader) {
    this.responseReader = reader instanceof BufferedReader ? (BufferedReader) reader : new BufferedReader(reader);
  }

  /**
   * Prompts for the licence details and installs the licence that the server returns.
   *
   * @return true when a licence was installed; false when the server refused or the licence did not verify.
   */
  public boolean install() throws Exception {
    String nodeId = LicenseManager.LIC_GETNODEID();
    out.println("Acme JDBC Driver for Cosmos DB 2020: license installation");
    out.println("Node ID: " + nodeId);
    String name = ask("Name: ");
    String email = ask("Email: ");
    String key = ask("Product key (or TRIAL for a trial license): ");
    if (key.length() == 0) {
      key = "TRIAL";
    }

    out.println("Contacting the license server...");
    File file = LicenseManager.getLicenseFile();
    String refusal = activate(name, email, key, file);
    if (refusal != null) {
      out.println(refusal);
      return false;
    }
    out.println("License installed to " + file.getPath() + ": " + LicenseManager.getLicenseDesc());
    return true;
  }

  /**
   * Sends the activation of this machine (its node id, the name, e-mail and key) to the licence server and
   * writes the licence that the server returns to the file, once it verifies for this product and machine.
   *
   * @return null when the licence was written; else why the server refused it or why it did not verify.
   */
  public static String activate(String name, String email, String key, File file) throws Exception {
    String server = System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER);
    String form = "product=EHF&productId=" + LicenseManager.PRODUCT_ID + "&nodeId=" + enc(LicenseManager.LIC_GETNODEID())
        + "&name=" + enc(name) + "&email=" + enc(email) + "&key=" + enc(key);
    HttpURLConnection conn = (HttpURLConnection) new URL(server).openConnection();
    conn.setRequestMethod("POST");
    conn.setDoOutput(true);
    conn.setConnectTimeout(30000);
    conn.setReadTimeout(30000);
    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
    try (OutputStream os = conn.getOutputStream()) {
      os.write(form.getBytes(StandardCharsets.UTF_8));
    }
    int status = conn.getResponseCode();
    InputStream is = status < 400 ? conn.getInputStream() : conn.getErrorStream();
    String body = is == null ? "" : read(is);
    if (status != 200) {
      return "The license server refused the installation (HTTP " + status + "): " + body.trim();
    }

    Properties lic = LicenseManager.parseLicense(body);
    String reason = LicenseManager.validate(lic, LicenseManager.PRODUCT_ID, true);
    if (reason != null) {
      return "The license from the server is not valid: " + reason + ". Nothing was installed.";
    }
    try (OutputStream fos = new FileOutputStream(file)) {
      fos.write(body.getBytes(StandardCharsets.UTF_8));
    }
    return null;
  }

  private String ask(String prompt) throws Exception {
    out.print(prompt);
    out.flush();
    String line = responseReader == null ? null : responseReader.readLine();
    if (line == null) {
      throw new Exception("The license installation was cancelled: no answer to \"" + prompt.trim() + "\".");
    }
    return line.trim();
  }

  private static String enc(String s) throws Exception {
    return URLEncoder.encode(s, "UTF-8");
  }

  private static String read(InputStream is) throws Exception {
    java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();
    byte[] buf = new byte[4096];
    int n;
    while ((n = is.read(buf)) > 0) {
      bos.write(buf, 0, n);
    }
    is.close();
    return new String(bos.toByteArray(), StandardCharsets.UTF_8);
  }
}
