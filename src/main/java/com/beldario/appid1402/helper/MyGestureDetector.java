/*
 * Gesture listener that shows a toast for two fling directions and returns false from onFling, so
 * it never consumes a fling.
 */
package com.beldario.appid1402.helper;

import android.content.Context;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Toast;

public class MyGestureDetector extends GestureDetector.SimpleOnGestureListener{

	private static final String LOG_TAG = "MyGestureDetector";
    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
    /**
     * Static, so every instance shares the context of the most recently constructed detector.
     */
    private static Context context;

    public MyGestureDetector(Context thisContext){
    	context = thisContext;
    }
    
    @Override
    public boolean onDown(MotionEvent e) {
    	// Returning true claims the down event, so the detector goes on to report the fling.
    	return true;
    }
    
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        try {
        	Log.d(LOG_TAG, "e1.getY()= "+e1.getY());
        	Log.d(LOG_TAG, "e2.getY()= "+e2.getY());
            // A fling whose vertical travel exceeds 250 pixels is ignored, which limits the up
            // swipe below to 121–250 pixels; for example, start y 500 and end y 350 give 150 and,
            // with horizontal speed above 200, show "UP Swipe".
            if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
                return false;
             
            // up swipe
            if(e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) 
            {
            	Toast.makeText(context, "UP Swipe", Toast.LENGTH_SHORT).show();
            }  
            else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) 
            {
            	// This branch fires on a rightward move of more than 120 pixels.
            	Toast.makeText(context, "Down Swipe", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
        }
        // Exceptions raised above are swallowed, and false is returned in every case.
        return false;
    }
}
