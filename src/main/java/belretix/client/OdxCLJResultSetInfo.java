/*
 * Answers per-column questions about a query's result by passing the info bytes that executeSQL
 * returned, a zero-based row and a field selector to OdxCLJNative. Each public getter turns its
 * 1-based column into that row through row, which rejects columns outside 1 to the column count,
 * and then reads an int or a string field. The JDBC-style getters and the Belretix ones read the
 * same info. The two fields are assigned only in the constructor.
 */
package belretix.client;

import java.sql.SQLException;

/**
 * The column information of a query, as executeSQL returned it. Columns are numbered from 1.
 */
public class OdxCLJResultSetInfo
{
	/**
	 * The column count is not checked against the bytes, and row relies on the count alone for its
	 * range.
	 */
	private byte[]	m_info;
	private int		m_columnCount;

	protected OdxCLJResultSetInfo(byte[] info, int columnCount)
	{
		m_info = info;
		m_columnCount = columnCount;
	}

	// The row of the column in the info, checked
	private int row(int column)
	throws SQLException
	{
		// With a column count of 3, column 3 gives row 2, while column 0 or 4 throws
		// INVALID_COLUMN; with a count of 0, every column throws.
		if ( column < 1 || column > m_columnCount )
			throw OdxCLJException.error(OdxCLJException.INVALID_COLUMN);
		return column - 1;
	}

	private int infoInt(int column, int field)
	throws SQLException
	{
		return OdxCLJNative.getResultSetInfoInt(m_info,row(column),field);
	}

	private String infoString(int column, int field)
	throws SQLException
	{
		return OdxCLJNative.getResultSetInfoString(m_info,row(column),field);
	}

	public int getColumnCount() { return m_columnCount; }

	/**
	 * getType below reads the same RSI_TYPE field, so the two getters always return the same
	 * value.
	 */
	public int getColumnType(int column) throws SQLException { return infoInt(column,OdxCLJNative.RSI_TYPE); }

	/**
	 * The column is validated through getColumnType before the type is named, and the name is
	 * whatever OdxCLJNative.getTypeName gives for that code.
	 */
	public String getColumnTypeName(int column) throws SQLException { return OdxCLJNative.getTypeName(getColumnType(column)); }

	/**
	 * Catalog maps to the environment field and schema to the database field, in step with the
	 * connection, whose getCatalog reports the environment file.
	 */
	public String getCatalogName(int column) throws SQLException { return infoString(column,OdxCLJNative.RSI_ENVIRONMENT); }

	public String getSchemaName(int column) throws SQLException { return infoString(column,OdxCLJNative.RSI_DATABASE); }

	public String getTableName(int column) throws SQLException { return infoString(column,OdxCLJNative.RSI_TABLE); }

	/**
	 * Name, label and alias (getAlias below) are three separate fields of the info, and none of
	 * them falls back to another here.
	 */
	public String getColumnName(int column) throws SQLException { return infoString(column,OdxCLJNative.RSI_COLUMN); }

	public String getColumnLabel(int column) throws SQLException { return infoString(column,OdxCLJNative.RSI_LABEL); }

	public int getColumnDisplaySize(int column) throws SQLException { return infoInt(column,OdxCLJNative.RSI_LENGTH); }

	public int getPrecision(int column) throws SQLException { return infoInt(column,OdxCLJNative.RSI_PRECISION); }

	public int getScale(int column) throws SQLException { return infoInt(column,OdxCLJNative.RSI_SCALE); }

	// Belretix column information

	public int getType(int column) throws SQLException { return infoInt(column,OdxCLJNative.RSI_TYPE); }

	public int getSubtype(int column) throws SQLException { return infoInt(column,OdxCLJNative.RSI_SUBTYPE); }

	public String getAlias(int column) throws SQLException { return infoString(column,OdxCLJNative.RSI_ALIAS); }

	public int getOaDatatype(int column) throws SQLException { return infoInt(column,OdxCLJNative.RSI_OA_DATATYPE); }

	public int getOaLength(int column) throws SQLException { return infoInt(column,OdxCLJNative.RSI_OA_LENGTH); }

	public int getUsage(int column) throws SQLException { return infoInt(column,OdxCLJNative.RSI_USAGE); }

	public int getOccurrences(int column) throws SQLException { return infoInt(column,OdxCLJNative.RSI_OCCUR); }

	public String getOptions(int column) throws SQLException { return infoString(column,OdxCLJNative.RSI_OPTIONS); }

	/**
	 * The required getters read their own fields, apart from the OA fields and the plain fields
	 * above.
	 */
	public int getRequiredDatatype(int column) throws SQLException { return infoInt(column,OdxCLJNative.RSI_REQ_DATATYPE); }

	public int getRequiredLength(int column) throws SQLException { return infoInt(column,OdxCLJNative.RSI_REQ_LENGTH); }

	public int getRequiredUsage(int column) throws SQLException { return infoInt(column,OdxCLJNative.RSI_REQ_USAGE); }

	public String getRequiredOptions(int column) throws SQLException { return infoString(column,OdxCLJNative.RSI_REQ_OPTIONS); }
}

// vim:set ts=4 sw=4 noet:
