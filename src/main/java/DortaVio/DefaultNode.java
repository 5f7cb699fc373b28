/*
 * Node type that adds nothing to NodeBase and uses its behaviour unchanged.
 */
package DortaVio;

class DefaultNode extends NodeBase
{
}
