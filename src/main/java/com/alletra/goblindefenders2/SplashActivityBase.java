package com.alletra.goblindefenders2;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Messenger;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IStub;
import com.alletra.gd2utils.GD2Helper;

@SuppressLint("NewApi")
public class SplashActivityBase extends Activity
	implements IDownloaderClient
{
	// APK for download
	public static class XAPKFile 
	{
		public final boolean mIsMain;
		public final int mFileVersion;
		public final long mFileSize;

		XAPKFile(boolean isMain) 
		{
			mIsMain = isMain;
			mFileVersion = 171711;
			mFileSize = 75933151L;
		}
	}
	
	public static final XAPKFile[] xAPKS = 
	{
		new XAPKFile( true ),
	};
	
	// state
	private int mState;
	private boolean distributionBuild;
	private boolean smallBuild;
	
	// downloading
	private static boolean mDownloadFinished;
	private IStub mDownloaderClientStub;
	private static final int REQUEST_WRITE = 0;
	private boolean showPermInfo = true;
	
	// activity
	private boolean gotFocus;
	
	// ui
	private ProgressBar mPB;
	private TextView mStatusText = null;
	private TextView mProgressFraction = null;
	private TextView mProgressPercent = null;
	private TextView mAverageSpeed = null;
	private TextView mTimeRemaining = null;
	
	boolean expansionFilesDelivered() 
	{
		if ( smallBuild || !distributionBuild )
		{
			return true;
		}
		
		for (XAPKFile xf : xAPKS) 
		{
			String fileName = Helpers.getExpansionAPKFileName(this, xf.mIsMain, xf.mFileVersion);
			if (!Helpers.doesFileExist(this, fileName, xf.mFileSize, false)) 
			{
				return false;
			}
		}
		
		return true;
	}
	
	private void setState(int newState) 
	{
		if (mState != newState) 
		{
			mState = newState;
			mStatusText.setText(Helpers.getDownloaderStringResourceIDFromState(newState));
		}
	}
	
	/**
	 * Sets up the download progress layout and looks up its views.
	 */
	private void initializeDownloadUI()
	{
        // Set the interface:
		setContentView(R.layout.splash_layout);
		mPB           = (ProgressBar) findViewById(R.id.progressBar);
		mStatusText   = (TextView) findViewById(R.id.statusText);
		mProgressFraction = (TextView) findViewById(R.id.progressAsFraction);
		mProgressPercent = (TextView) findViewById(R.id.progressAsPercentage);
		mAverageSpeed = (TextView) findViewById(R.id.progressAverageSpeed);
		mTimeRemaining = (TextView) findViewById(R.id.progressTimeRemaining);
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		mState = STATE_IDLE;
		mDownloadFinished = false;
		gotFocus = false;
		smallBuild = false;
		distributionBuild = true;
		
		try 
		{
			ApplicationInfo app = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = app.metaData;
			smallBuild = bundle.getBoolean("isSmallTextures");
			distributionBuild = bundle.getBoolean("isDistributionBuild");
			
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}

		if( !expansionFilesDelivered() )
		{
			Log.d("obb", "not delivered");
			
			mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this, SampleDownloaderService.class);
            // Init the interface:
			initializeDownloadUI();
			
			if (GD2Helper.IsMNC() && !(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED))
			{
	            // We have no permission to write to external storage!
	            // We will request:
				RequestWritePermission();
	        } 
			else 
			{
	            // We have permissions
				StartDownloading();
			}
		}
		else
		{
			// Download isn't needed, validated OBBs will run:
			gotFocus = true;
			validateXAPKZipFiles();
		}
	}

	/**
	 * Calling this in onCreate would cause the initialization of Downloader Service.
	 * We want to wait for the permissions to be received:
	 */
	void StartDownloading()
	{
		// Build an Intent to start this activity from the Notification:
		try 
		{
			Intent notifierIntent = getIntent();

			Intent launchIntent = new Intent(this, getClass());
			launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			launchIntent.setAction(notifierIntent.getAction());
			if (notifierIntent.getCategories() != null)
			{
				for (String s : notifierIntent.getCategories())
				{
					launchIntent.addCategory(s);
				}
			}

			// Build PendingIntent used to start this activity from notification:
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			// Request to start the download:
			DownloaderClientMarshaller.startDownloadServiceIfRequired(this, pendingIntent, SampleDownloaderService.class);
		}
		catch (Exception e)
		{
			Log.e("obb", "Cannot find own package! MAYDAY!");
			e.printStackTrace();
		}
	}

	@SuppressLint("NewApi")
    @Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) 
	{
	    if (requestCode == REQUEST_WRITE) 
	    {
	        // Request for write permission.
	        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) 
	        {
	            // Permission has been granted, start downloading:
	        	if( !expansionFilesDelivered() )
				{
	        		StartDownloading();
				}
	    		else
	    		{
	    			gotFocus = true;
	    			validateXAPKZipFiles();
	    		}
	        } 
	        else if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE))
	        {
	            // Asked again only while the system still asks the user; after "don't ask again"
	            // it would refuse at once, and again, without end.
	            RequestWritePermission();
	        }
	    } 
	    else 
	    {
	        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	    }
	}
	
	void RequestWritePermission()
	{
		if (showPermInfo)
		{
			// Show the explanation only once:
			showPermInfo = false;
			// AlertDialog:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// Message:
			builder.setMessage(R.string.ask_perm_write_external).setCancelable(false).setPositiveButton("OK",
				new DialogInterface.OnClickListener()
				{
					// Click event:
					@Override
					public void onClick(DialogInterface dialog, int id)
					{
						// For API >= 23:
						requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, REQUEST_WRITE);
						// Next the system will ask for the permission!
					}
				}
			);
			// Create it:
			AlertDialog alert = builder.create();
			// Show it:
			alert.show();
		}
		else
		{
			// Ask only to grant the permission:
			requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, REQUEST_WRITE);
		}
	}
	
	void validateXAPKZipFiles() 
	{
		Log.d("SplashActivity", "expansion files downloaded");
		
		if (GD2Helper.IsMNC() && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED)
        {
			// Show info for permission:
            initializeDownloadUI();
            mPB.setVisibility(View.INVISIBLE);
            mProgressFraction.setVisibility(View.INVISIBLE);
            mProgressPercent.setVisibility(View.INVISIBLE);
            mAverageSpeed.setVisibility(View.INVISIBLE);
            mTimeRemaining.setVisibility(View.INVISIBLE);
            mStatusText.setText(R.string.info_perm_write_external);
            // No permission:
            RequestWritePermission();
            // Cancel now:
            return;
        }
		
		if ( mStatusText != null )
		{
			mStatusText.setVisibility(View.INVISIBLE);
		}
		
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn = pm.isScreenOn();
        
        // Delivered, start the game:
        if (isScreenOn && gotFocus)
        {
        	if( !expansionFilesDelivered() )
			{
        		mTimeRemaining.setText("Error downloading");
			}
    		else
    		{
				Log.d("SplashActivity", "start from validate");
	        	startActivity(new Intent(this, GoblinDefenders.class));
				mState = STATE_IDLE;
	        	finish();
    		}
        }
	}
	
	@Override
	protected void onStart()
	{
		if (null != mDownloaderClientStub) 
		{
			mDownloaderClientStub.connect(this);
		}
		
		super.onStart();
	}

	@Override
	protected void onResume() 
	{
		if (null != mDownloaderClientStub) 
		{
			mDownloaderClientStub.connect(this);
		}
		
		super.onResume();
	}

	@Override
	protected void onStop() 
	{
		if (null != mDownloaderClientStub) 
		{
			mDownloaderClientStub.disconnect(this);
		}
		
		super.onStop();
	}

	@Override
	public void onServiceConnected(Messenger m) 
	{
		DownloaderServiceMarshaller.CreateProxy(m).onClientUpdated(mDownloaderClientStub.getMessenger());
	}

	@SuppressLint("NewApi")
    @Override
	public void onDownloadStateChanged(int newState) 
	{
		setState(newState);
		boolean closeMarquee = false; 
		
		// States that show a determinate progress bar:
		switch (newState) {
		case STATE_DOWNLOADING:
		case STATE_PAUSED_BY_REQUEST:
		case STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
		case STATE_PAUSED_NEED_CELLULAR_PERMISSION:
		case STATE_PAUSED_ROAMING:
		case STATE_PAUSED_SDCARD_UNAVAILABLE:
		case STATE_FAILED_UNLICENSED:
		case STATE_FAILED_FETCHING_URL:
		case STATE_FAILED_CANCELED:
		case STATE_FAILED:
			break;

		// Completed:
		case STATE_COMPLETED:
			if (!mDownloadFinished)
			{
				mDownloadFinished = true;
				Log.d("SplashActivity", "STATE_COMPLETED");
				validateXAPKZipFiles();
			}
			return;
			
		default:
			closeMarquee = true;
		}

		mPB.setIndeterminate(closeMarquee);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		gotFocus = hasFocus;
		
		// Focus back:
		if (hasFocus)
		{
			Log.d("SplashActivity", "hasFocus");
			
			if( mDownloadFinished && expansionFilesDelivered() )
			{
				// Download finished earlier, validate now:
				mDownloadFinished = false;
				validateXAPKZipFiles();
			}
		}
	}

	/**
	 * Sets the state of the various controls based on the progressinfo object
	 * sent from the downloader service.
	 */
	@Override
	public void onDownloadProgress(DownloadProgressInfo progress)
	{
		mAverageSpeed.setText(getString(R.string.kilobytes_per_second, Helpers.getSpeedString(progress.mCurrentSpeed)));
		mTimeRemaining.setText(getString(R.string.time_remaining, Helpers.getTimeRemaining(progress.mTimeRemaining)));
		mPB.setMax((int) (progress.mOverallTotal >> 8));
		mPB.setProgress((int) (progress.mOverallProgress >> 8));
		// Percent:
		mProgressPercent.setText( Long.toString(progress.mOverallProgress * 100 / progress.mOverallTotal) + "%");
		// Fraction:
		mProgressFraction.setText(Helpers.getDownloadProgressString(progress.mOverallProgress, progress.mOverallTotal));
	}
}
