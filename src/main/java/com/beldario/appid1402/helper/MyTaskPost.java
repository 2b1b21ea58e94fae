/*
 * Sends form fields as a POST on a background thread, parses the reply as JSON and reports the
 * outcome on screen. onPreExecute shows the optional progress bar. doInBackground posts to the
 * first argument and reads and parses the whole body. onPostExecute hides the bar and picks a
 * target from the type string given to the constructor: rating replies go to the contact page
 * fragment, review replies to the review activity, and cart replies to a dialog. Any transport,
 * read or parse failure comes back as null, and those three types then show "Error".
 */
package com.beldario.appid1402.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.beldario.appid1402.R;
import com.beldario.appid1402.map_module.AddReviewActivity;
import com.beldario.appid1402.map_module.contact_page.ContactPageActivity;
import com.beldario.appid1402.map_module.contact_page.ContactPageFragment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class MyTaskPost extends AsyncTask<String, Void, Object> {

    String LOG_TAG = "MyTaskPost";
    /**
     * Holds the parsed reply. It is assigned only after a successful parse and is returned as the
     * task's result.
     */
    Object obj;
    String type;
    ArrayList<String> urls = new ArrayList<String>();
    Context context;
    ProgressBar loader;
    int error_type;
    public static String comment_type;
    Logger log = Helper.getMyLog(ContactPageFragment.class.getName());

    List<NameValuePair> nameValuePairs;

    /**
     * The context must be the activity that matches type, because onPostExecute casts it: a
     * ContactPageActivity for "add_rating_to_object" and an AddReviewActivity for
     * "add_review_to_object". A mismatched pair fails with a ClassCastException. With a null
     * loader, no progress indicator is shown or hidden.
     */
    public MyTaskPost(Context context, String type, List<NameValuePair> nameValuePairs, ProgressBar loader) {
        this.nameValuePairs = nameValuePairs;
        this.context = context;
        this.type = type;
        if (loader != null) {
            this.loader = loader;
        }
    }

    /**
     * Only the first argument is used as the target URL, so execute must be given at least one
     * string; any further arguments are ignored.
     */
    @Override
    public Object doInBackground(String... uri) {

        HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
        HttpProtocolParams.setHttpElementCharset(params, HTTP.UTF_8);

        HttpClient httpclient = new DefaultHttpClient();
        // The client uses HTTP/1.1 and gives up on a read that stalls for 4000 ms. The timeout
        // surfaces as an IOException and ends up as a null result.
        httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
        httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 4000);
        httpclient.getParams().setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET, "UTF-8");

        params.setBooleanParameter("http.protocol.expect-continue", false);

        HttpResponse response;

        HttpPost request = new HttpPost(uri[0]);


        try {
            Log.d(LOG_TAG, "Начинаем отправку");

            // The pairs are form-url-encoded as UTF-8, so non-ASCII values are sent as
            // percent-escaped UTF-8 bytes.
            request.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

            response = httpclient.execute(request);

            HttpEntity entity = response.getEntity();

            // Buffering loads the whole reply into memory before it is read line by line.
            BufferedHttpEntity buf = new BufferedHttpEntity(entity);

            InputStream is = buf.getContent();

            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder builder = new StringBuilder();

            String line;

            while ((line = reader.readLine()) != null) {
                builder.append(line + "\n");
            }

            is.close();

            String page = builder.toString();

            // try parse the string to a JSON object
            JSONParser parser = new JSONParser();
            if (page == null) return null;
            // The parser returns whatever the top-level JSON value is, so obj may be an object, an
            // array or a plain value. onPostExecute acts only on objects.
            obj = parser.parse(page);

        } catch (ClientProtocolException e) {
            // Network, read and parse failures all return null instead of propagating, and
            // onPostExecute treats null as the error path.
            return null;
        } catch (IOException e) {
            return null;
        } catch (ParseException e) {
            return null;
        }

        return obj;

    }


    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);

        if (loader != null) {
            loader.setVisibility(View.GONE);
        }

        // Null means the request or parse failed; only the three known types show an error dialog,
        // other types just stop.
        if (result == null) {
            if (type.equals("add_rating_to_object")) {
                ((ContactPageActivity) context).contactFragment.showResultDialog("Error");
            } else if (type.equals("add_review_to_object")) {
                ((AddReviewActivity) context).showResultDialog("Error");
            } else if (type.equals("cart")) {
                showCartResult("Error");
            }
            return;
        }

        JSONObject jsonObjResult = null;

        try {
            // If the reply is valid JSON but not an object, for example [1,2], the cast throws and
            // the exception is logged. resultText then stays empty, so the result dialog receives
            // "".
            jsonObjResult = (JSONObject) result;
        } catch (Exception e) {
            log.log(Level.SEVERE, "Exception", e);
        }
        String resultText = "";

        if (jsonObjResult != null) {

            // A missing "status", "message" or "type" key reads as "null"; without a status the
            // result dialog shows the error.
            String status = String.valueOf(jsonObjResult.get("status"));
            String message = String.valueOf(jsonObjResult.get("message"));
            String commentType = String.valueOf(jsonObjResult.get("type"));

            // Only the status decides the outcome. For example, the reply {"status":"success"}
            // gives resultText "success", which the cart dialog turns into the thank-you text.
            resultText = status;

        }

        // Types other than these three get no feedback.
        if (type.equals("add_rating_to_object")) {
            ((ContactPageActivity) context).contactFragment.showResultDialog(resultText);
        } else if (type.equals("add_review_to_object")) {
            ((AddReviewActivity) context).showResultDialog(resultText);
        } else if (type.equals("cart")) {
            showCartResult(resultText);
        }

    }

    /**
     * The order's outcome (CartUserDataActivity): thanks on "success", otherwise "Error".
     */
    private void showCartResult(String result) {
        // The comparison is exact and case-sensitive, so "Success" or "" both show "Error".
        new AlertDialog.Builder(context)
                .setMessage(result.equals("success") ? context.getString(R.string.default_thank_you) : "Error")
                .setPositiveButton(context.getString(R.string.default_ok), null)
                .show();
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before the request starts and shows the loader if one was given.
        if (loader != null) {
            loader.setVisibility(View.VISIBLE);
        }
    }
}
