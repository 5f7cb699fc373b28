/*
 * Prepares query requests and reads query page responses: applyContentType turns settings into
 * request headers, onHeader records retry delay, session token and continuation data from response
 * headers, and createReader configures the JSON parser for the body. The continuation and
 * x-ms-item-count headers may arrive in either order; whichever comes second stores
 * "continuation|count" with the page provider, when one is set and no shared key index is
 * configured. checkError marks 404 responses and passes the recorded retry delay to retryable
 * failures.
 */
package DortaVio;

import java.util.HashMap;
import java.util.Hashtable;

/**
 * Handles the requests and response headers of a Cosmos DB query page.
 */
public class QueryPageHandler extends RequestHandlerBase {

  /**
   * Offset to add to the x-ms-retry-after-ms header argument.
   */
  private static final int RETRY_OFFSET_MS = 100;

  /**
   * Collects continuation header values; while its text starts with "{" and lacks a closing "}",
   * onHeader also appends later headers to it as "name:value".
   */
  private StringBuilder bodyBuffer = new StringBuilder();
  /**
   * Delay reported on a FatalTestException; stays -1 until an x-ms-retry-after-ms header parses.
   */
  private int retryAfterMs = -1;
  private boolean itemCountSeen;
  private boolean continuationSeen;
  private boolean notFound;
  private String sessionToken;

  /**
   * Creates a new instance.
   */
  public QueryPageHandler() {
  }

  /**
   * @see RequestHandlerBase#createReader()
   */
  @Override
  public FormatWriterBase createReader() throws SqlException {
    // The writer type comes from the format in the request settings; only a JsonFormatWriter gets
    // the parser options below, and any other writer is returned as created.
    FormatWriterBase obj = FormatWriterBase.createWriter(((JsonOpSettings) headers).getFormat(), settings);

    if (obj instanceof JsonFormatWriter) {
      final JsonFormatWriter writer = (JsonFormatWriter) obj;

      // Shared key settings are applied only when an index is set; the xpaths setting is passed
      // along with it as is.
      if (settings.getObject("sharedkeyindex") != null) {
        writer.parser.setSharedKeyIndex(
            (HashMap) settings.getObject("sharedkeyindex"));
        writer.parser.setSharedKeyXPaths(
            (Hashtable) settings.getObject("sharedkeyxpaths"));
      }

      writer.parser.setUseLowercaseKeys(CommonUtil.toBoolean(settings.getString("UseLowercaseKeys"), true));
      writer.parser.setPushRawJsonValues(CommonUtil.toBoolean(settings.getString("PushRawJsonValues"), false));
      String separator = settings.getString("SeparatorCharacter");

      // An empty or missing SeparatorCharacter falls back to '.'; otherwise only its first
      // character is used, so "::" gives ':'.
      writer.parser.setSeparatorCharacter(CommonUtil.isNullOrEmpty(separator)
          ? '.'
          : separator.charAt(0));
      writer.parser.setStrict(false);
      writer.parser
          .setFlattenLevel(CommonUtil.toBoolean(settings.getString("FlattenObjects"), false)
          ? -1
          : 1);
      writer.parser
          .setFlattenObjects(CommonUtil.toBoolean(settings.getString("FlattenObjects"), false));

      // FlattenArrays defaults to -1, and any value of 0 or below turns array flattening off.
      int flattenArrays = CommonUtil.toInt(settings.getString("FlattenArrays"), -1);
      writer.parser.setFlattenLevel(flattenArrays);

      if (flattenArrays <= 0) {
        writer.parser.setArrayMode(JsonParser.NO_ARRAY_FLATTENING);
      }

    }
    return obj;
  }

  /**
   * @see RequestHandlerBase#applyAuthorization()
   */
  @Override
  public void applyAuthorization() throws SqlException {
    headers.setAuthorization(settings.getString("token"));
  }

  /**
   * @see RequestHandlerBase#applyContentType()
   */
  @Override
  public void applyContentType() throws SqlException {
    headers.setHeader("x-ms-version", settings.getString("x-ms-version"));
    headers.setHeader("x-ms-date", settings.getString("x-ms-date"));
    // Unset settings fall back to defaults: "false" for isquery here and "-1" for the max item
    // count below.
    headers.setHeader("x-ms-documentdb-isquery", CommonUtil.valueOrDefault(settings.getString("x-ms-documentdb-isquery"), "false"));

    headers.setHeader("x-ms-consistency-level",
        CommonUtil.toHeaderValue(CommonUtil.normalize(settings.getString("consistencyLevel"))));

    // The optional headers from here on are sent only when enabled or non-empty.
    if (CommonUtil.toBoolean((settings.getString("enablecrosspartition")), false)) {
      headers.setHeader("x-ms-documentdb-query-enablecrosspartition", "true");
    }

    if (!CommonUtil.isNullOrEmpty(settings.getString("partitionid"))) {
      headers.setHeader("x-ms-documentdb-partitionkeyrangeid", settings.getString("partitionid"));
    }

    String partitionKey = settings.getString("partitionkey");

    if (!CommonUtil.isNullOrEmpty(partitionKey)) {
      headers.setHeader("x-ms-documentdb-partitionkey", partitionKey);
    }
    headers.setHeader("x-ms-max-item-count", CommonUtil.valueOrDefault(settings.getString("x-ms-max-item-count"), "-1"));

    String continuationSsnToken = CommonUtil.valueOrDefault(settings.getString("x-ms-continuation"), null);

    if (!CommonUtil.isNullOrEmpty(continuationSsnToken)) {
      headers.setHeader("x-ms-continuation", continuationSsnToken);
    }

    String sessionToken = CommonUtil.valueOrDefault(settings.getString("x-ms-session-token"), null);

    if (!CommonUtil.isNullOrEmpty(sessionToken)) {
      headers.setHeader("x-ms-session-token", sessionToken);
    }
    headers.setContentType("application/json");
  }

  /**
   * @see RequestHandlerBase#onHeader(java.lang.String, java.lang.String)
   */
  @Override
  public void onHeader(String header, String value) {
    if (CommonUtil.equalsIgnoreCase(header, "x-ms-retry-after-ms")) {
      try {
        // The server delay gets a 100 ms margin, so "250" becomes 350; an unparsable value keeps
        // the previous delay.
        retryAfterMs = CommonUtil.parseInt(value) + RETRY_OFFSET_MS;
      } catch (NumberFormatException e) {
      }
    } else if (CommonUtil.equalsIgnoreCase(header, "x-ms-continuation")) {
      try {
        if (!CommonUtil.isNullOrEmpty(value)
            && settings.getObject("sharedkeyindex") == null) {
          PageProvider provider = (PageProvider) settings.getObject("pageprovider");
          // Only when x-ms-item-count came first: the token is stored as "token|count", where
          // count is that header read back from the executor plus pushedItems, so "abc" with 20
          // and 40 gives "abc|60".
          if (provider != null && itemCountSeen) {
            provider.setContinuation((value + "|"
                + (initDecoder() + CommonUtil.toInt(settings.getString("pushedItems"), 0))));
          }
        }
        // The flag lets a later x-ms-item-count store the buffered token; it is set even when no
        // provider exists.
        continuationSeen = true;
        bodyBuffer.append(value);
      } catch (SqlException se) {
      }
    } else if (CommonUtil.equalsIgnoreCase(header, "content-type")) {
      responseReader.setContentType(value);
    } else if (!CommonUtil.isNullOrEmpty(bodyBuffer.toString())
        && bodyBuffer.toString().startsWith("{")
        && !bodyBuffer.toString().endsWith("}")) {
      // This check comes before the item-count and session-token branches, so while the buffer
      // holds an unclosed "{" those headers are appended to it instead of being handled.
      bodyBuffer.append(header).append(":").append(value);
    } else if (CommonUtil.equalsIgnoreCase(header, "x-ms-item-count")) {
      // The continuation arrived first, so the buffered text is stored as "buffer|count"; a
      // non-numeric count adds 0.
      if (continuationSeen) {
        try {
          if (!CommonUtil.isNullOrEmpty(bodyBuffer.toString())
              && settings.getObject("sharedkeyindex") == null) {
            PageProvider provider = (PageProvider) settings.getObject("pageprovider");
            if (provider != null) {
              provider.setContinuation((bodyBuffer.toString() + "|"
                  + (CommonUtil.toInt(value, 0) + CommonUtil.toInt(settings.getString("pushedItems"), 0))));
            }
          }
        } catch (SqlException e) {
        }
      }

      // Set in either order so that a later continuation header can store itself.
      itemCountSeen = true;
    } else if (CommonUtil.equalsIgnoreCase(header, "x-ms-session-token")) {
      sessionToken = value;
    }
  }

  /**
   * @see RequestHandlerBase#checkError(java.lang.Exception)
   */
  @Override
  public void checkError(Exception se) throws SqlException {
    // A 404 sets notFound and throws without reaching the base check.
    if (executor.getStatusCode() == 404) {
      notFound = true;
      throw new HttpServerException(CommonUtil.getMessage(se));
    }

    // Retryable failures carry the delay from x-ms-retry-after-ms, or -1 if none was seen.
    if (se instanceof FatalTestException) {
      ((FatalTestException) se).setRetryAfter(retryAfterMs);
    }
    super.checkError(se);
  }

  /**
   * Returns the x-ms-item-count for the last call.
   * @return The item count, or -1 if the header is missing.
   * @throws SqlException
   */
  public int initDecoder() throws SqlException {
    // Reads the executor's response headers rather than state kept by onHeader; a missing header
    // gives -1.
    if (executor.getResponseHeaders().containsKey("x-ms-item-count")) {
      return CommonUtil.toInt((String) executor.getResponseHeaders().get("x-ms-item-count"), -1);
    }
    return -1;
  }

  public String getBody() {
    return bodyBuffer.toString();
  }

  public String getSessionToken() {
    return sessionToken;
  }

  public Boolean isNotFound() {
    return notFound;
  }
}
