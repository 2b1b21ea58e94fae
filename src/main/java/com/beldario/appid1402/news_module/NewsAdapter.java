/*
 * Adapter that turns a JSONArray of news entries into list rows. Each entry's value object
 * supplies the title, cite, image URL and click URL. getView inflates a row, gives it a
 * pressed/focused/normal background, and draws a small oval marker in the title color. It loads
 * the image through the shared Universal Image Loader, or hides the image view when the URL is
 * empty. A tap on a row passes that entry's url to IntentChooser with the type static.
 */
package com.beldario.appid1402.news_module;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RectShape;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.beldario.appid1402.R;
import com.beldario.appid1402.helper.ColorsManager;
import com.beldario.appid1402.helper.Helper;
import com.beldario.appid1402.helper.IntentChooser;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class NewsAdapter extends BaseAdapter {
	
	final String tag = "NewsAdapter";
	
	Context context;
	JSONArray news;
	
	public NewsAdapter(Context context, JSONArray news) {
		this.context = context;
		this.news = news;
	}

	/**
	 * Reads the array size directly, so news must not be null; NewsActivity only builds this
	 * adapter after a null check.
	 */
	@Override
	public int getCount() {
		return news.size();
	}

	/**
	 * getItem and getItemId are not used by getView, which reads the array directly by position.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Every call inflates a new row, so the background, marker and listener below are rebuilt
		// for each row shown.
		convertView = inflater.inflate(R.layout.news_listview_item, null);
		
	    //сделать общим для всех бэкграундов
		StateListDrawable res = new StateListDrawable();
		ShapeDrawable sd1 = new ShapeDrawable(new RectShape());
		sd1.getPaint().setColor(Color.DKGRAY);
		res.addState(new int[] { android.R.attr.state_pressed }, sd1); 
		ShapeDrawable sd2 = new ShapeDrawable(new RectShape());
		sd2.getPaint().setColor(Color.DKGRAY);
		res.addState(new int[] { android.R.attr.state_focused }, sd2);
		ShapeDrawable sd3 = new ShapeDrawable(new RectShape());
		sd3.getPaint().setColor(Color.GRAY);
		// The empty state set matches any state, so it has to be added last or it would take
		// priority over the pressed and focused states.
		res.addState(new int[] { }, sd3);
        convertView.setBackgroundDrawable(res);
		
		final ImageView icon = (ImageView) convertView.findViewById(R.id.news_listview_icon);
		
	    // The marker is a 5 dp oval converted to pixels and tinted with the title color. The
	    // padding equals the size, and the oval is wrapped in a LayerDrawable before it is set as
	    // the icon background.
	    int iconSize = (int)Helper.dipToPixels(context, 5);
	    ShapeDrawable sd8 = new ShapeDrawable( new OvalShape());
	    sd8.setIntrinsicHeight(iconSize);
	    sd8.setIntrinsicWidth(iconSize);
	    sd8.setBounds(new Rect(0, 0, iconSize, iconSize));
	    sd8.getPaint().setColor(new ColorsManager(context).getTitleColor());
	    sd8.setPadding(iconSize, iconSize, iconSize, iconSize);
	    Drawable[] dr12 = { sd8 };
	    LayerDrawable ld2 = new LayerDrawable(dr12);
        icon.setBackgroundDrawable(ld2);

	    
		TextView news_listview_title = (TextView) convertView.findViewById(R.id.news_listview_title);
		TextView news_listview_cite = (TextView) convertView.findViewById(R.id.news_listview_cite);
		final ImageView news_image = (ImageView)convertView.findViewById(R.id.news_listview_image);
		
		// Each entry must hold a value object with title, cite, news_image and url; a missing key
		// makes the matching toString call throw.
		final JSONObject item = (JSONObject)news.get(position);
		final JSONObject value = (JSONObject)item.get("value");
		
		news_listview_title.setText(value.get("title").toString());
    	news_listview_title.setTextColor(new ColorsManager(context).getTitleColor());
		news_listview_cite.setText(value.get("cite").toString());
    	//картинка
    	final String image = value.get("news_image").toString();
    	
    	//если картинка не указана, то скрыть
        if (!image.equals("")) {
	 	    //грузим изображение
	        ImageLoader imageLoader = ImageLoader.getInstance();
 	        
 	        //инициализировать загрузчик
 	        if (!imageLoader.isInited())
	              imageLoader.init(ImageLoaderConfiguration.createDefault(context));
 	        
 	       // The shared loader caches on disk and in memory, so rebuilt rows showing the same URL
 	       // can reuse the image.
 	       imageLoader.displayImage(image, news_image, new DisplayImageOptions.Builder()
 	         .cacheOnDisc(true)
 	         .cacheInMemory(true)
 	         .build());
 	        
        } else {
        	news_image.setVisibility(View.GONE);
        }
	
        convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				
				// value is captured per row, so the click opens the url of the entry at this
				// position.
				new IntentChooser(context, "static", value.get("url").toString(), "");
				
			}
        	
        });
        
		return convertView;
	}

}
