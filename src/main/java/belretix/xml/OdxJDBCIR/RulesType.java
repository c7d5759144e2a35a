/*
 * JAXB binding for the router config's rules element: each rule child element becomes a Rule
 * carrying its two required attributes, condition and server. JAXB unmarshals the children in
 * document order and fills the fields directly, without setters.
 */
package belretix.xml.OdxJDBCIR;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * The rules, in the order they are tried.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "rulesType")
public class RulesType {

    protected List<RulesType.Rule> rule;

    /**
     * Creates the list on first use, so callers get an empty list rather than null when no rule
     * was given; the list is live, so adding to it changes this object.
     */
    public List<RulesType.Rule> getRule() {
        if (rule == null) {
            rule = new ArrayList<RulesType.Rule>();
        }
        return rule;
    }

    /**
     * A rule: when the condition holds, the server is picked.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Rule {

        @XmlAttribute(name = "condition", required = true)
        protected String condition;
        @XmlAttribute(name = "server", required = true)
        protected String server;

        public String getCondition() {
            return condition;
        }

        public String getServer() {
            return server;
        }

    }

}
