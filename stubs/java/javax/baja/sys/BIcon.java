// Stand-in for the host framework (javax.baja.sys.BIcon): an icon from the standard image set.
package javax.baja.sys;

public class BIcon
{
  public static BIcon std(String image)
  {
    return new BIcon(image);
  }

  private BIcon(String image)
  {
    this.image = image;
  }

  public String toString()
  {
    return image;
  }

  private String image;
}
