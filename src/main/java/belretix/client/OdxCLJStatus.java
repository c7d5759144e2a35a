/*
 * Wraps one native client instance and a shared int status array, which it passes to the native
 * calls that report results or errors, turning a nonzero slot 0 or a non-null error buffer into an
 * SQLException through OdxCLJException. connect must succeed first, since it caches the endian and
 * read-only flags, version, environment names and timezone that the getters later return. Queries
 * and updates share the status array but use separate cursors: executeUpdate swaps its own cursor
 * id into slot 6 for the call and back out afterwards, and closeCursor and disconnect clear both.
 * SQL that sets the timezone is watched, so getTimezone tracks it.
 */
package belretix.client;

import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Properties;

public class OdxCLJStatus
{
	public static final int JDBC_MAJOR_VERSION		 = 1;
	public static final int JDBC_MINOR_VERSION		 = 3;

	// **************************
	// *** INSTANCE VARIABLES ***
	// **************************
	private long			m_instance;
	/**
	 * Allocated by the native layer in the constructor; native calls write error codes, counts and
	 * cursor ids into it in place, and the getters below read fixed slots from it.
	 */
	private int[]			m_oaStatus;
	private int				m_endian;
	private boolean			m_readOnly;
	/**
	 * Cursor id owned by executeUpdate, kept apart from the query cursor in slot 6; it is zero
	 * until an update runs and again after closeCursor succeeds.
	 */
	private int             m_updateCursor;
	private String			m_oaVersion;
	private String          m_environmentName;
	private String          m_environmentFile;
	private byte[] 			m_databaseInfo;
	private String          m_timezone; // primary sql timezone

	
	/**
	 * Creates the status array and the native instance handle; the connection, query, metadata and
	 * cleanup methods below pass both to the native layer.
	 */
	protected OdxCLJStatus()
	{
		m_oaStatus = OdxCLJNative.createStatus();
		m_instance = OdxCLJNative.createInstance();
	}

	private void setStatus(int[] status)
	{
		m_oaStatus = status;
	}

	protected int[] getStatus() { return m_oaStatus; }

	protected int getErrorCode() { return m_oaStatus[0]; }

	protected int getStatusCount() { return m_oaStatus[3]; }

	public int getStatusBufferLength() { return m_oaStatus[4]; }

	protected int getStatusCursor() { return m_oaStatus[6]; }

	protected int getStatusCPUTime() { return m_oaStatus[8]; }

	protected int getStatusElapsedTime() { return m_oaStatus[9]; }

	protected int getStatusParentCount() { return m_oaStatus[10]; }

	protected int getStatusPreIntersectCount() { return m_oaStatus[11]; }

	protected int getStatusColumnCount() { return m_oaStatus[12]; }

	protected int getStatusStatementId() { return m_oaStatus[13]; }

	protected int getStatusUpdateFlag() { return m_oaStatus[16]; }

    protected String getTimezone() { return m_timezone; }


    /**
     * Passes 0 in place of an instance handle, so the static version methods need no connected
     * object.
     */
    public static String getDriverVersion()
	{
		return OdxCLJNative.getOaVersion(0);
	}

	/**
	 * Takes the text before the first dot, so "1.3.7" gives 1; a version with no dot gives 0.
	 */
	public static int getDriverMajorVersion()
	{
		String version = OdxCLJNative.getOaVersion(0);
		int dot = version.indexOf('.');
		if ( dot == -1 )
			return 0;

		return Integer.parseInt(version.substring(0,dot));
	}

	/**
	 * Needs a second dot: "1.3.7" gives 3, while "1.3" or "1" gives 0.
	 */
	public static int getDriverMinorVersion()
	{
		String version = OdxCLJNative.getOaVersion(0);
		int minor = 0;
		int dot = version.indexOf('.');
		if ( dot != -1 ) {
			int nextDot = version.indexOf('.',dot+1);
			if ( nextDot != -1 )
				minor = Integer.parseInt(version.substring(dot+1,nextDot));	
		}
		return minor;
	}

	/**
	 * Writes id into slot 6 and hands back the previous value, so a caller can swap its own cursor
	 * in and later restore the old one.
	 */
	private int replaceStatusCursor(int id)
	{
		int oldId = m_oaStatus[6];
		m_oaStatus[6] = id;
		return oldId;
	}

	protected int getEndian() { return m_endian; }
	protected boolean getReadOnly() { return m_readOnly; }

	protected String getErrorMessage()
	{
		return OdxCLJNative.getErrorMessage(m_oaStatus);
	}

	protected static String getErrorMessage(int errorCode)
	{
		return OdxCLJNative.getStaticErrorMessage(errorCode);
	}

	private void trace(String data)
	{
		OdxCLJTrace.print(this,data);
	}

	/**
	 * Builds the option text sent to the native layer; user, password, names starting with ':' and
	 * null values are left out. HOSTOACONNECTOPTIONS is appended as raw text, and every other
	 * entry as name='value', each preceded by a space, so {mode=fast} gives " mode='fast'". Null
	 * or fully filtered properties give "".
	 */
	protected static String makeOptionString(Properties props)
	{
		if ( props == null )
			return "";

		StringBuffer sb = new StringBuffer();
		Enumeration propNames = props.propertyNames();
		while ( propNames.hasMoreElements() ) {
			String name = (String)propNames.nextElement();
			if ( name.equalsIgnoreCase("user") )
				continue;
			if ( name.equalsIgnoreCase("password") )
				continue;
			if ( name.startsWith(":") )
				continue;
			String value = props.getProperty(name);
			if ( value == null )
				continue;
			if ( name.equalsIgnoreCase("HOSTOACONNECTOPTIONS") ) {
				sb.append(" ").append(value);
			}
			else {
				sb.append(" ").append(name).append("='").append(value).append("'");
			}
		}

		return sb.length() == 0 ? "" : sb.toString();
	}

	protected void connect(String url, Properties props)
	throws SQLException
	{
		trace("connect");
		// These stay empty only when props is null; otherwise they take whatever getProperty
		// returns.
		String user = "";
		String password = "";
		if ( props != null ) {
			user = props.getProperty("user");
			password = props.getProperty("password");
		}
		String options = makeOptionString(props);
		// The user and password travel as separate arguments, because makeOptionString drops them
		// from the option text.
		byte[] errorInfo = OdxCLJNative.connect(url,options,m_oaStatus,user,password,m_instance);
		int errorStatus = m_oaStatus[0];
		if ( errorStatus != 0 ) {
			// On failure the native instance is disconnected before the exception is thrown, so a
			// failed connect leaves no session open.
			OdxCLJNative.disconnect(m_instance,m_oaStatus);
			throw OdxCLJException.error(errorInfo,errorStatus);
		}
		// Cached only after a successful connect; before that these fields keep their defaults of
		// 0, false or null.
		m_endian = OdxCLJNative.getEndianFlag(m_instance);
		m_readOnly = OdxCLJNative.getReadOnlyFlag(m_instance);
		m_oaVersion = OdxCLJNative.getOaVersion(m_instance);
		m_environmentName = OdxCLJNative.getEnvironmentName(m_instance);
		m_environmentFile = OdxCLJNative.getEnvironmentFile(m_instance);
		setDefaultTimezone();

		trace("OA Version     : " + m_oaVersion);
		String odbcsrvVersion = OdxCLJNative.getOdbcSrvVersion(m_instance);
		trace("ODBCSRV Version: " + odbcsrvVersion);
		String trdriverVersion = OdxCLJStatus.getDriverVersion();
		trace("OdxJDBC Version: " + trdriverVersion);
        trace("Timezone       : " + m_timezone);
		errorInfo = null;
	}

	protected byte[] executeSQL(String sql, Properties props, int options)
	throws SQLException
	{
		OdxCLJTrace.print("SQL: " + sql);
		String execOptions = makeOptionString(props);
		// On success the returned buffer is the result data, despite the variable name; on failure
		// it carries the error detail for the exception.
		byte[] errorInfo = OdxCLJNative.executeSQL(m_instance,m_oaStatus,execOptions,options,sql);
		// Thrown before checkForSetTimezone runs, so a failed SET TIMEZONE leaves the tracked
		// timezone unchanged.
		if ( m_oaStatus[0] != 0 )
			throw OdxCLJException.error(errorInfo,m_oaStatus[0]);

		checkForSetTimezone(sql);

		return errorInfo;
	}

	protected void executeUpdate(String sql)
	throws SQLException
	{
		OdxCLJTrace.print("SQL: " + sql);
		// Runs the update on m_updateCursor so the query cursor in slot 6 survives, then stores
		// whatever cursor id the native call left in slot 6 back into m_updateCursor. The swap
		// back happens before the error check, so slot 6 is restored even when the update fails.
		int saveCursor = this.replaceStatusCursor(m_updateCursor);
		byte[] errorInfo = OdxCLJNative.executeSQL(m_instance,m_oaStatus,"",0,sql);
		m_updateCursor = this.replaceStatusCursor(saveCursor);
		if ( m_oaStatus[0] != 0 )
			throw OdxCLJException.error(errorInfo,m_oaStatus[0]);

		errorInfo = null;

		checkForSetTimezone(sql);
	}

    // Track whether the user executed "SET TIMEZONE <string>" this should
    // overide the default timezone.
    private void checkForSetTimezone(String sql)
    {
        // Matching is on an uppercased copy, so the stored timezone is uppercased too. Trace: "set
        // timezone  Europe/Paris now" becomes "TIMEZONE  EUROPE/PARIS NOW" after the SET prefix,
        // then "EUROPE/PARIS" once the text from the first space is cut off.
        String sql2 = sql.trim().toUpperCase();
        if (sql2.startsWith("SET ")) {
            String sql3 = sql2.substring(4).trim();
            if (sql3.startsWith("TIMEZONE ")) {
                String timezone = sql3.substring(9).trim();
                // strip off any trailing commands
                int commandpos = timezone.indexOf(' ');
                if (commandpos != -1) {
                    timezone = timezone.substring(0, commandpos).trim();
                }
                // Support "DEFAULT" keyword
                if (timezone.startsWith("DEFAULT")) {
                    // Any token beginning with DEFAULT, not only the exact word, restores the
                    // native default.
                    setDefaultTimezone();
                } else {
                    this.m_timezone = timezone; // take the new timezone
                }
            }
        }
    }

    private void setDefaultTimezone()
    {
        // Asks the native instance for its timezone; a null answer is stored as "" so getTimezone
        // never returns null after connect.
        this.m_timezone = OdxCLJNative.getTimezone(m_instance);
        // fall back to an empty timezone
        if (this.m_timezone == null) {
            this.m_timezone = "";
        } 
    }   

	protected void fetch(byte[] odataTypes,byte[] odataRows, int odataNumRows,
						 byte[] odataOffsets)
	throws SQLException
	{
		byte[] errorInfo = OdxCLJNative.fetch(m_instance,m_oaStatus,odataNumRows,
										   		 odataTypes,odataRows,odataOffsets);
		// Unlike executeSQL, failure here is detected by a non-null error buffer rather than by
		// status slot 0.
		if ( errorInfo != null ) {
			throw OdxCLJException.error(errorInfo,m_oaStatus[0]);
		}
		return;
	}

	protected String getVersion()
	{
		return m_oaVersion;
	}

	protected String getEnvironmentName() { return m_environmentName; }
	protected String getEnvironmentFile() { return m_environmentFile; }

	protected int getDatabaseCount()
	throws SQLException
	{
		// The database list is fetched once and cached; later calls only count the cached buffer.
		if ( m_databaseInfo == null ) {
			byte[] errorInfo = OdxCLJNative.getDatabaseInfo(m_instance,m_oaStatus);
			if ( m_oaStatus[0] != 0 ) 
				throw OdxCLJException.error(errorInfo,m_oaStatus[0]);
			m_databaseInfo = errorInfo;
			errorInfo = null;
		}
		return OdxCLJNative.getInfoCount(m_databaseInfo);
	}

	/**
	 * Reads the cache filled by getDatabaseCount, so that method must have been called first.
	 */
	protected String getDatabaseName(int index)
	{
		return OdxCLJNative.getDatabaseName(m_databaseInfo,index);
	}

	protected byte[] getTableInfo(String catalogPattern, String schemaPattern, String namePattern, int tableTypes)
	throws SQLException
	{
		// Like the other catalog lookups below, this returns the native buffer on success and uses
		// that same buffer as error detail when slot 0 is nonzero.
		byte[] errorInfo = OdxCLJNative.getTableInfo(m_instance,m_oaStatus,catalogPattern,schemaPattern,namePattern,tableTypes);
		if ( m_oaStatus[0] != 0 )
			throw OdxCLJException.error(errorInfo,m_oaStatus[0]);

		return errorInfo;
	}

	protected byte[] getColumnInfo(String catalogPattern, String schemaPattern, String tablePattern, String columnPattern)
	throws SQLException
	{
		byte[] errorInfo = OdxCLJNative.getColumnInfo(m_instance,m_oaStatus,catalogPattern,schemaPattern,tablePattern,columnPattern);
		if ( m_oaStatus[0] != 0 )
			throw OdxCLJException.error(errorInfo,m_oaStatus[0]);

		return errorInfo;
	}

	protected byte[] getPrimaryKeys(String catalog, String schema, String table)
	throws SQLException
	{
		byte[] errorInfo = OdxCLJNative.getPrimaryKeys(m_instance,m_oaStatus,catalog,schema,table);
		if ( m_oaStatus[0] != 0 )
			throw OdxCLJException.error(errorInfo,m_oaStatus[0]);

		return errorInfo;
	}

	protected byte[] getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate)
	throws SQLException
	{
		byte[] errorInfo = OdxCLJNative.getIndexInfo(m_instance,m_oaStatus,catalog,schema,table,unique,approximate);
		if ( m_oaStatus[0] != 0 )
			throw OdxCLJException.error(errorInfo,m_oaStatus[0]);

		return errorInfo;
	}

	protected byte[] getComponentInfo(String catalogPattern, String schemaPattern, String namePattern, String componentId)
	throws SQLException
	{
		byte[] errorInfo = OdxCLJNative.getComponentInfo(m_instance,m_oaStatus,catalogPattern,schemaPattern,namePattern,componentId);
		if ( m_oaStatus[0] != 0 )
			throw OdxCLJException.error(errorInfo,m_oaStatus[0]);

		return errorInfo;
	}

	protected void cancel()
			  throws SQLException
	{
		byte[] errorInfo = OdxCLJNative.cancel(m_instance, m_oaStatus);
		if (errorInfo != null) {
			throw OdxCLJException.error(errorInfo,m_oaStatus[0]);
		}
	}

	protected void closeCursor()
	throws SQLException
	{
		// Calls the native close only when a query or update cursor is open, passing the update
		// cursor in slot 7; on error, both cursor ids are left as they were.
		if (this.getStatusCursor() != 0 || m_updateCursor != 0) {
			m_oaStatus[7] = m_updateCursor;
			byte[] errorInfo = OdxCLJNative.closeCursor(m_instance,m_oaStatus);
			if (errorInfo != null)
				throw OdxCLJException.error(errorInfo,m_oaStatus[0]);			
			this.m_updateCursor = 0;
			m_oaStatus[6] = 0; // reset statement	
		} 			
	}

	protected void disconnect()
	throws SQLException
	{
		// The native disconnect runs even if closeCursor throws; if both fail, the disconnect
		// exception replaces the closeCursor one. Slots 0, 5 and 6 are reset only when the
		// disconnect succeeds.
		try {
			this.closeCursor();
		}
		finally {
			byte[] errorInfo = OdxCLJNative.disconnect(m_instance,m_oaStatus);

			if ( errorInfo != null )
				throw OdxCLJException.error(errorInfo,m_oaStatus[0]);
			// reset to initial state
			m_oaStatus[6] = m_oaStatus[5] = m_oaStatus[0] = 0;
		}
	}
}

// vim:set ts=4 sw=4 noet:
