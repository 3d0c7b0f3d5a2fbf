package syromex.photovideo.musiceditor;

import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

public class BasePermissionActivity extends AppCompatActivity {

    private AlertDialog alertDialog;

    /**
     * The explanation dialog appears only when the platform asks for a rationale; choosing cancel
     * skips the request entirely.
     */
    protected void requestPermission(final String permission, String rationale, final int requestCode) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            showDialog(getString(R.string.permission_title_rationale), rationale,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(BasePermissionActivity.this,
                                    new String[]{permission}, requestCode);
                        }
                    }, getString(R.string.label_ok), null, getString(R.string.label_cancel));
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }

    protected void showDialog(String title, String message,
                              DialogInterface.OnClickListener listener, String positiveLabel,
                              DialogInterface.OnClickListener cancelListener, String negativeLabel) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(positiveLabel, listener);
        builder.setNegativeButton(negativeLabel, cancelListener);
        // Only the most recent dialog is kept, and onStop dismisses just that one.
        alertDialog = builder.show();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dismissing here keeps the dialog from outliving a stopped activity's window.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }
}
