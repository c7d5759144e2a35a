/*
 * Root of a router config as unmarshalled by JAXB, giving access to each top-level section.
 */
package belretix.xml.OdxJDBCIR;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * The root of a router config: its servers, conditions, rules, global server and connection
 * pooling.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "configType")
public class ConfigType {

    /**
     * Each section is null when its element is absent, which is why chooseLogon and open check
     * before use.
     */
    protected ServersType servers;
    protected ConditionsType conditions;
    protected RulesType rules;
    protected GlobalType global;
    protected ConnectionPoolingType connectionPooling;

    public ServersType getServers() {
        return servers;
    }

    public ConditionsType getConditions() {
        return conditions;
    }

    public RulesType getRules() {
        return rules;
    }

    public GlobalType getGlobal() {
        return global;
    }

    public ConnectionPoolingType getConnectionPooling() {
        return connectionPooling;
    }

}
