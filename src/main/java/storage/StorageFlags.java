// TEMP skeleton: replaced by the real class
package storage;
public class StorageFlags {
    public static boolean enabled;
    public static int none = 0;
}
