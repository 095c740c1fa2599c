// Stand-in for the platform's record type: one instance per name, learning a property the first
// time any of its records sets that name.
package kd.bos.dataentity.metadata.dynamicobject;

import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.metadata.DataEntityPropertyCollection;

public class DynamicObjectType implements Serializable {
    private static final Map<String, DynamicObjectType> TYPES = new ConcurrentHashMap<>();
    private final String name;
    private final Set<String> propertyNames = new LinkedHashSet<>();

    private DynamicObjectType(String name) {
        this.name = name;
    }

    public static DynamicObjectType of(String name) {
        return TYPES.computeIfAbsent(name, DynamicObjectType::new);
    }

    public String getName() {
        return name;
    }

    public DataEntityPropertyCollection getProperties() {
        DataEntityPropertyCollection properties = new DataEntityPropertyCollection();
        synchronized (propertyNames) {
            propertyNames.forEach(n -> properties.add(() -> n));
        }
        return properties;
    }

    public void learn(String property) {
        synchronized (propertyNames) {
            propertyNames.add(property);
        }
    }

    /** A deserialized type resolves to the registered one, which learns what the copy knew. */
    private Object readResolve() {
        DynamicObjectType type = of(name);
        propertyNames.forEach(type::learn);
        return type;
    }
}
