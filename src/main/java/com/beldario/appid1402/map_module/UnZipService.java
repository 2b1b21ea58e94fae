package com.beldario.appid1402.map_module;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.beldario.appid1402.helper.Helper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Description: A service responsible for unzipping a file into the external storage (currently the SDcard).
 */
public class UnZipService extends Service {
	
	final String logTag = "UnZipService";
	
	String mapFileName = "";
	
	EasyTracker analyticsTracker;
	
	// Event Logger.
	Logger logger = Helper.getMyLog(UnZipService.class.getName());
	
	
	private static void makeDirectory(File dir) {
		
		// mkdirs returns false on failure, and this throws instead of letting the write fail
		// later.
		if( !dir.mkdirs())
			throw new RuntimeException("Can not create dir " + dir);
	}
	
	// Resolve the output location of an entry, making sure it stays inside the passed folder.
	private static File resolveEntryFile(String locationToUncompress, String entryName) throws IOException {
		
		// Canonical paths resolve ".." and links, so an entry such as "../x" resolves outside the
		// base and is rejected.
		File base = new File(locationToUncompress).getCanonicalFile();
		File target = new File(locationToUncompress, entryName).getCanonicalFile();
		String basePath = base.getPath();
		
		// The trailing separator stops a sibling such as "/sd/mapX" from passing as a child of
		// "/sd/map".
		if (!basePath.endsWith(File.separator))
			basePath += File.separator;
		
		if (!target.equals(base) && !target.getPath().startsWith(basePath))
			throw new IOException("Entry is outside of the target dir: " + entryName);
		
		return target;
	}
	
	// Extract an entry from the zip into the passed folder.
	private static void extractEntry(ZipFile zipFile, ZipEntry entry, String locationToUncompress) throws IOException {
		
		if (entry.isDirectory()) {
			
			// entry is a directory.
			File newDir = resolveEntryFile(locationToUncompress, entry.getName());
			
			if (!newDir.exists())
				makeDirectory(newDir);
		}
		else {
			
			// entry is a file.
			File outFile = resolveEntryFile(locationToUncompress, entry.getName());
			File parentDir = outFile.getParentFile();
			
			if (!parentDir.exists())
				makeDirectory(parentDir);
			
			// The output file is opened inside the try, so the input stream is closed even when
			// it cannot be opened.
			BufferedInputStream in = new BufferedInputStream(zipFile.getInputStream(entry));
			BufferedOutputStream out = null;
			
			try {
				out = new BufferedOutputStream(new FileOutputStream(outFile));

				// Copy the entry content into the output file.
				org.apache.commons.io.IOUtils.copy(in, out);
			}
			finally {
				
				if (out != null)
					out.close();
			    in.close();
			}
		}
	}
	
	
	@Override
	public IBinder onBind(Intent intent) {
		
		return null;
	}

	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		Log.d(logTag, "Start Service");
		
		// The tracker property is used to send events by using:
		// analyticsTracker.send(...);
		analyticsTracker = EasyTracker.getInstance(this);
		
		// The extra is the name without ".zip"; the archive is read from, and extracted into,
		// /mobotex.
		mapFileName = intent.getStringExtra("mapFileName");
		
		File zipFile = new File(Environment.getExternalStorageDirectory() + "/mobotex/" + mapFileName + ".zip");
		int progress = 0;

		Log.d(logTag, "Start unzip");
		
		try {
			
			// The ZipFile is closed once the entries are extracted or one fails.
			ZipFile zip = new ZipFile(zipFile);

			// Calculate the number of zip elements to uncompress.
			int size = zip.size();
			
			// Get the list of entries (files/sub-folders) to uncompress.
			Enumeration<? extends ZipEntry> zipEntries = zip.entries();
			
			// Loop through each entry to determine if it is a folder or a file and uncompress it accordingly.
			try {
		        while (zipEntries.hasMoreElements()) {
		        	
		            extractEntry(zip, zipEntries.nextElement(), zipFile.getParent());
		            // This uses integer division: with 3 entries each step adds 33, ending at 99, and
		            // more than 100 entries add 0. An empty archive divides by zero, and the general
		            // catch handles it.
		            progress += (100/size);
	            }
			}
			finally {
				zip.close();
			}
		} 
		catch (IOException ex) {
	        
			logger.log(Level.SEVERE, "IOException", ex);
	        
	        // On failure the archive is kept and stopSelf is not called.
	        return Service.START_NOT_STICKY;
	    }
	    catch (Exception ex) {
	        
	    	logger.log(Level.SEVERE, "Exception", ex);
	        
	        return Service.START_NOT_STICKY; 
	    }
		
		// Delete the original compressed files (not needed anymore!).
		zipFile.delete();
		
		Log.d(logTag, "Unzip finished");
		
		// Set a report for this event in Google Analytics.
		analyticsTracker.send(MapBuilder.createEvent("map", "vector", "unzip through service finished", null).build());
		
		// Stop this service from running.
		stopSelf(startId);
		
		return Service.START_NOT_STICKY;
	}
	
}
