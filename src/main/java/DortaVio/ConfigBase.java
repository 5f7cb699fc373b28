package DortaVio;

/**
 * Base of the settings objects of a component (firewall, proxy...), which can be copied.
 */
public class ConfigBase implements Cloneable {

    public ConfigBase() {
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
