// Stand-in for the platform's property metadata: a property is known by its name.
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {

    String getName();
}
