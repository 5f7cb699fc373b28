/*
 * Shows a Swing window for building and testing a JDBC connection string from the driver's
 * property definitions. buildUi loads the properties once into a cached list, fills a property
 * table, and lays out a Connection tab and an About tab. Edits reported through setPropertyValue
 * update that list and refresh a masked preview string. Test Connection builds a quoted string
 * from every property and connects; on success it stores a shorter string of modified properties
 * plus persisted settings for Copy to Clipboard. Closing the window or pressing Close ends the
 * JVM.
 */
package DortaVio;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

/**
 * Acts as the button handler and as the callback target for the property table, so edits,
 * selections and clicks all come back into the shared property list held here.
 */
public class ConnectionDialog implements PropertyValueListener, StatusListener3, ActionListener {

  private JFrame frame;
  private DataTable propertyTable;
  private JButton testButton;
  private JButton copyButton;
  private JButton closeButton;
  private JButton helpButton;
  private JLabel nameLabel;
  private ReadOnlyTextArea descriptionArea;
  private JTextArea connectionStringArea;
  /**
   * One light grey shared by the description, connection, connection-string and command panes so
   * they match.
   */
  private Color background = new Color(240, 240, 240);
  /**
   * Filled lazily by loadProperties; findProperty and the three string builders all read this same
   * list, so it must be loaded before any of them run.
   */
  private List<ConnectionProperty> properties;
  /**
   * Set only after a successful test; when non-empty it is what Copy to Clipboard uses instead of
   * rebuilding from the properties.
   */
  private String lastConnectionString;

  public ConnectionDialog(String locale) {
    // On a headless machine the constructor prints a message and returns before any component
    // exists.
    if (GraphicsEnvironment.isHeadless()) {
      System.out.println(Messages.format("It can't display the UI in a headless machine."));
      return;
    }
    
    try {
      // Any locale other than "en" or "jp" (case-insensitive) falls back to English, so "fr"
      // becomes "en".
      if (!StringUtils.equalsIgnoreCase("en", locale) && !StringUtils.equalsIgnoreCase("jp", locale)) {
        locale = "en";
      }
      
      Translations.setLocale(locale);
      buildUi();
    } catch (Exception e) {      
      // If buildUi failed partway, frame may still be null, so the message box then has no parent.
      JOptionPane.showMessageDialog(frame != null ? frame : null, Messages.format("Failed to open connection dialog.\r\nError: {0}", StringUtils.getStackTraceString(e)));
    }
  }

  public void show() {
    try {
      // The look and feel is switched here, after the components were built, which is why
      // updateComponentTreeUI follows and why the read-only widgets reapply their styling in
      // updateUI.
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    } catch (Exception e) {
      System.out.println(StringUtils.getStackTraceString(e));
    }

    try {
      SwingUtilities.updateComponentTreeUI(frame);

      Dimension dimension = Toolkit.getDefaultToolkit().getScreenSize();
      Dimension size = frame.getPreferredSize();
      // Centers on the preferred size before pack: a 1920x1080 screen and a 450x550 frame give
      // location (735, 265).
      frame.setLocation((dimension.width - size.width) / 2, (dimension.height - size.height) / 2);
      frame.pack();
      frame.setVisible(true);
    } catch (Exception e) {
      JOptionPane.showMessageDialog(frame, Messages.format("Failed to open connection dialog.\r\nError: {0}", StringUtils.getStackTraceString(e)));
    }
  }

  @Override
  public void actionPerformed(ActionEvent event) {
    // Dispatches by comparing the event source with each stored button reference.
    if (event.getSource() == testButton) {
      testConnection();
    } else if (event.getSource() == copyButton) {
      copyConnectionString();
    } else if (event.getSource() == helpButton) {
      openHelp();
    } else if (event.getSource() == closeButton) {
      closeDialog();
    }
  }

  @Override
  public void setPropertyValue(String key, String value) {
    // The key is matched case-insensitively; an unknown key leaves the list alone but the preview
    // below is still refreshed.
    ConnectionProperty property = findProperty(key);
    if (property != null) {
      property.setValue(value);
    }

    // The preview replaces masked values with stars, so secrets typed into the table never appear
    // in clear text here.
    connectionStringArea.setText(buildMaskedConnectionString());
  }

  @Override
  public void showProperty(boolean header, String key) {
    // Header rows show only their key as the title, with an empty description.
    if (header) {
      nameLabel.setText(key);
      descriptionArea.setText("");
    } else {
      ConnectionProperty property = findProperty(key);
      // Falls back to the raw key with an empty description when no property matches.
      String name = property != null ? property.key : key;
      String description = property != null ? property.description : "";

      nameLabel.setText(name);
      descriptionArea.setText(description);
    }
  }

  private void buildUi() {
    JPanel descriptionPane = new JPanel(new BorderLayout());
    descriptionPane.setBackground(background);
    descriptionPane.setBorder(BorderFactory.createTitledBorder(Messages.format("This dialog is used to build and test a JDBC URL")));

    JLabel label = new JLabel(Messages.format("<html><font color='#0000A0'>'Test Connection' will test and validate the entered connection properties.<br />Click 'Copy to Clipboard' to copy the connection string for use within the application where the JDBC driver is being used.</font></html>"));
    label.setBorder(new EmptyBorder(4, 4, 4, 4));
    descriptionPane.add(label, BorderLayout.NORTH);

    JPanel connectionPane = new JPanel(new BorderLayout());
    connectionPane.setBorder(BorderFactory.createTitledBorder(Messages.format("Connection Properties")));
    connectionPane.setBackground(background);

    PropertyTableModel model = new PropertyTableModel();
    // This local list is the same cached list as the field, so later edits seen through
    // findProperty change what the table was built from.
    List<ConnectionProperty> properties = loadProperties();
    for (ConnectionProperty property : properties) {
      model.addProperty(property.group, property.key, property.getValue(), property.getChoicesOrDefault(), property.hasChoices, property.masked);
    }

    propertyTable = new DataTable();
    propertyTable.setModel2(model);
    propertyTable.initializeTable();
    // The dialog is passed to the table in both roles, tying table behaviour to this object.
    propertyTable.setRowFilter(this);
    propertyTable.setCellValidator(this);

    JScrollPane scrollPane = new JScrollPane(propertyTable);
    scrollPane.setAutoscrolls(true);

    JPanel propertyPane = new JPanel(new BorderLayout());

    // Assumes at least one property definition exists; the first one is shown in the name and
    // description area before the user selects a row.
    ConnectionProperty property = properties.get(0);
    nameLabel = new JLabel();

    JLabel defaultLabel = new JLabel();
    Font defaultFont = defaultLabel.getFont();
    nameLabel.setFont(defaultFont.deriveFont(defaultFont.getStyle() | Font.BOLD));
    nameLabel.setText(property.key);

    propertyPane.setBorder(new EmptyBorder(4, 2, 4, 2));
    propertyPane.add(nameLabel, BorderLayout.NORTH);

    descriptionArea = new ReadOnlyTextArea("");
    descriptionArea.setText(property.description);
    propertyPane.add(descriptionArea);

    connectionPane.add(scrollPane);
    connectionPane.add(propertyPane, BorderLayout.SOUTH);

    JPanel connectionStringPane = new JPanel(new BorderLayout());
    connectionStringPane.setBorder(BorderFactory.createTitledBorder(Messages.format("Connection String")));
    connectionStringPane.setBackground(background);

    connectionStringArea = new JTextArea();
    connectionStringArea.setRows(3);
    connectionStringArea.setLineWrap(true);
    connectionStringArea.setEditable(false);
    // Until a property is modified the preview shows only the URL prefix.
    connectionStringArea.setText(CosmosDbDriverInfo.urlPrefix);
    connectionStringArea.setFont(connectionStringArea.getFont().deriveFont(11F));

    JScrollPane connectionStringScrollPane = new JScrollPane(connectionStringArea);
    connectionStringScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
    connectionStringPane.add(connectionStringScrollPane, BorderLayout.NORTH);

    JPanel row1 = new JPanel(new BorderLayout());
    row1.setBorder(new EmptyBorder(10, 6, 0, 6));

    row1.add(descriptionPane, BorderLayout.NORTH);
    row1.add(connectionPane);

    String html = "<html>\n  <body>\n    <table>\n      <tr><td>%s</td></tr>\n      <tr><td>Version %s</td></tr>\n      <tr><td>%s - %s</td></tr>\n      <tr><td>%s</td></tr>\n    </table>\n  </body>\n</html>";

    JLabel aboutLabel = new JLabel();
    String text = String.format(html, CosmosDbDriverInfo.getDriverInfo("Product"), CosmosDbDriverInfo.getDriverInfo("Version"), CosmosDbDriverInfo.copyrightHolder, CosmosDbDriverInfo.vendorWebsite, CosmosDbDriverInfo.copyrightNotice);
    aboutLabel.setText(text);

    JPanel jarNamePane = new JPanel(new BorderLayout());
    JLabel jarNameLabel = new JLabel("  Name:");
    jarNameLabel.setPreferredSize(new Dimension(80, 20));
    jarNamePane.add(jarNameLabel, BorderLayout.WEST);
    jarNamePane.add(new ReadOnlyField(CosmosDbDriverInfo.jarFileName), BorderLayout.CENTER);

    JPanel jarNamePadPane = new JPanel(new BorderLayout());
    jarNamePadPane.add(new JLabel(" "), BorderLayout.NORTH);
    jarNamePadPane.add(jarNamePane, BorderLayout.CENTER);

    JPanel locationPane = new JPanel(new BorderLayout());
    JLabel locationLabel = new JLabel("  Location:");
    locationLabel.setPreferredSize(new Dimension(80, 20));
    locationPane.add(locationLabel, BorderLayout.WEST);
    locationPane.add(new ReadOnlyField(StringUtils.defaultIfEmpty(CosmosDbDriverInfo.getDriverInfo("Location"), "")), BorderLayout.CENTER);

    JPanel javaVersionPane = new JPanel(new BorderLayout());
    JLabel javaVersionLabel = new JLabel("  Java Version:");
    javaVersionLabel.setPreferredSize(new Dimension(80, 20));
    javaVersionPane.add(javaVersionLabel, BorderLayout.WEST);
    javaVersionPane.add(new ReadOnlyField(CosmosDbDriverInfo.getDriverInfo("Environment")), BorderLayout.CENTER);

    JPanel javaVersionPadPane = new JPanel(new BorderLayout());
    javaVersionPadPane.add(new JLabel(" "), BorderLayout.NORTH);
    javaVersionPadPane.add(javaVersionPane, BorderLayout.CENTER);

    JPanel aboutPane = new JPanel(new BorderLayout());
    aboutPane.add(jarNamePadPane, BorderLayout.NORTH);
    aboutPane.add(locationPane, BorderLayout.CENTER);
    aboutPane.add(javaVersionPadPane, BorderLayout.SOUTH);

    JPanel paddedPane = new JPanel(new BorderLayout());
    paddedPane.add(aboutPane, BorderLayout.NORTH);

    JPanel versionInfoPane = new JPanel(new BorderLayout());
    versionInfoPane.add(aboutLabel, BorderLayout.NORTH);
    versionInfoPane.add(paddedPane, BorderLayout.CENTER);

    JPanel aboutPaddedPane = new JPanel(new BorderLayout());
    aboutPaddedPane.setBorder(new EmptyBorder(16, 16, 0, 16));
    aboutPaddedPane.add(versionInfoPane, 0);

    JTabbedPane tabPane = new JTabbedPane();
    // A fully transparent colour hides the focus rectangle drawn on tab titles.
    UIManager.put("TabbedPane.focus", new Color(0, 0, 0, 0));

    tabPane.addTab(Messages.format("Connection"), null, row1);
    tabPane.addTab("About", null, aboutPaddedPane);

    JPanel row1Buttons = new JPanel();

    closeButton = new JButton(Messages.format("Close"));
    closeButton.addActionListener(this);
    closeButton.setPreferredSize(new Dimension(75, 25));
    row1Buttons.add(closeButton);

    helpButton = new JButton(Messages.format("Help"));
    helpButton.addActionListener(this);
    helpButton.setPreferredSize(new Dimension(75, 25));
    row1Buttons.add(helpButton);

    JPanel row2Buttons = new JPanel();
    testButton = new JButton(Messages.format("Test Connection"));
    testButton.addActionListener(this);
    testButton.setPreferredSize(new Dimension(120, 25));
    row2Buttons.add(testButton);

    copyButton = new JButton(Messages.format("Copy to Clipboard"));
    copyButton.addActionListener(this);
    copyButton.setPreferredSize(new Dimension(120, 25));
    row2Buttons.add(copyButton);

    JPanel commandPane = new JPanel(new BorderLayout());
    commandPane.setBackground(background);
    commandPane.add(connectionStringPane, BorderLayout.NORTH);
    commandPane.add(row2Buttons, BorderLayout.WEST);
    commandPane.add(row1Buttons, BorderLayout.EAST);

    row1.add(commandPane, BorderLayout.SOUTH);

    frame = new JFrame();
    frame.setPreferredSize(new Dimension(450, 550));
    frame.setTitle(CosmosDbDriverInfo.getDriverInfo("Product"));
    frame.getContentPane().setLayout(new BorderLayout());
    frame.getContentPane().add(tabPane);

    frame.addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent event) {
        // Closing the window exits the whole process, the same as the Close button.
        System.exit(0);
      }
    });
  }

  private void testConnection() {
    try {
      // The connection attempt uses every property, defaults included, plus a fixed
      // intconfigGuiAvailable=false entry, and carries no URL prefix.
      String connectionString = buildFullConnectionString();
      Connection2 connection = (Connection2)ConnectionPoolManager.getInstance().getConnection("JDBC", connectionString);
      connection.connect();

      // The string handed to the user is shorter: prefix plus modified properties only, then any
      // persisted settings the connected object exposes.
      String visibleConnectionString = buildVisibleConnectionString();
      String extraProperties = buildPersistedSettings(connection);

      lastConnectionString = visibleConnectionString + extraProperties;
      // A successful test also copies the result to the clipboard right away.
      copyToClipboard(lastConnectionString);

      JOptionPane.showMessageDialog(frame, Messages.format("Connection successful."));
    } catch (Exception e) {
      JOptionPane.showMessageDialog(frame, Messages.format("Test connection failed.\r\nError: {0}", StringUtils.getStackTraceString(e)));
    }
  }

  private void copyConnectionString() {
    // Before any successful test this rebuilds from the current modified properties; after one,
    // the stored test result is copied until another test replaces it.
    copyToClipboard(StringUtils.isEmpty(lastConnectionString) ? buildVisibleConnectionString() : lastConnectionString);
  }

  private void closeDialog() {
    System.exit(0);
  }

  private void openHelp() {
    String url = CosmosDbDriverInfo.getDriverInfo("HelpURL");

    try {
      // Launches the help address through the Windows command shell; if the launch throws, the
      // address is shown so the user can open it by hand.
      Runtime.getRuntime().exec("cmd.exe /c start " + url);
    } catch (Exception e) {
      JOptionPane.showMessageDialog(frame, Messages.format("Failed to open help file, please open it manually.\r\n{0}", url));
    }
  }

  private void copyToClipboard(String connectionString) {
    try {
      StringSelection selection = new StringSelection(connectionString);
      Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
      clipboard.setContents(selection, null);
    } catch (Exception e) {
      // On failure the full text is shown in the message so the user can copy it from there.
      JOptionPane.showMessageDialog(frame, Messages.format("Failed to copy the connection string to clipboard.\r\n{0}", connectionString));
    }
  }

  private boolean hasDriver(String driverClass) {
    // Returns true when the property name equals, case-insensitively, any entry of the password
    // property list; the result becomes the masked flag.
    String[] drivers = CosmosDbDriverInfo.getPasswordProperties();
    for (String driver : drivers) {
      if (StringUtils.equalsIgnoreCase(driver, driverClass)) {
        return true;
      }
    }

    return false;
  }

  private List<ConnectionProperty> loadProperties() {
    // Builds the list only on the first call and returns the cached list afterwards.
    if (properties == null) {
      properties = new ArrayList<ConnectionProperty>();
      PropertyDefinition[] propertyDefinitions = Connection2.getPropertyDefinitions((String) null);

      for (int index = 0, length = propertyDefinitions.length; index < length; index++) {
        String group = null;
        String name = null;
        String driver = null;
        String aliases = null;
        String value = null;
        String options = null;
        String desc = null;
        boolean infoIndicator = false;
        // If reading a definition throws, the fields read so far are kept, the rest stay null or
        // false, and the property is still added.
        try {
          group = propertyDefinitions[index].group;
          name = propertyDefinitions[index].name;
          driver = propertyDefinitions[index].displayName;
          aliases = propertyDefinitions[index].type;
          value = propertyDefinitions[index].defaultValue;
          options = propertyDefinitions[index].choices;
          desc = propertyDefinitions[index].description;
          infoIndicator = propertyDefinitions[index].supported;
        } catch (Exception e) {
          // ignore
        }

        // Values are passed to the constructor in its parameter order, with the masking flag
        // computed from the property name.
        ConnectionProperty property = new ConnectionProperty(group, name, driver, aliases, value, options, desc, infoIndicator, hasDriver(name));
        properties.add(property);
      }
    }

    return properties;
  }

  private ConnectionProperty findProperty(String key) {
    // Linear, case-insensitive search returning the first match, or null when nothing matches.
    for (ConnectionProperty property : properties) {
      if (StringUtils.equalsIgnoreCase(key, property.key)) {
        return property;
      }
    }

    return null;
  }

  private String buildFullConnectionString() {
    StringBuilder sb = new StringBuilder();

    for (ConnectionProperty property : properties) {
      // Each entry is key="value"; so properties A=x and B=y give
      // A="x";B="y";intconfigGuiAvailable=false.
      sb.append(property.getKey()).append("=\"").append(property.getValue()).append("\";");
    }

    sb.append("intconfigGuiAvailable=false");

    return sb.toString();
  }

  private String buildVisibleConnectionString() {
    StringBuilder sb = new StringBuilder();
    sb.append(CosmosDbDriverInfo.urlPrefix);

    for (ConnectionProperty property : properties) {
      // Properties still at their default are skipped, so with only B changed to y the result is
      // the prefix followed by B="y";.
      if (!property.isModified()) {
        continue;
      }

      sb.append(property.getKey()).append("=\"").append(property.getValue()).append("\";");
    }

    return sb.toString();
  }

  private String buildMaskedConnectionString() {
    StringBuilder sb = new StringBuilder();
    sb.append(CosmosDbDriverInfo.urlPrefix);

    for (ConnectionProperty property : properties) {
      if (!property.isModified()) {
        continue;
      }

      Object value = property.getValue();

      // A masked value becomes one star per character, so "secret" turns into ******.
      if (property.masked) {
        int length = value.toString().length();
        StringBuilder stars = new StringBuilder(length);

        while (length-- > 0) {
          stars.append("*");
        }

        value = stars.toString();
      }

      sb.append(property.getKey()).append("=\"").append(value).append("\";");
    }

    return sb.toString();
  }

  private String buildPersistedSettings(Connection2 connection) {
    // Only connection properties whose names start with this prefix are copied into the
    // user-facing string.
    final String PersistedSettingNamespace = "_persist_";
    StringBuilder sb = new StringBuilder();

    for (String name : connection.getAllPropertyNames()) {
      if ((name != null) && (name.startsWith(PersistedSettingNamespace))) {
        String value = connection.getProperty(name);
        if (!StringUtils.isEmpty(value)) {
          // Unlike the other builders, these values are not quoted but run through the column
          // encoder, and empty values are dropped.
          sb.append(name).append("=").append(ColumnCatalog.encode(value)).append(";");
        }
      }
    }

    return sb.toString();
  }

  /**
   * Holds English messages as keys mapped to Japanese text; format looks them up by exact string,
   * so the literals passed to format elsewhere must match these constants character for character,
   * including the \r\n.
   */
  static class Messages implements Translator {
    public static final String openDialogFailed = "Failed to open connection dialog.\r\nError: {0}";
    public static final String testFailed = "Test connection failed.\r\nError: {0}";
    public static final String connectionSuccessful = "Connection successful.";
    public static final String helpFailed = "Failed to open help file, please open it manually.\r\n{0}";
    public static final String clipboardFailed = "Failed to copy the connection string to clipboard.\r\n{0}";
    public static final String headlessMessage = "It can't display the UI in a headless machine.";

    public static final String dialogDescription = "This dialog is used to build and test a JDBC URL";
    public static final String instructionsHtml = "<html><font color='#0000A0'>'Test Connection' will test and validate the entered connection properties.<br />" + "Click 'Copy to Clipboard' to copy the connection string for use within the application where the JDBC driver is being used.</font></html>";
    public static final String connectionPropertiesTitle = "Connection Properties";
    public static final String connectionStringTitle = "Connection String";

    public static final String connectionTab = "Connection";
    public static final String aboutTab = "About";
    public static final String testConnectionLabel = "Test Connection";
    public static final String copyLabel = "Copy to Clipboard";
    public static final String closeLabel = "Close";
    public static final String helpLabel = "Help";

    public static Messages instance = new Messages();
    private Hashtable<String, String> translations = null;

    protected Messages() {
      translations = new Hashtable<String, String>();
      translations.put(openDialogFailed, "接続ダイアログを開けませんでした。\r\nError: {0}");
      translations.put(testFailed, "接続テストに失敗しました。\r\nError: {0}");
      translations.put(connectionSuccessful, "接続テストに成功しました。");
      translations.put(helpFailed, "ヘルプファイルを開けませんでした。手動で開いてください。\r\n{0}");
      translations.put(clipboardFailed, "接続文字列をクリップボードにコピーできませんでした。\r\n{0}");
      translations.put(headlessMessage, "ヘッドレスマシンではUI を表示できません。");
      translations.put(dialogDescription, "このダイアログはJDBC URL の構築およびテストに使用します");
      translations.put(instructionsHtml, "<html><font color='#0000A0'>［接続テスト］は、入力された接続プロパティをテストおよび検証します。<br />"
              + "JDBC ドライバーが使われているアプリケーションの接続文字列として使用する場合には、［コピー］をクリックしてご使用ください。</font></html>");
      translations.put(connectionPropertiesTitle, "接続プロパティ");
      translations.put(connectionStringTitle, "接続文字列");
      translations.put(connectionTab, "接続");
      translations.put(aboutTab, "About");
      translations.put(testConnectionLabel, "接続テスト");
      translations.put(copyLabel, "コピー");
      translations.put(closeLabel, "閉じる");
      translations.put(helpLabel, "ヘルプ");
    }

    @Override
    public String translate(String bundleName, String message) {
      String text = message;
      // Translation applies only for the matching bundle name; any other bundle, or a message with
      // no entry, comes back unchanged.
      if (bundleName.equalsIgnoreCase(Translations.BUNDLE_NAME)) {
        String translation = translations.get(message);
        if (translation != null) {
          text = translation;
        }
      }
      return text;
    }

    public static String format(String message, Object... args) {
      return Translations.format(instance, message, args);
    }

    /**
     * Builds an SqlException whose message goes through the same translation table.
     */
    public static SqlException formatWithKey(String key, String message, Object... args) {
      return Translations.formatWithKey(instance, key, message, args);
    }
  }

  /**
   * Text field styled to look like a label so its text can be selected and copied but not edited.
   */
  class ReadOnlyField extends JTextField {
    public ReadOnlyField(String initialText) {
      super(initialText);
    }

    /**
     * Swing calls updateUI on construction and on every look-and-feel change, so the label styling
     * is reapplied here rather than set once in the constructor.
     */
    @Override
    public void updateUI() {
      super.updateUI();

      setEditable(false);
      setBorder(UIManager.getBorder("Label.border"));
      setFont(UIManager.getFont("Label.font"));
      setBackground(UIManager.getColor("Label.background"));
      setForeground(UIManager.getColor("Label.foreground"));
    }
  }

  /**
   * Multi-line label look-alike used for the property description under the table.
   */
  class ReadOnlyTextArea extends JTextArea {
    public ReadOnlyTextArea(String initialText) {
      super(initialText);
      setRows(3);
    }

    @Override
    public void updateUI() {
      super.updateUI();

      setLineWrap(true);
      setWrapStyleWord(true);

      // With no highlighter and black-on-white selection colours, selecting text leaves the area
      // looking unchanged.
      setHighlighter(null);
      setSelectedTextColor(Color.BLACK);
      setSelectionColor(Color.WHITE);

      setEditable(false);
      setBorder(UIManager.getBorder("Label.border"));
      setFont(UIManager.getFont("Label.font"));
      setBackground(UIManager.getColor("Label.background"));
      setForeground(UIManager.getColor("Label.foreground"));
    }
  }

  /**
   * One property definition plus its current value; the value counts only after it has been
   * changed from the default.
   */
  class ConnectionProperty {
    private final String group;
    private final String key;
    private final String displayName;
    private final String type;
    private final String defaultValue;
    private final String[] choices;
    private final String description;
    private final boolean supported;
    private final boolean hasChoices;
    private final boolean masked;

    private Object value;
    private boolean modified;

    public ConnectionProperty(String group, String key, String displayName, String type, String defaultValue, String choices, String description, boolean supported, boolean masked) {
      // An empty or null group is shown under "Misc".
      this.group = StringUtils.isEmpty(group) ? "Misc" : group;
      this.key = key;
      this.displayName = displayName;
      this.type = type;
      // For Boolean properties the first letter of the default is upper-cased, so "true" becomes
      // "True" to match the fixed choices.
      this.defaultValue = StringUtils.equalsIgnoreCase(this.type, "Boolean") ? defaultValue.substring(0, 1).toUpperCase() + defaultValue.substring(1) : defaultValue;
      // Non-Boolean choices come from a comma-separated string, so "A,B" yields two entries while
      // an empty string yields one empty entry.
      this.choices = StringUtils.equalsIgnoreCase(this.type, "Boolean") ? new String[] {"True", "False"} : choices.split(",");
      // A dropdown is offered only with more than one choice, so a single entry counts as free
      // text.
      this.hasChoices = this.choices.length > 1;
      this.description = description;
      this.supported = supported;
      this.masked = masked;
    }

    public void setValue(Object value) {
      this.value = value;
      // The value must be a String; it becomes modified when it differs from the default
      // case-insensitively, and nothing shown here clears the flag, so setting it back to the
      // default keeps it modified.
      if (!StringUtils.equalsIgnoreCase((String)this.value, defaultValue)) {
        this.modified = true;
      }
    }

    public String getKey() {
      return key;
    }

    public boolean isModified() {
      return modified;
    }

    public Object getValue() {
      // Reports the default until the property has been modified.
      return modified ? value : defaultValue;
    }

    public Object getChoicesOrDefault() {
      // Gives the table either the choice array for a dropdown or the default string for a plain
      // cell.
      return hasChoices ? choices : defaultValue;
    }
  }
}
