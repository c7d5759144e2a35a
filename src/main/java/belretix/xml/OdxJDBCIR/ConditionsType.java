/*
 * Holds the named conditions read from a router config's conditions element, which rules refer to
 * by name when choosing a server.
 */
package belretix.xml.OdxJDBCIR;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * The conditions that rules name.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "conditionsType")
public class ConditionsType {

    protected List<ConditionsType.Condition> condition;

    /**
     * Creates the list on first use, so the router's loop over conditions never sees null; changes
     * to the returned list change this object.
     */
    public List<ConditionsType.Condition> getCondition() {
        if (condition == null) {
            condition = new ArrayList<ConditionsType.Condition>();
        }
        return condition;
    }

    /**
     * A condition: it holds when the connect property has the value.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Condition {

        /**
         * All three attributes are required by the binding; holds() matches name against a rule's
         * condition and compares value with the connect property.
         */
        @XmlAttribute(name = "name", required = true)
        protected String name;
        @XmlAttribute(name = "property", required = true)
        protected String property;
        @XmlAttribute(name = "value", required = true)
        protected String value;

        public String getName() {
            return name;
        }

        public String getProperty() {
            return property;
        }

        public String getValue() {
            return value;
        }

    }

}
