package com.beldario.appid1402.map_module;

import android.os.AsyncTask;

/**
 * SafeAsyncTask is a convenience wrapper of AsyncTask that catches task execution errors
 * and keeps them so they can be checked later instead of crashing the task.
 */
public abstract class SafeAsyncTask<A,B,C> extends AsyncTask<A,B,C> {
    /**
     * Set only by doInBackground when runTask throws, and left null when it succeeds.
     */
    private Throwable error;

    protected abstract C runTask(A... params);

    /**
     * Checks if task execution failed.
     * 
     * @return True, if any errors occured in runTask method call, false otherwise.
     */
    public boolean hasError() {
        return error != null;
    }
    
	/**
	 * @return If there is an error - returns an error message, otherwise
	 *         returns "No Error"
	 */
    public String getErrorMessage() {
        return hasError() ? error.getMessage():"No Error";
    }

    /**
     * Delegates to runTask. Any error thrown is stored and null is returned.
     */
    @Override
    protected C doInBackground(A... params) {
    	final C result;
        try {
            result = runTask(params);    
        } catch (Throwable e) {
            error = e;     
            // A null result can also come from runTask itself, so callers must check hasError()
            // rather than the result.
            return null;
        }
        
        return result;
    }
}
