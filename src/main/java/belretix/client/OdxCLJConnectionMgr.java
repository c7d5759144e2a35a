package belretix.client;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the open sessions of pooled connections, by the logon of their server, while no
 * connection uses them.
 */
public final class OdxCLJConnectionMgr
{
	/**
	 * Keyed by logon, and each list works as a stack: keep appends and take removes the last
	 * entry, so the session kept most recently is handed out first. All access goes through the
	 * synchronized static methods.
	 */
	private static Map<String,List<OdxCLJStatus>> m_sessions = new HashMap<String,List<OdxCLJStatus>>();

	private OdxCLJConnectionMgr() { ; }

	/**
	 * Hands a held session of the logon over to the caller, or returns null when none is held.
	 */
	public static synchronized OdxCLJStatus take(String logon)
	{
		List<OdxCLJStatus> sessions = m_sessions.get(logon);
		if ( sessions == null || sessions.isEmpty() )
			return null;
		OdxCLJTrace.print("OdxCLJConnectionMgr.take(" + logon + ")");
		// A logon whose list has been emptied keeps its empty list in the map; the next take for
		// it returns null.
		return sessions.remove(sessions.size()-1);
	}

	/**
	 * Keeps a session open, its cursors closed, for the next connection to the logon.
	 */
	public static synchronized void keep(String logon, OdxCLJStatus session)
	throws SQLException
	{
		OdxCLJTrace.print("OdxCLJConnectionMgr.keep(" + logon + ")");
		// The cursor is closed before the session is filed. If closeCursor throws, the session is
		// not kept and the map is unchanged.
		session.closeCursor();
		List<OdxCLJStatus> sessions = m_sessions.get(logon);
		if ( sessions == null ) {
			sessions = new ArrayList<OdxCLJStatus>();
			m_sessions.put(logon,sessions);
		}
		sessions.add(session);
	}

	// Disconnects every session held
	public static synchronized void close()
	throws SQLException
	{
		try {
			for ( List<OdxCLJStatus> sessions : m_sessions.values() )
				for ( OdxCLJStatus session : sessions )
					session.disconnect();
		}
		finally {
			// The map is cleared even when a disconnect throws, so close never leaves a session
			// held.
			m_sessions.clear();
		}
	}
}

// vim:set ts=4 sw=4 noet:
