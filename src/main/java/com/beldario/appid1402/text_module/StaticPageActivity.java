/*
 * Downloads a JSON page with MyTaskGet when the screen is created and fills a title, an HTML body
 * and an optional image from it. onCreate sets the layout and, when one is given, the screen title
 * from the intent, then calls downloadJSON, which starts the task with the "url" extra. showPage
 * takes the parsed result and fills the views from it.
 */
package com.beldario.appid1402.text_module;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beldario.appid1402.R;
import com.beldario.appid1402.helper.ActivityInterface;
import com.beldario.appid1402.helper.ColorsManager;
import com.beldario.appid1402.helper.MyActivity;
import com.beldario.appid1402.helper.MyTaskGet;
import com.squareup.picasso.Picasso;

import org.json.simple.JSONObject;

/**
 * Text page loaded from the "url" extra: {"title":..,"text":<html>,"image":<url or "">}.
 */
public class StaticPageActivity extends MyActivity implements ActivityInterface {

    final String tag = "StaticPageActivity";

    public void showPage(Object obj) {
        TextView titleView = (TextView) findViewById(R.id.static_page_title);
        TextView textView = (TextView) findViewById(R.id.static_page_text);
        ImageView imageView = (ImageView) findViewById(R.id.static_page_image);
        // A null result leaves the title and image untouched and only puts the error string in the
        // body.
        if (obj == null) {
            textView.setText(R.string.static_page_error);
            return;
        }
        JSONObject page = (JSONObject) obj;
        Object title = page.get("title");
        Object text = page.get("text");
        Object image = page.get("image");
        if (title != null) {
            titleView.setText(title.toString());
            // The title colour comes from ColorsManager and is applied only when a title is
            // present.
            titleView.setTextColor(new ColorsManager(this).getTitleColor());
        }
        if (text != null) {
            // The text is parsed as HTML, and LinkMovementMethod makes its links respond to taps.
            textView.setText(Html.fromHtml(text.toString()));
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        // An absent or empty image value leaves the image view as the layout sets it. Otherwise
        // the view is made visible and Picasso loads the URL into it asynchronously.
        if (image != null && !image.toString().equals("")) {
            imageView.setVisibility(View.VISIBLE);
            Picasso.with(this).load(image.toString()).into(imageView);
        }
    }

    @Override
    public void downloadJSON() {
        String url = getIntent().getStringExtra("url");
        MyTaskGet task = new MyTaskGet(this, tag, (ProgressBar) findViewById(R.id.static_page_progress));
        // Without a url extra the task is created but never executed.
        if (url != null) task.execute(url);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.static_page);
        String title = getIntent().getStringExtra("title");
        if (title != null && !title.equals("")) setTitle(title);

        downloadJSON();
    }
}
