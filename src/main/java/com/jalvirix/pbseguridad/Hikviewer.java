package com.jalvirix.pbseguridad;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_CLIENTINFO;
import com.hikvision.netsdk.NET_DVR_DEVICEINFO_V30;
import com.hikvision.netsdk.NET_DVR_SDKLOCAL_CFG;
import com.hikvision.netsdk.NET_DVR_TIME;
import com.hikvision.netsdk.NET_DVR_ZEROCHANCFG;
import com.hikvision.netsdk.PlaybackCallBack;
import com.hikvision.netsdk.RealPlayCallBack;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.MediaPlayer.PlayM4.Player;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * The Class Hikviewer.
 */
public class Hikviewer extends Activity implements GestureDetector.OnGestureListener,
		SurfaceHolder.Callback {
	
	/** The player. */
	// player instance
	Player player = null;
	
	/** The sdk. */
	// net sdk instance
	HCNetSDK sdk = null;

	/** The play button. */
	// play button
	Button playButton = null;
	
	/** The surface view. */
	// surface view
	private SurfaceView surfaceView = null;

	/** The date view. */
	// date view
	private TextView dateView = null;
	
	/** The time view. */
	// time view
	private TextView timeView = null;

	/** The device address. */
	// device base info
	private String deviceAddress = "203.0.113.10";

	/** The device user. */
	private String deviceUser = "admin";

	/** The device password. */
	private String devicePassword = "";

	/** The device port. */
	private int devicePort = 8000;

	/** The date text. */
	private String dateText = "01/01/2012";

	/** The time text. */
	private String timeText = "";
	
	/** The device info. */
	// device info
	private NET_DVR_DEVICEINFO_V30 deviceInfo = null;

	/** The user id. */
	// return value from call user log in
	int userId = -1;

	/** The real play id. */
	// real play id
	int realPlayId = -1;
	
	/** The playback id. */
	// playback id
	int playbackId = -1;
	
	/** The play port. */
	// playport
	int playPort = -1;
	
	/** The channel. */
	// channel
	int channel;

	
	// date
	/** The start hour. */
	int startHour;
	
	/** The start minute. */
	int startMinute;
	
	/** The start year. */
	int startYear;
	
	/** The start month. */
	int startMonth;
	
	/** The start day. */
	int startDay;
	// end date

	/** The log tag. */
	private final String logTag = "DemoActivity";
	
	/** The is real play. */
	boolean isRealPlay = true;
	
	/** The is zero channel play. */
	boolean isZeroChannelPlay = false;
	
	/** The gesture detector. */
	private GestureDetector gestureDetector;
	
	/** The has zero channel. */
	private boolean hasZeroChannel = false;

	/**
	 * Read stream.
	 *
	 * @param stream the stream
	 * @return the string builder
	 */
	private StringBuilder readStream(InputStream stream) {
		// Reader
		BufferedReader reader = new BufferedReader(
				new InputStreamReader(stream));

		// Using string buffer to write in
		StringBuilder builder = new StringBuilder();
		String aux = "";

		try {
			// Reading
			while ((aux = reader.readLine()) != null) {
				builder.append(aux);
			}
			reader.close();
		} catch (IOException e) {
			// Writing exception
			e.printStackTrace();
		}
		// Returning value
		return builder;
	}

	/**
	 * Two digits.
	 *
	 * @param n the n
	 * @return the string
	 */
	static String twoDigits(int n) {
		return (n >= 10) ? String.valueOf(n) : "0" + String.valueOf(n);
	}
	/**
	 * Ptz control.
	 *
	 * @param iPTZCmd the i ptz cmd
	 */
	// PTZ
	private void ptzControl(int iPTZCmd){
		MyApp base=(MyApp)getApplicationContext();
		// start the PTZ command
		base.getNetSdk().NET_DVR_PTZControl(realPlayId, iPTZCmd, 0);
		try {
			Thread.sleep(500);
		} catch (Exception e) {
			// Not it will do anything
		}
		finally{
			// stop the PTZ command
			base.getNetSdk().NET_DVR_PTZControl(realPlayId, iPTZCmd, 1);
		}
		
	}
	
	/**
	 * Inits the sdk.
	 *
	 * @return true, if successful
	 */
	private boolean initSdk() {
		boolean success = false;
		sdk = new HCNetSDK();
		if ( sdk == null) {
			Log.e(logTag, "m_oHCNetSDK new is failed!");
		}
		else{
			// SDK initialized
			if (!sdk.NET_DVR_Init()) {
				Log.e(logTag, "HCNetSDK init is failed!");
			}
			else{
				// SDK well initialized
				player = Player.getInstance();
				if (player == null) {
					Log.e(logTag, "PlayCtrl getInstance failed!");
				}
				else{
					success = true;
				}
			}
		}
		
		return success;
	}

	/**
	 * Inits the surface.
	 *
	 * @return true, if successful
	 */
	private boolean initSurface() {
		
		findViews();
		
		surfaceView.getHolder().addCallback(this);
		
		setClickListeners();
		
		return true;
	}
	
	private void findViews() {
		// activity find view
		surfaceView = (SurfaceView) findViewById(R.id.Sur_Player);
		
		int screenMode = getScreenMode();
		
		if (screenMode == Configuration.ORIENTATION_PORTRAIT) {
			playButton = (Button) findViewById(R.id.bPlay);
			
			dateView = (TextView)findViewById(R.id.date);
			timeView = (TextView)findViewById(R.id.time);
		}
	}
	
	private void setClickListeners() {
		//   Listeners Launcher
		// activity add listeners
		if (this.getScreenMode() == Configuration.ORIENTATION_PORTRAIT) {
			dateView.setOnClickListener(dateClickAction);
			timeView.setOnClickListener(timeClickAction);
		}
	}
	
	/**
	 * Stop playback internal.
	 */
	final void stopPlaybackInternal() {
		if (!sdk.NET_DVR_StopPlayBack(playbackId)) {
			Log.e(logTag, "net sdk stop playback failed");
		}
		// player stop play
		if (!player.stop(playPort)) {
			Log.e(logTag, "player_stop is failed!");
		}

		if (!player.closeStream(playPort)) {
			Log.e(logTag, "closeStream is failed!");
		}

		if (!player.freePort(playPort)) {
			Log.e(logTag, "freePort is failed!");
		}
		playPort = -1;
		playbackId = -1;
	}

	/**
	 * Stop real play internal.
	 */
	final void stopRealPlayInternal() {
		if (isRealPlay && !isZeroChannelPlay) {
			if (realPlayId < 0) {
				Log.e(logTag, "m_iPlayID < 0");
			}

			// net sdk stop preview
			if (!sdk.NET_DVR_StopRealPlay(realPlayId)) {
				Log.e(logTag, "StopRealPlay is failed!Err:"
						+ sdk.NET_DVR_GetLastError());
			}

			if (!player.stop(playPort)) {
				Log.e(logTag, "stop is failed!");
			}

			if (!player.closeStream(playPort)) {
				Log.e(logTag, "closeStream is failed!");
			}

			if (!player.freePort(playPort)) {
				Log.e(logTag, "freePort is failed!");
			}
		}
		if (isZeroChannelPlay) {
			if (!sdk.NET_DVR_ZeroStopPlay(realPlayId)) {
				Log.e(logTag, "StopRealPlay is failed!Err:"
						+ sdk.NET_DVR_GetLastError());
			}

			if (!player.stop(playPort)) {
				Log.e(logTag, "stop is failed!");
			}

			if (!player.closeStream(playPort)) {
				Log.e(logTag, "closeStream is failed!");
			}

			if (!player.freePort(playPort)) {
				Log.e(logTag, "freePort is failed!");
			}
		}
		playPort = -1;
		realPlayId = -1;
	}

	/**
	 * Login device.
	 *
	 * @return the int
	 */
	private int loginDevice() {
		MyApp base=(MyApp)getApplicationContext();
		
		NET_DVR_SDKLOCAL_CFG dvrSDKLocalConfig = new NET_DVR_SDKLOCAL_CFG();
		
		dvrSDKLocalConfig.byRes3 = (byte) 0xA6;
		
		dvrSDKLocalConfig.nRes1 = 0x38;
		
		dvrSDKLocalConfig.nRes2 = 0x5C;
		
		dvrSDKLocalConfig.byEnableAbilityParse = 1;
		
		base.getNetSdk().NET_DVR_SetSDKLocalConfig(dvrSDKLocalConfig);
		
		// get instance
		deviceInfo = new NET_DVR_DEVICEINFO_V30();
		if (null == deviceInfo) {
			Log.e(logTag, "HKNetDvrDeviceInfoV30 new is failed!");
			return -1;
		}
		
		// call NET_DVR_Login_v30 to login on, port 8000 as default
		int iLogID = sdk.NET_DVR_Login_V30(deviceAddress, devicePort, deviceUser,
				devicePassword, deviceInfo);

		if (iLogID < 0) {
			Log.e(logTag,
					"NET_DVR_Login is failed!Err:"
							+ sdk.NET_DVR_GetLastError());
			
			return -1;
		}

		Log.i(logTag, "NET_DVR_Login is Successful!");
		Log.d("number of channels: ", deviceInfo.byChanNum+"");

		return iLogID;
		
	}
	
	/**
	 * Creates the real play call back.
	 *
	 * @return the real play call back
	 */
	final RealPlayCallBack createRealPlayCallBack() {
		return new HikRealDataCallback(this);
	}


	/**
	 * Creates the playback call back.
	 *
	 * @return the playback call back
	 */
	final PlaybackCallBack createPlaybackCallBack() {
		return new HikPlaybackDataCallback(this);
	}
	
	/**
	 * Ptz down.
	 *
	 * @param view the view
	 */
	//   PTZ
	public void PtzDown(View view) {
		// tilt down
		ptzControl(22);
	}

	/**
	 * Ptz in.
	 *
	 * @param view the view
	 */
	public void PtzIn(View view) {	
		// zoom in
		ptzControl(11);
	}

	/**
	 * Ptz left.
	 *
	 * @param view the view
	 */
	public 
	void PtzLeft(View view) {
		// pan left
		ptzControl(23);
	}

	/**
	 * Ptz out.
	 *
	 * @param view the view
	 */
	public void PtzOut(View view) {
		// zoom out
		ptzControl(12);
		
	}

	/**
	 * Ptz right.
	 *
	 * @param view the view
	 */
	public void PtzRight(View view) {
		// pan right
		ptzControl(24);		
	}
	
	/**
	 * Ptz up.
	 *
	 * @param view the view
	 */
	public 
	void PtzUp(View view) {
		// tilt up
		ptzControl(21);
	}
	
	/**
	 * Cleanup.
	 */
	public void cleanup() {
		Log.d("Cleanup ", " executed");
		// stop play and free sdk
		// net sdk stop play
		if (isRealPlay) {
			stopRealPlayInternal();
		} else {
			stopPlaybackInternal();
		}
		// release player resource
		player.freePort(playPort);
		
	
		sdk.NET_DVR_Cleanup();
		// the login ends with the SDK
		userId = -1;
	}
	@Override
	public boolean onDown(MotionEvent e) {
		// Nothing to do
		return false;
	}
	/**
	 * Process stream data.
	 *
	 * @param lRealHandle the l real handle
	 * @param dwDataType the dw data type
	 * @param pDataBuffer the data p data buffer
	 * @param lDataSize the l data size
	 * @param dwStreamMode the dw stream mode
	 */
	public void processStreamData(int lRealHandle, int dwDataType,
			byte[] pDataBuffer, int lDataSize, int dwStreamMode) {
		try {
		switch (dwDataType) {
		// stream header: open the player port
		case 1:

			if (playPort < 0) {
				playPort = player.getPort();
				if (playPort == -1) {
					Log.e(logTag, "getPort is failed!");
					return;
				}

				if (lDataSize > 0) {
					if (!player.setStreamOpenMode(playPort, dwStreamMode)) {
						Log.e(logTag, "setStreamOpenMode failed");
						return;
					}

					if (!player.setSecretKey(playPort , 1,  "STREAM_SECRET_KEY".getBytes(), 128)) {
						Log.e(logTag, "setSecretKey failed");
						return;
					}
					
					if (!player.openStream(playPort, pDataBuffer, lDataSize,
							2 * 1024 * 1024)) {
						Log.e(logTag, "openStream failed");
						return;
					}
					if (!player.play(playPort, surfaceView.getHolder()
							.getSurface())) {
						Log.e(logTag, "play failed");
						return;
					}

				}
			}

			break;

		// stream data
		case 2:
			Log.i(logTag, "stream data");
			// fall through
		case 4:
		case 5:
			if (lDataSize > 0) {
				if (playPort != -1) {
					int inTimes;
					for (inTimes = 0; inTimes < 400
							&& !player.inputData(playPort, pDataBuffer, lDataSize); inTimes++) {
						Thread.sleep(10);
					}
					if (inTimes == 400) {
						Log.e(logTag, "inputData failed");
					}
				}
			}

			break;
		default:
			break;
		}
		} catch (Exception e) {
			Log.e(logTag, "processRealData Exception!err:"+e.toString());  
		}
	}

	// Overrides
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		if (e1.getRawX()< e2.getRawX()) {
			onClickLeft(null);
		}
		else{
			onClickRight(null);
		}
		return true;	
	}

	/**
	 * Switch to playback.
	 */
	public 
	void switchToPlayback(){
		MyApp base=(MyApp)getApplicationContext();
		
		if (isRealPlay) {
			stopRealPlayInternal();
		} else {
			stopPlaybackInternal();
		}
		
		isRealPlay = false;
		base.setEnabled(isRealPlay);
		String title = getString(R.string.Play);
		this.setTitle(base.getSelectedDevice().getName() +  "\t " + "CAM: "+ this.channel+ "\t " + title);

		playbackAction.onClick(null);	
	}

	/**
	 * Gets the screen mode.
	 *
	 * @return the screen mode
	 */
	// Check screen mode
	public int getScreenMode(){
		int mode;
		Display display = getWindowManager().getDefaultDisplay();
		if(display.getWidth()==display.getHeight()){
			mode = Configuration.ORIENTATION_SQUARE;
		} else{ 
			if(display.getWidth() < display.getHeight()){
				mode = Configuration.ORIENTATION_PORTRAIT;
			}else { 
				mode = Configuration.ORIENTATION_LANDSCAPE;
			}
		}
		return mode;
	}

	/**
	 * Date click action.
	 */
	// Date click action
	private View.OnClickListener dateClickAction = new DateClickListener(this);
	
	/**
	 * Time click action.
	 */
	// Time click action
	private View.OnClickListener timeClickAction = new TimeClickListener(this);
	@Override
	public void onLongPress(MotionEvent e) {
		// Nothing to do
		
	}
	
	/**
	 * Playback action.
	 */
	View.OnClickListener playbackAction = new PlaybackToggleListener(this);
	
	/**
	 * Creates the dialog.
	 *
	 * @param id the id
	 * @return the dialog
	 */
	// Dates dialog
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialogo = null;
		switch(id) {
	    case 999:
	        dialogo = new TimePickerDialog(this, 
	        		timeSetAction, startHour, startMinute, true);
	        break;
	    case 998:
	        dialogo = new DatePickerDialog(this, 
	              dateSetAction, startYear, startMonth-1, startDay);
	        break;
	    }
	    return dialogo;
	}
	
	/**
	 * Real play action.
	 */
	private View.OnClickListener realPlayAction = new RealPlayToggleListener(this);
	
	
	
	/**
	 * On click date.
	 *
	 * @param view the view
	 */
	public void onClickDate(View view) {
		Log.d("onClick", "correct click");
		showDialog(998);
	}
	
	/**
	 * onClickLeft
	 * @param view View object for the button.
	 */
	public void onClickLeft(View view) {
		// Getting global
		MyApp base=(MyApp)getApplicationContext();
		boolean change=false;

		// For the zero channel we will use real
		if (channel > deviceInfo.byStartChan || (channel == deviceInfo.byStartChan
				&& isRealPlay && hasZeroChannel)) {
			change=true;
			if (isRealPlay) {
				stopRealPlayInternal();
			} else {
				stopPlaybackInternal();
			}
			channel--;
			Log.i("channel: "," "+channel);
			base.setSelectedIndex(channel);
			String title = getString(R.string.RealPlay);
			if (!isRealPlay && !isZeroChannelPlay) {
				title = getString(R.string.Play);
			}
			this.setTitle(base.getSelectedDevice().getName() +  "\t " + "CAM: "+ this.channel+ "\t " + title);
		}
		
		if(change) {
			// playback or real play
			if(isRealPlay){					
				realPlayAction.onClick(null);
			}
			else{
				playbackAction.onClick(null);
				showDialog(997);
			}
		}
		
	}
	
	/**
	 * On click play.
	 *
	 * @param view the view
	 */
	public void onClickPlay(View view) {
		// Getting device
		MyApp base=(MyApp)getApplicationContext();
		
		if (realPlayId >= 0 && isRealPlay) { // is real play
			stopRealPlayInternal();

			PlaybackCallBack fPlaybackCallBack = createPlaybackCallBack();
			if (fPlaybackCallBack == null) {
				Log.e(logTag, "fPlaybackCallBack object is failed!");
				return;
			}

			// play back parameters
			NET_DVR_TIME struBegin = new NET_DVR_TIME(), struEnd = new NET_DVR_TIME();
			
			struBegin.dwYear = startYear;
			struBegin.dwMonth = startMonth;
			struBegin.dwDay = startDay;
			struBegin.dwHour = startHour;
			struBegin.dwMinute = startMinute;
			struBegin.dwSecond = 0;
			struEnd.dwYear = startYear;
			struEnd.dwMonth = startMonth;
			struEnd.dwDay = startDay;
			struEnd.dwHour = 23;
			struEnd.dwMinute = 59;
			struEnd.dwSecond = 0;

			playbackId = sdk.NET_DVR_PlayBackByTime(userId, channel, struBegin, struEnd);

			if (playbackId >= 0) {
				// set callback and start play
				if (!sdk.NET_DVR_SetPlayDataCallBack(playbackId, fPlaybackCallBack)) {
					Log.e(logTag, "Set playback callback failed!");
					return;
				}

				// 1: start playback
				if (!sdk.NET_DVR_PlayBackControl_V40(playbackId,
						1, null, 0, null)) {
					Log.e(logTag, "net sdk playback start failed!");
					return;
				}

				// Update button text and status
				isRealPlay = false;
				playButton.setText(getString(R.string.RealPlay));
			} else {
				Log.i(logTag, "NET_DVR_PlayBackByTime failed, error code: " + sdk.NET_DVR_GetLastError());
			}
		} else if (!isRealPlay) { // is not real play
			stopPlaybackInternal();
			isRealPlay = true;

			RealPlayCallBack fRealDataCallBack = createRealPlayCallBack();
			if (fRealDataCallBack == null) {
				Log.e(logTag, "fRealDataCallBack object is failed!");
				return;
			}

			// set channel
			NET_DVR_CLIENTINFO playInfo = new NET_DVR_CLIENTINFO();
			playInfo.lChannel = channel;
			if (this.getScreenMode() == Configuration.ORIENTATION_PORTRAIT){
				// TCP prefered
				playInfo.lLinkMode = 0x80000000;
			}

			playInfo.sMultiCastIP = null;

			// play
			realPlayId = sdk.NET_DVR_RealPlay_V30(userId, playInfo,
					fRealDataCallBack, true);

			if (realPlayId >= 0) {
				isRealPlay = true;
				playButton.setText(getString(R.string.Play));
			} else {
				Log.e(logTag,
						"NET_DVR_RealPlay is failed!Err:"
								+ sdk.NET_DVR_GetLastError());
				return;
			}
		}
		
		// Setting app status
		base.setEnabled(isRealPlay);
		
		// updating title
		String auxTitle=getString(R.string.RealPlay);
		if (!isRealPlay) {
			auxTitle=getString(R.string.Play);
		}
		Log.d("onClickPlay"," title state "+auxTitle);
		this.setTitle(base.getSelectedDevice().getName() +  "\t " + "CAM: "+ this.channel+ "\t " + auxTitle);
	}
	
	/**
	 * On click right.
	 *
	 * @param view the view
	 */
	public void onClickRight(View view) {
		// Getting device
		MyApp base=(MyApp)getApplicationContext();
		boolean change=false;
		Log.d("entro","onclickright");
		if (channel < deviceInfo.byChanNum) {
			change=true;
			// Updating status
			if (isRealPlay || isZeroChannelPlay) {
				stopRealPlayInternal();
			} else {
				stopPlaybackInternal();
			}
			// Updating the counter
			channel++;
			base.setSelectedIndex(channel);
			// Setting as title the title
			String title = getString(R.string.RealPlay);
			if (!isRealPlay && !isZeroChannelPlay) {
				title = getString(R.string.Play);
			}
			this.setTitle(base.getSelectedDevice().getName() +  "\t " + "CAM: "+ this.channel+ "\t " + title);
		}
		if(change){
			// playing or not?
			if(!isRealPlay && !isZeroChannelPlay){					
				playbackAction.onClick(null);
			}
			else{
				realPlayAction.onClick(null);
			}
		}
	}
	
	/**
	 * On click time.
	 *
	 * @param view the view
	 */
	public void onClickTime(View view) {
		showDialog(999);
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hikviewer);

		if (!initSdk()) {
			finish();
			return;
		}
		if (!initSurface()) {
			finish();
			return;
		}

		MyApp base=(MyApp)getApplicationContext();
		Device dispositivo=base.getSelectedDevice();
		String dirCon="";
		try{
			// Get direction
			HttpClient httpclient = new DefaultHttpClient();                    
			HttpPost httpPost = new HttpPost("https://resolver.example/apps/resDvr.php");         
			List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>(2);
			// Adding domain
			nameValuePairs.add(new BasicNameValuePair("d", dispositivo.getDomain()));
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));  					
			// Returning value
			String valor=this.readStream(httpclient.execute(httpPost).getEntity().getContent()).toString();
			dirCon=valor.substring(0, valor.indexOf(';'));
		}
		catch(Exception e){
			// Without a looked-up address only the stored one is tried.
		}
		deviceAddress=dispositivo.getIp();
		devicePort=Integer.parseInt(dispositivo.getPass());
		deviceUser=dispositivo.getPort();
		
		devicePassword=dispositivo.getUser();

		userId = loginDevice();
		if(userId == -1){
			// retry with the resolved address
			deviceAddress=dirCon;
			userId = loginDevice();
		}
		
		// Date
		Date last_update = base.getLastUpdate();
		startHour = last_update.getHours();
		startMinute = last_update.getMinutes();
		Log.d("getting dInici", startHour + ":" + startMinute);
		
		startDay = last_update.getDate();
		startMonth = last_update.getMonth()+1;
		startYear = last_update.getYear()+1900;

		this.dateText = startDay + "/" + startMonth + "/" + startYear;
		if (startHour < 10)
			this.timeText = "0";
		if (startMinute < 10)
			this.timeText += startHour + ":0" + startMinute;
		else
			this.timeText += startHour + ":" + startMinute;
		
		
		if (this.getScreenMode() == Configuration.ORIENTATION_PORTRAIT) {
			// Showing
			TextView date = (TextView) findViewById(R.id.date);
			TextView time = (TextView) findViewById(R.id.time);
	
			date.setHint(dateText);
			time.setHint(timeText);
		}
		gestureDetector = new GestureDetector(this);
		// save SDK log
		String sLogDir = Environment.getExternalStorageDirectory().getAbsolutePath()+"/Download/";
		sdk.NET_DVR_SetLogToFile(3, sLogDir, true);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			retDvrs(null);
			return true;

		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {

		return false;
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// clean data
		this.cleanup();
		
	}
	@Override
	public void onShowPress(MotionEvent e) {
		// Nothing to do
		
	}
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	/**
	 * Ret dvrs.
	 *
	 * @param view the view
	 */
	public void retDvrs(View view){
		// Cleaning and returning list
		MyApp base=(MyApp)getApplicationContext();
		if (realPlayId >= 0 && (isRealPlay || isZeroChannelPlay)) {
			stopRealPlayInternal();
			realPlayId = -1;
		}
		else if (!isRealPlay) {
			stopPlaybackInternal();
			playbackId = -1;
		}
		this.cleanup();
		base.setSelectedIndex(0);
		base.setEnabled(true);
		Intent intent = new Intent(this, Equipos.class);
		this.startActivity(intent);
		finish();
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// nothing to do
		
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.i(logTag, "surface is created" + playPort);

		sdk.NET_DVR_Init();
		// cleanup() logged out when the screen was left; log in again to play on return
		if (userId < 0) {
			userId = loginDevice();
		}
		Surface surface = holder.getSurface();
		if (player != null && surface.isValid()) {
			if (!player.setVideoWindow(playPort, 0, surface)) {
				Log.e(logTag, "Player setVideoWindow failed!");
			}

			MyApp base=(MyApp)getApplicationContext();
			if(base.isEnabled()){

				int mode = this.getScreenMode();
				// Show PTZ controls in landscape for a camera channel
				if (mode == Configuration.ORIENTATION_LANDSCAPE && base.getSelectedIndex() > 0) {
					SurfaceView surf = (SurfaceView) findViewById(R.id.Sur_Player);
					ImageButton ptzDown = (ImageButton) findViewById(R.id.ptzdown);
					ImageButton ptzIn = (ImageButton) findViewById(R.id.ptzi);
					ImageButton ptzLeft = (ImageButton) findViewById(R.id.ptzleft);
					ImageButton ptzOut = (ImageButton) findViewById(R.id.ptzo);
					ImageButton ptzRight = (ImageButton) findViewById(R.id.ptzright);
					ImageButton ptzUp = (ImageButton) findViewById(R.id.ptzup);
					ptzDown.setVisibility(View.VISIBLE);
					ptzIn.setVisibility(View.VISIBLE);
					ptzLeft.setVisibility(View.VISIBLE);
					ptzOut.setVisibility(View.VISIBLE);
					ptzRight.setVisibility(View.VISIBLE);
					ptzUp.setVisibility(View.VISIBLE);
					RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.FILL_PARENT,
							RelativeLayout.LayoutParams.FILL_PARENT);
					param.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
					param.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
					param.addRule(RelativeLayout.LEFT_OF, ptzIn.getId());
					surf.setLayoutParams(param);
				}				
				RealPlayCallBack fRealDataCallBack = createRealPlayCallBack();
				if (fRealDataCallBack == null) {
					Log.e(logTag, "fRealDataCallBack object is failed!");
					return;
				}

				// Zeros
				byte byStartChannel = deviceInfo.byStartChan;

				// Configuration if zero channel an set channel id
				NET_DVR_ZEROCHANCFG struZeroChan = new NET_DVR_ZEROCHANCFG();
				boolean zeroChannelcfg = base.getNetSdk().NET_DVR_GetDVRConfig(
						userId, base.getNetSdk().NET_DVR_GET_ZEROCHANCFG, 1,
						struZeroChan);
				// Setting channel
				NET_DVR_CLIENTINFO playInfo = new NET_DVR_CLIENTINFO();
				if (base.getSelectedIndex() == 0) {
					// If zero configuration enabled
					if (zeroChannelcfg && struZeroChan.byEnable == 1) {
						channel = 0;
						hasZeroChannel = true;

					} else {
						playInfo.lChannel = base.getSelectedIndex()
								+ byStartChannel;
						channel = base.getSelectedIndex() + byStartChannel;
					}
				} else {
					if (zeroChannelcfg && struZeroChan.byEnable == 1) {
						hasZeroChannel = true;
					}
					playInfo.lChannel = base.getSelectedIndex();
					channel = base.getSelectedIndex();
				}
				// Portrait mode
				if (mode ==  Configuration.ORIENTATION_PORTRAIT&& base.getSelectedIndex() > 0) {
					// selectLinkMode
					playInfo.lLinkMode = 0x80000000;
				}

				playInfo.sMultiCastIP = null;
				
				// Play
				if (channel > 0) {
					realPlayId = sdk.NET_DVR_RealPlay_V30(userId, playInfo,
							fRealDataCallBack, true);
					if (realPlayId < 0) {
						Log.e(logTag,
								"NET_DVR_RealPlay is failed!Err:"
										+ sdk.NET_DVR_GetLastError());
						return;
					}

					isRealPlay = true;
					isZeroChannelPlay = false;
					if (playButton != null) {
						playButton.setEnabled(true);
					}
				}
				// Zero channel
				else {
					if (mode == Configuration.ORIENTATION_LANDSCAPE) {
						// sufaceview
						SurfaceView surf = (SurfaceView) findViewById(R.id.Sur_Player);
						// controls
						ImageButton ptzDown = (ImageButton) findViewById(R.id.ptzdown);
						ImageButton ptzIn = (ImageButton) findViewById(R.id.ptzi);
						ImageButton ptzLeft = (ImageButton) findViewById(R.id.ptzleft);
						ImageButton ptzOut = (ImageButton) findViewById(R.id.ptzo);
						ImageButton ptzRight = (ImageButton) findViewById(R.id.ptzright);
						ImageButton ptzUp = (ImageButton) findViewById(R.id.ptzup);
						ptzDown.setVisibility(View.INVISIBLE);
						ptzIn.setVisibility(View.INVISIBLE);
						ptzLeft.setVisibility(View.INVISIBLE);
						ptzOut.setVisibility(View.INVISIBLE);
						ptzRight.setVisibility(View.INVISIBLE);
						ptzUp.setVisibility(View.INVISIBLE);
						RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.FILL_PARENT,
								RelativeLayout.LayoutParams.FILL_PARENT);
						param.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
						param.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
						surf.setLayoutParams(param);
					}
					
					playInfo.lChannel = 1;
					playInfo.lLinkMode = 0x0;
					realPlayId = sdk.NET_DVR_ZeroStartPlay(userId, playInfo,
							fRealDataCallBack, false);
					if (realPlayId < 0) {
						Log.e(logTag,
								"NET_DVR_ZeroStartPlay is failed!Err:"
										+ sdk.NET_DVR_GetLastError());
						return;
					}

					isRealPlay = true;
					isZeroChannelPlay = true;
					
					if (playButton != null) {
						playButton.setEnabled(false);
					}
				}
				
				
				if (playButton != null) {
					playButton.setText(getString(R.string.Play));
				}
				
				// Play completed
				Log.i(logTag,
						"NetSdk Play sucess ***********************3***************************");

				String title = getString(R.string.RealPlay);
				if (!isRealPlay && !isZeroChannelPlay) {
					title = getString(R.string.Play);
				}
				this.setTitle(base.getSelectedDevice().getName() +  "\t " + "CAM: "+ this.channel+ "\t " + title);
				// Setting global status
				base.setEnabled(isRealPlay);

			}
			else{
				if(this.getScreenMode()==Configuration.ORIENTATION_LANDSCAPE){
					// Setting buttons
					SurfaceView surf=(SurfaceView)findViewById(R.id.Sur_Player);
					ImageButton ptzDown=(ImageButton)findViewById(R.id.ptzdown);
					ImageButton ptzIn=(ImageButton)findViewById(R.id.ptzi);
					ImageButton ptzLeft=(ImageButton)findViewById(R.id.ptzleft);
					ImageButton ptzOut=(ImageButton)findViewById(R.id.ptzo);
					ImageButton ptzRight=(ImageButton)findViewById(R.id.ptzright);
					ImageButton ptzUp=(ImageButton)findViewById(R.id.ptzup);
					ptzDown.setVisibility(View.INVISIBLE);
					ptzIn.setVisibility(View.INVISIBLE);
					ptzLeft.setVisibility(View.INVISIBLE);
					ptzOut.setVisibility(View.INVISIBLE);
					ptzRight.setVisibility(View.INVISIBLE);
					ptzUp.setVisibility(View.INVISIBLE);
					// Default position
					RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
					parms.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
					parms.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
					surf.setLayoutParams(parms);
				}
				//configure if has zero channel
				NET_DVR_ZEROCHANCFG struZeroChan = new  NET_DVR_ZEROCHANCFG();
				
				base.getNetSdk().NET_DVR_GetDVRConfig(userId, base.getNetSdk().NET_DVR_GET_ZEROCHANCFG, 1, struZeroChan);
				
				if (struZeroChan.byEnable == 1)
				{
					hasZeroChannel = true;
				}
				PlaybackCallBack fPlaybackCallBack = createPlaybackCallBack();
				if (fPlaybackCallBack == null) {
					Log.e(logTag, "fPlaybackCallBack object is failed!");
					return;
				}

				NET_DVR_TIME struBegin = new NET_DVR_TIME(), struEnd = new NET_DVR_TIME();

				struBegin.dwYear = startYear;
				struBegin.dwMonth = startMonth;
				struBegin.dwDay = startDay;
				struBegin.dwHour = startHour;
				struBegin.dwMinute = startMinute;
				struBegin.dwSecond = 0;
				struEnd.dwYear = startYear;
				struEnd.dwMonth = startMonth;
				struEnd.dwDay = startDay;
				struEnd.dwHour = 23;
				struEnd.dwMinute = 59;
				struEnd.dwSecond = 0;

				byte byStartChannel = deviceInfo.byStartChan;

				// zero channel
				if (base.getSelectedIndex() == 0) {
					channel = byStartChannel + base.getSelectedIndex();
				} else {
					channel = base.getSelectedIndex();
				}
				playbackId = sdk.NET_DVR_PlayBackByTime(userId, channel, struBegin, struEnd);
				
				if (playbackId >= 0) {
					if (!sdk.NET_DVR_SetPlayDataCallBack(playbackId,fPlaybackCallBack)) {
						Log.e(logTag, "Set playback callback failed!");
						return;
					}

					// 1: start playback
					if (!sdk.NET_DVR_PlayBackControl_V40(playbackId,
							1, null, 0, null)) {
						Log.e(logTag, "net sdk playback start failed!");
						return;
					}
				} else {
					Log.i(logTag,
							"NET_DVR_PlayBackByTime failed, error code: "
									+ sdk.NET_DVR_GetLastError());
					return;
				}

				if (playButton != null) {
					playButton.setText(getString(R.string.RealPlay));
				}

				isRealPlay = false;
				base.setEnabled(isRealPlay);

				String title = getString(R.string.RealPlay);
				if (!isRealPlay) {
					title = getString(R.string.Play);
				}
				this.setTitle(base.getSelectedDevice().getName() +  "\t " + "CAM: "+ this.channel+ "\t " + title);
				
			}
			
		}
		
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.i(logTag, "Player setVideoWindow release!" + playPort);

		if (player != null && holder.getSurface().isValid()) {
			if (!player.setVideoWindow(playPort, 0, null)) {
				Log.e(logTag, "Player setVideoWindow failed!");
			}
		}
		
	}
	
	/**
	 * Date set action.
	 */
	private DatePickerDialog.OnDateSetListener dateSetAction = new HikDateSetListener(this);
	
	/**
	 * Time set action.
	 */
	private TimePickerDialog.OnTimeSetListener timeSetAction = new HikTimeSetListener(this);

}
