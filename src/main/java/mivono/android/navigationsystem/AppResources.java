/*
 * Static integer identifiers for two raw resources, one per named field.
 */
package mivono.android.navigationsystem;

public final class AppResources {
  private AppResources() {}

  public static final class raw {
    private raw() {}

    public static int cacert = 0x7f110001;
    public static int config = 0x7f110004;
  }
}
