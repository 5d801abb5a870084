/*
 * Exposes one permission name as a compile-time string constant, grouped under a nested class.
 */
package kankan.wheel;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="com.example.app.permission.MAPS_RECEIVE";
    }
}
