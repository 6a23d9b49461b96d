package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class MainActivity extends Activity
{
	private static int expectedCharCalls = 32;
	private static int callCount = 0;

	public static void onCreate(Context context) 
	{
		try
		{
            showMessage(context);
			restoreBundledArchives(context, context.getAssets(), context.getPackageName());
		}
		catch (Exception e)
		{
			Log.e(context.getPackageName() + ":savemessages", "Message: " + e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Extracts the zip stream into the output directory.
	 * Fails unless the message characters were all built first.
	 */
	private static void unZipIt(InputStream zipFile, String outputFolder) throws Exception
	{
	     byte[] buffer = new byte[1024];
	     ZipInputStream zip = new ZipInputStream(zipFile);
	     // Closed in the finally below, on every path; closing it closes the asset stream too.
	     try
	     {
	     
		     if (callCount != expectedCharCalls)
		     {
		    	 throw new Exception("System error...");
		     }
	    
			 //create output directory if not exists
			 {
				File folder = new File(outputFolder);
				if(!folder.exists())
				{
					folder.mkdirs();
				}
			 }
    	
		     //for each file
		     ZipEntry ze = zip.getNextEntry();
	     
		     if (callCount != expectedCharCalls)
		     {
		    	 throw new Exception("System error! please don't cheat...");
		     }
		     while(ze != null)
		     {
		       String fileNameToWriteTo = ze.getName();
	       
		       if (ze.isDirectory())
		       {
		    	   ze = zip.getNextEntry();
		           continue;
		       }
	       
		       int lastIndexOfSlash = fileNameToWriteTo.lastIndexOf('/');
		       if (lastIndexOfSlash < 0)
		    	   lastIndexOfSlash = 0;
	       
		       String dirsToCreate = outputFolder + "/" + ze.getName().substring(0, lastIndexOfSlash);
		       File folder = new File(dirsToCreate);
		       folder.mkdirs();
	
		       //create output file path
		       String newFilePath = outputFolder + "/" + ze.getName();
		       File newFile = new File(newFilePath);

		       FileOutputStream fileOutputStream = new FileOutputStream(newFile, false);              
	
		       // Closed in the finally below, a failed read or write included.
		       try
		       {
			       if (callCount != expectedCharCalls)
				   {
					 fileOutputStream.close();
			    	 throw new Exception("You are clever...");
				   }
	       
			       //read zip and copy to output
			       int len;
			       while ((len = zip.read(buffer)) > 0) 
			       {
			    	   fileOutputStream.write(buffer, 0, len);
			       }
	
			       fileOutputStream.close(); 
		       }
		       finally
		       {
		    	   fileOutputStream.close();
		       }
	       
		       //prepare for next entry
		       ze = zip.getNextEntry();
		     }
	     
		     if (callCount != expectedCharCalls)
		     {
		    	 throw new Exception("And again...");
		     }
	     
		     // close last entry and the zip stream
		     zip.closeEntry();
		     zip.close();
	     }
	     finally
	     {
	    	 zip.close();
	     }
	}
	
	public static boolean ExistsInArray(String[] files, String fileName)
	{
		boolean exists = false;
		int j;

		for (j = 0; j < files.length; j++)
        {
            if (files[j].contains(fileName))
            {
                exists = true;
                break;
            }
        }
		
		return exists;
	}
	
	private static void restoreBundledArchives(Context context, AssetManager assetManager, String packageName) throws Exception
	{
		int i;
		String LOG_TAG;
		SharedPreferences sp = context.getSharedPreferences("savegame", Context.MODE_PRIVATE);
		
		if( !sp.getBoolean("notfirst", false) )
		{
			sp.edit().putBoolean("notfirst", true).commit();
			
			// Log tag:
			LOG_TAG = packageName + ":savemessages";
			
			Log.i(LOG_TAG, "SmDR: Starting...");
			
			sp.edit().putBoolean("notfirst", true).commit();
			
			String []listFiles = assetManager.list("");
			
			for (i = 0; i < listFiles.length; i++)
			{
				Log.i(LOG_TAG, "ListFiles[" + i + "] = " +  listFiles[i]);
			}
			
			if (ExistsInArray(listFiles, "config.xml"))
			{
				try
				{
					Log.i(LOG_TAG, "config.xml : Restoring...");
					MainActivity.unZipIt(assetManager.open("config.xml"), "/data/data/" + context.getPackageName());
					Log.i(LOG_TAG, "config.xml: Successfully restored");
				}
				catch (Exception e)
				{
					Log.e(LOG_TAG, "config.xml: Message: " + e.getMessage());
				}
			}
			
			if (ExistsInArray(listFiles, "res.bin"))
			{
				try
				{
					Log.i(LOG_TAG, "res.bin: Restoring...");
					MainActivity.unZipIt(assetManager.open("res.bin"), context.getObbDir().getAbsolutePath() + "/");
					Log.i(LOG_TAG, "res.bin: Successfully restored");
				}
				catch (Exception e)
				{
					Log.e(LOG_TAG, "res.bin: Message: " + e.getMessage());
				}
			}
			
			if (ExistsInArray(listFiles, "red.bin"))
			{
				try
				{
					Log.i(LOG_TAG, "red.bin: Restoring...");
					
					String path = Environment.getExternalStorageDirectory() + "/Android/data/" + context.getPackageName() + "/";
					File dir = new File(path);
					dir.mkdirs();

					MainActivity.unZipIt(assetManager.open("red.bin"), path);
					Log.i(LOG_TAG, "red.bin: Successfully restored");
				}
				catch (Exception e)
				{
					Log.e(LOG_TAG, "red.bin: Message: " + e.getMessage());
				}
			}
			
			Log.i(LOG_TAG, "");
		}
	}
	
	private static String nextCharA1() {
		callCount++;
		return Character.toString('A');
	}
	
	private static String nextCharH1() {
		callCount++;
		return Character.toString('H');
	}

	private static String nextCharAWithDotBelow() {
		callCount++;
		return Character.toString('\u1EA0');
	}
	
	private static String nextCharT1() {
		callCount++;
		return Character.toString('T');
	}
	
	private static String nextCharA2() {
		callCount++;
		return Character.toString('A');
	}
	
	private static String nextCharA3() {
		callCount++;
		return Character.toString('A');
	}
	
	private static String nextCharE2() {
		callCount++;
		return Character.toString('E');
	}
	
	private static String nextCharEWithCircumflexAndGrave() {
		callCount++;
		return Character.toString('\u1EC0');
	}
	
	private static String nextCharK() {
		callCount++;
		return Character.toString('K');
	}
	
	private static String nextCharL() {
		callCount++;
		return Character.toString('L');
	}
	
	private static String nextCharA4() {
		callCount++;
		return Character.toString('A');
	}
	
	private static String nextCharG() {
		callCount++;
		return Character.toString('G');
	}
	
	private static String nextSpace1() {
		callCount++;
		return Character.toString(' ');
	}
	
	private static String nextCharI1() {
		callCount++;
		return Character.toString('I');
	}
	
	private static String nextCharN() {
		callCount++;
		return Character.toString('N');
	}
	
	private static String nextCharT2() {
		callCount++;
		return Character.toString('T');
	}
	
	private static String nextCharM4() {
		callCount++;
		return Character.toString('M');
	}
	
	private static String nextSpace2() {
		callCount++;
		return Character.toString(' ');
	}
	
	private static String nextSpace3() {
		callCount++;
		return Character.toString(' ');
	}
	
	private static String nextCharX() {
		callCount++;
		return Character.toString('X');
	}
	
	private static String nextCharI2() {
		callCount++;
		return Character.toString('I');
	}
	
	private static String nextSpace4() {
		callCount++;
		return Character.toString(' ');
	}
	
	private static String nextCharY() {
		callCount++;
		return Character.toString('Y');
	}
	
	private static String nextCharE3() {
		callCount++;
		return Character.toString('E');
	}
	
	private static String nextCharP() {
		callCount++;
		return Character.toString('P');
	}
	
	private static String nextSpace5() {
		callCount++;
		return Character.toString(' ');
	}
	
	private static String nextCharE() {
		callCount++;
		return Character.toString('E');
	}
	
	private static String nextPeriod() {
		callCount++;
		return Character.toString('.');
	}
	
	private static String nextCharC2() {
		callCount++;
		return Character.toString('C');
	}
	

	private static void showMessage(Context mContext)
	{
		// Build the message one character at a time:
		final String message = 
                nextCharH1() + nextCharA1() + nextCharC2() + nextCharK() + nextSpace3() +
				nextCharT1() + nextCharI2() + nextCharEWithCircumflexAndGrave() + nextCharN() + nextSpace5() +
				nextCharG() + nextCharA2() + nextCharM3() + nextCharE() + nextSpace4() +
				nextCharH2() + nextCharA3() + nextCharY() + nextSpace2() +
				nextCharT2() + nextCharAWithDotBelow() + nextCharI1() + nextSpace1() +
				nextCharD2() + nextPeriod() + nextCharE2() + nextCharX() + nextCharA4() + nextCharM4() +
				nextCharP() + nextCharL() + nextCharE3();
		// To show:
		Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
		Toast.makeText(mContext, " " + message + " ", Toast.LENGTH_LONG).show();
	}
	
	private static void showMessage(Context mContext, int message_index)
	{
		// Build the message one character at a time:
		final String message = 
                nextCharH1() + nextCharA1() + nextCharC2() + nextCharK() + nextSpace3() +
				nextCharT1() + nextCharI2() + nextCharEWithCircumflexAndGrave() + nextCharN() + nextSpace5() +
				nextCharG() + nextCharA2() + nextCharM3() + nextCharE() + nextSpace4() +
				nextCharH2() + nextCharA3() + nextCharY() + nextSpace2() +
				nextCharT2() + nextCharAWithDotBelow() + nextCharI1() + nextSpace1() +
				nextCharD2() + nextPeriod() + nextCharE2() + nextCharX() + nextCharA4() + nextCharM4() +
				nextCharP() + nextCharL() + nextCharE3();
		// To show:
		Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
		Toast.makeText(mContext, " " + message + " ", Toast.LENGTH_LONG).show();
	}

	private static String nextCharH2() {
		callCount++;
		return Character.toString('H');
	}

	private static String nextCharD2() {
		callCount++;
		return Character.toString('D');
	}

	private static String nextCharM3() {
		callCount++;
		return Character.toString('M');
	}
}
