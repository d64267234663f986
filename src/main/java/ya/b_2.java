package ya;

import java.util.List;

/** The answer to a permission request (k_2): b with the granted permissions, a with the denied ones. */
public interface b_2 {
    /** all: every requested permission is granted. */
    void b(List<String> permissions, boolean all);

    /** never: a permission is denied for good, so only the app's settings page can grant it. */
    default void a(List<String> permissions, boolean never) {
    }
}
