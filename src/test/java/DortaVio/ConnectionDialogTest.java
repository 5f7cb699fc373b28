package DortaVio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import cdata.jdbc.cosmosdb.CosmosDBDriverMain;

/**
 * The connection dialog that the jar opens without arguments, driven under its own Xvfb in a JVM of its own
 * (a JVM reads DISPLAY once): editing a property changes the connection string (a password shows masked), Copy puts
 * it on the clipboard unmasked, Test Connection reaches the Cosmos DB server or reports the driver's error.
 */
class ConnectionDialogTest {
	@Test
	void editCopyAndTestConnection() throws Exception {
		String endpoint = CosmosHost.endpoint();
		int closed;
		try (ServerSocket s = new ServerSocket(0)) {
			closed = s.getLocalPort();
		}
		Process xvfb = new ProcessBuilder("Xvfb", "-displayfd", "1", "-screen", "0", "1024x768x24").redirectError(new File("target/xvfb.log")).start();
		try {
			String display = new BufferedReader(new InputStreamReader(xvfb.getInputStream(), StandardCharsets.UTF_8)).readLine();
			ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
					System.getProperty("java.class.path"), ConnectionDialogTest.class.getName(), endpoint, CosmosHost.KEY,
					"https://127.0.0.1:" + closed).redirectErrorStream(true);
			pb.environment().put("DISPLAY", ":" + display.trim());
			Process dialog = pb.start();
			List<String> out = new ArrayList<String>();
			BufferedReader r = new BufferedReader(new InputStreamReader(dialog.getInputStream(), StandardCharsets.UTF_8));
			for (String line; (line = r.readLine()) != null;) {
				out.add(line);
			}
			assertEquals(0, dialog.waitFor(), String.join("\n", out));
			String all = String.join("\n", out);
			String edited = "jdbc:cosmosdb:AccountEndpoint=\"" + endpoint + "\";ProxyPassword=";
			assertTrue(out.contains("shown: " + edited + "\"******\";"), all);
			assertTrue(out.contains("clipboard: " + edited + "\"secret\";"), all);
			assertTrue(out.contains("test: Connection successful."), all);
			assertTrue(all.contains("wrong: Test connection failed.") && all.contains("Connection refused"), all);
		} finally {
			xvfb.destroy();
		}
	}

	/** Runs in the JVM with the display: opens the dialog as the jar does and drives it; args are endpoint, key, wrong endpoint. */
	public static void main(String[] args) {
		try {
			drive(args);
		} catch (Throwable e) {
			e.printStackTrace(System.out);
			System.exit(1);
		}
		System.exit(0);
	}

	private static void drive(String[] args) throws Exception {
		CosmosDBDriverMain.main(new String[0]);
		Frame frame = null;
		for (Frame f : Frame.getFrames()) {
			frame = f.isVisible() ? f : frame;
		}
		JTable table = find(frame, JTable.class, null);
		JTextArea shown = find(frame, JTextArea.class, "jdbc:cosmosdb:");
		set(table, "AccountEndpoint", args[0]);
		set(table, "ProxyPassword", "secret");
		System.out.println("shown: " + shown.getText());
		click(find(frame, AbstractButton.class, "Copy to Clipboard"));
		SwingUtilities.invokeAndWait(() -> { });
		System.out.println("clipboard: " + Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
		set(table, "AccountKey", args[1]);
		set(table, "SSLServerCert", "*");
		System.out.println("test: " + pressAndAnswer(find(frame, AbstractButton.class, "Test Connection")));
		set(table, "AccountEndpoint", args[2]);
		System.out.println("wrong: " + pressAndAnswer(find(frame, AbstractButton.class, "Test Connection")));
	}

	private static <T extends Component> T find(Component c, Class<T> type, String text) {
		if (type.isInstance(c) && (text == null || (c instanceof AbstractButton ? ((AbstractButton)c).getText() : ((JTextArea)c).getText()).startsWith(text))) {
			return type.cast(c);
		}
		for (Component child : c instanceof Container ? ((Container)c).getComponents() : new Component[0]) {
			T found = find(child, type, text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Sets a property's value through the table's model, on the event thread. */
	private static void set(JTable table, String key, String value) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			for (int row = 0; row < table.getRowCount(); row++) {
				if (key.equals(String.valueOf(table.getValueAt(row, 0)))) {
					table.getModel().setValueAt(value, row, 1);
				}
			}
		});
	}

	private static void click(AbstractButton button) {
		SwingUtilities.invokeLater(button::doClick);
	}

	/** Presses the button and returns the message of the dialog that it opens, closing that dialog. */
	private static String pressAndAnswer(AbstractButton button) throws Exception {
		click(button);
		for (int i = 0; i < 600; i++) {
			Thread.sleep(100);
			AtomicReference<String> message = new AtomicReference<String>();
			SwingUtilities.invokeAndWait(() -> {
				for (Window w : Window.getWindows()) {
					JOptionPane pane = w instanceof JDialog && w.isVisible() ? find(w, JOptionPane.class, null) : null;
					if (pane != null) {
						message.set(String.valueOf(pane.getMessage()));
						w.dispose();
					}
				}
			});
			if (message.get() != null) {
				return message.get();
			}
		}
		return "no answer";
	}
}
