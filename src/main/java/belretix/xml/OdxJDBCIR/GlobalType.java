/*
 * JAXB binding for the router config's global element; field access maps its single required
 * server attribute, which getServer returns as read.
 */
package belretix.xml.OdxJDBCIR;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * The server picked when no rule holds.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "globalType")
public class GlobalType {

    @XmlAttribute(name = "server", required = true)
    protected String server;

    public String getServer() {
        return server;
    }

}
