/*
 * Authenticates against Google Cloud Storage through the Compute Engine metadata server.
 * authenticate marks the writer with the GOOGLE_STORAGE provider, then runs MetadataTokenFetcher
 * and appends the resulting authorization and project id as properties. The fetcher reuses one
 * request message for three GET calls and changes only its URL and headers, so its getters give
 * useful values only after fetchToken has finished.
 */
package DortaVio;

class GoogleStorageAuth extends AuthenticationBase {
   public GoogleStorageAuth(DbConnection connection, String name) throws Exception {
      super(connection, name, AuthenticationBase.Mode.DEFAULT);
   }

   @Override
   protected void authenticate() throws Exception {
      this.authWriter.setProvider("GOOGLE_STORAGE");
      GoogleStorageAuth.MetadataTokenFetcher fetcher = new GoogleStorageAuth.MetadataTokenFetcher(this.dbConnection);
      fetcher.fetchToken();
      // The value joins the token type and the access token with a space, so a token_type of
      // Bearer gives "Bearer " followed by the token.
      this.authWriter.appendProperty("OAuthAuthorization=" + fetcher.getAuthorization());
      this.authWriter.appendProperty("GoogleProjectId=" + fetcher.getProjectId());
   }

   class MetadataTokenFetcher {
      private final DbConnection connection;
      private String tokenType;
      private int expiresIn;
      private String accessToken;
      private String projectId;
      private String serviceAccount;
      private static final String TOKEN_URL_TEMPLATE = "http://metadata.google.internal/computeMetadata/v1/instance/service-accounts/{0}token";
      private static final String SERVICE_ACCOUNTS_URL = "http://metadata.google.internal/computeMetadata/v1/instance/service-accounts/";
      private static final String PROJECT_ID_URL = "http://metadata.google.internal/computeMetadata/v1/project/project-id";

      public MetadataTokenFetcher(DbConnection connection) {
         this.connection = connection;
      }

      public String getAuthorization() {
         return this.tokenType + " " + this.accessToken;
      }

      public String getProjectId() {
         return this.projectId;
      }

      public void fetchToken() throws Exception {
         HttpRequestMessage message = ColumnCatalog.createHttpRequest((Connection2)this.connection);
         // The metadata server refuses requests that lack this header. Because the message is
         // reused, the header set once here goes out on all three calls.
         message.setHeader("Metadata-Flavor", "Google");
         HttpRequest request = new HttpRequest(message);
         message.setUrl("http://metadata.google.internal/computeMetadata/v1/project/project-id");
         this.projectId = (new ChannelSink()).send(request, "GET");
         message.setUrl("http://metadata.google.internal/computeMetadata/v1/instance/service-accounts/");
         // The listing has one account per line, and only the last entry is used. The token
         // template appends "token" directly after the account, so entries are expected to end in
         // a slash, as the "default/" fallback does.
         String[] accounts = StringUtils.split((new ChannelSink()).send(request, "GET"), '\n');
         if (accounts.length > 0) {
            this.serviceAccount = accounts[accounts.length - 1];
         } else {
            this.serviceAccount = "default/";
         }

         // The JSON headers are set only at this point, so the project-id and account-list calls
         // go out without them.
         message.setAccept("application/json");
         message.setContentType("application/json");
         message.setUrl(StringUtils.format("http://metadata.google.internal/computeMetadata/v1/instance/service-accounts/{0}token", new String[]{this.serviceAccount}));
         JsonNode2 json = new JsonNode2();
         json.config("StringProcessingOptions=1");
         json.setInput((new ChannelSink()).send(request, "GET"));
         json.parse();
         json.setXPath("/json/token_type");
         this.tokenType = json.getValue();
         json.setXPath("/json/expires_in");
         // A missing or non-numeric expires_in becomes 0.
         this.expiresIn = StringUtils.toInt(json.getValue(), 0);
         json.setXPath("/json/access_token");
         this.accessToken = json.getValue();
      }
   }
}
