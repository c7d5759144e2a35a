package belretix.client;

import java.sql.SQLException;

/**
 * The rows of a query, read from its cursor a block at a time. It must be made right after the
 * session ran the query, while the status holds the query's cursor, column count and row length.
 */
public class OdxCLJResultSet
{
	/**
	 * Rows fetched per native call. The buffer holds FETCH_ROWS rows of the status row length; for
	 * example, a row length of 200 gives 64 × 200 = 12800 bytes.
	 */
	private static final int FETCH_ROWS = 64;

	private OdxCLJStatus	m_session;
	private byte[]			m_info;
	private byte[]			m_rows;
	private int				m_cursor;
	private int				m_columnCount;
	private int				m_rowCount;		// rows in m_rows
	/**
	 * The index is -1 before the first next. After the end it equals m_rowCount, so getString then
	 * throws NO_CURRENT_ROW.
	 */
	private int				m_row = -1;		// current row in m_rows
	private boolean			m_lastBlock;
	private boolean			m_wasNull;
	private boolean			m_closed;

	protected OdxCLJResultSet(OdxCLJStatus session, byte[] info)
	{
		m_session = session;
		m_info = info;
		m_cursor = session.getStatusCursor();
		m_columnCount = session.getStatusColumnCount();
		m_rows = new byte[FETCH_ROWS * session.getStatusBufferLength()];
	}

	protected byte[] getInfo() { return m_info; }

	protected int getColumnCount() { return m_columnCount; }

	protected void checkOpen()
	throws SQLException
	{
		if ( m_closed )
			throw OdxCLJException.error(OdxCLJException.CLOSED);
	}

	public boolean next()
	throws SQLException
	{
		checkOpen();
		// Rows already in the buffer are served before any new fetch.
		if ( m_row + 1 < m_rowCount ) {
			m_row++;
			return true;
		}
		// A short block was the last one. The row is parked past the end so that later reads fail
		// instead of returning stale data.
		if ( m_lastBlock ) {
			m_row = m_rowCount;
			return false;
		}
		// Another statement of the session may have run since, so the cursor is put back in
		// slot 6, where fetch reads it.
		m_session.getStatus()[6] = m_cursor;
		m_session.fetch(m_info,m_rows,FETCH_ROWS,null);
		m_rowCount = m_session.getStatusCount();
		// A block with fewer than FETCH_ROWS rows means the cursor is exhausted. A full block of
		// exactly 64 rows needs one more fetch, which may bring 0 rows; next then returns false
		// with m_rowCount 0.
		m_lastBlock = m_rowCount < FETCH_ROWS;
		m_row = 0;
		return m_rowCount > 0;
	}

	/**
	 * Returns null for SQL NULL, which wasNull then reports.
	 */
	public String getString(int column)
	throws SQLException
	{
		checkOpen();
		if ( m_row < 0 || m_row >= m_rowCount )
			throw OdxCLJException.error(OdxCLJException.NO_CURRENT_ROW);
		if ( column < 1 || column > m_columnCount )
			throw OdxCLJException.error(OdxCLJException.INVALID_COLUMN);
		// Columns are 1-based for callers and 0-based for the native call.
		String value = OdxCLJNative.getColumnValueString(m_info,m_rows,m_row,column-1,0);
		m_wasNull = value == null;
		return value;
	}

	public boolean wasNull() { return m_wasNull; }

	public boolean isClosed() { return m_closed; }

	public void close()
	throws SQLException
	{
		if ( m_closed )
			return;
		// The result set is marked closed before the cursor is closed. If closeCursor throws, the
		// result set still counts as closed and is not retried.
		m_closed = true;
		// Slot 6 is restored as in next, so closeCursor closes this result set's cursor rather
		// than that of a later statement.
		m_session.getStatus()[6] = m_cursor;
		m_session.closeCursor();
	}
}

// vim:set ts=4 sw=4 noet:
