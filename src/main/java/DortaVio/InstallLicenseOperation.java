package DortaVio;

import cdata.jdbc.cosmosdb.cosmosdb2020LicenseInstaller;

import java.io.File;

/**
 * Installs a licence as <code>-license</code> does (the sys_activatelicense and sys_installtriallicense
 * procedures, op <code>coreInstallLicense</code>): the licence server activates the ProductKey (TRIAL when
 * there is none) for Name and Email on this machine, and the licence it signs is written to FileLocation
 * (the licence file there when it is a directory). A refusal is the error of the operation.
 */
public class InstallLicenseOperation implements Command {

	@Override
	public void execute(QueryContext2 context) throws SqlException {
		String key = context.getInput("ProductKey");
		String location = context.getInput("FileLocation");
		File file = StringUtils.isNullOrEmpty(location) ? LicenseManager.getLicenseFile() : new File(location);
		if (file.isDirectory()) {
			file = new File(file, LicenseManager.LICENSE_FILE_NAME);
		}
		String refusal;
		try {
			refusal = cosmosdb2020LicenseInstaller.activate(nz(context.getInput("Name")), nz(context.getInput("Email")),
				StringUtils.isNullOrEmpty(key) ? "TRIAL" : key, file);
		} catch (Exception e) {
			throw new SqlException("InstallLicense", "The license installation failed: " + e.getMessage(), e);
		}
		if (refusal != null) {
			throw new SqlException("InstallLicense", refusal);
		}
	}

	private static String nz(String s) {
		return s == null ? "" : s;
	}
}
