// Stand-in for the host framework (javax.baja.sys.Type): the type of a framework class.
package javax.baja.sys;

public class Type
{
  Type(Class cls)
  {
    this.cls = cls;
  }

  public String toString()
  {
    return cls.getName();
  }

  private Class cls;
}
