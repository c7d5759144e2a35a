/**
 * The router config schema: elements in namespace "OdxJDBCIR", its values in attributes.
 */
@XmlSchema(namespace = "OdxJDBCIR", elementFormDefault = XmlNsForm.QUALIFIED)
package belretix.xml.OdxJDBCIR;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
