/*
 * Adds no members; it is ConnectorBase under a separate class name.
 */
package DortaVio;

class CosmosDbConnectorBase extends ConnectorBase {}
