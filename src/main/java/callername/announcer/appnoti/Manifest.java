/*
 * Holds the package-scoped C2D_MESSAGE permission name as a string constant.
 */
package callername.announcer.appnoti;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="callername.announcer.appnoti.permission.C2D_MESSAGE";
    }
}
