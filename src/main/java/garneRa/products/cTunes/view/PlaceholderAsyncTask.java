/*
 * Task whose background step always throws AbstractMethodError, so executing it always fails.
 */
package garneRa.products.cTunes.view;

import android.os.AsyncTask;

class PlaceholderAsyncTask extends AsyncTask<Void, Void, String> {
    @Override
    protected String doInBackground(Void... params) {
        throw new AbstractMethodError();
    }
}
