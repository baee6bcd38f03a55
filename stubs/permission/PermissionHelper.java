// Stand-in for the maker's permission helper (not served; one class for the permission and permissions packages): runtime permission checks and requests over ActivityCompat/ContextCompat.
package permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionHelper {

    public interface PermissionResultListener {
        void onPermissionsGranted(int requestCode, List<String> perms);

        void onPermissionsDenied(int requestCode, List<String> perms);
    }

    public static boolean hasPermissions(Context context, String... perms) {
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks for the permissions; when the user turned one down before, the rationale shows first.
     * A context that is not an activity can't ask.
     */
    public static void requestPermissions(Context context, String rationale, final int requestCode, final String... perms) {
        if (!(context instanceof Activity)) {
            return;
        }
        final Activity activity = (Activity) context;
        boolean explain = false;
        for (String perm : perms) {
            explain |= ActivityCompat.shouldShowRequestPermissionRationale(activity, perm);
        }
        Runnable ask = new Runnable() {
            @Override
            public void run() {
                ActivityCompat.requestPermissions(activity, perms, requestCode);
            }
        };
        showRationaleOr(activity, explain ? rationale : null, ask, denier(activity, requestCode, perms));
    }

    public static void requestPermissions(final Fragment fragment, String rationale, final int requestCode, final String... perms) {
        boolean explain = false;
        for (String perm : perms) {
            explain |= fragment.shouldShowRequestPermissionRationale(perm);
        }
        Runnable ask = new Runnable() {
            @Override
            public void run() {
                fragment.requestPermissions(perms, requestCode);
            }
        };
        showRationaleOr(fragment.getActivity(), explain ? rationale : null, ask, denier(fragment, requestCode, perms));
    }

    /** What a refused rationale does: the asker, if it listens, hears the permissions denied. */
    private static Runnable denier(final Object asker, final int requestCode, final String[] perms) {
        return new Runnable() {
            @Override
            public void run() {
                if (asker instanceof PermissionResultListener) {
                    ((PermissionResultListener) asker).onPermissionsDenied(requestCode, Arrays.asList(perms));
                }
            }
        };
    }

    /** Splits the answer into granted and denied permissions and reports each non-empty list. */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
                                                  PermissionResultListener listener) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        if (!granted.isEmpty()) {
            listener.onPermissionsGranted(requestCode, granted);
        }
        if (!denied.isEmpty()) {
            listener.onPermissionsDenied(requestCode, denied);
        }
    }

    /**
     * When one of the permissions is denied for good (denied and no longer asked for), offers the
     * app's settings page; returns whether the dialog showed.
     */
    public static boolean showDeniedForeverDialog(Activity activity, String message, int positiveButton,
                                                  int negativeButton, List<String> perms) {
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(activity, perm) != PackageManager.PERMISSION_GRANTED
                    && !ActivityCompat.shouldShowRequestPermissionRationale(activity, perm)) {
                showSettingsDialog(activity, message, positiveButton, negativeButton);
                return true;
            }
        }
        return false;
    }

    public static boolean checkDeniedPermissionsNeverAskAgain(Fragment fragment, String message, int positiveButton,
                                                              int negativeButton, List<String> perms) {
        Activity activity = fragment.getActivity();
        if (activity == null) {
            return false;
        }
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(activity, perm) != PackageManager.PERMISSION_GRANTED
                    && !fragment.shouldShowRequestPermissionRationale(perm)) {
                showSettingsDialog(activity, message, positiveButton, negativeButton);
                return true;
            }
        }
        return false;
    }

    private static void showRationaleOr(Activity activity, String rationale, final Runnable ask, final Runnable refuse) {
        if (activity == null || TextUtils.isEmpty(rationale)) {
            ask.run();
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(rationale)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ask.run();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        refuse.run();
                    }
                })
                .show();
    }

    private static void showSettingsDialog(final Activity activity, String message, int positiveButton, int negativeButton) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton(negativeButton, null)
                .show();
    }
}
