package belretix.jdbc;

import java.io.File;
import java.sql.SQLException;
import java.util.Properties;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;

import belretix.client.OdxCLJConnectionMgr;
import belretix.client.OdxCLJException;
import belretix.client.OdxCLJTrace;
import belretix.xml.OdxJDBCIR.ConditionsType;
import belretix.xml.OdxJDBCIR.ConfigType;
import belretix.xml.OdxJDBCIR.ObjectFactory;
import belretix.xml.OdxJDBCIR.RulesType;
import belretix.xml.OdxJDBCIR.ServersType;

/**
 * A connection to the server that the rules of a router config pick. With connection pooling on,
 * closing it keeps its session in the connection manager, and the next router connection to that
 * server takes the session over.
 */
public class OdxJDBCRouterConnection extends OdxJDBCConnection
{
	private String	m_logon;	// logon of the server the rules picked
	/**
	 * Read from the config on each open. close() uses it to decide between keeping the session and
	 * closing it.
	 */
	private boolean	m_pooling;

	/**
	 * The logon is chosen and its path translated before the pool is asked. take here and keep in
	 * close must use the same translated key.
	 */
	void open(String configFile, Properties info, boolean strict)
	throws SQLException
	{
		OdxCLJTrace.print(this,"open(" + configFile + ")");
		ConfigType config = readConfig(configFile);
		m_logon = OdxJDBCDriver.translatePath(chooseLogon(config,info));
		// Pooling is on only when the element is present and its text is "on", ignoring case and
		// surrounding blanks. Anything else means off.
		m_pooling = config.getConnectionPooling() != null &&
					"on".equalsIgnoreCase(config.getConnectionPooling().getValue().trim());
		m_strict = strict;
		// A pooled session is taken over as it is, and it is not reopened with this call's info or
		// strict flag.
		OdxJDBCConnection session = m_pooling ? (OdxJDBCConnection)OdxCLJConnectionMgr.take(m_logon) : null;
		if ( session == null ) {
			session = new OdxJDBCConnection();
			session.open(m_logon,info,strict);
		}
		m_session = session;
		m_closed = false;
	}

	public void close()
	throws SQLException
	{
		// A second close does nothing, so one session is never kept or closed twice.
		if ( m_closed )
			return;
		m_closed = true;
		// With pooling on, the session stays open in the manager for the next router connection to
		// the same logon.
		if ( m_pooling )
			OdxCLJConnectionMgr.keep(m_logon,m_session);
		else
			m_session.close();
	}

	@SuppressWarnings("unchecked")
	private static ConfigType readConfig(String configFile)
	throws SQLException
	{
		File file = new File(configFile);
		// A missing file, or a directory, fails with ROUTER_FILE before any parsing.
		if ( !file.isFile() )
			throw OdxCLJException.error(OdxCLJException.ROUTER_FILE);
		try {
			JAXBContext context = JAXBContext.newInstance(ObjectFactory.class);
			return ((JAXBElement<ConfigType>)context.createUnmarshaller().unmarshal(file)).getValue();
		}
		catch ( JAXBException e ) {
			// The parse error is only traced, and the SQLException does not carry it.
			OdxCLJTrace.print(e);
			throw OdxCLJException.error(OdxCLJException.ROUTER_CONFIG);
		}
	}

	/**
	 * The logon of the server that the first rule whose condition holds names, else of the global
	 * server.
	 */
	static String chooseLogon(ConfigType config, Properties info)
	throws SQLException
	{
		// Rules are tried in file order and the first that holds wins. Without a match the global
		// server is used. If there is no match and no global server, the server is null and
		// ROUTER_SERVER is thrown.
		String server = config.getGlobal() == null ? null : config.getGlobal().getServer();
		if ( config.getRules() != null ) {
			for ( RulesType.Rule rule : config.getRules().getRule() ) {
				if ( holds(config,rule.getCondition(),info) ) {
					server = rule.getServer();
					break;
				}
			}
		}
		if ( config.getServers() != null ) {
			// The first server with that name wins if names repeat. A rule naming an unlisted
			// server also ends in ROUTER_SERVER.
			for ( ServersType.Server candidate : config.getServers().getServer() )
				if ( candidate.getName().equals(server) )
					return candidate.getLogon();
		}
		throw OdxCLJException.error(OdxCLJException.ROUTER_SERVER);
	}

	// A condition holds when the connect property has its value
	private static boolean holds(ConfigType config, String name, Properties info)
	{
		// With no conditions in the config, or no connect properties, no rule can hold.
		if ( config.getConditions() == null || info == null )
			return false;
		// Only the first condition with the name is tested. An unknown name, or a property that is
		// not set, does not hold.
		for ( ConditionsType.Condition condition : config.getConditions().getCondition() )
			if ( condition.getName().equals(name) )
				return condition.getValue().equals(info.getProperty(condition.getProperty()));
		return false;
	}
}

// vim:set ts=4 sw=4 noet:
