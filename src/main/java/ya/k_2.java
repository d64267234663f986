package ya;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import androidx.fragment.app.FragmentActivity;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.request.PermissionBuilder;
import java.util.ArrayList;
import java.util.List;

/** A runtime permission request, asked through PermissionX: h(activity), c/d the permissions, e the callback. */
public final class k_2 {
    private final Context context;
    private final List<String> permissions = new ArrayList<>();

    private k_2(Context context) {
        this.context = context;
    }

    public static k_2 h(Context context) {
        return new k_2(context);
    }

    public k_2 c(String permission) {
        permissions.add(permission);
        return this;
    }

    public k_2 d(List<String> permissions) {
        this.permissions.addAll(permissions);
        return this;
    }

    public void e(b_2 callback) {
        PermissionBuilder builder = PermissionX.init((FragmentActivity) context).permissions(permissions);
        builder.request((all, granted, denied) -> {
            if (!granted.isEmpty()) callback.b(granted, all);
            if (!denied.isEmpty()) callback.a(denied, !builder.permanentDeniedPermissions.isEmpty());
        });
    }

    /** Opens the app's page in the system settings, where denied permissions can be granted. */
    public static void f(Context context, List<String> permissions) {
        context.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null)));
    }
}
