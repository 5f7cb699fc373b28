/*
 * Subclass of HandlerBase that adds no members and changes no behaviour.
 */
package DortaVio;

class ExtraBase extends HandlerBase {}
