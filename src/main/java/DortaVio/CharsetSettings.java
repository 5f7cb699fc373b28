/*
 * Command context that answers charset and code-page queries from a property set, and exposes the
 * statement, parameters, properties and type map it was built with. The plain lookups read the
 * CHARSET property. The OrDefault variants read CLIENT_CHARSET and fall back to SERVER_CHARSET
 * when it is null or empty. A name CollationInfo cannot resolve yields
 * CollationInfo.DEFAULT_CHARSET or code page 8.
 */
package DortaVio;

import java.nio.charset.Charset;

final class CharsetSettings extends CommandContext {
    private final AbstractConnection connection;
    private final StatementInfo statement;
    private final ParameterSet parameters;
    private final PropertySet properties;
    private final ServerStatistics typeMap;

    public CharsetSettings(AbstractConnection connection, ParameterSet parameters, PropertySet properties, StatementInfo statement, ServerStatistics typeMap) {
        // The base context takes the parameter source name and the connection's server, user and
        // catalog names, so connection and parameters must not be null here.
        super(parameters.source.getName(), connection.getServerName(), connection.getUserName(), connection.getCatalogName());
        this.connection = connection;
        this.parameters = parameters;
        this.properties = properties;
        this.statement = statement;
        this.typeMap = typeMap;
    }

    @Override
    public Charset getCharset() {
        CollationInfo ci = CollationInfo.forName(this.properties.values.get(PropertyKeys.CHARSET));
        return ci == null ? CollationInfo.DEFAULT_CHARSET : ci.getCharset();
    }

    @Override
    public int getCodePage() {
        CollationInfo ci = CollationInfo.forName(this.properties.values.get(PropertyKeys.CHARSET));
        // Returns 8 when CollationInfo finds no match for the CHARSET value.
        return ci == null ? 8 : ci.getCodePage();
    }

    @Override
    public Charset getCharsetOrDefault() {
        String str = this.properties.values.get(PropertyKeys.CLIENT_CHARSET);
        if (StringUtils.isNullOrEmpty(str))
            str = this.properties.values.get(PropertyKeys.SERVER_CHARSET);
        CollationInfo ci = CollationInfo.forName(str);
        return ci != null ? ci.getCharset() : CollationInfo.DEFAULT_CHARSET;
    }

    @Override
    public int getCodePageOrDefault() {
        String str = this.properties.values.get(PropertyKeys.CLIENT_CHARSET);
        if (StringUtils.isNullOrEmpty(str))
            str = this.properties.values.get(PropertyKeys.SERVER_CHARSET);
        CollationInfo ci = CollationInfo.forName(str);
        return ci != null ? ci.getCodePage() : 8;
    }

    @Override
    public StatementInfo getStatement() {
        return this.statement;
    }

    @Override
    public ParameterSet getParameters() {
        return this.parameters;
    }

    @Override
    public PropertySet getProperties() {
        return this.properties;
    }

    @Override
    public ServerStatistics getTypeMap() {
        return this.typeMap;
    }

    @Override
    public void release() {
        // The isOpen check means close is only called on a connection that still reports itself
        // open.
        if(this.connection.isOpen())
            this.connection.close();
    }

    @Override
    public boolean isOpen() {
        return this.connection.isOpen();
    }
}
