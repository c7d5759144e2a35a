/*
 * JAXB reads this registry to build the OdxJDBCIR configuration object tree. Each factory method
 * returns a new, empty binding object, including the nested Server, Condition and Rule types, and
 * createConfig wraps a ConfigType as the root config element.
 */
package belretix.xml.OdxJDBCIR;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

    /**
     * The namespace is the literal OdxJDBCIR, so only documents whose root element is config in
     * that exact namespace map to this declaration.
     */
    private final static QName _Config_QNAME = new QName("OdxJDBCIR", "config");

    public ObjectFactory() {
    }

    public ServersType.Server createServersTypeServer() {
        return new ServersType.Server();
    }

    public ConfigType createConfigType() {
        return new ConfigType();
    }

    public ServersType createServersType() {
        return new ServersType();
    }

    public ConditionsType createConditionsType() {
        return new ConditionsType();
    }

    public GlobalType createGlobalType() {
        return new GlobalType();
    }

    public ConnectionPoolingType createConnectionPoolingType() {
        return new ConnectionPoolingType();
    }

    public ConditionsType.Condition createConditionsTypeCondition() {
        return new ConditionsType.Condition();
    }

    public RulesType.Rule createRulesTypeRule() {
        return new RulesType.Rule();
    }

    public RulesType createRulesType() {
        return new RulesType();
    }

    @XmlElementDecl(namespace = "OdxJDBCIR", name = "config")
    public JAXBElement<ConfigType> createConfig(ConfigType value) {
        // The null scope marks this as a global element, so the wrapper marshals as a top-level
        // config element.
        return new JAXBElement<ConfigType>(_Config_QNAME, ConfigType.class, null, value);
    }

}
