/*
 * Builds a round button from an inner RelativeLayout holding an icon, colored from XML attributes,
 * and slides it up or down by 80 dp with the margin animations. The show and hide methods take the
 * current bottom margin as their start point, so each run continues from wherever the last one
 * ended. The view must sit in a RelativeLayout, because its layout params are cast to
 * RelativeLayout.LayoutParams.
 */
package com.beldario.appid1402.map_module;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.util.StateSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.beldario.appid1402.R;
import com.beldario.appid1402.helper.Helper;

public class CircleSmallView extends RelativeLayout {

    Context context;
    ImageView icon;
    RelativeLayout circle;

    /**
     * Reads the icon and the background color from XML, with blue as the default color. Without an
     * attribute set nothing is applied, and the TypedArray is recycled after reading.
     */
    private void setAttrs(AttributeSet attrs){
        if(attrs!=null){
            TypedArray typedArray=getContext().obtainStyledAttributes(attrs, R.styleable.CircleSmallView, 0,0);
            setIcon(typedArray.getDrawable(R.styleable.CircleSmallView_circleIcon));
            setCircleBackGround(typedArray.getColor(R.styleable.CircleSmallView_circleBackground, Color.BLUE));
            typedArray.recycle();
        }
    }

    public void showCircleWithAnimate(){
        Log.d("CircleSmallView", "showCircleWithAnimate");
        setVisibility(View.VISIBLE);
        // This is 80 dp in pixels, cut to an int, and the show animation adds it to the current
        // bottom margin.
        final int deltaMargin=(int)Helper.dipToPixels(context,80);
        int startMargin=((RelativeLayout.LayoutParams)getLayoutParams()).bottomMargin;
        Animation animation=new CircleShowAnimation(CircleSmallView.this,startMargin,deltaMargin);
        animation.setDuration(500);
        // The animation runs on the inner circle, but its transformation changes this view's own
        // layout params on each frame.
        circle.startAnimation(animation);
    }

    public void hideCircleWithAnimate(){
        Log.d("CircleSmallView", "showCircleWithAnimate");
        // Made visible first so the slide can be seen; CircleHideAnimation sets GONE on the final
        // frame.
        setVisibility(View.VISIBLE);
        final int deltaMargin=(int)Helper.dipToPixels(context,80);
        int startMargin=((RelativeLayout.LayoutParams)getLayoutParams()).bottomMargin;
        Animation animation=new CircleHideAnimation(CircleSmallView.this,startMargin,deltaMargin);
        animation.setDuration(500);
        circle.startAnimation(animation);
    }

    /**
     * Gives the circle a selector background: the pressed state shows LightBlue, and every other
     * state shows the given color.
     */
    public void setCircleBackGround(int color){
        // mutate gives the drawable its own state, so setColor here does not recolor other users of
        // the same resource.
        GradientDrawable drawable=(GradientDrawable)context.getResources().getDrawable(R.drawable.circle).mutate();
        if(drawable!=null){
            drawable.setColor(color);
            // Builds a second copy for the pressed state, mutated so it can get its own color.
            GradientDrawable drawable2=(GradientDrawable)drawable.getConstantState().newDrawable().mutate();
            drawable2.setColor(context.getResources().getColor(R.color.LightBlue));
            StateListDrawable selector=new StateListDrawable();
            selector.addState(new int[]{android.R.attr.state_pressed},drawable2);
            selector.addState(StateSet.WILD_CARD, drawable);
            // setBackground exists only from API 16 on, so older releases use
            // setBackgroundDrawable.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN)
                circle.setBackground(selector);
            else
                circle.setBackgroundDrawable(selector);
        }
    }

    public void setIcon(Drawable icon){
        this.icon.setImageDrawable(icon);
    }

    protected CircleSmallView(){
        super(null);
    }

    public CircleSmallView(Context context, AttributeSet attrs){
        super(context, attrs);
        this.context=context;
        circle=new RelativeLayout(context);
        icon=new ImageView(context);
        circle.addView(icon);
        addView(circle);
        // Must run last, because the attribute setters write into the circle and icon created
        // above.
        setAttrs(attrs);
    }
}
