/*
 * Command-line entry point for the driver. It parses the arguments with DaemonMain and runs one
 * action, checked in this order: print host and node id, print build details, print version text,
 * install a license interactively, open a connection dialog when no arguments are given, or
 * otherwise start a RemotingDaemon. Any exception is printed and the process exits with status -1.
 */
package cdata.jdbc.cosmosdb;

import DortaVio.CommandLineArgs;
import DortaVio.CosmosDbDriverInfo;
import DortaVio.DaemonMain;
import DortaVio.ConnectionDialog;
import DortaVio.LicenseManager;
import DortaVio.RemotingDaemon;

import java.io.InputStreamReader;

public class CosmosDBDriverMain {
  public static void main(String[] args) {
    try {
      CommandLineArgs parsedArgs = DaemonMain.parseArgs(args);

      if (parsedArgs.hasOption(DaemonMain.NODE_ID_ALIAS)) {
        // The default survives a failed lookup, so a node id is still computed and printed,
        // followed by the lookup error.
        String hostname = "00000000";
        Exception ex = null;

        try {
          hostname = LicenseManager.LIC_GETHOSTNAME();
        } catch (Exception exc) {
          ex = exc;
        }

        String nodeid = LicenseManager.LIC_GETNODEID(hostname);

        System.out.println("Hostname: " + hostname + "\tNodeId: " + nodeid);

        if (ex != null) {
          System.out.println("Error getting hostname: " + ex.getMessage());
        }

        return;
      } else if (parsedArgs.hasOption(DaemonMain.BUILD_ALIAS)) {
        String helpUrl = CosmosDbDriverInfo.getDriverInfo("HelpURL");
        String sku = CosmosDbDriverInfo.getDriverInfo("SKU");
        System.out.println("7662\r\nSKU: " + sku + "\r\nHelp URL: " + helpUrl);

        return;
      } else if (parsedArgs.hasOption(DaemonMain.VERSION)) {
        System.out.println(
            "\r\nAcme JDBC Driver for Cosmos DB 2020 (Build: 20.0.7662.0)\r\nCopyright (c) 2020 Acme Corp. - All rights reserved.");

        return;
      } else if (parsedArgs.hasOption(DaemonMain.LICENSE_ALIAS)) {
        cosmosdb2020LicenseInstaller licenseInstaller = new cosmosdb2020LicenseInstaller();

        // The installer reads its answers from standard input, so this mode needs an interactive
        // console.
        licenseInstaller.setResponseReader(new InputStreamReader(System.in));
        licenseInstaller.install();

        return;
      } else if ((args == null) || (args.length == 0)) {
        new ConnectionDialog("en").show();
      } else {
        DaemonMain.run(new RemotingDaemon(), parsedArgs, "Acme JDBC Driver For Cosmos DB 2020");
      }
    } catch (Exception ex) {
      System.out.println("Error: " + ex.getMessage());
      System.exit(-1);
    }
  }
}
