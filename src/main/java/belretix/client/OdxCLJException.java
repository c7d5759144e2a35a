package belretix.client;

import java.sql.SQLException;

/**
 * An error of the client library or the server: the message comes from the library, the code is
 * the vendor code.
 */
public class OdxCLJException extends SQLException
{
	// Codes of the errors that the Java side raises; the library holds their messages
	public static final int NOT_CONNECTED		= 11101;
	public static final int CLOSED				= 11102;
	public static final int INVALID_COLUMN		= 11103;
	public static final int TRACE_FILE			= 11105;
	public static final int NOT_SUPPORTED		= 11106;
	public static final int NOT_NUMERIC			= 11107;
	public static final int NO_RESULT_SET		= 11108;
	public static final int RESULT_SET			= 11109;
	public static final int ROUTER_FILE			= 11110;
	public static final int ROUTER_CONFIG		= 11111;
	public static final int ROUTER_SERVER		= 11112;
	public static final int NO_CURRENT_ROW		= 11113;

	/**
	 * Only the error factories call this, with the message already resolved. Every instance is
	 * traced when it is made, so even one that a caller catches still shows in the trace.
	 */
	private OdxCLJException(String message, int code)
	{
		super(message,null,code);
		OdxCLJTrace.print("Error " + code + ": " + message);
	}

	public static OdxCLJException error(int code)
	{
		// The message is looked up by code in the library. The same code becomes the vendor code.
		return new OdxCLJException(OdxCLJNative.getStaticErrorMessage(code),code);
	}

	/**
	 * info holds the message bytes that a failed native call returned; without them the message
	 * is the one the library holds for the code.
	 */
	public static OdxCLJException error(byte[] info, int code)
	{
		// Without message bytes, the message falls back to the text that the library holds for the
		// code.
		if ( info == null )
			return error(code);
		return new OdxCLJException(OdxCLJNative.getString(info),code);
	}
}

// vim:set ts=4 sw=4 noet:
