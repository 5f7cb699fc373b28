package DortaVio;

import java.awt.AWTEvent;
import java.awt.ActiveEvent;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.MenuComponent;
import java.awt.Toolkit;

/**
 * Dispatches the pending AWT events while the GUI thread waits for an engine, so that
 * the user interface stays responsive.
 */
final class AwtEventPump {

    private AwtEventPump() {
    }

    /**
     * When called on the event dispatch thread, dispatches the events waiting in the
     * system event queue.
     * @param engine the engine that waits
     */
    static void pump(ExpectSettings engine) {
        if (!EventQueue.isDispatchThread()) {
            return;
        }
        EventQueue queue = Toolkit.getDefaultToolkit().getSystemEventQueue();
        try {
            while (queue.peekEvent() != null) {
                AWTEvent event = queue.getNextEvent();
                Object source = event.getSource();
                if (event instanceof ActiveEvent) {
                    ((ActiveEvent) event).dispatch();
                } else if (source instanceof Component) {
                    ((Component) source).dispatchEvent(event);
                } else if (source instanceof MenuComponent) {
                    ((MenuComponent) source).dispatchEvent(event);
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
