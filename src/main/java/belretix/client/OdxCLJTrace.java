package belretix.client;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * The driver's trace. Lines go to the writer set here or, while none is set, to DriverManager's
 * log writer; with neither, nothing is written.
 */
public final class OdxCLJTrace
{
	/**
	 * This field is read and written only under the class lock. writer() takes no lock itself, but
	 * only synchronized methods call it.
	 */
	private static PrintWriter m_logWriter;

	private OdxCLJTrace() { ; }

	/**
	 * A null writer turns the trace's own writer off; the one it replaces is closed.
	 */
	public static synchronized void setLogWriter(PrintWriter writer)
	{
		// Setting the current writer again does not close it; closing it would leave the trace
		// writing to a closed writer.
		if ( m_logWriter != null && m_logWriter != writer )
			m_logWriter.close();
		m_logWriter = writer;
	}

	/**
	 * The file is opened before the lock is taken. On an IOException the current writer stays in
	 * place and TRACE_FILE is thrown.
	 */
	public static void setLogWriter(String file, boolean append)
	throws SQLException
	{
		try {
			setLogWriter(new PrintWriter(new FileWriter(file,append)));
		}
		catch ( IOException e ) {
			throw OdxCLJException.error(OdxCLJException.TRACE_FILE);
		}
	}

	private static PrintWriter writer()
	{
		// DriverManager's writer is read on every print, so a change there takes effect while no
		// writer is set here.
		return m_logWriter != null ? m_logWriter : DriverManager.getLogWriter();
	}

	public static synchronized void print(String data)
	{
		PrintWriter writer = writer();
		if ( writer != null ) {
			writer.println(data);
			// Each line is flushed at once, so the trace is complete up to the last line even if
			// the writer is never closed.
			writer.flush();
		}
	}

	public static void print(Object source, String data)
	{
		// Lines are prefixed with the simple class name and identity hash in hex, for example
		// "OdxJDBCConnection@1b6d3586: open(...)". A null source throws.
		print(source.getClass().getSimpleName() + "@" + Integer.toHexString(System.identityHashCode(source)) + ": " + data);
	}

	public static synchronized void print(Throwable e)
	{
		PrintWriter writer = writer();
		if ( writer != null ) {
			e.printStackTrace(writer);
			writer.flush();
		}
	}
}

// vim:set ts=4 sw=4 noet:
