/*
 * Asks the server for the latest client version on a background thread. If that version is newer
 * than this build, it shows a dialog offering to open the store listing. It talks over the shared
 * socket in SharedAppState, so ServerConnection.connect must have succeeded first.
 */
package app.media;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import java.util.Arrays;
import java.util.List;

public class VersionChecker extends AsyncTask<String, String, Boolean> {

    private Context context = null;

    public VersionChecker(Context context) {
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            SharedAppState.socketWriter.println("CLIENT_VERSION");
            SharedAppState.socketWriter.flush();
            String nextLine;
            // Lines before the VERSION reply are read and dropped; a closed stream returns null,
            // whose startsWith call throws and ends in false.
            do {
                nextLine = SharedAppState.socketInput.readLine();
            } while (!nextLine.startsWith("VERSION"));

            List<String> params2 = Arrays.asList(nextLine.split("<@SITLP@>"));
            // Takes the field after the first delimiter: "VERSION<@SITLP@>72" gives 72 and returns
            // true. A missing field parses "" and throws NumberFormatException, caught below.
            int serverVersion = Integer.valueOf(params2.size() > 1 ? "" + params2.get(1) : "").intValue();
            // An update is offered when the server reports a version above 69
            boolean currentVersoin = 69 < serverVersion;
            return currentVersoin;

        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean isNew) {
        super.onPostExecute(isNew);
        // Runs on the UI thread; doInBackground never returns null, so unboxing here cannot fail.
        if (isNew) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("Update available!");
            builder.setMessage("Latest version of SoundBox is available. Update is STRONGLY RECOMMENDED to get the latest features..");
            builder.setPositiveButton("Update Now", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("market://details?id=com.example.soundbox"));
                    // The context must be able to start activities and host a dialog, such as an
                    // Activity.
                    context.startActivity(i);
                }
            });
            builder.setNegativeButton("Later", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }
}
