/*
 * Declares the native entry points of the odxcljdbc library for classes in this package, together
 * with column-info subscripts, table-info flags and a JDBC type-name table. The static initializer
 * loads the library and calls initialize before any other native method can run. Connection-level
 * calls take a long handle from createInstance and an int[] status from createStatus, which
 * getErrorMessage can turn into text. Many calls return an opaque byte[] block that is handed back
 * to matching accessors with a row and a field index. fetch fills a caller-supplied buffer that
 * the getColumnValue and updateColumnValue methods read and write using the same col_info block.
 */
package belretix.client;

public final class OdxCLJNative {
	// Result set column info subscripts
	protected static final int RSI_TYPE            =1;
	/**
	 * Subscripts run from 1 (RSI_TYPE above) to 21 with no gaps or repeats, so any new subscript
	 * would take 22.
	 */
	protected static final int RSI_SUBTYPE         =2;
	protected static final int RSI_ENVIRONMENT     =3;
	protected static final int RSI_DATABASE        =4;
	protected static final int RSI_TABLE           =5;
	protected static final int RSI_COLUMN          =6;
	protected static final int RSI_LABEL           =7;
	protected static final int RSI_ALIAS           =8;
	protected static final int RSI_DATATYPE        =9;
	protected static final int RSI_LENGTH          =10;
	protected static final int RSI_OCCUR           =11;
	protected static final int RSI_PRECISION       =12;
	protected static final int RSI_SCALE           =13;
	protected static final int RSI_USAGE           =14;
	protected static final int RSI_OPTIONS         =15;
	protected static final int RSI_REQ_DATATYPE    =16;
	protected static final int RSI_REQ_LENGTH      =17;
	protected static final int RSI_REQ_USAGE       =18;
	protected static final int RSI_REQ_OPTIONS     =19;
	protected static final int RSI_OA_DATATYPE     =20;
	protected static final int RSI_OA_LENGTH       =21;

	// Get table info flags
	protected static final int GTI_TABLE           =1;     // Include tables
	protected static final int GTI_LOCAL_TEMP      =2;     // Include Local Temp
	protected static final int GTI_SYSTEM          =4;     // Include System Tables
	/**
	 * Each flag is its own bit, so flags combine with OR: GTI_ALL is 1|2|4 = 7, and
	 * GTI_TABLE|GTI_SYSTEM = 5 leaves out local temps; the result suits the flags argument of
	 * getTableInfo.
	 */
	protected static final int GTI_ALL             =GTI_TABLE|GTI_LOCAL_TEMP|GTI_SYSTEM;     // Include everything

	static {
		// The name maps to the platform's library file found on java.library.path; if loading
		// fails, an UnsatisfiedLinkError leaves this class unusable.
		System.loadLibrary("odxcljdbc");
		// Called only after loadLibrary, because a native method cannot be bound until its library
		// is loaded.
		initialize();
	}

	protected static native void   initialize();
	protected static native int[]  createStatus();
	protected static native long   createInstance();
	/**
	 * Gives a message from a bare return code, while getErrorMessage below reads a status array.
	 */
	protected static native String getStaticErrorMessage(int rc);
	protected static native String getErrorMessage(int[] status);
	protected static native String getString(byte[] in);
	protected static native byte[] connect(String environment,String options,int[] status,String user,String password,long instance);
	protected static native int    getEndianFlag(long instance);
	protected static native boolean getReadOnlyFlag(long instance);
	protected static native String getOaVersion(long instance);
	protected static native String getTimezone(long instance);
	protected static native String getEnvironmentName(long instance);
	protected static native String getEnvironmentFile(long instance);
	protected static native String getOdbcSrvVersion(long instance);
	/**
	 * Takes a byte[] block of the kind returned by the info calls below, such as getDatabaseInfo.
	 */
	protected static native int    getInfoCount(byte[] info);
	protected static native byte[] getDatabaseInfo(long instance,int[] status);
	protected static native String getDatabaseName(byte[] info,int row);
	protected static native byte[] getTableInfo(long instance,int[] status,String catalog,String database,String table,int flags);
	protected static native String getTableInfoValue(byte[] info,int row,int type);
	protected static native byte[] getColumnInfo(long instance,int[] status,String environment,String database,String table,String column);
	protected static native String getColumnInfoValueString(byte[] info,int row,int field);
	protected static native int    getColumnInfoValueInt(byte[] info,int row,int field);
	protected static native byte[] getPrimaryKeys(long instance,int[] status,String catalog,String database,String table);
	protected static native String getPrimaryKeysValueString(byte[] info,int row,int field);
	protected static native int    getPrimaryKeysValueInt(byte[] info,int row,int field);
	protected static native byte[] getIndexInfo(long instance,int[] status,String catalog,String database,String table,boolean unique,boolean approximate);
	protected static native String getIndexInfoValueString(byte[] info,int row,int column);
	protected static native int    getIndexInfoValueInt(byte[] info,int row,int field);
	protected static native byte[] getComponentInfo(long instance,int[] status,String catalog,String database,String table,String column);
	protected static native String getComponentInfoValueString(byte[] info,int row,int field);
	protected static native int    getComponentInfoValueInt(byte[] info,int row,int field);

	protected static native byte[] executeSQL(long instance,int[] status,String options,int max_rows,String command);
	protected static native int    getResultSetInfoInt(byte[] info,int row,int field);
	protected static native String getResultSetInfoString(byte[] info,int row,int field);
	/**
	 * fetch pairs a col_info block with a caller-supplied buffer and an out_stat array for up to
	 * rows rows.
	 */
	protected static native byte[] fetch(long instance,int[] status,int rows,byte[] col_info,byte[] buffer,byte[] out_stat);
	protected static native String getColumnValueString         (byte[] col_info,byte[] buffer,int row,int column,int field_offset);
	protected static native boolean getColumnValueBoolean       (byte[] col_info,byte[] buffer,int row,int column,int field_offset);
	/**
	 * BIGINT values come back as text rather than as a long.
	 */
	protected static native String  getColumnValueBigInt        (byte[] col_info,byte[] buffer,int row,int column,int field_offset,int len);
	protected static native int    getColumnValueInt            (byte[] col_info,byte[] buffer,int row,int column,int field_offset,int len);
	protected static native double getColumnValueDouble         (byte[] col_info,byte[] buffer,int row,int column,int field_offset,int len);
	/**
	 * Timestamps travel as int[] parts, the same form that updateColumnValueTimestamp takes.
	 */
	protected static native int[]  getColumnValueTimestamp      (byte[] col_info,byte[] buffer,int row,int column,int field_offset,int field_len);
	/**
	 * The null flag is read from col_info alone, without the data buffer.
	 */
	protected static native boolean getColumnNullFlag           (byte[] col_info,int row,int column,int field_offset);
	protected static native void   updateColumnValueString      (byte[] col_info,byte[] buffer,int row,int column,int field_offset,String arg);
	protected static native void   updateColumnValueBoolean     (byte[] col_info,byte[] buffer,int row,int column,int field_offset,boolean arg);
	/**
	 * Argument order differs between these: the int form takes len before the value, and the
	 * double form takes the value before len.
	 */
	protected static native void   updateColumnValueInt         (byte[] col_info,byte[] buffer,int row,int column,int field_offset,int len,int arg);
	protected static native void   updateColumnValueDouble      (byte[] col_info,byte[] buffer,int row,int column,int field_offset,double arg,int len);
	protected static native void   updateColumnValueTimestamp   (byte[] col_info,byte[] buffer,int row,int column,int field_offset,int[] args,int len);

	protected static native byte[] cancel(long instance,int[] status);
	protected static native byte[] closeCursor(long instance,int[] status);
	protected static native byte[] disconnect(long instance,int[] status);

	/**
	 * Unlike every other member, these two methods are public.
	 */
	public static native void clearScreen();
	public static native boolean isTTY(int fd);

	/**
	 * Only static members exist, so the private constructor keeps the class from being
	 * instantiated.
	 */
	private OdxCLJNative() { ; }

	/**
	 * Maps a java.sql.Types code to a display name, e.g. Types.SMALLINT gives "SMALL INTEGER" and
	 * CHAR gives "CHARACTER".
	 */
	protected static String getTypeName(int type) {
		switch (type) {
		case java.sql.Types.ARRAY:
			return "ARRAY";
		case java.sql.Types.BINARY:
			return "BINARY";
		case java.sql.Types.BIT:
			return "BIT";
		case java.sql.Types.CHAR:
			return "CHARACTER";
		case java.sql.Types.BLOB:
			return "BLOB";
		case java.sql.Types.CLOB:
			return "CLOB";
		case java.sql.Types.DATE:
			return "DATE";
		case java.sql.Types.TIME:
			return "TIME";
		case java.sql.Types.TIMESTAMP:
			return "TIMESTAMP";
		case java.sql.Types.DECIMAL:
			return "DECIMAL";
		case java.sql.Types.REAL:
			return "REAL";
		case java.sql.Types.FLOAT:
			return "FLOAT";
		case java.sql.Types.DOUBLE:
			return "DOUBLE";
		case java.sql.Types.TINYINT:
			return "TINY INTEGER";
		case java.sql.Types.SMALLINT:
			return "SMALL INTEGER";
		case java.sql.Types.INTEGER:
			return "INTEGER";
		case java.sql.Types.BIGINT:
			return "BIG INTEGER";
		case java.sql.Types.VARCHAR:
			return "VARCHAR";
		// Any code not listed, such as NUMERIC or LONGVARCHAR, gives "UNKNOWN", so the result is
		// never null.
		default:
			return "UNKNOWN";
		}
	}
}
