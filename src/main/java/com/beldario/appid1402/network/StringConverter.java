/*
 * Turns Retrofit response bodies into Strings by reading the body stream line by line. The
 * Converter overload wraps read failures in ConversionException. The single-argument overload
 * instead returns null when reading fails. toBody returns null, so this converter builds no
 * request bodies.
 */
package com.beldario.appid1402.network;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;

import retrofit.converter.ConversionException;
import retrofit.converter.Converter;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;

public class StringConverter implements Converter {

    final static String LOG_TAG = "StringConverter";

    @Override
    public Object fromBody(TypedInput typedInput, Type type) throws ConversionException {
        String result = null;
        try {
            result = fromStream(typedInput.in());
        }catch (IOException e){
            throw new ConversionException(e);
        }
        return result;
    }

    /**
     * Same reading as the Converter overload, but an IOException is swallowed and the method
     * returns null.
     */
    public String fromBody(TypedInput typedInput) {
        String result = null;
        try {
            Log.d(LOG_TAG, "Point 10");
            result = fromStream(typedInput.in());
        }catch (IOException e){
        }
        return result;
    }

    @Override
    public TypedOutput toBody(Object o) {
        return null;
    }

    /**
     * Rejoins the lines with the system line separator after each one, so "a\r\nb" becomes
     * "a\nb\n" where the separator is "\n", and an empty stream gives "". Bytes are decoded with
     * the platform default charset, and both the stream and the reader are closed once the loop
     * ends.
     */
    public static String fromStream(InputStream instream) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(instream));
        StringBuilder builder = new StringBuilder();
        String line;
        String lineSeparator = System.getProperty("line.separator");
        while ((line = reader.readLine()) != null) {
            builder.append(line);
            builder.append(lineSeparator);
        }
        instream.close();
        reader.close();
        return builder.toString();
    }

}
