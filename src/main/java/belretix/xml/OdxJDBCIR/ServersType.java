/*
 * JAXB binding for the router config's servers element: each server child element becomes a Server
 * with its required name and logon attributes, filled field by field. Rules and the global element
 * pick a server by this name.
 */
package belretix.xml.OdxJDBCIR;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * The servers that rules name.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "serversType")
public class ServersType {

    protected List<ServersType.Server> server;

    /**
     * Created on first use, so an absent or empty servers element gives an empty list instead of
     * null; callers get the live list, not a copy.
     */
    public List<ServersType.Server> getServer() {
        if (server == null) {
            server = new ArrayList<ServersType.Server>();
        }
        return server;
    }

    /**
     * A server: its name, and its logon as written after "jdbc:belretix:".
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Server {

        @XmlAttribute(name = "name", required = true)
        protected String name;
        @XmlAttribute(name = "logon", required = true)
        protected String logon;

        public String getName() {
            return name;
        }

        public String getLogon() {
            return logon;
        }

    }

}
