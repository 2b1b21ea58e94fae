/*
 * Downloads a URL on a background thread, parses the body as JSON and hands the result to a screen
 * chosen by the type string. doInBackground fetches uri[0] with an HTTP GET, reads the body into
 * text and parses it with json-simple into the shared field obj. When anything fails, it records
 * an error code in error_type. onPostExecute then runs on the UI thread, hides the progress bar
 * and calls startMyActivity, which casts context to the activity class matching type and passes
 * obj to its callback. The context must therefore be of the class the type names, or the cast
 * throws.
 */
package com.beldario.appid1402.helper;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.beldario.appid1402.MainActivity;
import com.beldario.appid1402.binder_module.BindActivity;
import com.beldario.appid1402.binder_module.RegionBindActivity;
import com.beldario.appid1402.cart_module.CartDeliveryTypeActivity;
import com.beldario.appid1402.catalog_module.ProductPageActivity;
import com.beldario.appid1402.catalog_module.ProductsActivity;
import com.beldario.appid1402.flights.FlightsResultActivity;
import com.beldario.appid1402.flights.FlightsSearchActivity;
import com.beldario.appid1402.map_module.MapActivity;
import com.beldario.appid1402.map_module.SearchActivity;
import com.beldario.appid1402.map_module.contact_page.ContactPageActivity;
import com.beldario.appid1402.map_module.easymap.EasyMapActivity;
import com.beldario.appid1402.map_module.route.DownloadRouteActivity;
import com.beldario.appid1402.news_module.NewsActivity;
import com.beldario.appid1402.services_module.UslugiActivity;
import com.beldario.appid1402.start.StartActivity;
import com.beldario.appid1402.text_module.StaticPageActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class MyTaskGet extends AsyncTask<String, Void, Object> {
    String LOG_TAG = "MyTask";
    /*
	 * Параметры
	 */
    ProgressBar loader;
    Context context;
    String type;
    EasyTracker easyTracker;
    /**
     * Written by doInBackground and read by startMyActivity; stays null on any network or parse
     * failure.
     */
    Object obj;
    /**
     * 0 when nothing failed, 1 for a parse failure, 2 for a network failure; only the
     * "AddressSearchFragment" callback receives it.
     */
    int error_type;
    /**
     * Only the ContactPageActivity callback reads this; the other constructors leave it at 0.
     */
    int itemPosition = 0;
    Logger log = Helper.getMyLog(MyTaskGet.class.getName());

    /*
     *
     * @param thisContext
     * @param thisType
     * @param progressBar
     */
    public MyTaskGet(Context thisContext, String thisType, ProgressBar progressBar) {
        loader = progressBar;
        context = thisContext;
        type = thisType;
        easyTracker = EasyTracker.getInstance(context);
    }

    /**
     * конструктор с позицией элемента
     * @param thisContext
     * @param thisType
     * @param progressBar
     * @param itemPosition
     */
    public MyTaskGet(Context thisContext, String thisType, int itemPosition, ProgressBar progressBar) {
        loader = progressBar;
        context = thisContext;
        type = thisType;
        this.itemPosition = itemPosition;
        easyTracker = EasyTracker.getInstance(context);
    }

    /**
     * Конструктор для того, чтобы лоадер не появлялся в Стартовом Активити
     *
     * @param thisContext
     * @param thisType
     */
    public MyTaskGet(Context thisContext, String thisType) {
        // No progress bar is given here, so loader stays null and both the show and hide steps
        // skip it.
        context = thisContext;
        type = thisType;
        easyTracker = EasyTracker.getInstance(context);
    }

    /*
     * Запуск нужной по указанному типу
     */
    private void startMyActivity() {
        // Each type is tested by its own if, so a type matching none of them drops the result
        // without any callback.
        Log.d(LOG_TAG, "startMyActivity= " + type);


        if (type.equals("DownloadRouteActivity")) {
            ((DownloadRouteActivity) context).onRouteLoaded(obj);
        }
        if (type.equals("StaticPageActivity")) {
            ((StaticPageActivity) context).showPage(obj);
        }

        if (type.equals("ProductsActivity")) {
            ((ProductsActivity) context).showProducts(obj);
        }
        if (type.equals("ProductPageActivity")) {
            ((ProductPageActivity) context).showProduct(obj);
        }
        if (type.equals("NewsActivity")) {
            ((NewsActivity) context).showNews(obj);
        }
        if (type.equals("BindActivity")) {
            ((BindActivity) context).showBindings(obj);
        }
        if (type.equals("UslugiActivity")) {
            ((UslugiActivity) context).showItems(obj);
        }

        if (type.equals("MapActivity")) {
            MapActivity ma = (MapActivity) context;
        }
        if (type.equals("ContactPageActivity")) {
            ((ContactPageActivity) context).showContact(obj, itemPosition);
        }

        if (type.equals("StartActivity")) {
            ((StartActivity) context).dbUpdater.update(obj);
        }

        if (type.equals("StartActivity_RefreshMap")) {
            StartActivity ma = (StartActivity) context;
        }
        // Caches the menu JSON text under "leftmenu"; a failed download keeps the previously saved
        // value.
        if (type.equals("LeftMenuHelper")) {
            MyPreferencesManager spm = new MyPreferencesManager(context);
            if(obj!=null){
                spm.saveStringPreferences("leftmenu", obj.toString());
            }

        }
        if (type.equals("CartDeliveryTypeActivity")) {
            ((CartDeliveryTypeActivity) context).populateDeliveryTypes(obj);
        }
        if (type.equals("AddressSearchFragment")) {
            ((SearchActivity) context).addressFragment.showResults(obj, error_type);
        }

        // The parsed JSON is turned back into text with toString for the fragment to parse; a null
        // obj passes null, and nothing is called if the fragment is not yet set.
        if (type.equals("AddressSearchFragment_Yandex")) {
            SearchActivity myActivity = ((SearchActivity) context);
            if (myActivity.addressFragment != null) {
                String response = null;
                if (obj != null) {
                    response = obj.toString();
                }
                myActivity.addressFragment.parseYandexResponse(response);
            }
        }
        if (type.equals("AddressSearchFragment_Bing")) {
            SearchActivity myActivity = ((SearchActivity) context);
            if (myActivity.addressFragment != null) {
                String response = null;
                if (obj != null) {
                    response = obj.toString();
                }
                myActivity.addressFragment.parseBingResponse(response);
            }
        }
        // Requires the context to be MainActivity.
        if (type.equals("WeatherWidget")) {
            ((MainActivity) context).showWeather(obj);
        }

        if (type.equals("FlightsSearchActivity_IP")) {
            ((FlightsSearchActivity) context).onIpLoaded(obj);
        }
        if (type.equals("FlightsSearchActivity_IP_START")) {
            ((FlightsSearchActivity) context).onStartIpLoaded(obj);
        }

        if (type.equals("FlightsResultActivity")) {
            ((FlightsResultActivity) context).showFlights(obj);
        }
        
        // obj is null after any network or parse failure: the search then gets no response.
        if (type.equals("EasyMapActivity_Yandex")) {
    		((EasyMapActivity)context).addressSearch.showSearchResult(obj == null ? null : obj.toString(), 0);
    	}
    	
    	// Same as the Yandex case, but with 1 instead of 0 as the second argument.
    	if (type.equals("EasyMapActivity_Bing")){
    		((EasyMapActivity)context).addressSearch.showSearchResult(obj == null ? null : obj.toString(), 1);
    	}

        if (type.equals("RegionBindActivity")){
            ((RegionBindActivity)context).onRegionsLoaded(obj);
        }
    }

    /**
     * Only uri[0] is requested, and further arguments are ignored; a new DefaultHttpClient is
     * created for each task.
     */
    @Override
    public Object doInBackground(String... uri) {

        HttpClient httpclient = new DefaultHttpClient();


        HttpGet request = new HttpGet(uri[0]);
        Log.d(LOG_TAG, "parse url= " + uri[0]);
        HttpResponse response;
        try {

            response = httpclient.execute(request);

            HttpEntity getResponseEntity = response.getEntity();

            InputStream inputStream;
            // BufferedHttpEntity reads the whole body into memory before it is read line by line
            // below.
            BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(getResponseEntity);

            inputStream = bufHttpEntity.getContent();

            // InputStreamReader uses the platform default charset, not an encoding declared by the
            // response.
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops line endings, so each line, including the last, gets "\n"
                // appended back.
                builder.append(line + "\n");
            }
            inputStream.close();

            // ответ в виде строки
            String responseText = builder.toString();
            // парсим в json
            JSONParser jParser = new JSONParser();
            if (responseText != null) {
                // The body is parsed whatever the status code; a body that is not JSON raises
                // ParseException and sets error_type to 1.
                obj = jParser.parse(responseText);
            } else {
                error_type = 1;
                log.info("Error. Object is NULL.");
            }

        } catch (ClientProtocolException e) {
            log.log(Level.SEVERE, "ClientProtocolException", e);
            // Analytics events are sent only for the start screen's download, with the exception
            // name as the event label.
            if (type.equals("StartActivity")) {
                easyTracker.send(MapBuilder.createEvent("start", "main json", "ClientProtocolException", null).build());
            }
            // Protocol and I/O failures both map to 2, which callers can tell apart from parse
            // failures (1).
            error_type = 2;

        } catch (IOException e) {
            log.log(Level.SEVERE, "IOException", e);
            if (type.equals("StartActivity")) {
                easyTracker.send(MapBuilder.createEvent("start", "main json", "IOException", null).build());
            }
            error_type = 2;
        } catch (ParseException e) {
            log.log(Level.SEVERE, "ParseException", e);
            if (type.equals("StartActivity")) {
                easyTracker.send(MapBuilder.createEvent("start", "main json", "ParseException", null).build());
            }
            error_type = 1;
        }
        // Same value as the field obj; startMyActivity reads the field, not the result argument.
        return obj;

    }

    @Override
    protected void onPostExecute(Object result) {

        super.onPostExecute(result);

        Log.d(LOG_TAG, "onPostExecute");
        // INVISIBLE hides the bar but keeps its layout space.
        if (loader != null) {
            loader.setVisibility(View.INVISIBLE);
        }
        // Runs on the UI thread, so the callbacks may update views directly.
        startMyActivity();
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground; the bar is shown unless the type is
        // "StartActivity" or "LeftMenuHelper", or no bar was given.
        if (!type.equals("StartActivity")) {//этот тип контрола не имен ползунка
            if (!type.equals("LeftMenuHelper")&&loader!=null) {
                loader.setVisibility(View.VISIBLE);
            }
        }
    }
}
