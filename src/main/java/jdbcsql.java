import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import javax.sql.DataSource;

import belretix.client.OdxCLJNative;
import belretix.client.OdxCLJTrace;

/**
 * Java SQL command line I/F to the Belretix JDBC interface.
 */
public class jdbcsql implements Runnable
{
	/*
	 * public version information
	 */
	private String[]   m_versions;
	private String     m_belretixVersion;
	private String     m_userName;
	private String     m_osName;
	private String     m_licensee;

	/*
	 * connection and statement state
	 */
	private Connection m_conn;
	private Statement  m_stmt;
	private int        m_testCount;
	private int        m_stmtCount;
	private int        m_totalCount;
	private boolean    m_testDirExist;
	private List<String> m_columnHeader; // column header lines repeated on each page

	/*
	 * program paging
	 */
	private int m_pageLength = 23;  // terminal page length
	private int m_lineNumber;       // current line number on page
	private boolean m_skipPrompt;   // don't prompt for more

	/*
	 * external run information
	 */
	private boolean m_qaMode;
	private boolean m_helpMode;     // command line specified help
	private String  m_connectionString; // connection string
	private List<File> m_useFiles = new ArrayList<File>(); // file list
	private List<String> m_commands = new ArrayList<String>(); // command list

	private int     m_useThreadCount = 1; // thread count for file list
	private int     m_fileThreadCount = 1; // file thread count for use files
	private boolean m_benchmark;    // benchmark mode, no output
	private int     m_progress = PROGRESS_DEFAULT; // progress type when benchmarking USE file list
	private boolean m_exit;         // used to control exit
	private boolean m_error;        // used to control exit
	private boolean m_termination = true; // use quoted end statement terminator ;
	private int     m_onError = ON_ERROR_CONTINUE; // how to handle errors
	private int     m_odxnet = 7555; // port for localhost connection attempts
	private boolean m_timer;        // timer on
	private boolean m_timerOnly;    // timer only
	private boolean m_skipInput;    // used to skip statements within tests
	private long    m_startTimer;   // used for timer
	private long    m_stopTimer;    // used for timer
	private long    m_jdbcStart;    // used to calculate JDBC time
	private long    m_jdbcElapsed;  // used to calculate JDBC time
	private File    m_useFile;      // used to run USE file
	private File    m_logFile;      // used to run USE file
	private long    m_startRunTime; // used to run USE file
	private long    m_stopRunTime;  // used to run USE file
	private Semaphore m_semaphore; // used to run USE file
	private PrintWriter m_output;   // used to run USE file
	private int     m_runType;      // used to run USE file
	private jdbcsql m_parent;       // used to run USE file
	private Thread  m_thread;       // used to run USE file
	private int[][] m_lines;        // used to run command file

	private String m_useCommand;
	private boolean m_interactive;

	// configured connection pools
	private Hashtable<String, ConnectionPool> m_pools;

	/*
	 * Constants.
	 */
	private static final String PROGRAM_NAME = "Belretix JDBC SQL program";
	private static final String NEWLINE = String.format("%n");
	
	private static final int LINEWIDTH  = 78;
	private static final int GRAPHWIDTH = 40;
	private static final int TIMEOUT    = 500; // milliseconds
	
	// run types
	private static final int RUN_USE_FILE = 1;
	private static final int RUN_COMMANDS = 2;

	// error actions
	private static final int ON_ERROR_CONTINUE = 1;
	private static final int ON_ERROR_ABORT = 2;
	private static final int ON_ERROR_EXIT = 3;
	
	// progress display methods
	private static final int PROGRESS_DEFAULT = 1;
	private static final int PROGRESS_FULL = 2;
	private static final int PROGRESS_SIMPLE = 3;

	// types of commands returned by parse method
	private static final int CMD_INCOMPLETE    = 0;
	private static final int CMD_COMMENT       = 1;
	private static final int CMD_DIR_TEST      = 2;
	private static final int CMD_DIR_TEST_CLEANUP = 3;
	private static final int CMD_DIR_COMMON    = 4;
	private static final int CMD_DIR_END_COMMON = 5;
	private static final int CMD_EXIT          = 6;
	private static final int CMD_CONNECT       = 7;
	private static final int CMD_DISCONNECT    = 8;
	private static final int CMD_SET           = 9;
	private static final int CMD_USE           = 10;
	private static final int CMD_VERSIONS      = 11;
	private static final int CMD_HELP          = 12;
	private static final int CMD_SQL           = 13;

	private static final String USE_SYNTAX = "Invalid USE syntax";
	
	// SET options
	private static final String SETTINGS[] =
		{ "AUTOPSEUDOCOLUMNS", "AUTORESET", "CHAR", "OPT", "OPTIMIZATION", "POWERSEARCH", 
		  "PREPROCESSOR", "PSEUDO_COLUMNS", "PSEUDOCOLUMNS", "QUALIFY_MODE",
		  "REDEF_ROWIDS", "REDEFROWIDS", "REQUIRED_OPTIMIZATIONS", "SQL_SYNTAX", 
		  "TIMEOUT", "TIMEZONE", "TOP"
		};
	
	// Primary SQL command list
	private static final String[] COMMANDS =
		{ "ATTACH", "CLOSE CURSOR", "CONNECT", "CREATE", "DELETE", "DETACH", "DISCONNECT",
		  "DROP", "EXPORT", "EXTRACT", "INSERT", "JOIN", "OPEN CURSOR", "PARTITION", 
		  "QUALIFY", "SELECT", "SET", "SETENV", "UPDATE", "USE"
		};

	// Full command list
	private static final String[] FULLCOMMANDS =
		{ "E", "EXIT", "HELP", "Q", "QUIT", "VERSIONS"
		};

	// running from command line strings
	private static final String[] COMMANDLINES =
	{
		"syntax:",                   
		" ",
		"  java jdbcsql [connection_string] [options]",
		" ",
		"  connection_string:",
		"    A standard Belretix connection string, such as:",
		"        simple.xml",
		"        c:\\db\\simple.xml",
		"        [host:port]c:\\db\\simple.xml",
		"    A connection pool properties file, such as:",
		"        simple.properties",
		" ",
		"  options:",
		"    -use=\"file [, file ...]\"",
		"    -use=\"(filelist)\"",
		"    -pool=\"connection_pool=connection_pool_properties_file\"",
		"    -files=n",
		"    -threads=n",
		"    -benchmark",
		"    -simpleprogress",
		"    -fullprogress",
		"    -errors=<abort|exit|continue>",
		"    -timer",
		"    -timeronly",
		"    -exit",
		"    -help",
		" "
	};


	/*
	 * Help strings.
	 */
	private static final String HELPS[] =
	{
		"                                JdbcSQL Help",
		"                                ------------",
		" ",
		"JdbcSQL provides an interactive, console-based testing and benchmarking",
		"interface to Belretix databases using the Belretix JDBC Driver.",
		" ",
		"Commands processed on the server:",
		" ",
		"  ATTACH DATABASE     * Attach a database",
		"  ATTACH SEGMENT      * Attach a segment",
		"  ATTACH TABLE        * Attach a table",
		"  CLOSE CURSOR        * Close a cursor",
		"  CONNECT             * Connect to an environment file",
		"  CREATE DATABASE     * Create a database",
		"  CREATE ENVIRONMENT  * Create an environment file",
		"  CREATE INDEX        * Create an index or index group",
		"  CREATE SEGMENT      * Create a segment",
		"  CREATE TABLE        * Create a table",
		"  DELETE              * Issue an SQL delete statement",
		"  DETACH DATABASE     * Detach a previously attached database",
		"  DETACH SEGMENT      * Detach a previously attached segment",
		"  DETACH TABLE        * Detach a previously attached table",
		"  DISCONNECT          * Disconnect from an environment file",
		"  DROP DATABASE       * Drop a database",
		"  DROP ENVIRONMENT    * Drop an environment",
		"  DROP INDEX          * Drop an index or index group",
		"  DROP SEGMENT        * Drop a segment",
		"  DROP TABLE          * Drop a table",
		"  EXPORT              * Export records to a file",
		"  EXTRACT             * Extract SQL statements for database",
		"  INSERT              * Issue an SQL insert statement",
		"  JOIN                * Join tables using Belretix",
		"  OPEN CURSOR         * Open a cursor",
		"  PARTITION           * Partition a table",
		"  QUALIFY             * Qualify rows using Belretix",
		"  SELECT              * Issue an SQL select statement",
		"  SETENV              * Set an environment variable",
		"  UPDATE              * Issue an SQL update statement",
		"  UPDATE DELIMITED    * Update delimited indexes",
		"  UPDATE INDEXES      * Update Belretix indexes",
		"  UPDATE POWERSEARCH  * Update powersearch data",
		"  UPDATE ROLLUP       * Update rollup table",
		"  UPDATE ROLLUPS      * Update rollup tables",
		"  UPDATE STATISTICS   * Update statistical information",
		" ",
		"Commands processed on the client:",
		" ",
		"  ;                     Comment line",
		"  EXIT                  Exit Belretix SQL",
		"  HELP                  Help",
		"  QUIT                  Quit JDBC SQL",
		"  SET                   Set an option (some options are sent to server)",
		"  USE                   Use one or more files containing statements",
		"  VERSIONS              Show version information",
		" ",
		"CONNECT command syntax:",
		" ",
		"  CONNECT connection_string",
		"  CONNECT connection_pool",
		"  CONNECT connection_pool_properties_file",
		" ",
		"  connection_string:",
		"      user/password@ [ host : port : pool ] filename [ node ] &options",
		" ",
		"  connection_pool:",
		"      name of connection pool, as specified in SET POOL command",
		" ",
		"  connection_pool_properties_file:",
		"      name of connection pool .properties file for connection pooling module",
		" ",
		"USE command syntax:",
		" ",
		"  USE file [, file ...] WITH options",
		"  USE (filelist) WITH options",
		" ",
		"  options:",
		"    FILES=n             Process n files at a time",
		"    THREADS=n           Process statements in files using n threads each",
		"    BENCHMARK           Benchmark by avoiding logging and displaying results",
		"    SIMPLEPROGRESS      Display a simple, one-line progress display",
		"    FULLPROGRESS        Display a full-screen, multi-line progress display",
		"    TIMER               Log the timer and the data output",
		"    TIMERONLY           Log the timer only, no data output",
		" ",
		"  file:",
		"    A text file containing Belretix statements to process, with each statement",
		"      terminated by a semicolon, and optionally spanning multiple lines.",
		" ",
		"  filelist:",
		"    A text file containing filenames to process, with one filename per line.",
		" ",
		"SET command options:",
		" ",
		"  SET option value",
		" ",
		"      Settings processed on the server:",
		" ",
		"      [AUTOPSEUDOCOLUMNS <ON | OFF>]" ,
		"      [AUTORESET <ON | OFF>]",
		"      [CHAR <AUTO | n>]"    ,
		"      [OPTIMIZATION options]" ,
		"      [POWERSEARCH <ON | OFF | list>]"  ,
		"      [PREPROCESSOR <ON | OFF>]"        ,
		"      [PSEUDOCOLUMNS <ON | OFF>]"       ,
		"      [QUALIFY_MODE <PARSER | ODXFIND | OX_FIND>]"                    ,
		"      [REDEFROWIDS <ON | OFF>]"         ,
		"      [REQUIRED_OPTIMIZATION options]"  ,
		"      [SQL_SYNTAX <BELRETIX | ORACLE | SQLSERVER>]" ,
		"      [TIMEOUT <seconds | OFF>]"        ,
		"      [TIMEZONE timezone]"                     ,
		"      [TOP n]"                  ,
		" ",
		"      Settings processed on the client:",
		" ",
		"      [BENCHMARK <ON | OFF>]",
		"      [DEBUG <ON | OFF> [FILE=filename]]",
		"      [ERRORS <ABORT | CONTINUE | EXIT>]",
		"      [FILES n]",
		"      [FULLPROGRESS <ON | OFF>]",
		"      [PAGELENGTH n]",
		"      [POOL connection_pool=connection_pool_properties_file]",
		"      [SIMPLEPROGRESS <ON | OFF>]",
		"      [TERMINATION <ON | OFF>]",
		"      [TIMER <ON | OFF>]",
		"      [TIMERONLY <ON | OFF>]",
		"      [THREADS n]",
		" ",
		"Command line options:",
		" ",
		"  java jdbcsql [connection_string] [options]",
		" ",
		"  connection_string:",
		"    A standard Belretix connection string, such as:",
		"        simple.xml",
		"        c:\\db\\simple.xml",
		"        [host:port]c:\\db\\simple.xml",
		"    A connection pool properties file, such as:",
		"        simple.properties",
		" ",
		"  options:",
		"    -use=\"file [, file ...]\"",
		"    -use=\"(filelist)\"",
		"    -pool=\"connection_pool=connection_pool_properties_file\"",
		"    -files=n",
		"    -threads=n",
		"    -benchmark",
		"    -simpleprogress",
		"    -fullprogress",
		"    -errors=<abort|exit|continue>",
		"    -timer",
		"    -timeronly",
		"    -exit",
		"    -help",
		" "
	};

	//
	// This class holds a connection pool
	//
	public class ConnectionPool
	{
		private String     m_propertyFile;
		private volatile DataSource m_dataSource;

		private ConnectionPool(String propertyFile)
		{
			propertyFile(propertyFile);
		}

		/**
		 * Changing the property file drops the cached data source, so the next getConnection
		 * builds a new one from the new file.
		 */
		private void propertyFile(String propertyFile)
		{
			m_propertyFile = propertyFile;
			if (m_dataSource != null)
				m_dataSource = null;
		}

		//
		// This method will get a connection
		//
		private Connection getConnection() throws Exception
		{
			if (m_dataSource == null)
			{
				synchronized (this)
				{
					if (m_dataSource == null)
					{
						createDataSource();
					}
				}
			}

			return m_dataSource.getConnection();
		}

		//
		// This method will load a data source
		//
		private void createDataSource() throws Exception
		{
			Properties props = new Properties();
			InputStream in = null;

			try
			{
				// load data source properties
				in = new FileInputStream(m_propertyFile);
				props.load(in);

				// remove quotes from property values
				Enumeration names = props.propertyNames();
				while (names.hasMoreElements())
				{
					String key = (String) names.nextElement();
					String value = props.getProperty(key);
					if (value.length() >= 2 && value.charAt(0) == '"' && value.charAt(value.length()-1) == '"')
						props.setProperty(key, value.substring(1, value.length()-1));
				}

				// create data source
				String factory = props.getProperty("factory");
				if (factory == null || factory.length() == 0)
					throw new SQLException("Factory attribute not found in the property file");

				// The class named by "factory" needs a public no-argument constructor and a
				// createDataSource(Properties) method that returns a DataSource.
				Class<?> clazz = Class.forName(factory);
				Object obj = clazz.newInstance();
				Method method = clazz.getMethod("createDataSource", new Class[] { Properties.class });
				m_dataSource = (DataSource) method.invoke(obj, new Object[] { props });
			}
			catch (ClassNotFoundException e)
			{
				throw new Exception(e.getMessage() + " not found.");
			}
			catch (InvocationTargetException e)
			{
				throw new Exception(e.getCause().getMessage());
			}
			finally
			{
				if (in != null)
				{
					try
					{
						in.close();
					}
					catch (IOException e)
					{
						// don't throw exception
					}
				}
			}
		}

		//
		// Returns true if path passed equals path of this ConnectionPool
		//
		private boolean isSame(String path)
		{
			return path.equals(m_propertyFile);
		}
	}

	/**
	 * Main entry method.
	 * 
	 *
	 * @param args  arguments
	 */
	public static void main(String[] args) 
	{
		jdbcsql             jdbcSqlObject;
		boolean             showedHeader;

		// initialize
		jdbcSqlObject = new jdbcsql();
		showedHeader = false;
		if (!jdbcSqlObject.initialize())
			return;

		try
		{
			// parse command line arguments and print version info
			jdbcSqlObject.parseCommandLine(args);
			jdbcSqlObject.getVersionInformation();
			System.out.println(jdbcSqlObject.formatHeader(PROGRAM_NAME));
			showedHeader = true;

			// help mode
			if (jdbcSqlObject.helpMode())
			{
				for (String s : COMMANDLINES)
					System.out.println(s);
			}
			else
			{
				// run the program
				jdbcSqlObject.runInteractive();
			}
		}
		catch (Exception e)
		{
			// output initial header if not already issued
			if (!showedHeader)
				System.out.println(jdbcSqlObject.formatHeader(PROGRAM_NAME));

			// display message
			System.out.println("*E* " + e.getMessage());
		}
	}

	// thread run method
	public void run()
	{
		try
		{
			// open output file if not benchmarking
			if (!m_benchmark && m_logFile != null)
			{
				m_output = new PrintWriter(new FileWriter(m_logFile, false), true);
				printString(formatHeader(PROGRAM_NAME));
				printString("%s%n", m_useFile.getAbsolutePath());
				if (m_timer)
				{
					printString("Start time: %s%n", new SimpleDateFormat("HH:mm:ss.SSS").format(Calendar.getInstance().getTime()));
					m_jdbcStart = 0;
				}
			}

			// a child that runs statements starts on the command line's connection string
			if (m_connectionString != null && (m_runType == RUN_COMMANDS || m_fileThreadCount == 1))
				executeConnect(m_connectionString);

			// USE file
			switch (m_runType)
			{
				// A finished file always releases its semaphore slot, even when it fails, so the
				// parent can start the next file.
				case RUN_USE_FILE     : // process single file
					try
					{
						if (m_fileThreadCount == 1)
							runUseFileSingleThread(true);
						else
							runUseFileMultiThread();
					}
					finally
					{
						stopJdbcTimer();
						if (m_semaphore != null)
						{
							m_semaphore.release();
							m_semaphore = null;
						}
						m_stopRunTime = System.currentTimeMillis();
						if (!m_benchmark && m_logFile != null && m_timer)
						{
							printString("Stop time: %s%n", new SimpleDateFormat("HH:mm:ss.SSS").format(Calendar.getInstance().getTime()));
							printString("Total elapsed: %s%n", formatElapsed(m_stopRunTime - m_startRunTime, true));
							printString("Total JDBC elapsed: %s%n", formatElapsed(m_jdbcElapsed, true));
						}
					}
					break;

				case RUN_COMMANDS     : // process command file
					runCommands();
					break;
			}
		}
		catch (Exception e)
		{
			printError(e.getMessage());
		}
		finally
		{
			executeDisconnect(true);

			// close output if open
			if (m_output != null)
			{
				try { m_output.close(); } catch (Exception ex) { } // not necessary to throw
				m_output = null;
			}

			// exiting
			m_exit = true;
		}
	}

	/*
	 * Exposed properties
	 */
	public String[] versions() { return m_versions; }
	public String belretixVersion() { return m_belretixVersion; }
	public String userName() { return m_userName; }
	public String osName() { return m_osName; }
	public String licensee() { return m_licensee; }
	/**
	 * Progress counts tests when the file has TEST directives and statements otherwise. This
	 * matches how totalCount is chosen.
	 */
	public int count() { return m_testDirExist ? m_testCount : m_stmtCount; }
	public int totalCount() { return m_totalCount; }
	public void qaMode(boolean qaMode) 
	{ 
		m_qaMode = qaMode; 
		// QA mode turns off the ';' terminator, so each line is a complete statement.
		if (m_qaMode)
			m_termination = false;
	}
	public boolean helpMode() { return m_helpMode; }
	public String connectionString() { return m_connectionString; }
	public void exit(boolean exit) { m_exit = exit; }
	public boolean exit() { return m_exit; }
	public boolean error() { return m_error; }
	public void error(boolean error) { m_error = error; }
	public boolean termination() { return m_termination; }
	public int onError() { return m_onError; }
	/**
	 * Sets up a child worker for a USE run. Connection string, pools, error mode and termination
	 * are taken from the parent. Paging is turned off, so children never prompt.
	 */
	public void useFile(File useFile, File logFile, jdbcsql parent, boolean benchmark, int fileThreadCount, boolean timer, boolean timerOnly) 
	{ 
		m_useFile = useFile;
		m_logFile = logFile;
		m_connectionString = parent.connectionString();
		m_benchmark = benchmark;
		m_termination = parent.termination();
		m_pageLength = 0;
		m_skipPrompt = true;
		m_onError = parent.onError();
		m_fileThreadCount = fileThreadCount;
		m_timer = timer;
		m_timerOnly = timerOnly;
		m_parent = parent;
		m_pools = parent.pools();

		// copy parent information if not benchmarking
		if (!m_benchmark)
		{
			m_belretixVersion = parent.belretixVersion();
			m_userName = parent.userName();
			m_osName = parent.osName();
			m_licensee = parent.licensee();
		}
	}
	public File logFile() { return m_logFile; }
	public void logFile(File logFile) { m_logFile = logFile; }
	public long startRunTime() { return m_startRunTime; }
	public void startRunTime(long startRunTime) { m_startRunTime = startRunTime; }
	public long stopRunTime() { return m_stopRunTime; }
	public void semaphore(Semaphore semaphore) { m_semaphore = semaphore; }
	public void runType(int runType) { m_runType = runType; }
	public void parent(jdbcsql parent) { m_parent = parent; }
	public int[][] lines() { return m_lines; }
	public Hashtable<String, ConnectionPool> pools() { return m_pools; }
	
	/**
	 * This method initializes the program.
	 * 
	 * 
	 * @return true if successful, false if not
	 */
	private boolean initialize()
	{
		boolean ok = false;
		
        // get Belretix JDBC driver
        try
		{
        	Class.forName("belretix.jdbc.OdxJDBCDriver");
        	ok = true;
		}
        catch (ClassNotFoundException e1) 
        {
            System.out.println("Unable to find Belretix JDBC driver.");
		}
        
        return ok;
	}
	
	/**
	 * This method formats the program header.
	 * 
	 * 
	 * @return the program header string
	 */
	public String formatHeader(String appName)
	{
		StringBuilder header;
		int           width;
		
		// print main header
		header = new StringBuilder();
    	header.append(String.format("%-54.54s%s%n%s", appName, 
    			new SimpleDateFormat("EEE, MMM dd, yyyy hh:mmaa").format(Calendar.getInstance().getTime()),
    			"(c) Example Software Inc. 1981-2015"));
    	if (m_belretixVersion != null)
    		header.append(String.format("%32.32s", m_belretixVersion));
    	header.append(NEWLINE);
    	if (m_osName != null)
    	{
    		header.append(m_osName);
    		if (m_userName != null)
    		{
    			width = LINEWIDTH - m_osName.length() + 1;
    			header.append(String.format("%" + width + "." + width + "s", m_userName));
    		}
    		header.append(NEWLINE);
    	}
    	if (m_licensee != null)
    		header.append(String.format("%s%n", m_licensee));

    	return header.toString();
	}
	
	/**
	 * Method to get Belretix version information
	 * 
	 * 
	 */
	public void getVersionInformation()
	{
		Connection   conn;
		Statement    stmt;
		ResultSet    rs;
		String       tag;
		String       product;
		String       version;
		String       belretixVersion;
		String       licenseType;
		String       node;
		String       fullUsername;
		StringBuilder sb;
		int          ix;
		int          sx;
		List<String> versions;
		
		conn = null;
		stmt = null;
		rs = null;
		try
		{
			// get version information from localhost 
			versions = new ArrayList<String>();
			// Version details come from a server on localhost at the -odxnet port, which defaults
			// to 7555. Any failure leaves the version fields null, and the header skips them.
			conn = DriverManager.getConnection(String.format("jdbc:belretix:[localhost:%d]belretix", m_odxnet));
			stmt = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
	    	rs = stmt.executeQuery("SELECT $TAG, $PRODUCT, $VERSION FROM $VERSIONS");
	    	belretixVersion = null; 
	    	licenseType = null;
	    	node = null;
	    	fullUsername = null;
	    	while (rs.next())
	    	{
	    		tag = rs.getString(1);
	    		product = rs.getString(2);
	    		version = rs.getString(3);
	    		if (tag.equals("BELRETIX"))
	    			belretixVersion = version;
	    		else
	    		if (tag.equals("LIC_TYPE"))
	    			licenseType = version;
	    		else
	    		if (tag.equals("OS_NAME"))
	    			m_osName = version;
	    		else
	    		if (tag.equals("NODENAME"))
	    			node = version;
	    		else
	    		if (tag.equals("FULL_USERNAME"))
	    			fullUsername = version;
	    		else
	    		if (tag.equals("LICENSEE"))
	    			m_licensee = version;

	    		// format version information
	    		formatVersionInfo(versions, product, version);
	    	}

	    	m_versions = new String[versions.size()];
	    	versions.toArray(m_versions);

	    	// format Belretix version
	    	sb = new StringBuilder();
	    	if (licenseType != null)
			{
				// Only the text between the first and second space of the license type is shown.
				// For example, "X Pro Y" shows " Pro".
				ix = licenseType.indexOf(' ');
				if (ix != -1)
				{
					sx = licenseType.indexOf(' ', ix+1);
					if (sx != -1)
					{
						sb.append(licenseType.substring(ix, sx));
						sb.append(" ");
					}
				}
			}
	    	if (belretixVersion != null)
	    		sb.append(belretixVersion);
	    	m_belretixVersion = sb.toString();

	    	// set node/username string
	    	sb.setLength(0);
	    	if (node != null)
	    		sb.append(node);
	    	if (fullUsername != null)
	    	{
	    		if (sb.length() != 0) sb.append(" / ");
	    		sb.append(fullUsername);
	    	}
	    	m_userName = sb.toString();
		}
		catch (Exception ex)
		{
		}
		finally
		{
			// close all
			try
			{
				if (rs != null) rs.close();
				if (stmt != null) stmt.close();
		    	if (conn != null) conn.close();
			}
			catch (Exception ex)
			{
				// not necessary to report
			}
		}
	}

	/**
	 * This method attempts to cancel processing.
	 * 
	 * 
	 */
	public void cancel()
	{
		m_thread.interrupt();
	}
	
	/**
	 * This method increments the test count.
	 * 
	 * 
	 */
	public void incrementTestCount()
	{
		m_testCount++;
	}
	
	/**
	 * This method increments the statement count.
	 * 
	 * 
	 */
	public void incrementStmtCount()
	{
		m_stmtCount++;
	}

	/**
	 * This method starts the JDBC timer.
	 * 
	 * 
	 */
	private void startJdbcTimer()
	{
		if (m_timer)
		{
			m_jdbcStart = System.currentTimeMillis();
		}
	}

	/**
	 * This method stops the JDBC timer.
	 * 
	 * 
	 */
	private void stopJdbcTimer()
	{
		if (m_timer)
		{
			if (m_jdbcStart != 0)
			{
				m_jdbcElapsed += System.currentTimeMillis() - m_jdbcStart;
				m_jdbcStart = 0;
			}
		}
	}

	/**
	 * This method formats the version information and adds it to the list.
	 * 
	 * 
	 * @param  versions  list of versions to add to
	 * @param  product   product name
	 * @param  version   version information
	 */
	private void formatVersionInfo(List<String> versions, String product, String version)
	{
		String    str;
		String    pad;
		int       width;
		int       ix;
		
		// prefix
		str = String.format("%-32.32s ", product);
		pad = String.format("%33s", " ");
		
		// add strings to array
		width = 45; // use max 45 characters
		while (version.length() > width)
		{
			// find last space
			ix = width - 1;
			while (ix >= 0)
			{
				if (version.charAt(ix) == ' ')
				{
					break;
				}
				--ix;
			}
				
			// use max width if no space found
			if (ix <= 0)
				ix = width;
				
			// add wrapped version to list
			versions.add(str + version.substring(0, ix).trim());
			version = version.substring(ix).trim();
			str = pad;
		}
		
		// add final piece
		versions.add(str + version);
	}

	/**
	 * This method parses the command line.
	 * 
	 * 
	 * @param args  the command line arguments
	 */
	private void parseCommandLine(String[] args) throws Exception
	{
		String optionUpper;
		String option;
		String value;
		int ix;

		for (String arg : args)
		{
			// A leading '-' marks an option and anything else is the connection string. An empty
			// argument would fail on charAt.
			if (arg.charAt(0) == '-')
			{
				optionUpper = arg.substring(1).toUpperCase();  // whole argument in uppercase
				ix = arg.indexOf('=');
				if (ix == -1)
				{
					option = optionUpper;  // uppercase option
					value = null;			   // no option specified
				}
				else
				{
					option = arg.substring(1, ix).trim().toUpperCase();  // uppercase option
					value = arg.substring(ix+1).trim();  // parameters
					if (value.length() == 0)
						value = null;
					else
					if (value.charAt(0) == '"')
						value = value.substring(1, value.length()-1).trim();
				}

				if (option.equals("USE"))
				{
					// use file
					if (value == null)
						throw new Exception(USE_SYNTAX);
					m_useCommand = value;
					parseUse(value);
				}
				else
				if (option.equals("FILES"))
				{
					m_useThreadCount = parseThreads(value);
				}
				else
				if (option.equals("THREADS"))
				{
					m_fileThreadCount = parseThreads(value);
				}
				else
				if (optionUpper.equals("BENCHMARK"))
				{
					m_benchmark = true;
				}
				else
				if (optionUpper.equals("SIMPLEPROGRESS"))
				{
					m_progress = PROGRESS_SIMPLE;
				}
				else
				if (optionUpper.equals("FULLPROGRESS"))
				{
					m_progress = PROGRESS_FULL;
				}
				else
				if (optionUpper.equals("EXIT") || optionUpper.equals("E"))
				{
					m_exit = true;
				}
				else
				if (option.equals("CMD"))
				{
					// commands to run
					if (value == null)
						throw new Exception("Invalid CMD syntax");
					String[] commands = value.split(";");
					if (commands.length == 0)
						throw new Exception("Invalid CMD syntax");
					Collections.addAll(m_commands, commands);
				}
				else
				if (option.equals("TERMINATION"))
				{
					m_termination = parseOnOff(value, "termination");
				}
				else
				if (option.equals("ERRORS"))
				{
					parseErrors(value);
				}
				else
				if (option.equals("ODXNET"))
				{
					// localhost port
					if (value == null)
						throw new Exception("Invalid ODXNET syntax");
					try
					{
						m_odxnet = Integer.parseInt(value);
					}
					catch (Exception ex)
					{
						throw new Exception("Invalid port number");
					}
					if (m_odxnet <= 0)
						throw new Exception("Port number cannot be a negative number");
				}
				else
				if (optionUpper.equals("HELP") || optionUpper.equals("?"))
				{
					m_helpMode = true;
				}
				else
				if (optionUpper.equals("TIMER"))
				{
					m_timer = true;
				}
				else
				if (optionUpper.equals("TIMERONLY"))
				{
					m_timer = true;
					m_timerOnly = true;
					if (m_progress == PROGRESS_DEFAULT)
						m_progress = PROGRESS_SIMPLE;
				}
				else
				if (option.equals("POOL"))
				{
					parsePool(value);
				}
				else
				{
					throw new Exception("Unknown command line: " + arg);
				}
			}
			else
			{
				if (m_connectionString != null)
					throw new Exception("Multiple connection string is not allowed.");
				m_connectionString = arg;
			}
		}
	}
	
	/**
	 * This method parses a USE statement.
	 * 
	 * 
	 * @param  command  the USE command
	 */
	private void parseUse(String command) throws Exception
	{
		String filelist;
		BufferedReader readFilelist;
		String filename;
		List<String> filenameList;
		File file;
		
		// build list of USE files
		filenameList = null;
		m_useFiles.clear();
		if (command == null)
			throw new Exception(USE_SYNTAX);
		
		// if filelist, load it
		if (command.charAt(0) == '(')
		{
			// check for closing paren
			if (command.charAt(command.length()-1) != ')')
				throw new Exception(USE_SYNTAX);
			
			// read file
			readFilelist = null;
			try
			{
				filelist = command.substring(1, command.length()-1);
				filenameList = new ArrayList<String>();
				readFilelist = new BufferedReader(new FileReader(filelist));
				while ((filename = readFilelist.readLine()) != null)
				{
					filename = filename.trim();
					if (filename.length() != 0)
					{
						if (filename.charAt(0) != ';')
						filenameList.add(filename);
					}
				}
			}
			finally
			{
				if (readFilelist != null)
					readFilelist.close();
			}
		}
		else
		{
			// use command file list
			filenameList = new ArrayList<String>();
			String[] fileNames = command.split(",");
			if (fileNames.length != 0)
				Collections.addAll(filenameList, fileNames);
		}

        // validate files
		if (filenameList.size() == 0)
			throw new Exception(USE_SYNTAX);
		for (String str : filenameList)
		{
			str = str.trim();
			file = new File(str);
			if (!file.isFile())
				throw new Exception(str + " doesn't exist");
			if (!file.canRead())
				throw new Exception("No read access on " + str);
			m_useFiles.add(file);
		}
	}
	
	/**
	 * This method parses the number of threads.
	 * 
	 * 
	 * @param  threads  the number of threads string
	 * @return the threads value
	 */
	private int parseThreads(String threads) throws Exception
	{
		int tc;
		
		if (threads == null)
			throw new Exception("Invalid thread count");
		try
		{
			tc = Integer.parseInt(threads);
			if (tc <= 0) 
				throw new Exception("Invalid thread count: " + threads);
		}
		catch (Exception ex)
		{
			throw new Exception("Invalid thread count");
		}
		
		return tc;
	}
	
	/**
	 * This method parses the ON/OFF value.
	 * 
	 * 
	 * @param  answer  the answer string
	 * @param  text    text for printing on error message
	 * @return the ON/OFF value
	 */
	private boolean parseOnOff(String answer, String text) throws Exception
	{
		boolean value;
		String  answerUpper;
		
		value = false;
		if (answer == null)
			throw new Exception(String.format("Invalid %s syntax", text));
		answerUpper = answer.toUpperCase();
		if (answerUpper.equals("OFF"))
			value = false;
		else
		if (answerUpper.equals("ON"))
			value = true;
		else
			throw new Exception(String.format("Invalid %s syntax", text));
		
		return value;
	}
	
	/**
	 * This method parses the error handling value.
	 * 
	 * 
	 * @param  action  the error action string
	 */
	private void parseErrors(String action) throws Exception
	{
		String actionUpper;
		
		if (action == null)
			throw new Exception("Invalid errors syntax");
		actionUpper = action.toUpperCase();
		if (actionUpper.equals("CONTINUE"))
			m_onError = ON_ERROR_CONTINUE;
		else
		if (actionUpper.equals("ABORT"))
			m_onError = ON_ERROR_ABORT;
		else
		if (actionUpper.equals("EXIT"))
			m_onError = ON_ERROR_EXIT;
		else
			throw new Exception("Invalid errors syntax");
	}
	
	/**
	 * This method parses the connection pool.
	 * 
	 * 
	 * @param  pool  the connection pool definition (name=property file)
	 */
	private void parsePool(String pool) throws Exception
	{
		int ix;
		String poolName;
		String propertyFile;
		File file;
		ConnectionPool cp;
		
		if (pool == null)
			throw new Exception("Invalid pool syntax");
		ix = pool.indexOf('=');
		if (ix == -1)
			throw new Exception("Invalid pool syntax");
		poolName = pool.substring(0, ix).trim();
		propertyFile = pool.substring(ix+1).trim();
		if (poolName.length() == 0 || propertyFile.length() == 0)
			throw new Exception("Invalid pool syntax");        

        // check file
		file = new File(propertyFile);
		if (!file.isFile())
		{
			throw new Exception(propertyFile + " doesn't exist");
		}

		// create connection pool
		cp = null;
		// Pools are kept by name. Setting a name again with a different file replaces the file and
		// drops the cached data source.
		if (m_pools == null)
		{
			m_pools = new Hashtable<String, ConnectionPool>();
		}
		else
		{
			// get connection pool
			cp = m_pools.get(poolName);
		}

		if (cp == null)
		{
			// create connection pool
			cp = new ConnectionPool(propertyFile);

			// add connection pool
			m_pools.put(poolName, cp);
		}
		else
		{
			// set new property file name
			if (!cp.isSame(propertyFile))
			{
				cp.propertyFile(propertyFile);
				m_pools.remove(poolName);
				m_pools.put(poolName, cp);
			}
		}
	}

	/**
	 * This method prints an empty line 
	 * 
	 * 
	 * @return  true if terminating
	 */
	private boolean printString()
	{
		boolean terminate = false;
		if (!m_benchmark)
		{
			if (m_output == null)
			{
				System.out.println();
				if (!m_skipPrompt)
					terminate = promptToContinue();
			}
			else
				m_output.println();
		}
		return terminate;
	}
	
	/**
	 * This method prints a string 
	 * 
	 * 
	 * @param   print  the string to print
	 * @param   args   args to print
	 * @return  true if terminating
	 */
	private boolean printString(String print, Object... args)
	{
		boolean terminate = false;
		if (!m_benchmark)
		{
			if (m_output == null)
			{
				if (args.length == 0)
					System.out.println(print);
				else
					System.out.printf(print + NEWLINE, args);
				if (!m_skipPrompt)
					terminate = promptToContinue();
			}
			else
				if (args.length == 0)
					m_output.println(print);
				else
					m_output.printf(print + NEWLINE, args);
		}
		return terminate;
	}
	
	/**
	 * This method prints an error string 
	 * 
	 * 
	 * @param   error  the string to print
	 * @param   args   the format arguments
	 * @return  true if terminating
	 */
	private boolean printError(String error, Object... args)
	{
		String print;
		boolean terminate = false;
		if (!m_benchmark)
		{
			print = (args.length == 0) ? error : String.format(error, args);
			if (m_output == null)
			{
				System.out.printf("*E* %s%n", print);
				if (!m_skipPrompt)
					terminate = promptToContinue();
			}
			else
				m_output.printf("*E* %s%n", print);
		}
		return terminate;
	}
	
	/**
	 * This method prints until the end of the page.
	 * 
	 * 
	 * @param  lineNum  the line number
	 */
	private void printUntilEndOfPage(int lineNum)
	{
		if (m_output == null)
		{
			// Blank lines are printed until lineNum lines are left on the page, so the next prompt
			// comes at the page boundary.
			while (m_lineNumber+lineNum+1 < m_pageLength)
			{
				printString();
			}
		}
	}
	
	/**
	 * This method prints a prompt and reads user input.
	 * 
	 * 
	 * @param  prompt  prompt message
	 * @return the input line entered by the user
	 */
	private String prompt(String prompt)
	{
		byte[]      cBuf;
		int         cRead, ix;
		String      msg;

		// initialize
		cBuf = new byte[1024];

		// print prompt
		System.out.print(prompt);

		// get input from user
		cRead = 0;
		try
		{
			cRead = System.in.read(cBuf);
		}
		catch (IOException e)
		{
			printError(e.getMessage());
		}

		// end of input ends the program
		if (cRead < 0)
			m_exit = true;

		// remove any CR/LF from input
		ix = Math.max(cRead, 0);
		while (ix != 0)
		{
			if (cBuf[ix-1] == '\n' || cBuf[ix-1] == '\r')
				--ix;
			else
				break;
		}

		// create string
		msg = (ix == 0) ? null : new String(cBuf, 0, ix);
		return msg;
	}

	/**
	 * This method prints a prompt and reads user input.
	 * 
	 * 
	 * @return the boolean true if terminating
	 */
	private boolean promptToContinue()
	{
		String      line;
		char        letter;
		boolean     terminate;

		// initialize
		terminate = false;

		// increment line number and see if time to ask
		++m_lineNumber;
		if (m_lineNumber == m_pageLength)
		{
			// prompt user
			line = prompt("Press <RETURN> to continue, 'Q' to quit or '/' to stop paging ...");
			if (line != null)
			{
				// Only the first character of the reply is checked.
				letter = line.charAt(0);
				if (letter == 'Q' || letter == 'q')
					terminate = true;
				else
				if (letter == '/')
					m_skipPrompt = true;
			}

			// reset line count
			if (!terminate && !m_skipPrompt)
			{
				m_lineNumber = 0;
				if (m_columnHeader != null)
				{
					for (String str : m_columnHeader)
					{
						printString(str);
					}
				}
			}
		}

		return terminate;
	}

	/**
	 * This method handles the iterative user input.
	 * 
	 * 
	 */
	private void runInteractive()
	{
		StringBuilder cmd = null;
		String        line;
		boolean[]     executing;
		boolean benchmark;

		try
		{
			m_interactive = true;

			// establish initial connection (if requested)
			if (m_connectionString != null)
			{
				// The first connection is always reported, even in benchmark mode. If it fails,
				// the program ends.
				benchmark = m_benchmark;
				m_benchmark = false;
				if (executeConnect(m_connectionString))
				{
					// exit
					return;
				}
				m_benchmark = benchmark;
			}

			// run USE files (if requested)
			if (m_useFiles.size() != 0)
			{
				// A single plain USE file runs inline with its normal output. Anything else goes
				// through the threaded runner with a progress display.
				if (m_useFiles.size() == 1 && !m_benchmark && m_useThreadCount == 1 && m_fileThreadCount == 1
					&& m_progress == PROGRESS_DEFAULT)
				{
					runUseFileInteractive(null);
				}
				else
				{
					executeUse(m_benchmark, m_progress, m_useThreadCount, m_fileThreadCount, m_timer, m_timerOnly);
				}
			}

			// run commands
			cmd = new StringBuilder();
			executing = new boolean[] { false };
			for (String str : m_commands)
			{
				// each piece is a whole statement whose ';' went in the split
				executeInput(cmd, str.trim() + ";", executing);
			}

			// execute interactive mode
			while (!m_exit)
			{
				line = prompt(executing[0] ? ">> " : "> ");
				if (line != null)
				{
					line = line.trim();
					if (line.length() != 0)
						executeInput(cmd, line, executing);
				}
			}
		}
		catch (Exception e)
		{
			printError(e.getMessage());
		}
		finally
		{
			// disconnect
			executeDisconnect(true);
		}
	}

	/**
	 * This is the main command processor.
	 * 
	 * 
	 * @param  	cmd				cumulative command block
	 * @param 	line			line of text to be processed
	 * @param  	executing		true if currently executing
	 * @param  	keepCommandLines	true to accept lines without validating the command
	 * @return the next information about the statement
	 */
	private int parseInput(StringBuilder cmd, String line, boolean[] executing,
			boolean keepCommandLines) throws Exception
		{
		int           ix;
		String        command;

		// process TEST line
		if (line.equals(";"))
		{
			// A lone ";" is a comment only between commands. Inside an open command it falls
			// through and ends that command.
			if (executing[0] == false)
				return CMD_COMMENT;
		}
		else
		if (line.startsWith(";"))
		{
			// Directive lines are comments that start with ';'. They are checked before a trailing
			// ';' is treated as a statement end.
			if (line.contains("<TEST="))
			{
				return CMD_DIR_TEST;
			}
			else
			if (line.contains("<TEST_CLEANUP>"))
			{
				return CMD_DIR_TEST_CLEANUP;
			}
			else
			if (line.contains("<COMMON>"))
			{
				return CMD_DIR_COMMON;
			}
			else
			if (line.contains("<END_COMMON>"))
			{
				return CMD_DIR_END_COMMON;
			}
			return CMD_COMMENT;
		}

		// execute full command
		if (executing[0] == false)
		{
			cmd.setLength(0);
		}

		boolean terminate = false;

		// check for continuation
		if (line.endsWith("\\"))
		{
			executing[0] = true;
			line = line.substring(0, line.length() - 1);
		}
		else
		{
			// verify text before semicolon
			if (line.endsWith(";"))
			{
				terminate = true;
				executing[0] = false;
				line = line.substring(0, line.length() - 1);
			}
			else
			{
				// With termination off, every line without a backslash is a complete command.
				if (!m_termination)
				{
					terminate = true;
					executing[0] = false;
				}
			}
		}

		if (cmd.length() == 0)
		{
			// Only the first line of a command is checked against the known command words.
			// Continuation lines are accepted as they are.
			if (keepCommandLines || isValidCommand(line))
			{
				cmd.append(line);
			}
			else
				throw new Exception(String.format("Unrecognized command [%s].  Type HELP for list of commands", line));
		}
		else
		{
			cmd.append(" ");
			cmd.append(line);
		}

		// execute command
		if (executing[0] == false)
		{
			// get command
			command = cmd.toString();
			// The first word decides whether the client handles the command. Those commands are
			// returned even without a terminator.
			ix = command.indexOf(' ');
			String uc;
			if (ix == -1)
			{
				uc = command.toUpperCase();
			}
			else
			{
				uc = command.substring(0, ix).toUpperCase();
			}

			// parse command
			if (uc.equals("EXIT") || uc.equals("E") || uc.equals("QUIT") || uc.equals("Q"))
			{
				return CMD_EXIT;
			}
			else if (uc.equals("CONNECT"))
			{
				return CMD_CONNECT;
			}
			else if (uc.equals("DISCONNECT"))
			{
				return CMD_DISCONNECT;
			}
			else if (uc.equals("SET"))
			{
				return CMD_SET;
			}
			else if (uc.equals("USE"))
			{
				return CMD_USE;
			}
			else if (uc.equals("VERSIONS"))
			{
				return CMD_VERSIONS;
			}
			else if (uc.equals("HELP"))
			{
				return CMD_HELP;
			}

			// execute SQL statement
			if (terminate)
			{
				return CMD_SQL;
			}
			else
			{
				// An unterminated SQL statement keeps collecting lines until a ';' arrives.
				executing[0] = true;
			}
		}

		return CMD_INCOMPLETE;
	}

	private void executeInput(StringBuilder cmd, String line, boolean[] executing)
	{
		String command;
		String argument;
		// The caller's benchmark setting is saved, because TIMERONLY switches benchmark on for
		// just this statement. It is put back at the end.
		boolean benchmark = m_benchmark;
		try
		{
			// process input
			int type = parseInput(cmd, line, executing, false);
			switch(type)
			{
				case CMD_INCOMPLETE     : // command is incomplete
					return;

				case CMD_COMMENT        : // ignore comments
					return;

				// Each TEST directive starts a new test, so skipping is cleared. setErrorsFlag
				// sets skipping for the rest of a test after an error.
				case CMD_DIR_TEST       : // count CMD_DIR_TEST
					m_testCount++;
					m_skipInput = false;
					return;

				case CMD_DIR_TEST_CLEANUP: // skip statement
				case CMD_DIR_COMMON     : // skip statement
				case CMD_DIR_END_COMMON : // skip statement
					m_skipInput = false;
					return;
			}

			// skip statement?
			if (m_skipInput || type == CMD_INCOMPLETE)
				return;

			// execute statement
			if (type == CMD_EXIT)
			{
				m_exit = true;
				return;
			}

			// get full command
			command = cmd.toString();

			// get argument of command
			argument = null;
			int ix = command.indexOf(' ');
			if (ix != -1)
				argument = command.substring(ix+1).trim();

			// set statement and print flags
			m_lineNumber = 0;
			m_skipPrompt = true;
			if (!m_benchmark && m_timerOnly)
				m_benchmark = true;

			switch (type)
			{
				case CMD_CONNECT    : // CONNECT command
					{
						if (argument == null)
						{
							printError("Invalid connect syntax");
						}
						else
						{
							m_stmtCount++;
							String cs = argument.toUpperCase();
							// "CONNECT x WITH opts" is turned into "x&opts", so the options go
							// into the connection string.
							ix = cs.lastIndexOf("WITH ");
							if (ix != -1)
							{
								String s = argument.substring(ix + 5).trim();
								argument = argument.substring(0, ix).trim() + "&" + s;
							}
							if (cs.startsWith("TO "))
								argument = argument.substring(3).trim();
							executeConnect(argument);
						}
					}
					break;

				case CMD_DISCONNECT : // DISCONNECT command
					m_stmtCount++;
					if (m_timer)
						m_startTimer = System.currentTimeMillis();
					executeDisconnect(false);
					if (m_timer)
						m_stopTimer = System.currentTimeMillis();
					break;

				case CMD_SET        : // SET command
					if (argument == null)
						printError("Unrecognized SET option.  Type HELP for list of SET options");
					else
						executeSet(argument);
					break;

				case CMD_USE        : // USE command
					if (argument == null)
						printError("Invalid USE syntax");
					else
					{
						// use file
						boolean useBenchmark = benchmark;
						int progress = m_progress;
						int useThreadCount = m_useThreadCount;
						int fileThreadCount = m_fileThreadCount;
						boolean timer = m_timer;
						boolean timeronly = m_timerOnly;
	
						String uc = argument.toUpperCase();
						ix = uc.lastIndexOf("WITH ");
						if (ix != -1)
						{
							argument = argument.substring(0, ix).trim();
							// Spaces are turned into commas, so options can be separated by either
							// one.
							uc = uc.substring(ix + 5).trim().replace(' ', ',');
							String[] options = uc.split(",");
							boolean optionError = false;
	
							for (String option : options)
							{
								if (option == null || option.length() == 0)
								{
								}
								else if (option.equals("BENCHMARK"))
								{
									useBenchmark = true;
									if (progress == PROGRESS_DEFAULT)
										progress = PROGRESS_SIMPLE;
								}
								else if (option.equals("SIMPLEPROGRESS"))
								{
									progress = PROGRESS_SIMPLE;
								}
								else if (option.equals("FULLPROGRESS"))
								{
									progress = PROGRESS_FULL;
								}
								else if (option.equals("TIMER"))
								{
									timer = true;
									if (progress == PROGRESS_DEFAULT)
										progress = PROGRESS_SIMPLE;
								}
								else if (option.equals("TIMERONLY"))
								{
									timer = true;
									timeronly = true;
									if (progress == PROGRESS_DEFAULT)
										progress = PROGRESS_SIMPLE;
								}
								else
								{
									ix = option.indexOf('=');
									if (ix == -1)
									{
										printError("Invalid option %s specified", option);
										optionError = true;
										break;
									}
									String optionName = option.substring(0, ix).toUpperCase();
									String optionValue = option.substring(ix + 1);
									if (optionName.equals("FILES"))
									{
										useThreadCount = parseThreads(optionValue);
									}
									else if (optionName.equals("THREADS"))
									{
										fileThreadCount = parseThreads(optionValue);
									}
									else
									{
										printError("Invalid option %s specified", optionName);
										optionError = true;
										break;
									}
								}
							}
	
							if (optionError)
								break;
						}
	
						// Only the top-level interactive object starts parallel or progress runs.
						// A USE inside a USE file runs inline on the current thread and writes to
						// the same output.
						if (m_interactive)
						{
							m_useCommand = argument;
							parseUse(argument);
							if (m_useFiles.size() == 1 && !useBenchmark && useThreadCount == 1 && fileThreadCount == 1
								&& progress == PROGRESS_DEFAULT)
							{
								runUseFileInteractive(null);
							}
							else
							{
								executeUse(useBenchmark, progress, useThreadCount, fileThreadCount, timer, timeronly);
							}
						}
						else
						{
							jdbcsql obj = new jdbcsql();
							obj.parseUse(argument);
							// The nested object takes its settings and pools from this object, but
							// it keeps a separate connection.
							obj.useFile(null, null, this, useBenchmark, 1, timer, timeronly);
							obj.exit(true);
							obj.runUseFileInteractive(m_output);
						}
					}
					break;

				case CMD_VERSIONS   : // VERSIONS command
					if (m_versions == null)
						printError("Unable to get version information");
					else
						printWithPrompt(m_versions);
					break;

				case CMD_HELP       : // HELP
					printWithPrompt(HELPS);
					break;

				case CMD_SQL        : // Belretix SQL statement
					m_stmtCount++;
					if (m_conn == null)
						printError("This statement requires a connection to an environment file");
					else
						executeSql(command);
					break;
			}
		}
		catch (Exception ex)
		{
			stopJdbcTimer();
			printError(ex.getMessage());
		}

		// restore benchmark flag and print elapsed time of executed statement
		m_benchmark = benchmark;
		// The elapsed time is printed once, and only if a timed command set a start time. The
		// timer fields are cleared for the next statement.
		if (m_timer && m_startTimer != 0)
		{
			if (m_stopTimer == 0)
				m_stopTimer = System.currentTimeMillis();
			printString("Elapsed %s", formatElapsed(m_stopTimer - m_startTimer, true));
			m_stopTimer = 0;
			m_startTimer = 0;
		}
	}

	/**
	 * This method print text using local call to printString method.
	 * 
	 * 
	 * @param text the array of text to print
	 */
	private void printWithPrompt(String[] text)
	{
		// Prints text with paging, unless the page length is 0, which turns paging off. Paging is
		// always off again afterwards.
		boolean terminate = false;

		m_skipPrompt = (m_pageLength == 0);
		for (String str : text)
		{
			terminate = printString(str);
			if (terminate)
				break;
		}
		if (!m_skipPrompt && !terminate)
			printUntilEndOfPage(0);
		m_skipPrompt = true;
	}
	
	/**
	 * This method checks whether the command is a valid single or two word command.
	 * 
	 * 
	 * @param str           the string to check
	 * @return true if the command is valid
	 */
	private boolean isValidCommand(String str)
	{
		boolean found;
		int ix;
		int prefix;
		char ch;
		String str2;
		String str3;

		// remove leading spaces and parens
		prefix = 0;
		// Leading spaces and '(' are skipped, so statements like "(SELECT ..." are accepted. A
		// line made only of those characters would index past the end.
		while (true)
		{
			ch = str.charAt(prefix);
			if (ch == '(' || ch == ' ')
				++prefix;
			else
				break;
		}
		if (prefix != 0)
			str = str.substring(prefix);

		// check to see if full command is there
		found = false;
		str3 = str.toUpperCase();
		for (String cmd : FULLCOMMANDS)
		{
			if (str3.equals(cmd))
			{
				found = true;
				break;
			}
		}
		if (found)
			return found;

		// get primary command
		ix = str.indexOf(' ');
		if (ix != -1)
			str2 = str.substring(0, ix).toUpperCase();
		else
			str2 = str.toUpperCase();

		// check matching one word entries
		found = false;
		for (String cmd : COMMANDS)
		{
			if (str2.equals(cmd))
			{
				found = true;
				break;
			}
		}
		// Two-word commands such as "OPEN CURSOR" are matched with single spaces between the
		// words.
		if (!found && ix != -1)
		{
			// attempt to complete a two word command
			str3 = str.substring(ix+1).trim();
			ix = str3.indexOf(' ');
			if (ix != -1)
				str2 = str2 + " " + str3.substring(0, ix).toUpperCase();
			else
				str2 = str2 + " " + str3.toUpperCase();

			// check matching two word entries
			found = false;
			for (String cmd : COMMANDS)
			{
				if (str2.equals(cmd))
				{
					found = true;
					break;
				}
			}
		}

		return found;
	}

	/**
	 * This method gets a connection pool.
	 * 
	 * 
	 * @param name connection pool or connection pool property file name
	 * @return ConnectionPool object or null
	 */
	@SuppressWarnings("unchecked")
	private ConnectionPool getConnectionPool(String name)
	{
		ConnectionPool cp;
		Enumeration e;

		// get connection pool
		cp = (m_pools == null) ? null : m_pools.get(name);

		// see if connecting using property file
		if (cp == null)
		{
			if (name.charAt(0) != '[' && name.endsWith(".properties"))
			{
				if (m_pools != null)
				{
					e = m_pools.elements();
					while (e.hasMoreElements())
					{
						cp = (ConnectionPool) e.nextElement();
						if (cp.isSame(name))
							break;
						cp = null;
					}
				}

				if (cp == null)
					cp = new ConnectionPool(name);
			}
		}
		return cp;
	}

	/**
	 * Method to execute Belretix CONNECT.
	 * 
	 * 
	 * @param path  the CONNECT argument
	 * @return true if failed, false if connected
	 */
	private boolean executeConnect(String path)
	{
		if (m_timer)
			m_startTimer = System.currentTimeMillis();
		boolean failed = false;
		try
		{
			// disconnect from first connection
			executeDisconnect(false);

			ConnectionPool cp = getConnectionPool(path);
			if (cp == null)
			{
				// Plain connection strings are turned into absolute paths before being given to
				// the driver.
				path = parseConnectionString(path);

				// connect to database
				startJdbcTimer();
				m_conn = DriverManager.getConnection("jdbc:belretix:" + path, null);
			}
			else
			{
				// get a connection to database
				startJdbcTimer();
				m_conn = cp.getConnection();
			}

			// create statement for connection
			m_stmt = m_conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			stopJdbcTimer();
			printString("Connected to %s", path);
		}
		catch (Exception e)
		{
			stopJdbcTimer();
			setErrorsFlag();
			printError(e.getMessage());
			executeDisconnect(true);
			failed = true;
		}
		if (m_timer)
			m_stopTimer = System.currentTimeMillis();
		return failed;
	}
	
	/**
	 * Method to execute Belretix DISCONNECT.
	 * 
	 * 
	 * @param quiet prevent printing
	 */
	private void executeDisconnect(boolean quiet)
	{
		// close statement if connection is open
		if (m_stmt != null)
		{
			startJdbcTimer();
			try { m_stmt.close(); } catch (Exception ex) { } // no reason to throw exception
			stopJdbcTimer();
			m_stmt = null;
		}
        
		// close connection
		if (m_conn != null)
		{
			try
			{
				// close connection
				startJdbcTimer();
				m_conn.close();
				stopJdbcTimer();
				if (!quiet)
					printString("Disconnected");
			}
			catch (Exception e)
			{
				stopJdbcTimer();
				if (!quiet)
					printError(e.getMessage());
			}
			m_conn = null;
		}
	}
	
	/**
	 * This method executes the SET command.
	 * 
	 * 
	 * @param setting SET settings
	 */
	private void executeSet(String setting) throws Exception
	{
		String  value;
		String  name;
		int     ix;
		boolean found;
		
		// find index of option
		ix = setting.indexOf(' ');
		if (ix == -1)
			ix = setting.indexOf('=');
		
		// format option and value
		if (ix == -1)
		{
			// no option specified
			name = setting.toUpperCase();
			value = null;
		}
		else
		{
			// get option and value
			name = setting.substring(0, ix).trim().toUpperCase();
			if (setting.charAt(ix) == '=')
				++ix;
			value = setting.substring(ix).trim();
			// A quoted value has its quotes removed. "SET X =" would leave an empty value and fail
			// on charAt.
			if (value.charAt(0) == '"')
				value = value.substring(1, value.length()-1).trim();
		}
		if (name.equals("FILES"))
		{
			m_useThreadCount = parseThreads(value);
		}
		else
		if (name.equals("THREADS"))
		{
			m_fileThreadCount = parseThreads(value);
		}
		else
		if (name.equals("TERMINATION"))
		{
			m_termination = parseOnOff(value, "termination");
		}
		else
		if (name.equals("ERRORS"))
		{
			parseErrors(value);
		}
		else
		if (name.equals("BENCHMARK"))
		{
			m_benchmark = parseOnOff(value, "benchmark");
		}
		else
		if (name.equals("TIMER"))
		{
			m_timer = parseOnOff(value, "timer");
		}
		else
		if (name.equals("TIMERONLY"))
		{
			m_timerOnly = parseOnOff(value, "timeronly");
		}
		else
		if (name.equals("SIMPLEPROGRESS"))
		{
			m_progress = parseOnOff(value, "simpleprogress") ? PROGRESS_SIMPLE : PROGRESS_FULL;
		}
		else
		if (name.equals("FULLPROGRESS"))
		{
			m_progress = parseOnOff(value, "fullprogress") ? PROGRESS_FULL : PROGRESS_SIMPLE;
		}
		else
		if (name.equals("POOL"))
		{
			parsePool(value);
		}
		else
		if (name.equals("PAGELENGTH"))
		{
			try
			{
				ix = Integer.parseInt(value);
				if (ix < 0 || ix > 256)
					throw new Exception("PAGELENTH must be set to a value between 0 and 256");
				m_pageLength = ix;
			}
			catch (Exception e)
			{
				// rethrow
				throw new Exception("PAGELENTH must be set to a value between 0 and 256");
			}
		}
		else
		if (name.equals("DEBUG"))
		{
			// Accepts "DEBUG ON", "DEBUG OFF" and "DEBUG ON FILE=name". ON without a file appends
			// to jdbcdebug.log in the current directory.
			String filename = null;
			ix = value.indexOf(' ');
			if (ix == -1)
				name = value.toUpperCase();
			else
			{
				name = value.substring(0, ix).trim().toUpperCase();
				value = value.substring(ix).trim();
				ix = value.indexOf('=');
				if (ix == -1)
					throw new Exception("Invalid set debug syntax");
				filename = value.substring(ix+1).trim();
				if (!value.substring(0, ix).trim().toUpperCase().equals("FILE"))
					throw new Exception("Invalid set debug syntax");
			}
			if (name.equals("ON"))
			{
				File file = new File(filename == null ? "jdbcdebug.log" : filename);
				OdxCLJTrace.setLogWriter(new PrintWriter(new FileWriter(file.getAbsolutePath(), true)));
			}
			else
			if (name.equals("OFF"))
			{
				OdxCLJTrace.setLogWriter(null);
			}
			else
				throw new Exception("Invalid set debug syntax");
		}
		else
		{
			// loop for all options
			found = false;
			for (String str : SETTINGS)
			{
				if (name.equals(str))
				{
					found = true;
					break;
				}
			}

			// send to server
			if (found)
			{
				// execute SET command
				if (m_conn == null)
					throw new Exception("This statement requires a connection to an environment file");
				startJdbcTimer();
				m_stmt.execute("set " + setting);
				stopJdbcTimer();
			}
			else
			{
				throw new Exception(String.format("Unrecognized SET option [%s].  Type HELP for list of SET options", setting));
			}
		}
	}
	
	/**
	 * This method handles the USE command.
	 * 
	 * 
	 * @param benchmark       benchmarking flag
	 * @param progress        progress display
	 * @param useThreadCount  number of files processed at a time
	 * @param fileThreadCount number of threads for each file
	 * @param timer           timer flag
	 * @param timerOnly       timer only flag
	 */
	private void executeUse(boolean benchmark, int progress, int useThreadCount, int fileThreadCount, boolean timer, boolean timerOnly)
	{
		// Runs each USE file in its own child object and thread. At most useThreadCount files run
		// at the same time, limited by a fair semaphore that each child releases when it finishes.
		long         startTime;
		int          useCount;
		jdbcsql[]    commands;
		int          fileCount;
		Semaphore    semaphore;
		Thread[]     threads;
		File         file;
		String       filename;
		Integer      count;
		HashMap<String, Integer> fileNames;
		
		// initialize
		startTime = System.currentTimeMillis();
		
		// build jdbcrun for each file
		useCount = m_useFiles.size();
		commands = new jdbcsql[useCount];
		char[] bar = new char[LINEWIDTH];

		// create file names for logs
		fileNames = new HashMap<String, Integer>(useCount); 
		for (int ix = 0; ix < useCount; ++ix)
		{
			file = m_useFiles.get(ix);
			// Files with the same name share one log name. Later copies get "(2)", "(3)" and so
			// on, for example log/a.sql, log/a.sql(2).
			filename = "log" + File.separator + file.getName();
			count = fileNames.get(filename);
			if (count == null)
				count = 1;
			else
				++count;
			fileNames.put(filename, count);
			if (count != 1)
				filename = String.format("%s(%d)", filename, count);

			commands[ix] = new jdbcsql();
			commands[ix].useFile(file, new File(filename), this, benchmark, fileThreadCount, timer, timerOnly);
			commands[ix].runType(RUN_USE_FILE);
			// The log directory is created once, from the first file's log path. All log files sit
			// in the same "log" folder.
			if (ix == 0 && !benchmark)
				commands[ix].logFile().getParentFile().mkdirs();
		}
		
		// create semaphore and threads
		semaphore = new Semaphore(useThreadCount, true);
		threads = new Thread[useCount];
		
		// run while processing files
		fileCount = 0;
		boolean tty = OdxCLJNative.isTTY(1);
		boolean abort = false;
		String commandLine = formatUseCommand(benchmark, useThreadCount, fileThreadCount);

		// space for cursor
		if (progress != PROGRESS_FULL)
			printProgressHeader(bar);

		// loop for all files
		while (!abort && fileCount < useCount)
		{
			// printProgressDisplay if semaphore available
			try
			{
				// A timed wait keeps the progress display and the error check running while all
				// slots are busy.
				if (!semaphore.tryAcquire(TIMEOUT, TimeUnit.MILLISECONDS))
				{
					if (tty)
					{
						if (progress == PROGRESS_FULL)
							printFullProgress(commandLine, commands, startTime, useCount, fileCount, fileThreadCount, bar);
						else
							printSimpleProgress(commands, startTime, useCount, fileCount, bar);
					}

					// check if error received
					if (m_onError == ON_ERROR_EXIT)
						abort = checkForError(commands, fileCount);

					continue;
				}
			}
			catch (InterruptedException ie)
			{
				// return
				return;			
			}
			
			// run thread
			commands[fileCount].semaphore(semaphore);
			commands[fileCount].startRunTime(System.currentTimeMillis());
			threads[fileCount] = commands[fileCount].m_thread = new Thread(commands[fileCount]);
			// fileCount counts files that have started. It is also the limit used by the progress
			// and error checks.
			threads[fileCount++].start();
			
			// show status
			if (tty)
			{
				if (progress == PROGRESS_FULL)
					printFullProgress(commandLine, commands, startTime, useCount, fileCount, fileThreadCount, bar);
				else
					printSimpleProgress(commands, startTime, useCount, fileCount, bar);
			}

			// check if error received
			if (m_onError == ON_ERROR_EXIT)
				abort = checkForError(commands, fileCount);
		}
		
		// wait for last threads to complete
		while (!abort)
		{
			// check for complete
			int running = -1;
			// running keeps the highest index still alive. The loop waits on that thread for
			// TIMEOUT ms and then checks again.
			for (int ix = 0; ix < fileCount; ++ix)
			{
				if (threads[ix] != null)
				{
					if (commands[ix].exit())
						threads[ix] = null;
					else
						running = ix;
				}
			}
			if (running == -1)
				break;

			// show status
			if (tty)
			{
				if (progress == PROGRESS_FULL)
					printFullProgress(commandLine, commands, startTime, useCount, fileCount, fileThreadCount, bar);
				else
					printSimpleProgress(commands, startTime, useCount, fileCount, bar);
			}
			
			// wait on last thread
			try
			{
				threads[running].join(TIMEOUT);
			}
			catch (Exception e) { } // not necessary to throw exception
			
			// check if error received
			if (m_onError == ON_ERROR_EXIT)
				abort = checkForError(commands, fileCount);
		}

		// if error, just wait for each thread to stop
		if (abort)
		{
			// wait on each thread
			for (int ix = 0; ix < useCount; ++ix)
			{
				if (threads[ix] != null)
				{
					try
					{
						threads[ix].join();
					}
					catch (Exception e) { } // not necessary to throw exception
				}
			}

			// exit
			m_exit = true;
		}
		else
		{
			// print last status
			printSummary(tty, progress, commandLine, commands, startTime, useCount, useThreadCount, fileThreadCount, bar);
		}
	}

	/**
	 * This method formats the use command.
	 * 
	 * 
	 * @param benchmark benchmarking flag
	 * @param files     files processed at a time
	 * @param threads   threads for each file
	 * @return the formatted use command.
	 */
	private String formatUseCommand(boolean benchmark, int files, int threads)
	{
		// Rebuilds the USE command for display. The trailing comma left by the last option is cut
		// off.
		StringBuilder commandLine = new StringBuilder("> use ");
		commandLine.append(m_useCommand);
		boolean with = benchmark || files != 1 || threads != 1;
		if (with)
			commandLine.append(" with ");
		if (benchmark)
			commandLine.append("benchmark,");
		if (files != 1)
			commandLine.append(String.format("files=%d,", files));
		if (threads != 1)
			commandLine.append(String.format("threads=%d,", threads));
		if (with)
		{
			commandLine.setLength(commandLine.length() - 1);
		}
		return commandLine.toString();
	}

	/**
	 * This method checks if an error was encountered.
	 * 
	 * 
	 * @param commands    the array of jdbcruns
	 * @param fileCount   the number currently running
	 */
	private boolean checkForError(jdbcsql[] commands, int fileCount)
	{
		boolean found = false;

		for (int ix = 0; ix < fileCount; ++ix)
		{
			if (commands[ix].error())
			{
				found = true;

				// exiting
				for (int jx = 0; jx < fileCount; ++jx)
				{
					if (jx == ix)
						continue;

					if (!commands[jx].exit())
						commands[jx].cancel();
				}

				break;
			}
		}

		return found;
	}

	/**
	 * This method prints the progress header.
	 * 
	 * 
	 */
	private void printProgressHeader(char[] bar)
	{
		System.out.println();
		System.out.println(" File          Progress                                         Count   Elapsed");
		System.out.print(' ');
		Arrays.fill(bar, '-');
		System.out.println(bar);
	}
	
	/**
	 * This method prints the simple progress display.
	 * 
	 * 
	 * @param commands     the array of jdbcruns
	 * @param startTime    the starting run time
	 * @param fileCount    the number total
	 * @param filesStarted the number started
	 */
	private void printSimpleProgress(jdbcsql[] commands, long startTime, int fileCount, int filesStarted, char[] bar)
	{
		// clear bar
		Arrays.fill(bar, ' ');
		
		// get number compeleted; the bar marks the first files that fit in it
		int ct = 0;
		int done = 0;
		for (int ix = 0; ix < filesStarted; ++ix)
		{
			jdbcsql command = commands[ix];
			ct += command.count();
			if (command.exit())
			{
				++done;
				if (ix < bar.length)
					bar[ix] = '=';
			}
			else
			if (ix < bar.length)
				bar[ix] = '*';
		}
		
		String str1 = String.format("(%d/%d)", done, fileCount);
		String str2 = String.format("[%s]", String.valueOf(bar, 0, Math.min(fileCount, bar.length)));
		// The leading carriage return rewrites the same console line on each update.
		System.out.printf("\r %-13.13s%-42s%,13d%10s", str1, str2, ct, formatElapsed(System.currentTimeMillis()-startTime, false));
	}
	
	/**
	 * This method prints the full progress display.
	 * 
	 * 
	 * @param commandLine command line to display
	 * @param commands    the array of jdbcruns
	 * @param startTime   the starting run time
	 * @param filesTotal  the number total
	 * @param fileCount   the number currently running
	 * @param threadCount the number of threads
	 */
	private void printFullProgress(String commandLine, jdbcsql[] commands, long startTime, int filesTotal, int fileCount, int threadCount, char[] bar)
	{
		// clear screen
		OdxCLJNative.clearScreen();
		
		// print command line and count headers
		System.out.println(commandLine);
		printProgressHeader(bar);
		
		// get number compeleted
		int done = 0;
		for (int ix = 0; ix < fileCount; ++ix)
		{
			jdbcsql command = commands[ix];
			if (command.exit())
				++done;
			else
			{
				// get completion values
				int count = 0;
				int tick = 0;
				if (command.totalCount() != 0)
				{
					// The bar length is the share done, scaled to GRAPHWIDTH. For example, 5 of 20
					// done gives round(0.25*40)=10 '=' characters. At least one is always drawn.
					count = Math.round((float) command.count() / command.totalCount() * GRAPHWIDTH);
					tick = command.count();
				}
				if (count == 0)
					count = 1;
				if (tick == 0)
					tick = 1;

				// clear bar
				Arrays.fill(bar, ' ');
				
				// set percentage completed
				Arrays.fill(bar, 0, count, '=');
				if (command.totalCount() != 0)
				{
					int pct = (int) (((float) tick / command.totalCount()) * 100.0f);
					String str = String.format(" %2d%% ", pct);
					// The percent label is placed in the middle of the 40-character bar. It starts
					// one column earlier at 100% so that the extra digit fits.
					int pos = pct == 100 ? 18 : 19;
					str.getChars(0, str.length(), bar, pos);
				}
				
				// display current status in bar
				System.out.printf(" %-13s|%-40s|%,13d %9s%n", 
						command.logFile().getName(), 
						String.valueOf(bar, 0, GRAPHWIDTH), 
						tick, 
						formatElapsed(System.currentTimeMillis()-command.startRunTime(), false));
			}
		}
		
		// The thread count assumes that every running file uses threadCount workers.
		String str = String.format("Completed: %d   Running: %d   Queued: %d   Threads: %d", done, (fileCount-done), filesTotal-fileCount, (fileCount-done)*threadCount);
		System.out.print(' ');
		Arrays.fill(bar, '-');
		System.out.println(bar);
		System.out.printf(" %-63s     %10s%n", str, formatElapsed(System.currentTimeMillis()-startTime, false));
		System.out.println();
	}
	
	/**
	 * This method prints the summary information.
	 * 
	 * 
	 * @param clear           clear the screen
	 * @param progress        progress display type
	 * @param commandLine     command line to display
	 * @param commands        the array of jdbcruns
	 * @param startTime       the starting run time
	 * @param fileCount       the number total
	 * @param filesInParallel the number of files processed at a time
	 * @param threadsEach     the number of threads for each file
	 */
	private void printSummary(boolean clear, int progress, String commandLine, jdbcsql[] commands, long startTime, int fileCount, int filesInParallel, int threadsEach, char[] bar)
	{
		// clear screen
		if (progress == PROGRESS_FULL)
		{
			if (clear)
				OdxCLJNative.clearScreen();
			System.out.println(commandLine);
			printProgressHeader(bar);
		}
		else
			System.out.print("\r");
		
		// calculate time
		long endTime = System.currentTimeMillis();
		long elapsed = endTime - startTime;
		// tick is the time for one bar column. For example, a 20000 ms run gives 500 ms per
		// column, and a file running from 2000 to 6000 ms fills columns 4 to 11.
		float tick = elapsed / (float) GRAPHWIDTH;

		// get displays
		long start;
		long stop;
		int startX;
		int stopX;
		int count = 0;
		long runElapsed;
		long totalThreadElapsed = 0L;
		for (jdbcsql command : commands)
		{
			start = command.startRunTime() - startTime;
			stop = command.stopRunTime() - startTime;
			runElapsed = command.stopRunTime() - command.startRunTime();
			startX = (int) (start / tick);
			stopX = (int) (stop / tick);
			
			// output one line
			Arrays.fill(bar, ' ');
			// A run that fits in one column still shows a single '-'.
			if (startX == stopX)
				bar[startX] = '-';
			else
				Arrays.fill(bar, startX, stopX, '=');
			System.out.printf(" %-13s %-40s %,13d %9s%n", command.logFile().getName(), new String(bar, 0, GRAPHWIDTH), command.count(), formatElapsed(runElapsed, false));
			count += command.count();
			// Thread time is run time multiplied by threads per file. It is the base for the
			// per-thread rate.
			totalThreadElapsed += runElapsed * threadsEach;
		}
		
		String str = String.format("Total (%d files)", fileCount);
		String spf = String.format("%,d", Math.round(count / (elapsed / 1000f)));
		// The per-thread rate is padded to the width of the overall rate, so the two numbers line
		// up.
		String ptf = String.format(String.format("%%,%dd", spf.length()), Math.round(count / (totalThreadElapsed / 1000f)));
		System.out.print(' ');
		Arrays.fill(bar, '-');
		System.out.println(bar);
		System.out.printf(" %-53s  %,13d %9s%n", str, count, formatElapsed(elapsed, false));
		System.out.println();
		System.out.printf(" %s per second%n", spf);
		System.out.printf(" %s per second per thread%n%n", ptf);
	}
	
	/**
	 * This method formats elapsed milliseconds to text.
	 * 
	 * 
	 * @param  milliseconds  milliseconds of time
	 * @param  showTenths  when true, show milliseconds
	 * @return the formatted milliseconds
	 */
	public String formatElapsed(long milliseconds, boolean showTenths)
	{
		String  str;
		int     hh, mm, ss, mmm;
		
		// display milliseconds as HH:MM:SS
		if (milliseconds < 0)
			str = (showTenths) ? "0.000" : "0:00";
		else
		{
			// round to whole seconds when milliseconds are not shown
			if (!showTenths)
				milliseconds += 500;
			
			// calculate hours
			hh = (int) (milliseconds / (60*60*1000));
			milliseconds %= (60*60*1000);
	
			// calculate minutes
			mm = (int) (milliseconds / (60*1000));
			milliseconds %= (60*1000);
	
			// calculate seconds
			ss = (int) (milliseconds / 1000);
			mmm = (int) (milliseconds % 1000);
	
			// return string
			if (hh > 0)
				str = String.format("%d:%02d:%02d", hh, mm, ss);
			else
			if (mm > 0)
				str = (showTenths) ? String.format("%d:%02d.%03d", mm, ss, mmm) : String.format("%d:%02d", mm, ss);
			else
				str = (showTenths) ? String.format("%d.%03d", ss, mmm) : String.format("0:%02d", ss);
		}
		
		return str;
	}
	
	/**
	 * This method executes an Belretix statement.
	 * 
	 * 
	 * @param sql the SQL statement to execute
	 */
	@SuppressWarnings("unused")
	private void executeSql(String sql) throws Exception
	{
		ResultSet   rs;
		boolean     selected;
		String      table;
		int         updateCount;
		
		// run SQL statement
		rs = null;
		try
		{
			// start timing Belretix execution
			if (m_timer)
				m_startTimer = System.currentTimeMillis();
			
			// execute SQL statement
			startJdbcTimer();
			selected = m_stmt.execute(sql);

        	// if select get result set
        	if (selected)
				rs = m_stmt.getResultSet();
			stopJdbcTimer();
        	
        	// get table for qualify statement
    	    table = getQualifyTable(sql);
			
			// handle result set when returned
    	    if (table != null)
    	    {
				// get update count and print result
				startJdbcTimer();
				updateCount = m_stmt.getUpdateCount();
				stopJdbcTimer();
    			// For QUALIFY, the update count is the number of qualifying records.
    			if (updateCount == 1)
					printString("1 %s record qualifies", table);
				else
					printString("%,d %s records qualify", updateCount, table);
				
				// stop timer since no result set
				if (m_timer)
					m_stopTimer = System.currentTimeMillis();
    	    }
    	    else
			if (rs == null)
			{
				// get update count and print result
				startJdbcTimer();
				updateCount = m_stmt.getUpdateCount();
				stopJdbcTimer();
    			if (updateCount == 1)
					printString("1 row affected");
				else
				if (updateCount != -1)
					printString("%d rows affected", updateCount);
				else
					printString("No result set.");
				
				if (m_timer)
					m_stopTimer = System.currentTimeMillis();
			}
			else
			{
				// print result set
				m_skipPrompt = (m_pageLength == 0);
				printResultSet(rs);
				m_skipPrompt = true;
			}
		}
		catch (Exception ex)
		{
			stopJdbcTimer();
			setErrorsFlag();
			printError(ex.getMessage());
		}
		finally
		{
			// close result set
			if (rs != null)
			{
				startJdbcTimer();
				rs.close();
				stopJdbcTimer();
			}
		}
	}

	/**
	 * This method sets the errors flag.
	 * 
	 * 
	 */
	private void setErrorsFlag()
	{
		// ABORT and EXIT stop the run. With CONTINUE, an error inside a TEST skips only the rest
		// of that test.
		if (m_onError == ON_ERROR_EXIT || m_onError == ON_ERROR_ABORT)
			m_error = true;
		else
		if (m_testDirExist)
			m_skipInput = true;
	}

	/**
	 * This method gets a table name from a qualify statement.
	 * 
	 * 
	 * @param line the line to parse
	 */
	private String getQualifyTable(String line)
	{
		String table;
		
		table = null;
		line = line.trim().toUpperCase();
		if (line.startsWith("QUALIFY "))
		{
			line = line.substring(8).trim();
			table = line.substring(0, line.indexOf(' '));
		}

		return table;
	}

	/**
	 * This method prints a result set.
	 * 
	 * 
	 * @param rs the result set to print
	 */
	private void printResultSet(ResultSet rs) throws Exception
	{
		ResultSetMetaData md;
		List<String>      lines;
		int               cx;
		int               rowSize;
		int               rowCount;
		int               width;
		char[]            row;
		int               length;
		String            str;
		int[]             colWidths;
		boolean           quit;
		
		// get metadata for output width
		startJdbcTimer();
		md = rs.getMetaData();
		cx = md.getColumnCount();
		stopJdbcTimer();
		
		// get row size
		colWidths = new int[cx];
		// The row buffer holds every column at full display width plus two separator spaces.
		// Values are later cut to LINEWIDTH.
		rowSize = getRowSize(md, cx, colWidths);

		// initialize
		rowCount = 0;
		row = new char[rowSize];
		lines = new ArrayList<String>();
		quit = false;
		m_columnHeader = new ArrayList<String>();
		
		// setup column header
		formatColumnHeader(md, cx, rowSize, colWidths, m_columnHeader);

		// print column header if not printing in Q and A format
		if (!m_qaMode)
			printString();
		for (String header : m_columnHeader)
			printString(header);

		// trap errors within result set
		while (true)
		{
			// stop timer as all records are processed
			startJdbcTimer();
			// Only the driver calls are timed. Formatting and printing are kept out of the JDBC
			// total.
			boolean next = rs.next();
			stopJdbcTimer();
			if (!next)
				break;
			// In interactive runs the statement timer stops at the first row, so output time is
			// left out. Elsewhere it stops after the last row.
			if (m_timer && m_stopTimer == 0 && m_interactive)
				m_stopTimer = System.currentTimeMillis();

			length = 0;
			for (int ix = 0; ix < cx; ix++)
			{
				// get element in row
				startJdbcTimer();
				str = rs.getString(ix+1);
				if (rs.wasNull())
					str = "~";
				stopJdbcTimer();

				// truncate if too long to display
				if (colWidths[ix] > LINEWIDTH)
				{
					str = str.trim();
					if (str.length() > LINEWIDTH)
					{
						str = str.substring(0, LINEWIDTH - 4) + "...";
					}
				}
				
				// write column value(s) to output
				width = Math.min(LINEWIDTH, colWidths[ix]);
				length = writeOutput(lines, row, null, str, width, length);
			}
			
			// add row entry
			lines.add(new String(row, 0, length));
			
			// if end of page print to end of lines plus one
			if (!m_skipPrompt && m_lineNumber + lines.size() > m_pageLength)
			{
				printUntilEndOfPage(0);
				quit = printString();
			}

			// write line by line
			if (!quit)
			{
				for (String line : lines)
				{
					quit = printString(line);
					if (quit)
						break;
				}
			}
			
			// check for quit
			if (quit)
				break;
			
			// next row and clear final lines for last line
			rowCount++;
			lines.clear();
		}

		// if no quit, print final lines
		if (!quit)
		{
			// print final lines until end of page
			if (!m_skipPrompt)
				printUntilEndOfPage(1);
		
			// and print how many rows returned
			if (rowCount < 2)
				printString("%d row returned", rowCount);
			else
				printString("%d rows returned", rowCount);
		}
		
		// set column header to null
		m_columnHeader = null;
		if (!m_interactive && m_timer)
			m_stopTimer = System.currentTimeMillis();
	}
	
	/**
	 * This method gets the row size for display purposes.
	 * 
	 * 
	 * @param md the result set metadata
	 * @param cx the column count
	 * @param colWidths the column widths with adjusted size
	 * @return rowSize the actual row size
	 */
	private int getRowSize(ResultSetMetaData md, int cx, int[] colWidths) throws Exception
	{
		int colWidth;
		int rowSize = 0;
		for (int i = 0; i < cx; i++)
		{
			startJdbcTimer();
			colWidth = md.getColumnDisplaySize(i+1);
			stopJdbcTimer();
			colWidths[i] = colWidth;
			rowSize += colWidth + 2;
		}

		return rowSize;
	}
	
	/**
	 * This method writes the output.
	 * 
	 * 
	 * @param lines             lines to write output to
	 * @param row               the row to calculate line widths
	 * @param line              line to write output to
	 * @param str               element value
	 * @param width             the column width
	 * @param length            length of row
	 * @return the new length of the row
	 */
	private int writeOutput(List<String> lines, char[] row, char[] line, String str, int width, int length)
	{
		// add two space separator or write columns out if too long
		if (length != 0)
		{
			if (length + width + 2 >= LINEWIDTH)
			{
				lines.add(new String(row, 0, length));
				if (line != null)
					lines.add(new String(line, 0, length));
				length = 0;
			}
			else
				length += 2;
		}
		
		// clear element on first entry
		if (length == 0)
		{
			Arrays.fill(row, ' ');
			if (line != null)
				Arrays.fill(line, ' ');
		}
		
		// write column value
		str.getChars(0, Math.min(str.length(), width), row, length);
		
		// write column under line
		if (line != null)
			Arrays.fill(line, length, length + width, '-');
		
		return length + width;
	}
	
	/**
	 * This method formats the row.
	 * 
	 * 
	 * @param md                the result set metadata
	 * @param cx                the column count
	 * @param rowSize           the maximum size of one row
	 * @param colWidths         the column widths with adjusted size
	 * @param columnHeader list to write output to
	 */
	private void formatColumnHeader(ResultSetMetaData md, int cx, int rowSize, int[] colWidths, List<String> columnHeader) throws Exception
	{
		String             columnName;
		String             tableName;
		String             schemaName;
		String             catalogName;
		int                width;
		int                length;
		char[]             row;
		char[]             line;
		StringBuilder colInfo;
		StringBuilder column;
		
		// initialize
		row = new char[LINEWIDTH];
		line = new char[LINEWIDTH];

		// print column header info
		if (m_qaMode)
		{
			colInfo = new StringBuilder();
			column = new StringBuilder();
			colInfo.append("[SELECT_ITEMS=");
			for (int i = 0; i < cx; i++)
			{
				column.setLength(0);
				startJdbcTimer();
				catalogName = md.getCatalogName(i+1);
				stopJdbcTimer();
				if (catalogName.length() == 0)
				{
					startJdbcTimer();
					columnName = md.getColumnLabel(i+1);
					stopJdbcTimer();
					if (columnName.length() != 0)
						columnName = columnName.replaceAll("[^\\p{Print}]", " ");
					column.append(columnName);
				}
				else
				{
					startJdbcTimer();
					schemaName = md.getSchemaName(i+1);
					tableName = md.getTableName(i+1);
					columnName = md.getColumnName(i+1);
					stopJdbcTimer();
					column.append(catalogName);
					column.append(".");
					column.append(schemaName);
					column.append(".");
					column.append(tableName);
					column.append(".");
					column.append(columnName);
				}
				width = Math.min(LINEWIDTH, colWidths[i]);
				length = width + 1;
				colInfo.append(String.format("%n%d,,\"%s\",,,,STRING(%d)", i+1, column, length));
			}
			colInfo.append("]");
			printString(colInfo.toString());
		}
		
		// column headers
		length = 0;
		for (int ix = 0; ix < cx; ix++)
		{
			columnName = md.getColumnLabel(ix+1);

			// write column value(s) to output
			width = Math.min(LINEWIDTH, colWidths[ix]);
			length = writeOutput(columnHeader, row, line, columnName, width, length);
		}		
		columnHeader.add(new String(row, 0, length));
		columnHeader.add(new String(line, 0, length));
	}

	/**
	 * This method parses the Belretix connection string.
	 * 
	 * 
	 * @param conn Belretix connection string
	 * @return the parsed connection string
	 */
	private String parseConnectionString(String conn)
	{
		String result = conn;
		
		String node = null;
		String param = null;
		if (conn.charAt(0) == '[')
		{
			int p1 = conn.indexOf(']');
			if (p1 != -1)
			{
				node = conn.substring(0, p1 + 1);
				result = conn.substring(p1 + 1);
			}
		}

		int p2 = result.indexOf('&');
		if (p2 != -1)
		{
			param = result.substring(p2);
			result = result.substring(0, p2);
		}
		
		if (!result.equalsIgnoreCase("belretix"))
		{
			File envFile = new File(result);
			if (!envFile.isAbsolute())
			{
				if (envFile.getName().lastIndexOf('.') == -1)
				{
					envFile = new File(result + ".dsn");
					if (!envFile.exists())
					{
						envFile = new File(result + ".xml");
						if (!envFile.exists())
							envFile = new File(result);
					}
				}
				if (node != null)
					conn = node + envFile.getAbsolutePath();
				else
					conn = envFile.getAbsolutePath();
				if (param != null)
					conn = conn + param;
			}
		}
		
		return conn;
	}

	/**
	 * This method counts tests.
	 * 
	 * 
	 * @param savePosition true if to save the test positions
	 */
	private void countTests(boolean savePosition) throws Exception
	{
		BufferedReader reader = null;
		try
		{
			int number = 0;
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(m_useFile.getAbsolutePath()), "ISO-8859-1"));
			String line;
			int tc = 0;
			int cc = 0;
			StringBuilder cmd = new StringBuilder();
			boolean[] executing = new boolean[] { false };
			List<Integer> linePositions = new ArrayList<Integer>();
			List<Integer> lineTypes = new ArrayList<Integer>();
			// The scan uses the same parser as execution, with keepCommandLines true, so the
			// positions match later runs. An interrupted thread stops counting early.
			while (!Thread.currentThread().isInterrupted())
			{
				line = reader.readLine();
				if (line == null)
					break;
				// number counts every physical line, including blank lines, so the stored
				// positions match the reader in runCommands.
				number++;
				line = line.trim();
				if (line.length() == 0)
					continue;
				int type = parseInput(cmd, line, executing, true);
				if (type == CMD_INCOMPLETE)
					continue;
				switch(type)
				{
				case CMD_DIR_TEST:
					tc++;
					break;
				case CMD_CONNECT:
				case CMD_DISCONNECT:
				case CMD_SQL:
					cc++;
					break;
				}
				// Only lines that finish a command or are directives get stored. Comments are
				// dropped, but CMD_INCOMPLETE never reaches here.
				if (savePosition && type != CMD_COMMENT)
				{
					linePositions.add(number);
					lineTypes.add(type);
				}
			}

			// When the file has any TEST directives, progress is measured in tests. Otherwise it
			// is measured in CONNECT, DISCONNECT and SQL statements.
			m_testDirExist = tc != 0;
			m_totalCount = m_testDirExist ? tc : cc;

			if (savePosition)
			{
				// Row 0 holds line numbers and row 1 holds command types. The two rows have the
				// same length.
				m_lines = new int[2][linePositions.size()];

				int ix = 0;
				for (Integer i : linePositions)
					m_lines[0][ix++] = i;

				ix = 0;
				for (Integer i : lineTypes)
					m_lines[1][ix++] = i;
			}
		}
		finally
		{
			if (reader != null)
			{
				try
				{
					reader.close();
				}
				catch (Exception ex)
				{
					// not necessary to throw
				}
			}
		}
	}

	/**
	 * This method runs the USE file in interactive mode.
	 * 
	 * 
	 * @param output  output writer to use when not benchmarking, or null
	 */
	private void runUseFileInteractive(PrintWriter output) throws Exception
	{
		// an exit asked for before the files still holds after them
		boolean exit = m_exit;
		if (!m_benchmark && output != null)
			m_output = output;
		for (File file : m_useFiles)
		{
			m_useFile = file;
			runUseFileSingleThread(false);
		}
		m_output = null;
		m_exit |= exit;
	}

	/**
	 * This method uses a file for processing.
	 * 
	 * 
	 * @param countTests       count tests
	 */
	private void runUseFileSingleThread(boolean countTests) throws Exception
	{
		String        line;
		BufferedReader reader = null;

		try
		{
			// Counting only sets the totals for the progress display, and it is done only when a
			// thread runs the file.
			if (countTests)
				countTests(false);
			StringBuilder cmd = new StringBuilder();
			boolean[] executing = new boolean[] { false };
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(m_useFile.getAbsolutePath()), "ISO-8859-1"));

			// loop on errors
			m_exit = false;
			while (!Thread.currentThread().isInterrupted() && !m_exit && !m_error)
			{
				// read line
				line = reader.readLine();
				if (line == null)
					break;

				// write command to output
				if (executing[0])
					printString(">> %s", line);
				else
					printString("> %s", line);
				line = line.trim();

				// if not blank line, process line
				if (line.length() != 0)
				{
					executeInput(cmd, line, executing);
				}
			}
		}
		finally
		{
			if (reader != null)
			{
				try
				{
					reader.close();
				}
				catch (Exception ex)
				{
					// not necessary to throw
				}
			}
		}
	}

	/**
	 * This method uses a file for processing with several threads.
	 * 
	 * 
	 */
	private void runUseFileMultiThread() throws Exception
	{
		// count tests and queries
		countTests(true);

		// build jdbcrun for each thread
		Thread[] threads = new Thread[m_fileThreadCount];
		for (int ix = 0; ix < m_fileThreadCount; ++ix)
		{
			jdbcsql jrun = new jdbcsql();
			jrun.useFile(m_useFile, new File(String.format("%s.%d", m_logFile.getAbsolutePath(), ix+1)), this, m_benchmark, 1, m_timer, m_timerOnly);
			jrun.runType(RUN_COMMANDS);

			// run thread
			threads[ix] = new Thread(jrun);
			threads[ix].start();
			boolean finished = false;
			// If an earlier worker has already finished, the work has run out, so no more workers
			// are started. Unstarted slots stay null and are skipped in the join.
			for (int jx = 0; jx < ix; ++jx)
			{
				// see if thread is finished
				if (!threads[jx].isAlive())
				{
					finished = true;
					break;
				}
			}

			// if thread is finished, don't run more
			if (finished)
				break;
		}

		// wait for threads to finish; a cancel of this file stops them first
		for (int ix = 0; ix < m_fileThreadCount; ++ix)
		{
			try
			{
				if (threads[ix] != null)
					threads[ix].join();
			}
			catch (InterruptedException e)
			{
				for (Thread thread : threads)
					if (thread != null)
						thread.interrupt();
				--ix;
			}
		}
	}

	/**
	 * This method runs commands serially including synchronizing threads running commands
	 * 
	 * 
	 */
	private void runCommands() throws Exception
	{
		BufferedReader reader = null;
		StringBuilder cmd;
		boolean[] executing;
		String line;
		int lineNumber;
		int[][] lines;
		boolean test;
		boolean common;
		int beginNumber;
		int endNumber;
		
		try
		{
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(m_useFile.getAbsolutePath()), "ISO-8859-1"));
			cmd = new StringBuilder();
			executing = new boolean[] { false };
			line = null;
			lineNumber = 0;
			int position = 0;
			lines = m_parent.lines();

			// loop while no errors
			while (!Thread.currentThread().isInterrupted() && !m_exit && !m_error)
			{
				// get next test/query/common block
				test = false;
				common = false;
				boolean start = false;
				beginNumber = 0;
				endNumber = 0;
				// Work is handed out under the parent's lock so that each test, common block or
				// statement in the shared line table goes to exactly one worker. The shared cursor
				// is per worker, but taken entries are marked CMD_INCOMPLETE so that other workers
				// skip them.
				synchronized(m_parent)
				{
					// m_lines[0] holds 1-based file line numbers and m_lines[1] holds the command
					// type of each entry. A block runs from its first entry up to the entry before
					// the next block start.
					while (position < lines[0].length)
					{
						int type = lines[1][position];
						if (type == CMD_DIR_TEST)
						{
							if (start)
							{
								// A new TEST directive ends the current block at the previous
								// entry's line. The new directive is not consumed, so the next
								// pass starts with it.
								endNumber = lines[0][position - 1];
								break;
							}
							start = true;
							test = true;
							beginNumber = lines[0][position];
							m_parent.incrementTestCount();
						}
						else
						if (type == CMD_DIR_COMMON)
						{
							if (start)
							{
								endNumber = lines[0][position - 1];
								break;
							}
							start = true;
							common = true;
							beginNumber = lines[0][position];
						}
						else
						if (type == CMD_DIR_END_COMMON)
						{
							// END_COMMON closes only a COMMON block opened in this pass. A stray
							// one stops this worker and flags an error.
							if (!common)
							{
								this.printError("Unmatched END_COMMON directive");
								this.m_exit = true;
								this.m_error = true;
								break;
							}
							// The END_COMMON line itself is part of the block, and the cursor
							// moves past it before breaking.
							endNumber = lines[0][position];
							position++;
							break;
						}
						else
						if (type != CMD_INCOMPLETE && !test && !common)
						{
							if (start)
							{
								endNumber = lines[0][position - 1];
								break;
							}
							start = true;
							// a statement begins after the entry before it, so all its lines run
							beginNumber = position == 0 ? 1 : lines[0][position - 1] + 1;
						}
						// Statement counts go to the parent, because the progress display reads
						// count() from the per-file object.
						if (type == CMD_CONNECT || type == CMD_DISCONNECT || type == CMD_SQL)
							m_parent.incrementStmtCount();
						// consumed entries are not picked up by other threads
						if (test || type == CMD_SQL)
							lines[1][position] = CMD_INCOMPLETE;
						position++;
					}
					// When the table runs out inside a block, the block ends at the last entry's
					// line.
					if (start && endNumber == 0)
					{
						endNumber = lines[0][position - 1];
					}
					// An error is shared in both directions through the parent. One worker's error
					// stops the others at their next pass, and an error from the parent is picked
					// up here.
					if (m_error)
					{
						m_parent.error(m_error);
					}
					else
					{
						m_error = m_parent.error();
					}
				}
	
				// No block started means the table is exhausted for this worker.
				if (!start || m_exit || m_error)
					break;

				executing[0] = false;
				// The reader only moves forward, and lineNumber carries over between blocks. A
				// block that starts before the current position runs only from the current line
				// on.
				while (!Thread.currentThread().isInterrupted() && !m_exit && lineNumber < endNumber)
				{
					// read line
					line = reader.readLine();
					if (line == null)
					{
						m_exit = true;
						break;
					}
					lineNumber++;

					// Lines before the block belong to other workers' blocks. They are read but
					// not run or echoed.
					if (lineNumber < beginNumber)
						continue;

					// write command to output
					if (executing[0])
						printString(">> %s", line);
					else
						printString("> %s", line);
					line = line.trim();

					// if not blank line, process line
					if (line.length() != 0)
					{
						executeInput(cmd, line, executing);
					}
				}
			}

			// a worker's own error reaches the file too, under the same lock as above, so that the
			// other workers stop at their next pass
			if (m_error)
			{
				synchronized(m_parent)
				{
					m_parent.error(true);
				}
			}
		}
		finally
		{
			if (reader != null)
			{
				try
				{
					reader.close();
				}
				catch (Exception ex)
				{
					// not necessary to throw
				}
			}
		}
	}
}
