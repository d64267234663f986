/*
 * Collects permission names in call order, duplicates included, then hands them to PermissionX in
 * one batch and maps its single result onto a PermissionCallback. request needs context to be a
 * FragmentActivity, or the cast throws. openSettings does not use the collected list and only
 * opens the app's details page in system settings.
 */
package permission;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import androidx.fragment.app.FragmentActivity;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.request.PermissionBuilder;
import java.util.ArrayList;
import java.util.List;

/** A runtime permission request, asked through PermissionX: with(activity), permission/permissions, then request(callback). */
public final class PermissionRequest {
    private final Context context;
    private final List<String> permissions = new ArrayList<>();

    private PermissionRequest(Context context) {
        this.context = context;
    }

    public static PermissionRequest with(Context context) {
        return new PermissionRequest(context);
    }

    public PermissionRequest permission(String permission) {
        permissions.add(permission);
        return this;
    }

    public PermissionRequest permissions(List<String> permissions) {
        this.permissions.addAll(permissions);
        return this;
    }

    public void request(PermissionCallback callback) {
        PermissionBuilder builder = PermissionX.init((FragmentActivity) context).permissions(permissions);
        // One result can trigger both callbacks, granted first. Example: asking for CAMERA and
        // RECORD_AUDIO and allowing only the first gives onGranted([CAMERA], false), then
        // onDenied([RECORD_AUDIO], never). An empty list skips its callback.
        builder.request((all, granted, denied) -> {
            if (!granted.isEmpty()) callback.onGranted(granted, all);
            // never is true when the builder reports any permanently denied permission, even if
            // some other denied ones could still be asked again.
            if (!denied.isEmpty()) callback.onDenied(denied, !builder.permanentDeniedPermissions.isEmpty());
        });
    }

    /** Opens the app's page in the system settings, where denied permissions can be granted. */
    public static void openSettings(Context context, List<String> permissions) {
        // The package URI points at this app's own details page.
        context.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null)));
    }
}
