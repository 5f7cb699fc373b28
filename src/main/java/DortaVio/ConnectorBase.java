package DortaVio;

/**
 * Base of the connector classes of the data providers (such as {@link CosmosDbConnectorBase}),
 * the classes a product build names for its provider.
 */
public class ConnectorBase {
}
