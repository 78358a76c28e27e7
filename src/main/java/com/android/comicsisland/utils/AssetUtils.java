/*
 * Reads bundled app assets through the Context's AssetManager, either copying one byte for byte
 * into a file path or returning its text as a String. Both methods catch every exception, print
 * its stack trace and report failure through the return value (false or null) instead of throwing.
 */
package com.android.comicsisland.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class AssetUtils {
    
    /**
     * Returns true only when the copy loop ends without an exception and the destination file then
     * exists. The output file is created before the asset is opened, so a missing asset can leave
     * an empty file behind while returning false.
     */
    public static boolean copyAssetToFile(Context ctx, String assetName, String fileName) {
        boolean result = false;
        InputStream is = null;
        OutputStream os = null;
        try {
            os = new FileOutputStream(fileName);
            is = ctx.getAssets().open(assetName);
            byte[] buffer = new byte[1024];
            int ret = is.read(buffer);
            // read returns -1 at end of stream, which ends the loop, and each pass writes exactly
            // the count just read, up to 1024 bytes.
            while (ret > 0) {
                os.write(buffer, 0, ret);
                ret = is.read(buffer);
            }
            File dstFile = new File(fileName);
            result = dstFile.exists();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Each stream is closed in its own try, so a failure closing the input still lets the
            // output be flushed and closed.
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (os != null) {
                    os.flush();
                    os.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Returns null when context is null or when opening or reading the asset throws.
     */
    public static String readAssetAsString(Context context, String aname) {
    	String s=null;
    	if (context!=null) {
                    try {
                        InputStreamReader inputReader = new InputStreamReader(context.getResources().getAssets().open(aname) );
                        BufferedReader bufReader = new BufferedReader(inputReader);
                        String line="";
                        String content="";
                        // readLine drops line terminators and nothing adds them back, so an asset
                        // holding a, newline, b yields ab.
                        while((line = bufReader.readLine()) != null)
                        content += line;
                        // only hand out the text once it was read completely
                        s = content;
                    } catch (Exception e) {
                        e.printStackTrace();
                    } 
    	}
	return s;
    }
}
