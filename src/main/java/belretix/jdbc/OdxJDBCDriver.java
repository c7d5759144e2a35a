/*
 * Registers a java.sql.Driver with DriverManager when the class loads and turns jdbc:belretix:
 * URLs into router or plain driver connections. connect strips the prefix, lets
 * checkForConnectOptions pull the strict or relaxed flag and a client trace file out of the
 * ;-separated logon, expands ${VAR} references through translatePath, and opens the connection
 * with the resulting string and flag. Version numbers come from the native version string, parsed
 * in OdxCLJStatus.
 */
package belretix.jdbc;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;

import belretix.client.OdxCLJConnectionMgr;
import belretix.client.OdxCLJException;
import belretix.client.OdxCLJStatus;
import belretix.client.OdxCLJTrace;

// Entry point for belretix driver
public final class OdxJDBCDriver implements Driver 
{
	private static String SUBNAME_PREFIX = "jdbc:belretix:";
	private static String DRIVER_PREFIX = SUBNAME_PREFIX + "driver:";
	private static String ROUTER_PREFIX = SUBNAME_PREFIX + "router:";

	private static boolean DEFAULT_STRICT_CHECK = false;
	/**
	 * Reset and set by each checkForConnectOptions call and read straight afterwards by connect,
	 * so it holds only the choice from the last URL parsed.
	 */
	private boolean m_strictCheck = DEFAULT_STRICT_CHECK;

	static {
		try {
			OdxCLJTrace.print ("Loading OdxJDBC class...");
			// Runs once when the class is loaded; a registration failure is only traced, so
			// loading the class still succeeds.
			DriverManager.registerDriver(new OdxJDBCDriver ());
		}
		catch ( SQLException e ) {
			OdxCLJTrace.print ("Unable to load or register OdxJDBC driver");
			OdxCLJTrace.print (e);
		}
	}


	////////////////////////////////////////////////////////////
	//	 	Implementation of java.sql.Driver interface
	////////////////////////////////////////////////////////////


	// Connects to the specified URL; one at a time, since the options parsed go through m_strictCheck
	public synchronized Connection connect (String url, Properties info)
	throws SQLException
	{
		OdxCLJTrace.print("OdxJDBCDriver.connect(" + url + ")");

		if (url != null) {
			// The prefix match uses a lowercased copy, but the logon is cut from the original url,
			// so its case is kept.
			String lurl = url.toLowerCase ();

			// Router and driver prefixes must be tested before the bare prefix, which both also
			// begin with; otherwise "jdbc:belretix:driver:x" would open a plain connection to
			// "driver:x".
			if (lurl.startsWith (ROUTER_PREFIX)) {
				String routerLogon = url.substring(ROUTER_PREFIX.length());
				routerLogon = checkForConnectOptions(routerLogon);
				OdxJDBCRouterConnection routerConnection = new OdxJDBCRouterConnection();
				routerConnection.open(translatePath(routerLogon),info,m_strictCheck);
				return routerConnection;
			}

			if (lurl.startsWith (DRIVER_PREFIX)) {
				String connectLogon = url.substring(DRIVER_PREFIX.length());
				connectLogon = checkForConnectOptions(connectLogon);
				OdxJDBCConnection drvConnection = new OdxJDBCConnection();
				drvConnection.open(translatePath(connectLogon),info,m_strictCheck);
				return drvConnection;
			}

            if (lurl.startsWith (SUBNAME_PREFIX)) {
                String connectLogon = url.substring(SUBNAME_PREFIX.length());
                connectLogon = checkForConnectOptions(connectLogon);
                OdxJDBCConnection drvConnection = new OdxJDBCConnection();
                drvConnection.open(translatePath(connectLogon),info,m_strictCheck);
                return drvConnection;
            }
		}

		// Null for a null or foreign URL, as the Driver contract expects, so DriverManager can try
		// other drivers.
		return null;
	}


	// Does the driver handle the given URL?
	public boolean acceptsURL (String url)
	{
		OdxCLJTrace.print("Driver.acceptsURL(" + url + ")");
		if (url == null)
			return false;

		String lurl = url.toLowerCase ();

		if (lurl.startsWith (DRIVER_PREFIX))
			return true;

		if (lurl.startsWith (ROUTER_PREFIX))
			return true;

        if (lurl.startsWith (SUBNAME_PREFIX))
            return true;

		return false;
	}


	// Get possible properties for the given URL
	public DriverPropertyInfo[] getPropertyInfo (String url, 
								     Properties prop) throws SQLException
	{
		OdxCLJTrace.print("Driver.getPropertyInfo(" + url + ")");
		// No properties are described for any URL.
		return new DriverPropertyInfo[0];
	}


	public int getMajorVersion() {
		return OdxCLJStatus.getDriverMajorVersion();
	}


	public int getMinorVersion() {
		return OdxCLJStatus.getDriverMinorVersion();
	}


	public boolean jdbcCompliant () {
		return true;
	}


	public java.util.logging.Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw OdxJDBCConnection.unsupported();
	}


	// Closes the pooled connections held by the connection manager
	public static void closeConnectionPooling() throws SQLException {
		OdxCLJConnectionMgr.close ();
	}

	/**
	 * Replaces each ${NAME} with that environment variable, so "${HOME}/db" with HOME=/h gives
	 * "/h/db". An unset variable leaves its placeholder in place, and a "${" with no closing brace
	 * stops the scan.
	 */
	protected static String translatePath(String path)
	{
		int envStart = 0;
		int envEnd;
		String envVar;
		String envValue;

		while( (envStart = path.indexOf("${",envStart)) != -1) {
			envEnd = path.indexOf('}',envStart);
			if ( envEnd == -1 )
				break;
			envVar = path.substring(envStart+2,envEnd);
			envValue = System.getenv(envVar);
			OdxCLJTrace.print("Translating: " + path);
			if ( envValue != null ) {
				// replace "${...}" with the environment "..." value
				path = path.substring(0,envStart) + envValue +
					   path.substring(envEnd+1);
			}
			OdxCLJTrace.print("Environment: " + envVar + " = " + envValue);
			OdxCLJTrace.print("Translation: " + path);
			// Resumes one character past the current match start, so a placeholder that was left
			// in place is skipped.
			envStart++;
		}
		return path;
	}

	private String checkForConnectOptions(String logon)
	throws SQLException
	{
		// Trace of "db;strict;clienttracefile=t.log;mode=1": "strict" sets the flag and is cut,
		// giving "db;clienttracefile=t.log;mode=1". The trace file is then opened and that token
		// cut, giving "db;mode=1". "mode=1" is kept, so "db;mode=1" is returned.
		m_strictCheck = DEFAULT_STRICT_CHECK;
		int index = 0;
		boolean foundStrictOrRelaxed = false;
		for (;;) {
			index = logon.indexOf(';',index);
			if ( index < 0 )
				break;
			index = index + 1;
			int nextIndex = logon.indexOf(';',index);
			String token;
			if ( nextIndex < 0 )
				token = logon.substring(index);
			else
				token = logon.substring(index,nextIndex);
			if ( token.compareToIgnoreCase("strict") == 0 ) {
				// A second strict or relaxed token in the same logon is rejected, even if it
				// repeats the first.
				if ( foundStrictOrRelaxed )
					throw OdxCLJException.error(11104);
				foundStrictOrRelaxed = true;
				m_strictCheck = true;
			}
			else if ( token.compareToIgnoreCase("relaxed") == 0 ) {
				if ( foundStrictOrRelaxed )
					throw OdxCLJException.error(11104);
				foundStrictOrRelaxed = true;
				m_strictCheck = false;
			}
			else {
				int equalIndex = token.indexOf('=');
				// unknown options stay in the logon string
				if ( equalIndex < 0 || token.substring(0,equalIndex).compareToIgnoreCase("clienttracefile") != 0 )
					continue;
				// The path is everything after the first '=', trimmed; the trace is opened here,
				// before any connection exists.
				OdxCLJTrace.setLogWriter(token.substring(equalIndex+1).trim(),true);
				OdxCLJTrace.print("OdxJDBCDriver.connect(" + logon + ")");
			}
			if ( nextIndex < 0 ) {
				logon = logon.substring(0,index-1);
				break;
			}
			// Cuts the token and its leading ';' out. Stepping index back to that ';' makes the
			// next search find the separator that now follows.
			logon = logon.substring(0,index-1) + logon.substring(nextIndex);
			index--;
		}
		return logon;
	}
}

// vim:set ts=4 sw=4 noet:
