/*
 * Sends a form-encoded POST to a cloud endpoint in the background and hands the parsed JSON object
 * back on the UI thread. The constructor settles the final URL and checks that every parameter
 * value is non-empty, showing a toast if one is not. That valid flag then makes onPreExecute skip
 * the progress dialog, request skip the network and deliverResult skip everything. A valid run
 * shows a blocking progress dialog, copies the response's top-level keys into a map, then
 * dismisses the dialog, shows the response's message and passes the remaining keys to the
 * callback.
 */
package com.belvanor.belvanor;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.b.a.io.CharStreams;
import com.google.common.base.Charsets;
import com.google.common.base.Function;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

class CloudPostTask extends AsyncTask<Void,Void,Map<String,Object>> {

    private final Context context;
    private final String url;
    private final Map<String,String> params;
    private final Function<Map<String,Object>,Void> callback;
    /**
     * False when any parameter value is empty; an empty map counts as valid.
     */
    private final boolean valid;

    private ProgressDialog progressDialog;

    public CloudPostTask(Context context,
                         String url,
                         Map<String,String> params,
                         Function<Map<String,Object>,Void> callback) {

        this.context = context;
        // CLOUD_URL_KEY, when set, replaces the scheme and host the URL was written with.
        String cloud = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("CLOUD_URL_KEY", null);
        // Only the scheme and authority, host with port, come from the stored value; the path and
        // query of the given URL are kept.
        this.url = cloud == null ? url : Uri.parse(url).buildUpon().scheme(Uri.parse(cloud).getScheme())
                .encodedAuthority(Uri.parse(cloud).getEncodedAuthority()).build().toString();
        this.params = params;
        this.callback = callback;

        boolean validParams = true;

        for(String s : params.values()) {

            if(s.isEmpty()) {
                validParams = false;
                break;
            }
        }

        if(!validParams) {
            Toast.makeText(context,"Необходимо заполнить все поля",Toast.LENGTH_LONG).show();
        }

        valid = validParams;
    }

    protected Map<String,Object> request(Void... voids) {

        if(!valid) {
            return null;
        }

        Log.i("CLOUD","doInBackground");

        Map<String,Object> result = null;

        try {

            HttpURLConnection connection = (HttpURLConnection)new URL(url).openConnection();

            try {

                // Enabling output makes the connection send the parameters as a POST body.
                connection.setDoOutput(true);

                Uri.Builder builder = new Uri.Builder();

                for(Map.Entry<String,String> entry : params.entrySet()) {
                    builder.appendQueryParameter(entry.getKey(),entry.getValue());
                }

                String query = builder.build().getEncodedQuery();

                // The encoded query is percent-encoded ASCII, so its character count equals its
                // UTF-8 byte count, which fixed-length streaming needs to match exactly.
                connection.setFixedLengthStreamingMode(query.length());

                BufferedOutputStream outputStream = new BufferedOutputStream(connection.getOutputStream());

                // Closing the writer closes the request stream, ending the body before the
                // response is read.
                try(BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, Charsets.UTF_8))) {

                    writer.write(query);
                    writer.flush();
                }

                connection.connect();

                String json;

                try(InputStream stream = new BufferedInputStream(connection.getInputStream())) {
                    json = CharStreams.readToString(new InputStreamReader(stream, Charsets.UTF_8));
                }

                // The body must be a JSON object; any other body throws here and the result
                // becomes null.
                JSONObject jsonObject = new JSONObject(json);

                Map<String,Object> data = new HashMap<>();

                Iterator<String> keys = jsonObject.keys();

                while(keys.hasNext()) {

                    String key = keys.next();
                    // Values are stored as org.json returns them, so nested objects stay
                    // JSONObject or JSONArray and numbers keep the boxed type the parser chose.
                    data.put(key,jsonObject.get(key));
                }

                result = data;

            } finally {
                connection.disconnect();
            }
        }
        catch(Exception e) {
            // Any failure ends here and is reported by deliverResult as a connection problem,
            // including an HTTP error status (getInputStream throws) and unparsable JSON.
            result = null;
        }

        return result;
    }

    protected void deliverResult(Map<String,Object> map) {

        super.onPostExecute(map);

        // An invalid task never created a progress dialog, so this return avoids dismissing a null
        // one; the missing-fields toast was already shown by the constructor.
        if(!valid) {
            return;
        }

        progressDialog.dismiss();

        if(map == null) {

            Toast.makeText(context,"Проверьте подключение к интернету",Toast.LENGTH_LONG).show();
        }
        else {

            // The message is taken out of the map, so the callback sees only the other keys.
            String message = (String)map.remove("message");

            Toast.makeText(context,message,Toast.LENGTH_LONG).show();

            callback.apply(map);
        }
    }

    /**
     * Runs on a worker thread and only delegates to request.
     */
    protected Map<String,Object> doInBackground(Void... voids) {
        return request(voids);
    }

    /**
     * Runs on the UI thread after doInBackground, which is why toasts and the dialog are touched
     * only from here.
     */
    protected void onPostExecute(Map<String,Object> map) {
        deliverResult(map);
    }

    @SuppressLint("PrivateResource")
    @Override
    protected void onPreExecute() {

        super.onPreExecute();

        if(!valid) {
            return;
        }

        // The dialog cannot be cancelled, so the user waits until deliverResult dismisses it.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Синхронизация...");
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }
}
