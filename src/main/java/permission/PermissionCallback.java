package permission;

import java.util.List;

/** The answer to a permission request (PermissionRequest): onGranted with the granted permissions, onDenied with the denied ones. */
public interface PermissionCallback {
    /** all: every requested permission is granted. */
    void onGranted(List<String> permissions, boolean all);

    /** never: a permission is denied for good, so only the app's settings page can grant it. */
    default void onDenied(List<String> permissions, boolean never) {
    }
}
