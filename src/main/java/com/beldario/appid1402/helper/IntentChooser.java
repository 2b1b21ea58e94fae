/*
 * Maps the action name in act to an Intent and launches it, all inside the constructor, so
 * creating an instance is the whole call. Each action name is tested by its own if rather than
 * else-if, and the branches set one shared intent variable that the later steps inspect. The
 * routing_from_easy_map and email actions launch at once and skip everything after them. Other
 * intents start only if some installed activity resolves them, after data and text are attached as
 * "url" and "title" extras. An unrecognized action, or one whose condition fails, leaves the
 * intent null and shows an update prompt instead.
 */
package com.beldario.appid1402.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.beldario.appid1402.R;
import com.beldario.appid1402.billing.BillingActivity;
import com.beldario.appid1402.binder_module.BindActivity;
import com.beldario.appid1402.binder_module.RegionBindActivity;
import com.beldario.appid1402.cart_module.BusketActivity;
import com.beldario.appid1402.cart_module.CartDeliveryTypeActivity;
import com.beldario.appid1402.catalog_module.ProductPageActivity;
import com.beldario.appid1402.catalog_module.ProductsActivity;
import com.beldario.appid1402.flights.FlightsSearchActivity;
import com.beldario.appid1402.images.ImageActivity;
import com.beldario.appid1402.invitation.InvitationMapActivity;
import com.beldario.appid1402.map_module.AddYourCompanyActivity;
import com.beldario.appid1402.map_module.CategoriesListActivity;
import com.beldario.appid1402.map_module.FavoriteMapActivity;
import com.beldario.appid1402.map_module.MapActivity;
import com.beldario.appid1402.map_module.RoutingActivity;
import com.beldario.appid1402.map_module.contact_page.ContactActivity;
import com.beldario.appid1402.map_module.easymap.EasyMapActivity;
import com.beldario.appid1402.map_module.route.RouteActivity;
import com.beldario.appid1402.news_module.NewsActivity;
import com.beldario.appid1402.preferences.SettingsActivity;
import com.beldario.appid1402.services_module.UslugiActivity;
import com.beldario.appid1402.text_module.StaticPageActivity;
import com.beldario.appid1402.web_module.WebActivity;

/**
 * Селектор Активностей по названию действия
 */

public class IntentChooser {

    final String LOG_TAG = "IntentChooser";

    /**
     * act must not be null, since every branch calls act.equals on it; data and text may be null,
     * and null values are skipped when the extras are attached.
     */
    public IntentChooser(Context context, String act, String data, String text) {
        // Stays null unless a branch matches; the null check near the end uses it to tell
        // recognized actions from unknown ones.
        Intent intent = null;
        Log.d(LOG_TAG, act);

        // With null data no intent is built, so a "link" without a URL ends in the update prompt.
        if (act.equals("link")) {
            if (data != null) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(data));
            }
        }
        if (act.equals("static")) {
            intent = new Intent(context, StaticPageActivity.class);
        }

        // Case-insensitive unlike the other tests, so "Search" or "SEARCH" also open the map with
        // the search panel shown.
        if (act.equalsIgnoreCase("search")) {
            intent = new Intent(context, MapActivity.class);
            intent.putExtra("isNeedShowSearch", true);
            intent.putExtra("backToMainMenu", true);
		}
		
		if (act.equals("favorites")) {
			intent = new Intent(context, FavoriteMapActivity.class);
			intent.putExtra("map_trigger", "list");
		}

        if (act.equals("route")) {
            intent = new Intent(context, RouteActivity.class);
            intent.putExtra("map_trigger", "list");
        }

        if (act.equals("map")) {
            intent = new Intent(context, MapActivity.class);
        }

        if (act.equals("flights")) {
            intent = new Intent(context, FlightsSearchActivity.class);
        }

        if (act.equals("picture")) {
            intent = new Intent(context, ImageActivity.class);
        }

        if (act.equals("invitation")) {
            intent = new Intent(context, InvitationMapActivity.class);
        }

        if (act.equals("add_company")) {
            intent = new Intent(context, AddYourCompanyActivity.class);
        }

        // Same activity as "favorites", but started with map_trigger "online_map" instead of
        // "list"; "mymap" below opens it with no trigger at all.
        if (act.equals("map_editable")) {
            intent = new Intent(context, FavoriteMapActivity.class);
            intent.putExtra("map_trigger", "online_map");
        }

        if (act.equals("news")) {
            intent = new Intent(context, NewsActivity.class);
        }

        if (act.equals("apps_relations")) {
            intent = new Intent(context, BindActivity.class);
        }

        if (act.equals("easy_apps_relations")) {
            intent = new Intent(context, RegionBindActivity.class);
        }

        if (act.equals("uslugi")) {
            intent = new Intent(context, UslugiActivity.class);
        }

        if (act.equals("settings")) {
            intent = new Intent(context, SettingsActivity.class);
        }

        if (act.equals("product")) {
            intent = new Intent(context, ProductsActivity.class);
        }

        //маршрутизация с ожиданием результата, остальные действия не обрабатываются
        if (act.equals("routing_from_easy_map")) {
            // The context is cast to Activity here, so this action needs an activity context; the
            // result returns to that activity under EasyMapActivity.ROUTING_ACTIVITY_REQUEST, and
            // no url or title extras are added.
            Intent intentRouting = new Intent(context, RoutingActivity.class);
            ((Activity) context).startActivityForResult(intentRouting, EasyMapActivity.ROUTING_ACTIVITY_REQUEST);
        } else {
            if (act.equals("routing")) {
                intent = new Intent(context, RoutingActivity.class);
            }

            if (act.equals("product_page")) {
                intent = new Intent(context, ProductPageActivity.class);
            }

            if (act.equals("mymap")) {
                intent = new Intent(context, FavoriteMapActivity.class);
            }

            if (act.equals("webview")) {
                intent = new Intent(context, WebActivity.class);
            }

            if (act.equals("categories_list")) {
                intent = new Intent(context, CategoriesListActivity.class);
            }

            if (act.equals("contact")) {
                intent = new Intent(context, ContactActivity.class);
            }

            if (act.equals("main")) {
                intent = new Intent(context, EasyMapActivity.class);
                // With CLEAR_TOP, if an EasyMapActivity is already in the task, the activities
                // above it are finished.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }

            if (act.equals("review")) {
                final String appPackageName = context.getPackageName(); // getPackageName() from Context or Activity object
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
            }

            if (act.equals("link_to_single_guide")) {
                // Here data is taken as the package id to show in the store, not as a URL.
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + data));
            }

            if (act.equals("contact_us")) {
                // A null data becomes an empty recipient, so Uri.fromParts still gets a non-null
                // part.
                intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto", data == null ? "" : data, null));
                intent.putExtra(Intent.EXTRA_SUBJECT, "Вопрос по гиду");
            }

            if (act.equals("busket")) {
                intent = new Intent(context, BusketActivity.class);
            }

            if (act.equals("call")) {
                // ACTION_CALL places the call directly rather than opening the dialer.
                intent = new Intent(Intent.ACTION_CALL);
                // The number comes from the "telephone" preference; if it was never saved the
                // loader returns an empty string and the URI is just "tel:".
                intent.setData(Uri.parse("tel:" + new MyPreferencesManager(context).loadStringPreferences("telephone")));
                Log.d(LOG_TAG, "Звоноим по номеру: " + new MyPreferencesManager(context).loadStringPreferences("telephone"));
            }
            if (act.equals("tel")) {
                intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + data));
            }

            //письмо отправляется через выбор приложения, остальные действия не обрабатываются
            if (act.equals("email")) {
                //ACTION_SEND
                Intent send = new Intent(Intent.ACTION_SEND);

                //plain/text
                send.setType("plain/text");

                //set the email address
                send.putExtra(Intent.EXTRA_EMAIL, new String[]{data});

                //and the subject
                send.putExtra(Intent.EXTRA_SUBJECT, "Вопрос отправлен из мобильного приложения");
                // This second setType replaces "plain/text", so the chooser is built for the MIME
                // type "text/video".
                send.setType("text/video");

                // Started here, so the resolve check, the extras and the update prompt below do
                // not apply to email.
                context.startActivity(Intent.createChooser(send, "Отправка письма..."));
            } else {
                // Like "link", but the null check sits in the same condition; null data again
                // leaves the intent null and leads to the prompt.
                if (act.equals("site") && data != null) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(data));
                }

                if (act.equals("premium_access")) {
                    intent = new Intent(context, BillingActivity.class);
                }

                if (act.equals("goToDeliveryType")) {
                    // Only valid when context is a BusketActivity; if its cart is empty the intent
                    // stays null and the update prompt is shown.
                    if (((BusketActivity) context).checkCartNotEmpty()) {
                        intent = new Intent(context, CartDeliveryTypeActivity.class);
                    }
                }

                // resolveActivity returns null when no installed activity handles the intent; the
                // intent is then dropped silently and, being non-null, does not trigger the prompt
                // either.
                if (intent != null && intent.resolveActivity(context.getPackageManager()) != null) {

                    // The extras go on every resolved intent, including external ACTION_VIEW and
                    // call intents, so receivers read the payload from "url" and the caption from
                    // "title".
                    if (data != null) {
                        intent.putExtra("url", data);
                    }
                    if (text != null) {
                        intent.putExtra("title", text);
                    }
                    // ActivityNotFoundException is only logged if it still occurs after the
                    // resolve check.
                    try {
                        Log.d(LOG_TAG, "Start Activity");
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException ex) {
                        Log.d(LOG_TAG, "ActivityNotFoundException");
                    }
                }
                //если действие не распознано, предлагаем обновить приложение
                if (intent == null && !act.equals("search")) {
                    // Reached for unknown actions and for known ones whose conditions left the
                    // intent null; the OK button's listener is empty, so tapping it only dismisses
                    // the dialog.
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage(context.getString(R.string.start_update_requited));
                    builder.setPositiveButton(context.getResources().getString(R.string.default_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
                    builder.show();
                }
            }
        }

    }

}
