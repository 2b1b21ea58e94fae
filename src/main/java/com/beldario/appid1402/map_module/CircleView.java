/*
 * Builds a round labeled button: a LinearLayout wrapping a RelativeLayout circle that holds an
 * icon and a text view, styled from XML attributes. The circle's background is a selector with a
 * LightBlue pressed state. The circle can be shaken or spun with animation resources. Every
 * animation starts on the inner circle, so the icon and text move with it while this outer layout
 * stays still.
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
import android.util.StateSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldario.appid1402.R;

public class CircleView extends LinearLayout {
    Context context;
    ImageView icon;
    TextView titleText;
    RelativeLayout circle;

    private void startRotate180(){
        Animation animation= AnimationUtils.loadAnimation(context, R.anim.rotate_around_center_point_180);
        circle.startAnimation(animation);
    }

    private void startRotate360(){
        Animation animation=AnimationUtils.loadAnimation(context, R.anim.rotate_around_center_point_360);
        circle.startAnimation(animation);
    }

    /**
     * Applies the icon, the background color (blue by default) and the text color (white by
     * default) from XML. Nothing happens without an attribute set, and the TypedArray is recycled
     * afterwards.
     */
    private void setAttrs(AttributeSet attrs){
        if(attrs!=null){
            TypedArray typedArray=getContext().obtainStyledAttributes(attrs,R.styleable.CircleView,0,0);
            setIcon(typedArray.getDrawable(R.styleable.CircleView_circleIcon));
            setCircleBackGround(typedArray.getColor(R.styleable.CircleView_circleBackground, Color.BLUE));
            setCircleTextColor(typedArray.getColor(R.styleable.CircleView_circleTextColor,Color.WHITE));
            typedArray.recycle();
        }
    }

    /**
     * Plays the vibrate animation resource on the circle, so the icon and text shake together and
     * their content stays the same.
     */
    public void vibrate() {
        Animation animation= AnimationUtils.loadAnimation(context,R.anim.vibrate);
        circle.startAnimation(animation);
    }

    public void setCircleBackGround(int color){
        // mutate gives each drawable its own state, so their colors do not affect each other or
        // other views that use the same circle resource.
        GradientDrawable drawable=(GradientDrawable)context.getResources().getDrawable(R.drawable.circle).mutate();
        if(drawable!=null){
            drawable.setColor(color);
            // A second mutated copy of the same shape serves as the pressed state and is colored
            // LightBlue, so the normal drawable keeps the color that was passed in.
            GradientDrawable drawable2=(GradientDrawable)drawable.getConstantState().newDrawable().mutate();
            drawable2.setColor(context.getResources().getColor(R.color.LightBlue));
            StateListDrawable selector=new StateListDrawable();
            selector.addState(new int[]{android.R.attr.state_pressed},drawable2);
            selector.addState(StateSet.WILD_CARD, drawable);
            // Uses setBackground from API 16 on and falls back to setBackgroundDrawable before
            // that.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN)
                circle.setBackground(selector);
            else
                circle.setBackgroundDrawable(selector);
        }
    }

    public void setCircleText(String text){
        this.titleText.setText(text);
    }

    public void setCircleTextColor(int color){
        this.titleText.setTextColor(color);
    }

    /**
     * Starts the 180 turn, sets the text, then starts the 360 turn. Both start on the same view,
     * so the second startAnimation replaces the first, and the new text shows during the 360 turn.
     */
    public void setCircleTextWithAnimate(String text){
        startRotate180();
        this.titleText.setText(text);
        startRotate360();

    }

    public void setIcon(Drawable icon){
        this.icon.setImageDrawable(icon);
    }

    protected CircleView(){
        super(null);
    }

    public CircleView(Context context, AttributeSet attrs){
        super(context, attrs);
        this.context=context;
        circle=new RelativeLayout(context);
        icon=new ImageView(context);
        titleText=new TextView(context);
        circle.addView(icon);
        circle.addView(titleText);
        addView(circle);
        // Called last, so the setters find the children created above.
        setAttrs(attrs);
    }
}
