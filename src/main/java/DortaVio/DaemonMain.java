/*
 * Starts the remoting server from command-line arguments and an optional INI config file. Defaults
 * are overwritten first by values from the config file and then by command-line values, except the
 * protocol, where a value in the common section wins over the command line. The merged settings
 * are pushed onto the AbstractSession: protocol, logging, certificate, users, databases and access
 * grants. The session then tests a connection and starts listening. The session is created before
 * the config is read and created again if the config names a protocol. Any exception during
 * startup is logged, help is printed, the session is stopped, and one generic exception is thrown.
 */
package DortaVio;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * Entry point for the remoting daemon.
 */
public class DaemonMain {
    /**
     * Most options have a long name and a one-letter alias; startServer asks the parsed command
     * line by alias where one exists, and by long name for session-timeout, client-timeout and
     * test.
     */
    public static String CONNECTION_ALIAS = "c";
    public static String CONNECTION = "connection";
    public static String DATABASE_ALIAS = "d";
    public static String DATABASE = "database";
    public static String CONFIG_FILE_ALIAS = "f";
    public static String CONFIG_FILE = "config-file";
    public static String LOG_FILE_ALIAS = "g";
    public static String LOG_FILE = "logfile";
    public static String LOG_FORMAT = "logformat";
    public static String LOG_FORMAT_ALIAS = "F";
    public static String LOG_ROTATION_SCHEME = "logrotationscheme";
    public static String HELP_ALIAS = "h";
    public static String HELP = "help";
    public static String LICENSE_ALIAS = "l";
    public static String LICENSE = "license";
    public static String MAX_CONNECTIONS_ALIAS = "m";
    public static String MAX_CONNECTIONS = "max-connections";
    public static String NODE_ID_ALIAS = "n";
    public static String NODE_ID = "nodeid";
    public static String BUILD_ALIAS = "b";
    public static String BUILD = "build";
    public static String PORT_ALIAS = "P";
    public static String PORT = "port";
    public static String PASSWORD_ALIAS = "p";
    public static String PASSWORD = "password";
    public static String SESSION_TIMEOUT = "session-timeout";
    public static String CLIENT_TIMEOUT = "client-timeout";
    public static String PROTOCOL_ALIAS = "t";
    public static String PROTOCOL = "protocol";
    public static String TEST = "test";
    public static String USER_ALIAS = "u";
    public static String USER = "user";
    public static String VERBOSITY_ALIAS = "v";
    public static String VERBOSITY = "verbosity";
    public static String VERSION = "version";
    public static String PROTOCOL_TDS = "TDS";
    public static String PROTOCOL_MYSQL = "MYSQL";
    public static String SSL_CERT = "ssl-cert";
    public static String SSL_SUBJECT = "ssl-subject";
    public static String SSL_PASSWORD = "ssl-password";
    public static String INSTALL_SERVICE = "install-service";
    public static String UNINSTALL_SERVICE = "uninstall-service";
    public static String RUN_AS_SERVICE = "runAsAService";

    /**
     * Section names looked up in the INI config file; which server section is read depends on the
     * protocol.
     */
    public static String SECTION_MYSQLD = "mysqld";
    public static String SECTION_TDSD = "tdsd";
    public static String SECTION_USERS = "users";
    public static String SECTION_COMMON = "common";
    public static String SECTION_DATABASES = "databases";
    public static String SECTION_ACL = "acl";
    public static String SECTION_MYSQL_VARS = "mysql_vars";
    public static String SECTION_CONFIG = "config";

    /**
     * Used when no config-file option is given; if the file does not exist, startup continues with
     * defaults and command-line values.
     */
    public static String DEFAULT_CONFIG_FILE = "CData.JDBC.CosmosDB.Remoting.ini";

    /**
     * Adds the specified option.
     *
     * @param options the options collection.
     * @param longName the longname for the option.
     * @param alias the alias for the option.
     * @param description the description of the option.
     */
    static void addOption(CommandOptions options, String longName, String alias, String description)
        throws SqlException {

        // A plain flag with no argument, so the seven-argument form registers it under both its
        // long name and its alias.
        addOption(options, longName, alias, description, false, false, null);
    }

    /**
     * Adds the specified option.
     *
     * @param options the options collection.
     * @param longName the longname for the option.
     * @param alias the alias for the option.
     * @param description the description of the option.
     * @param hasArg whether the option takes an argument.
     */
    static void addOption(CommandOptions options, String longName, String alias, String description, boolean hasArg)
        throws SqlException {

        // optionalArg is false, so when hasArg is true the argument is required and its help name
        // is the long name, not an argument name.
        addOption(options, longName, alias, description, hasArg, false, null);
    }

    /**
     * Adds the specified option with an optional argument.
     *
     * @param options the options collection.
     * @param longName the longname for the option.
     * @param alias the alias for the option.
     * @param description the description of the option.
     * @param argumentName the name of the argument.
     */
    static void addOption(CommandOptions options,
			  String longName,
			  String alias,
			  String description,
			  String argumentName)
        throws SqlException {

        // The argument may be omitted, and the option is registered by long name only; the alias
        // passed in is not used.
        addOption(options, longName, alias, description, true, true, argumentName);
    }

    /**
     * Adds the specified option.
     *
     * @param options the options collection.
     * @param longName the longname for the option.
     * @param alias the alias for the option.
     * @param description the description of the option.
     * @param hasArg whether the option takes an argument.
     * @param optionalArg whether the argument is optional.
     * @param argumentName the name of the argument.
     */
    static void addOption(CommandOptions options,
			  String longName,
			  String alias,
			  String description,
			  boolean hasArg,
			  boolean optionalArg,
			  String argumentName)
        throws SqlException {

	// Three shapes are built: optional argument without alias, required argument with alias, and
	// flag with alias.
	if (hasArg) {
	    if (optionalArg) {
		// create() without an alias means lookups for this option must use its long name.
		options.add(new OptionBuilder().withLongOpt(longName).
			    hasArg().
			    withArgName(argumentName).
			    hasOptionalArg().
			    withDescription(description).create());
	    } else {
		// The argument name shown is the long name, so an argumentName passed here would have no
		// effect.
		options.add(new OptionBuilder().withLongOpt(longName).
			    hasArg().
			    withArgName(longName).
			    withDescription(description).create(alias));
	    }
	} else {
	    options.add(new OptionBuilder().withLongOpt(longName).withDescription(description).create(alias));
	}
    }

    /**
     * Starts up a server.
     *
     * @param session the server to start
     * @param cli the <code>CommandLineArgs</code> that
     * defines the command line arguments
     * @param productName the name of the product used in
     * messaging for the listener.
     * @throws Exception throws an exception if there was a problem
     * while starting the server
     */
    public static void startServer(AbstractSession session,
				   CommandLineArgs cli,
				   String productName) throws Exception {

        session.setProductName(productName);
        
        // Options and the help printer are made before the try so the catch block can print help
        // with them.
        CommandOptions options = buildOptions();
	HelpPrinter helpFormatter = new HelpPrinter();
	try {
	    // Help returns before any session is created or config read, so the help option never
	    // starts a server.
	    if (cli.hasOption(HELP_ALIAS)) {
		helpFormatter.printHelp(productName, options);
		return;
	    }

            // Built-in defaults; 3306, 25, 20 and 7200 match the defaults stated in the option
            // help texts.
            String database = "";
	    String username = "";
	    String password = "";
	    int port = 3306; 
            int connections = 25;
	    int sessiontimeout = 20;
	    int clienttimeout = 7200;
	    String protocol = PROTOCOL_MYSQL;
	    String connection = null;
            String rtk = "";
	    int verbosity = 1;
            int logFormat = 2;
            String logs = null;
            String configfile = DEFAULT_CONFIG_FILE;
	    IniFile config = null;
            // Maps upper-cased database names to built connection strings; it feeds the key
            // lookup, the logged strings and the choice of database to test.
            Hashtable connections2 = new Hashtable();
       	    Vector databases = null;
            Vector users = null;
	    Vector acl = null;
	    // Maps each acl key to the array of its comma-separated values.
	    Hashtable aclntries = new Hashtable();
            // The SSL settings are read only from the config file; no command-line option sets
            // them.
            String cert = "";
            String subject = "";
            String password2 = "";

	    // set protocol before sessions are created
	    if (cli.hasOption(PROTOCOL_ALIAS)) {
		protocol = cli.getOptionValue(PROTOCOL_ALIAS);
	    }
	    // A protocol from the config's common section can still replace this value further down.
	    session.setProtocolName(protocol);
	    
	    // set the location of the configfile
	    if (cli.hasOption(CONFIG_FILE_ALIAS)) {
		configfile = cli.getOptionValue(CONFIG_FILE_ALIAS);
	    }

	    // create initial session used to load connection info
	    session.createSession();
	    
	    // load the settings from a valid configfile
	    if (!StringUtils.isNullOrEmpty(configfile) && StringUtils.fileExists(configfile)) {
		// A null result from IniFile.load is treated the same as a missing file: the whole config
		// block is skipped.
		config = IniFile.load(configfile);
		if (config != null) {
		    if (config.hasSection(SECTION_COMMON)) {
			// A protocol in the common section overrides the command-line value, and the session
			// is created again so it uses the new protocol.
			if (!StringUtils.isNullOrEmpty(config.getValue(SECTION_COMMON, PROTOCOL))) {
                            protocol = config.getValue(SECTION_COMMON, PROTOCOL);
			    session.setProtocolName(protocol);
			    session.createSession();
			}
		    }
		    
		    // Server settings come from the tdsd section when the protocol is TDS, compared
		    // ignoring case, and from mysqld for any other protocol.
		    String section = SECTION_MYSQLD;
		    if ((protocol != null) && protocol.equalsIgnoreCase(PROTOCOL_TDS)) {
			section = SECTION_TDSD;
		    }
		    
		    if (config.hasSection(section)) {
			if (!StringUtils.isNullOrEmpty(config.getValue(section, PORT))) {
                            // Values go through Integer.parseInt; a non-numeric value throws, and
                            // the outer catch turns that into a failed startup.
                            port = Integer.parseInt(config.getValue(section, PORT));
			}
			if (!StringUtils.isNullOrEmpty(config.getValue(section, MAX_CONNECTIONS))) {
                            connections = Integer.parseInt(config.getValue(section, MAX_CONNECTIONS));
			}
			if (!StringUtils.isNullOrEmpty(config.getValue(section, SESSION_TIMEOUT))) {
                            sessiontimeout = Integer.parseInt(config.getValue(section, SESSION_TIMEOUT));
			}
			if (!StringUtils.isNullOrEmpty(config.getValue(section, CLIENT_TIMEOUT))) {
                            clienttimeout = Integer.parseInt(config.getValue(section, CLIENT_TIMEOUT));
			}
			if (!StringUtils.isNullOrEmpty(config.getValue(section, VERBOSITY))) {
                            verbosity = Integer.parseInt(config.getValue(section, VERBOSITY));
			}
                        // Unlike the other keys, the log file is copied even when its value is
                        // empty.
                        logs = config.getValue(section, LOG_FILE);

                        if (!StringUtils.isNullOrEmpty(config.getValue(section, SSL_CERT))) {
                            cert = config.getValue(section, SSL_CERT);
                        }
                        if (!StringUtils.isNullOrEmpty(config.getValue(section, SSL_SUBJECT))) {
                            subject = config.getValue(section, SSL_SUBJECT);
                        }
                        if (!StringUtils.isNullOrEmpty(config.getValue(section, SSL_PASSWORD))) {
                            password2 = config.getValue(section, SSL_PASSWORD);
                        }

                        // Both keys go through toLogFormat into the same variable; the rotation
                        // scheme is read second, so when both are present its value is used.
                        if (!StringUtils.isNullOrEmpty(config.getValue(section, LOG_FORMAT))) {
                            logFormat = toLogFormat(
                                Integer.parseInt(config.getValue(section, LOG_FORMAT)));
                        }
                        if (!StringUtils.isNullOrEmpty(config.getValue(section, LOG_ROTATION_SCHEME))) {
                            logFormat = toLogFormat(
                                Integer.parseInt(config.getValue(section, LOG_ROTATION_SCHEME)));
                        }
		    }

		    if (config.hasSection(SECTION_USERS)) {
			// The keys of the users section are user names; each value is that user's password,
			// looked up when users are added.
			users = config.getKeys(SECTION_USERS);
		    }
		    
		    if (config.hasSection(SECTION_DATABASES)) {
			// The keys of the databases section are database names; each value is a connection
			// string.
			databases = config.getKeys(SECTION_DATABASES);
		    }

		    if (config.hasSection(SECTION_ACL)) {
			acl = config.getKeys(SECTION_ACL);
			Iterator it = acl.iterator();
			while (it.hasNext()) {
			    String orgin = (String)it.next();
			    // Each acl value is split on commas, so a value "u1,u2" becomes two entries that
			    // are later granted on that key.
			    aclntries.put(orgin, StringUtils.split(config.getValue(SECTION_ACL, orgin), ","));
			}
		    }

		    // The mysql_vars entries become session properties whatever the protocol, with keys
		    // and values trimmed.
		    if (config.hasSection(SECTION_MYSQL_VARS)) {
			Vector vars = config.getKeys(SECTION_MYSQL_VARS);
			if (vars != null) {
			    Iterator it = vars.iterator();
			    while (it.hasNext()) {
				String var = (String)it.next();
				String value = config.getValue(SECTION_MYSQL_VARS, var);
				session.setProperty(var.trim(), value.trim());
			    }
			}
		    }

		    // The config section is applied only for the TDS protocol.
		    if (protocol.equalsIgnoreCase(PROTOCOL_TDS)) {
			if (config.hasSection(SECTION_CONFIG)) {
			    Vector vars = config.getKeys(SECTION_CONFIG);
			    if (vars != null) {
				Iterator it = vars.iterator();
				while (it.hasNext()) {
				    String var = (String)it.next();
				    String value = config.getValue(SECTION_CONFIG, var);
				    session.setProperty(var.trim(), value.trim());
				}
			    }
			}
		    }
		}
	    }

	    // Command-line values are read after the config file, so each one present overrides the
	    // config value.
	    if (cli.hasOption(CONNECTION_ALIAS)) {
		connection = cli.getOptionValue(CONNECTION_ALIAS);
	    }
	    if (cli.hasOption(DATABASE_ALIAS)) {
		database = cli.getOptionValue(DATABASE_ALIAS);
	    }
	    if (cli.hasOption(USER_ALIAS)) {
		username = cli.getOptionValue(USER_ALIAS);
	    }
	    if (cli.hasOption(PASSWORD_ALIAS)) {
		password = cli.getOptionValue(PASSWORD_ALIAS);
	    }
	    if (cli.hasOption(PORT_ALIAS)) {
		// As with the config values, a non-numeric number here makes startup fail through the
		// outer catch.
		port = Integer.parseInt(cli.getOptionValue(PORT_ALIAS));
	    }
	    if (cli.hasOption(MAX_CONNECTIONS_ALIAS)) {
		connections = Integer.parseInt(cli.getOptionValue(MAX_CONNECTIONS_ALIAS));
	    }
	    if (cli.hasOption(SESSION_TIMEOUT)) {
		sessiontimeout = Integer.parseInt(cli.getOptionValue(SESSION_TIMEOUT));
	    }
	    if (cli.hasOption(CLIENT_TIMEOUT)) {
		clienttimeout = Integer.parseInt(cli.getOptionValue(CLIENT_TIMEOUT));
	    }
	    if (cli.hasOption(VERBOSITY_ALIAS)) {
		verbosity = Integer.parseInt(cli.getOptionValue(VERBOSITY_ALIAS));
	    }
	    if (cli.hasOption(LOG_FILE_ALIAS)) {
		logs = cli.getOptionValue(LOG_FILE_ALIAS);
	    }
            if (cli.hasOption(LOG_FORMAT_ALIAS)) {
                logFormat = toLogFormat(
                    Integer.parseInt(cli.getOptionValue(LOG_FORMAT_ALIAS)));
            }

	    // session has been created so we can log at this point
	    session.setProperty(AbstractSession.VERBOSITY_KEY, Integer.valueOf(verbosity));
	    session.setProperty(AbstractSession.LOG_FILE_KEY,  logs);
            session.setProperty(AbstractSession.LOG_FORMAT_KEY, Integer.valueOf(logFormat));
            // initLogger uses the verbosity, file and format properties just set, so they must be
            // set before it is called.
            session.initLogger();

            // load the SSL certificate
            if (!StringUtils.isNullOrEmpty(cert) && StringUtils.fileExists(cert)) {
                // loadCertificate gets type code 2 when getExtension reports .pfx, ignoring case,
                // and 6 otherwise; a certificate path that does not exist is skipped without
                // error.
                int type = 6;
                if (StringUtils.equalsIgnoreCase(".pfx", StringUtils.getExtension(cert))) {
                    type = 2;
                }
                session.loadCertificate(type,
                    cert,
                    password2,
                    subject);
            }

	    // add the users (only one user if they were passed in on the command line
	    if (StringUtils.isNullOrEmpty(username)) {
		// With no user on the command line, every config user is added and enabled, with the
		// password from its value.
		if ((config != null) && (users != null)) {
		    Iterator it = users.iterator();
		    while (it.hasNext()) {
			String value = (String)it.next();
			session.addUser(value.trim(), config.getValue(SECTION_USERS, value));
			session.enableUser(value.trim());
		    }
		}
	    } else {
		// A command-line user with a password becomes the only user, and the config's users
		// section is not read.
		if (!StringUtils.isNullOrEmpty(password)) {
		    session.addUser(username.trim(), password);
		    session.enableUser(username.trim());
		} else if ((config != null) && (users != null)) {
		    // A command-line user without a password is matched against config users ignoring case
		    // and surrounding spaces, and takes that entry's password; if nothing matches, no user
		    // is added.
		    Iterator it = users.iterator();
		    while (it.hasNext()) {
			String value = (String)it.next();
			if (StringUtils.equalsIgnoreCase(value.trim(), username.trim())) {
			    session.addUser(value.trim(), config.getValue(SECTION_USERS, value));
			    session.enableUser(value.trim());
			}
		    }
		}
	    }

	    // if they didn't pass a database, then add them all, user choses what they connect to
	    if (StringUtils.isNullOrEmpty(database)) {
		// With no database named on the command line, every config database is added and clients
		// choose among them.
		if ((config != null) && (databases != null)) {
        	    Iterator it = databases.iterator();
        	    // single is true when a connection string came from the command line; then every
        	    // config database name maps to that one string instead of its own value.
        	    boolean single = true;
        	    if (StringUtils.isNullOrEmpty(connection)) {
            		single = false;
        	    }
        	    while (it.hasNext()) {
            		String dbName = (String)it.next();
            		String value = null;
            		if (!single) {
                	    value = config.getValue(SECTION_DATABASES, dbName);
            		} else {
                	    value = connection;
            		}
            		// Each string is built, trimmed, added to the session and recorded under the
            		// upper-cased name, so lookups by database name ignore case.
            		value = ConnectionStringBuilder.buildConnectionString(value);
                	session.addDatabase(dbName.trim(), value.trim());
                	connections2.put(dbName.trim().toUpperCase(), value.trim());
        	    }
        	    // Without a command-line string, connection becomes the first config database's
        	    // string; with databases sales and hr it is the built string for sales, used for
        	    // the emptiness check and the default test.
        	    if (!single) {
				if (databases != null && databases.size() > 0) {
			    String dbName = (String)databases.get(0);
                	    connection = (String)connections2.get(dbName.trim().toUpperCase());
            		}
        	    }
		}
            } else {
        	// add a single database
        	if (!StringUtils.isNullOrEmpty(connection)) {
            	    // A named database with a command-line string: only that pair is added.
            	    connection = ConnectionStringBuilder.buildConnectionString(connection);
            	    session.addDatabase(database.trim(), connection.trim());
        	} else if ((config != null) && (databases != null)) {
            	    // Without a command-line string, config entries are scanned for a name equal
            	    // to the named database ignoring case and spaces; only that entry is added,
            	    // and connection then holds its built string.
            	    Iterator it = databases.iterator();
            	    while (it.hasNext()) {
                	String value = null;
                	String dbname = (String)it.next();
                	value = config.getValue(SECTION_DATABASES, dbname);
                	connection = ConnectionStringBuilder.buildConnectionString(value);
                	if (StringUtils.equalsIgnoreCase(dbname.trim(), database.trim())) {
                    	    session.addDatabase(dbname.trim(), connection.trim());
                    	    break;
                	}
            	    }
        	}
        	// The named database is recorded under its upper-cased name with the final connection
        	// string.
        	connections2.put(database.trim().toUpperCase(), connection.trim());
            }

	    // if a custom rtk is specified, take the first
	    if (connections2.size() > 0) {
		Iterator it = connections2.values().iterator();
		while (it.hasNext()) {
		    // The key is looked up ignoring case in each parsed string; values are visited in
		    // hashtable order, not insertion order, so with several strings carrying it the winner
		    // is not defined by the config order.
		    rtk = findIgnoreCase(ConnectionStringProcessor.parse((String)it.next()), AbstractSession.RTK_KEY);
		    if (null != rtk) {
			session.setProperty(AbstractSession.RTK_KEY, rtk);
			break;
		    }
		}
	    }

	    // An acl section decides all grants: each key is granted to each user in its list, e.g.
	    // key sales with "u1,u2" gives two grants.
	    if (null != acl) {
		Iterator it = acl.iterator();
		while (it.hasNext()) {
		    String dbName = (String)it.next();
		    String[] values = (String[])aclntries.get(dbName);
		    if (values != null) {
			for (int i = 0; i < values.length; i++) {
			    session.grantAccess(dbName.trim(), values[i].trim());
			}
		    }
		}
	    } else if ((databases != null) && (users != null)) {
		// Without acl but with both config sections, every user gets every database; 2 databases
		// and 3 users give 6 grants.
		if ((databases != null) && (users != null)) {
		    Iterator dbcon = databases.iterator();
		    while (dbcon.hasNext()) {
			String dbName = (String)dbcon.next();
			Iterator dbusers = users.iterator();
			while (dbusers.hasNext()) {
			    String user = (String)dbusers.next();
			    session.grantAccess(dbName.trim(), user.trim());
			}
		    }
		}
	    } else {
		// Otherwise the single named database is granted to the single command-line user.
		session.grantAccess(database.trim(), username.trim());
	    }

	    // A failure to write the startup line is logged, but startup continues.
	    try {
		// write the startup message to the log file
		String msg = Messages.format("{0} remoting server is starting.", new Object[]{productName});
                // The log path is resolved from both the log file setting and the log format.
                StringUtils.appendToFile(msg, LogFileResolver.resolve(logs, logFormat));

	    } catch (SqlException se) {
		session.logError(Messages.format("The remoting server can't write to the log file at '{0}'. Error: {1}.",
				new Object[]{LogFileResolver.resolve(logs, logFormat), se.getMessage()}));

	    }

	    // make sure we have a valid connection string before proceeding
	    if (StringUtils.isNullOrEmpty(connection)) {
		// Thrown inside the try, so it ends in the catch below like any other startup failure.
		throw Messages.createException("", "The connection string cannot be empty.", new Object[0]);
	    }


	    // Connection strings are masked before logging; for all databases the strings come from
	    // connections2, matched by upper-cased name.
	    if (!StringUtils.isNullOrEmpty(database)) {
		session.logInfo(Messages.format("The database [{0}] connection string is {1}.",
				new Object[]{database, StringUtils.maskConnectionString(connection)}));
	    } else if (databases != null) {
		Iterator it = databases.iterator();
		while (it.hasNext()) {
		    String value = null;
		    String dbname = (String)it.next();
		    // read from the hashtable on display
		    value = (String)connections2.get(dbname.trim().toUpperCase());
		    session.logInfo(Messages.format("The database [{0}] connection string is {1}.",
				    new Object[]{dbname, StringUtils.maskConnectionString(value)}));
		}
	    }

	    if (cli.hasOption(TEST)) {
		String value = cli.getOptionValue(TEST);
		// The test value is matched case-insensitively against the recorded names; an empty or
		// unknown name falls back to the default connection.
		if (!StringUtils.isNullOrEmpty(value) && 
		    connections2.containsKey(value.toUpperCase())) {
		    session.testConnection((String)connections2.get(value.toUpperCase()));
		} else {
		    session.testConnection(connection);
		}
	    } else {
		session.testConnection(connection);
	    }
	    
	    session.logInfo(Messages.get("Connection test successful."));

	    session.setPort(port);
	    session.setMaxConnections(connections);
	    session.setSessionTimeout(sessiontimeout);
	    // A client timeout of zero or less is not passed on; the session timeout is always
	    // applied.
	    if (clienttimeout > 0) {
		session.setClientTimeout(clienttimeout);
	    }

	    // Port, connection limit and timeouts are set first because start is the last
	    // configuration step.
	    session.start();
	    session.logInfo(Messages.format("{0} running on port {1}.", new Object[]{session.getDriverName(), "" + port}));

	} catch (Exception ae) {
	    // Every failure in startup lands here, including parse errors and a failed connection
	    // test.
	    session.logError(Messages.format("Error: {0}", new Object[]{StringUtils.getErrorMessage(ae)}));
	    helpFormatter.printHelp(productName, options);
	    if (session != null) {
		try {
		    // Errors while stopping are ignored so that the exception below is the one the caller
		    // sees.
		    session.stop();
		} catch (Exception e) {}
	    }

	    // The caught exception is only logged; callers get this generic exception without its
	    // cause.
	    throw Messages.createException("RemotingException", "The remoting daemon cannot be started.", new Object[0]);
	}
    }

    /**
     * Starts the server and keeps it running until the process ends.
     *
     * @param session the server to start
     * @param cli the command line arguments
     * @param productName the name of the product
     * @throws Exception when the server cannot be started
     */
    public static void run(AbstractSession session, CommandLineArgs cli, String productName) throws Exception {
        // Only delegates to startServer, so run and startServer fail in the same way.
        startServer(session, cli, productName);
    }

    /**
     * Builds the options for this CLI.
     *
     * @return the options.
     */
    public static CommandOptions buildOptions() throws SqlException {
        // A fresh set is built on each call, so help output and parsing share the same
        // definitions.
        CommandOptions options = new CommandOptions();

        addOption(options, HELP, HELP_ALIAS, Messages.get("Display this help and exit."));
        addOption(options, DATABASE, DATABASE_ALIAS, 
		  Messages.get("The database that clients will use to connect." +
		  " If multiple databases are specified in the config" +
	          " file, connections are allowed to only the database" +
		  " specified on the command line."), true);	  
        addOption(options, USER, USER_ALIAS, 
		  Messages.get("The user allowed to connect. Use a configuration file" +
		  " to configure multiple users. If a user is specified on" +
		  " the command line, then only that user is given access."), true);	  
        addOption(options, PASSWORD, PASSWORD_ALIAS, 
		  Messages.get("The password for the user specified with the user option." +
		  " If both user and password are set on the command line," +
		  " the users section in the config file is ignored."), true);
        addOption(options, CONNECTION, CONNECTION_ALIAS, 
		  Messages.get("The connection string used to connect to the data source being" +
		  " surfaced.  If no connection string is specified on the command line," +
		  " the connection string is read from the config file."), true);
        addOption(options, PORT, PORT_ALIAS, Messages.get("The port number to use to listen for" +
		  " TCP/IP connections. The default is 3306."), true);

        addOption(options, MAX_CONNECTIONS, MAX_CONNECTIONS_ALIAS, 
		  Messages.get("The maximum number of allowed TCP/IP connections. The default" +
		  " value is 25 connections."), true);

        // These options have no alias, so startServer matches them by long name.
        addOption(options, SESSION_TIMEOUT, null,
            Messages.get("The session timeout time in seconds. The default is 20."), true);

        addOption(options, CLIENT_TIMEOUT, null,
            Messages.get("The client inactivity timeout time in seconds. The default is 7200."), true);

        addOption(options, CONFIG_FILE, CONFIG_FILE_ALIAS, 
		  Messages.get("The path of the configuration file for the daemon."), true);

        addOption(options, PROTOCOL, PROTOCOL_ALIAS, 
		  Messages.get("The protocol used for remoting. The options are MYSQL" +
		  " or TDS. The default value is MYSQL."), true);


        addOption(options, LOG_FILE, LOG_FILE_ALIAS, Messages.get("The path of the logfile."), true);

        addOption(options, VERBOSITY, VERBOSITY_ALIAS, 
		  Messages.get("The verbosity of the log. The options are 1 (errors only)" +
		  " or 2 (informational). The default is 1."), true);

        // The test option takes an optional database name and, having an empty alias, is
        // registered by long name only.
        addOption(options, TEST, "",
		  Messages.get("The database to test the connection with. If this property" + 
		  " is not specified, the default database is used."), "Database");

        addOption(options, NODE_ID, NODE_ID_ALIAS, Messages.get("Displays the NodeId of this machine."));
        addOption(options, BUILD, BUILD_ALIAS, Messages.get("Displays the build number of this JDBC driver."));
        addOption(options, LICENSE, LICENSE_ALIAS,
		  Messages.get("Installs the license on this machine. This option will prompt you for" +
		  " the type of license and other details."));
	
        addOption(options, VERSION, null, Messages.get("Displays the version of the driver."));

        return options;
    }

    /**
     * Parses the specified arguments.
     *
     * @param argv arguments to be parsed.
     * @return the parsed commandline.
     * @throws Exception if the arguments cannot be parsed
     */
    public static CommandLineArgs parseArgs(String[] argv)
        throws Exception {
        // Parses against a freshly built option set; parse errors propagate to the caller.
        return new ArgsParser().parse(buildOptions(), argv);
    }


    /**
     * Normalizes a log format value; values other than 0 to 3 become 1.
     *
     * @param format the configured log format
     * @return the log format to use
     */
    private static int toLogFormat(int format) {
	// Values from 0 to 3 pass through unchanged; any other value, such as 5 or -1, becomes 1.
	switch (format) {
	    case 0: {
		return 0;
	    }
	    case 1: {
		return 1;
	    }
	    case 2: {
		return 2;
	    }
            case 3: {
                return 3;
            }
	    default: {
		return 1;
	    }
	}
    }


    /**
     * Finds the value of the key that equals the specified name,
     * ignoring case.
     *
     * @param table the hashtable to be searched.
     * @param name the key to be matched.
     * @return the value of the matched key; <code>null</code> if none matches
     */
    private static String findIgnoreCase(Hashtable<String, String> table, String name) {
 	// Returns the value of the first key, in the table's iteration order, that matches ignoring
 	// case; a null or empty table gives null.
 	String key = null;
	if (table != null && table.size() > 0) {
	    Iterator keys = table.keySet().iterator();
	    while (keys.hasNext()) {
		key = (String)keys.next();
		if (StringUtils.equalsIgnoreCase(key, name)) {
		    return table.get(key);
		}
	    }
	}
	return null;
    }
}
