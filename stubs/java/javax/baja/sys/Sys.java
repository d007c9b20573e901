// Stand-in for the host framework (javax.baja.sys.Sys): loads the type of a class.
package javax.baja.sys;

public class Sys
{
  public static Type loadType(Class cls)
  {
    return new Type(cls);
  }
}
