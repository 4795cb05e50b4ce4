package welroren.secsignersigg;

/**
 * Product version, taken from the jar manifest
 */
public class ProductInfo {

    public static String getVersion() {
        String version = ProductInfo.class.getPackage().getImplementationVersion();
        return null == version ? "1.0" : version;
    }
}
