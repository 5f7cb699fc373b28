package DortaVio;

/**
 * Settings of a crypto stage: endpoint and host, algorithm name, whether required and enabled,
 * key collection and key name.
 */
interface ConfigInterface
{
    void setEndpoint(String hostname, int port, String userinfo);

    void setHost(String value);

    String getAlgorithmName();

    void setRequired(boolean enable);

    boolean isEnabled();

    void setCollection(String keys);

    String getCollection();

    void setKeyName(String value);

    String getKeyName();
}
