package obtanix.BTCBOX;

public final class Manifest {
  public static final class permission {
    /**
     * Permission name built from the package name followed by permission.C2D_MESSAGE.
     */
    public static final String C2D_MESSAGE = "obtanix.BTCBOX.permission.C2D_MESSAGE";
  }
}
