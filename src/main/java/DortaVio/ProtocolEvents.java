package DortaVio;

import java.util.EventListener;

/**
 * Marker for the listeners that receive the events of a protocol component.
 */
public interface ProtocolEvents extends EventListener {
}
