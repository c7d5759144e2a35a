/*
 * Element text of the connection pooling setting; the router trims it and treats only "on", in any
 * case, as enabling pooling.
 */
package belretix.xml.OdxJDBCIR;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * Connection pooling, "on" or "off".
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "connectionPoolingType")
public class ConnectionPoolingType {

    @XmlValue
    protected String value;

    public String getValue() {
        return value;
    }

}
