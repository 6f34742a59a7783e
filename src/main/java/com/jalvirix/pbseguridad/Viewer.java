/*
 * Plays one camera channel of a remote recorder full screen, either live or as a three-minute
 * recorded clip, and lets the user switch channels, grid pages and modes. onCreate reads the
 * selected device and channel from the shared MyApp object, logs in through AVNetSDK (retrying
 * with an address looked up over HTTP), fills the live and playback parameter objects and starts
 * one stream. Buttons, swipes and pickers then change realPlayParam, playbackParam and the date
 * fields. Each switch closes audio and stops the current stream before opening a new one on the
 * same login handle. retDvrs leaves by stopping the stream, logging out and resetting the shared
 * selection.
 */
package com.jalvirix.pbseguridad;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_Login;
import com.mm.android.avnetsdk.param.AV_IN_PTZ;
import com.mm.android.avnetsdk.param.AV_IN_PlayBackByTime;
import com.mm.android.avnetsdk.param.AV_IN_RealPlay;
import com.mm.android.avnetsdk.param.AV_OUT_Login;
import com.mm.android.avnetsdk.param.AV_OUT_PTZ;
import com.mm.android.avnetsdk.param.AV_OUT_PlayBackByTime;
import com.mm.android.avnetsdk.param.AV_OUT_RealPlay;
import com.mm.android.avnetsdk.param.AV_Time;
import com.mm.android.avplaysdk.IViewListener;
import com.mm.android.avplaysdk.render.BasicGLSurfaceView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class Viewer extends Activity implements IViewListener, GestureDetector.OnGestureListener {
  /**
   * Acquired in onResume and released in onPause, so the screen stays fully on while video plays;
   * the two calls must stay paired.
   */
  private PowerManager.WakeLock wakeLock;
  /**
   * Set by AV_Login in onCreate and passed to every play and PTZ call; null means login failed or
   * the SDK was not started, and retDvrs logs out and clears it.
   */
  private AV_HANDLE loginHandle = null;
  /**
   * The one stream currently open, live or playback; every switch closes its audio and stops it
   * before this field is replaced.
   */
  private AV_HANDLE playHandle = null;
  private AV_IN_Login loginParam = null;
  private AV_OUT_Login loginResult = null;
  /**
   * nChannelID of 0 or more selects a single channel, with previewNo and previewType set to -1; a
   * negative nChannelID selects the multi-channel preview, where previewNo is the grid size and
   * previewType the page index.
   */
  private AV_IN_RealPlay realPlayParam = null;
  private AV_OUT_RealPlay realPlayResult = null;
  /**
   * Its channel is kept in step with realPlayParam's, and its start and end times are rebuilt from
   * the date fields before each fresh playback start.
   */
  private AV_IN_PlayBackByTime playbackParam = null;
  private AV_OUT_PlayBackByTime playbackResult = null;
  private BasicGLSurfaceView previewView = null;
  /**
   * True while streaming live, false while playing a recording; it picks between AV_StopRealPlay
   * and AV_StopPlayBack on every switch and is copied to MyApp through setEnabled.
   */
  private boolean liveMode = true;
  /**
   * Date and time chosen for playback, with month counted from 1 and the year in full, first
   * filled from getLastUpdate in onCreate.
   */
  int hour;
  int minute;
  int day;
  int month;
  int year;
  private String dateText = "01/01/2012";
  private String timeText = "";
  /**
   * Built once in onCreate and shown through dialog id 997 each time a playback starts.
   */
  Dialog progressDialog;
  private AlertDialog.Builder alertBuilder;
  /**
   * Channel count from the login result; it bounds moves to the right (last index channelCount -
   * 1) and divides into grid page counts.
   */
  private int channelCount = 0;
  /**
   * Set when the reported device type contains "NVR"; in a landscape live start it keeps nSubType
   * at 1 instead of 0.
   */
  private boolean isNvr = false;
  /**
   * Copied from the login result; it gates vertical swipes and the move from channel 0 into the
   * negative-channel preview grid.
   */
  private boolean supportsPreview = false;
  private GestureDetector gestureDetector;

  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
    this.wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "DoNjfdhotDimScreen");

    // The alert is created once here and reused by every later showDialog(997).
    this.alertBuilder = new AlertDialog.Builder(this);
    this.alertBuilder.setTitle(getString(R.string.Loading)); 
    this.alertBuilder.setIcon(R.drawable.icon);
    this.alertBuilder.setMessage(getString(R.string.PBMessage));
    this.progressDialog = alertBuilder.create();
    this.progressDialog.setCancelable(true);

    setContentView(R.layout.activity_viewer);
    MyApp globalVariable = (MyApp) getApplicationContext();  //Para dar valor a las variables
    this.gestureDetector = new GestureDetector(this);       //Para poder utilizar el detector


    // When no device is selected nothing below runs, so the activity shows only its empty layout.
    Device cDevice = globalVariable.getSelectedDevice();
    liveMode = globalVariable.isEnabled();
    if (cDevice != null) {
      // The selected index counts from 0, so the title adds one: index 0 reads as CAM: 1.
      int channel = globalVariable.getSelectedIndex()+1;
      String type = getString(R.string.RealPlay);
      if (!liveMode)
        type = getString(R.string.Play);
      setTitle(cDevice.getName()+"\t CAM: "+channel+"\t "+type);
      previewView = ((BasicGLSurfaceView)findViewById(R.id.preview1));
      boolean result=previewView.init(this);											    
      this.loginParam = new AV_IN_Login();
      String ddns = cDevice.getDomain();
      // The port is parsed from getPass(), so a non-numeric value throws NumberFormatException
      // here, before any login is tried; username and password come from getPort() and getUser()
      // as written.
      this.loginParam.nDevPort = Integer.parseInt(cDevice.getPass());
      this.loginParam.strUsername = cDevice.getPort();
      this.loginParam.strPassword = cDevice.getUser();
      this.loginParam.bReconnect = false;
      this.loginParam.connStatusListener = new ViewerConnectStatusListener(this);
      // P2P devices log in by host with deviceType 0; others try the stored IP first. In both
      // cases ddns starts as the stored domain and is the retry target.
      if (cDevice.isP2p())
      {
        this.loginParam.deviceType = 0;
        this.loginParam.strDevIP = cDevice.getHost();
      } else {
       
           try {
        	   // Posts the domain as form field d and joins the reply into one string; the address
        	   // is the text before the first ';', so "host;rest" gives "host". Any failure,
        	   // including a reply without ';' where substring(0, -1) throws, leaves ddns at the
        	   // stored domain.
        	   HttpClient httpclient = new DefaultHttpClient();
           	   HttpPost httppost = new HttpPost("https://ddns-lookup.example/apps/resDvr.php");
           	   List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
           	   nameValuePairs.add(new BasicNameValuePair("d", cDevice.getDomain()));
           	   httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
           	   HttpResponse response = httpclient.execute(httppost);
           	   StringBuilder txt = readStream(response.getEntity().getContent());
           	   String IP = txt.toString();
           	   ddns = IP.substring(0, IP.indexOf(';'));
           	  		   	   
         }catch (Exception e)
 			{
 			// Without a looked-up address the retry goes to the stored domain.
 			}  
           this.loginParam.strDevIP = cDevice.getIp(); 
         
		  
		  
      }
      this.loginResult = new AV_OUT_Login();
        // Login happens only when MyApp reports the SDK started; otherwise loginHandle stays null
        // and no stream opens.
        if (globalVariable.isAvStarted()) {
            this.loginHandle = AVNetSDK.AV_Login(this.loginParam
                    , this.loginResult);
			// A failed first login is retried once with ddns; loginResult is shared, so the fields
			// read below come from whichever call ran last.
			if (this.loginHandle == null )
			{
			this.loginParam.strDevIP = ddns;
			this.loginHandle = AVNetSDK.AV_Login(this.loginParam, this.loginResult);
			}
            Log.d("jhe", this.loginResult.strDeviceType + ":" +
                    this.loginResult.nAnalogChnNum + ":"
                    + this.loginResult.nChannelCount + ":" +
                    this.loginResult.nDigitalChnNum + ":" +
                    this.loginResult.nProtocolVersion);
            // strDeviceType can be null, so it is checked before the NVR match.
            if(this.loginResult.strDeviceType!= null){
                Log.d("TIPO DE DISPOSITIVO", this.loginResult.strDeviceType);
                if(this.loginResult.strDeviceType.contains("NVR")){
                    this.isNvr = true;
                }
            }
            this.supportsPreview = this.loginResult.isSupportPreview;
            // setPaused receives the preview-support flag unchanged.
            globalVariable.setPaused(supportsPreview);
            Log.d("isSupportPreview"+this.loginResult.isSupportPreview, "canal 0");
            this.channelCount = this.loginResult.nChannelCount;
        }
      if (this.realPlayParam == null)
        this.realPlayParam = new AV_IN_RealPlay();
      if (this.playbackParam == null) {
        this.playbackParam = new AV_IN_PlayBackByTime();
      }

      // Deprecated Date getters return a month from 0 and a year counted from 1900, hence the +1
      // and +1900.
      Date lastUpdate = globalVariable.getLastUpdate();
      this.hour = lastUpdate.getHours();
      this.minute = lastUpdate.getMinutes();
      this.day = lastUpdate.getDate();
      this.month = (lastUpdate.getMonth() + 1);
      this.year = (lastUpdate.getYear() + 1900);
      this.dateText = this.day + "/" + this.month + "/" + this.year;
      // Pads hour and minute to two digits: hour 7 and minute 5 give "07:05", hour 14 and minute
      // 30 give "14:30".
      if (this.hour < 10) {
        this.timeText = "0";
      }
      this.timeText = (this.timeText + this.hour + ":");
      if (this.minute < 10) {
        this.timeText = (this.timeText + "0");
      }
      this.timeText = (this.timeText + this.minute);
      // The date and time TextViews are touched only in portrait, where they show the chosen
      // values as hints.
      if (getScreenMode()==Configuration.ORIENTATION_PORTRAIT) {
        TextView tempDate = (TextView)findViewById(R.id.date);
        TextView tempTime = (TextView)findViewById(R.id.time);
        tempDate.setHint(this.dateText);
        tempTime.setHint(this.timeText);
      }

      // The clip starts at second 10 of the chosen minute and ends 180000 ms (three minutes) after
      // second 0 of it; from 23:58 on a year's last day the end is 00:01:00 on the next year's
      // first day, since Date carries the overflow into day, month and year.
      this.playbackParam.stuStartTime = new AV_Time(this.year, this.month, this.day, this.hour, this.minute, 10, 0);
      long now = new Date(this.year - 1900, this.month - 1, this.day, this.hour, this.minute, 0).getTime();
      Date stzOutTime = new Date(now + 180000L);
      this.playbackParam.stuEndTime = new AV_Time(stzOutTime.getYear() + 1900, stzOutTime.getMonth() + 1, stzOutTime.getDate(), stzOutTime.getHours(), stzOutTime.getMinutes(), stzOutTime.getSeconds(), 0);
      // Playback and live start on the same selected channel index.
      this.playbackParam.nChannelID = globalVariable.getSelectedIndex();
      this.playbackParam.nRecordType = 0;
      this.playbackParam.nSubType = 0;
      this.playbackParam.playView = this.previewView;
      this.playbackParam.dataListener = new ViewerDataListener(this);
      this.playbackParam.netWorkListener = new ViewerNetworkListener(this);
      this.playbackParam.playerEventListener = new ViewerPlaybackListener(this);
 
      if (this.playbackResult == null) {
        this.playbackResult = new AV_OUT_PlayBackByTime();
      }
      this.realPlayParam.nChannelID = globalVariable.getSelectedIndex();
      // A negative index means the grid was shown last, so its size and page are restored from
      // MyApp's status and last index.
      if (this.realPlayParam.nChannelID<0) {
        this.realPlayParam.previewNo = globalVariable.getStatus();
        this.realPlayParam.previewType = globalVariable.getLastIndex();
      }
      else {
       
			// previewType -1 marks a single-channel view.
			this.realPlayParam.previewType = -1;
      }
    // Default sub type; only a landscape, non-NVR live start changes it to 0 below.
    this.realPlayParam.nSubType = 1;
      this.realPlayParam.playView = this.previewView;
      Log.d("playINParam default"+this.realPlayParam.previewNo, "previewNo");
      this.realPlayParam.dataListener = new ViewerDataListener(this);
      this.realPlayParam.netWorkListener = new ViewerNetworkStatusListener(this);
      this.realPlayParam.playerEventListener = new ViewerPlayerEventListener(this);

      if (this.realPlayResult == null) {
        this.realPlayResult = new AV_OUT_RealPlay();
      }
      Log.i("init of refOutParam: "+result, "refOutParam");

      // Streams start only with a login handle; otherwise just the log line runs.
      if (this.loginHandle != null)
      {
        if (liveMode) {
          int mode = getScreenMode();
          // In landscape live mode the PTZ arrows are shown and the preview is narrowed to the
          // area left of the down button.
          if (mode == Configuration.ORIENTATION_LANDSCAPE)
          {
            if (!isNvr)
            {
             
                realPlayParam.nSubType = 0;
            }
            else {
             
                realPlayParam.nSubType = 1;
            }

            BasicGLSurfaceView tempViewer = (BasicGLSurfaceView)findViewById(R.id.preview1);
            ImageButton bDown = (ImageButton)findViewById(R.id.ptzdown);
            ImageButton bIn = (ImageButton)findViewById(R.id.ptzi);
            ImageButton bLeft = (ImageButton)findViewById(R.id.ptzleft);
            ImageButton bOut = (ImageButton)findViewById(R.id.ptzo);
            ImageButton bRight = (ImageButton)findViewById(R.id.ptzright);
            ImageButton bUp = (ImageButton)findViewById(R.id.ptzup);
            
            bDown.setVisibility(View.VISIBLE);
            bIn.setVisibility(View.VISIBLE);
            bLeft.setVisibility(View.VISIBLE);
            bOut.setVisibility(View.VISIBLE);
            bRight.setVisibility(View.VISIBLE);
            bUp.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams paramRel = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 
              RelativeLayout.LayoutParams.MATCH_PARENT);
            paramRel.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            paramRel.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            paramRel.addRule(RelativeLayout.LEFT_OF, bDown.getId());
            tempViewer.setLayoutParams(paramRel);
          }
          else {
            realPlayParam.nSubType = 1;
          }
          this.playHandle = AVNetSDK.AV_RealPlay(
            this.loginHandle, this.realPlayParam, 
            this.realPlayResult);
        } else {
          // Playback starts with the progress alert; in landscape the PTZ arrows are hidden and
          // the preview fills the parent.
          this.playHandle = AVNetSDK.AV_PlayBackByTime(
            this.loginHandle, this.playbackParam, 
            this.playbackResult);
          showDialog(997);
          int mode = getScreenMode();
          if (mode == Configuration.ORIENTATION_LANDSCAPE)
          {
            BasicGLSurfaceView tempViewer = (BasicGLSurfaceView)findViewById(R.id.preview1);
            ImageButton bDown = (ImageButton)findViewById(R.id.ptzdown);
            ImageButton bIn = (ImageButton)findViewById(R.id.ptzi);
            ImageButton bLeft = (ImageButton)findViewById(R.id.ptzleft);
            ImageButton bOut = (ImageButton)findViewById(R.id.ptzo);
            ImageButton bRight = (ImageButton)findViewById(R.id.ptzright);
            ImageButton bUp = (ImageButton)findViewById(R.id.ptzup);
            bDown.setVisibility(View.INVISIBLE);
            bIn.setVisibility(View.INVISIBLE);
            bLeft.setVisibility(View.INVISIBLE);
            bOut.setVisibility(View.INVISIBLE);
            bRight.setVisibility(View.INVISIBLE);
            bUp.setVisibility(View.INVISIBLE);
            RelativeLayout.LayoutParams paramRel = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 
              RelativeLayout.LayoutParams.MATCH_PARENT);
            paramRel.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            paramRel.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            tempViewer.setLayoutParams(paramRel);
          }
          else {
            // In portrait the play button is labelled with the mode it would switch to, here live.
            Button bPlay = (Button)findViewById(R.id.bPlay);
            bPlay.setText(R.string.RealPlay);
	    }
        }
        // Audio opens on the newly created handle in both modes.
        AVNetSDK.AV_OpenAudio(this.playHandle);
      }
      else Log.i("no real play", "error");
      
    }
  }
  
    
  /**
   * Back routes through retDvrs so the stream is stopped and the session logged out before
   * leaving; returning true skips the default handling.
   */
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      retDvrs(null);
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }
  
  /**
   * Pads to two digits: 5 gives "05", 12 gives "12".
   */
  static String padTwoDigits(int num) {
    return num >= 10 ? String.valueOf(num) : "0" + num;
  }
	  /**
	   * Joins every line of the stream without separators; on IOException it prints the trace and
	   * returns what was read so far.
	   */
	  private StringBuilder readStream(InputStream is) {
	      StringBuilder sb = new StringBuilder();
	      BufferedReader r = new BufferedReader(new InputStreamReader(is));
	      try {
	           for (String line = r.readLine(); line != null; line =r.readLine()){
	                     sb.append(line);
	                 }
	           r.close();
	      } catch (IOException e) {
	        e.printStackTrace();
	      }
	      return sb;
	 }
  	/**
  	 * Acts only on a single channel, never on the grid's negative channel. It sends a move for the
  	 * mapped nType, waits 500 ms, then sends the same request with bStop set, so each press moves
  	 * the camera in a short pulse. nParam2 is 4 except for inputs 1 and 6, which use 3; an input
  	 * outside 0 to 9 sends a stop both times.
  	 */
  	private void controlPtz(int type) {
  		if (realPlayParam.nChannelID >= 0) {
  			AV_IN_PTZ inParam = new AV_IN_PTZ();
  			inParam.bStop = false;
  			inParam.nParam2 = 4;
  			inParam.nChannelID = realPlayParam.nChannelID;
  			AV_OUT_PTZ outParam = new AV_OUT_PTZ();
  			switch (type) {
  			case 0:
  				inParam.nType = 0;
  				break;
  			case 1:
  				inParam.nParam2 = 3;
  				inParam.nType = 3;
  				break;
  			case 2:
  				inParam.nType = 5;
  				break;
  			case 3:
  				inParam.nType = 7;
  				break;
  			case 4:
  				inParam.nType = 9;
  				break;
  			case 5:
  				inParam.nType = 1;
  				break;
  			case 6:
  				inParam.nParam2 = 3;
  				inParam.nType = 2;
  				break;
  			case 7:
  				inParam.nType = 4;
  				break;
  			case 8:
  				inParam.nType = 8;
  				break;
  			case 9:
  				inParam.nType = 10;
  				break;
  			default:
  				inParam.bStop = true;
  			}

  			AVNetSDK.AV_ControlPTZ(this.loginHandle, inParam, outParam);

  			// Stop the movement after a short pulse
  			inParam.bStop = true;
  			try {
  				Thread.sleep(500L);
  			} catch (Exception e){
  				return;
  			} finally {
  				// The finally block sends the stop even when the sleep is interrupted and the
  				// catch returns, so the camera is not left moving.
  				AVNetSDK.AV_ControlPTZ(this.loginHandle, inParam, outParam);
  			}
  		}
  	}

  	
  	/**
  	 * The six handlers map buttons to controlPtz inputs: up 0, down 5, left 6, right 1, in 7, out
  	 * 2.
  	 */
  	public void PtzUp(View v) {
  		controlPtz(0);
  	}

  	public void PtzDown(View v) {
  		controlPtz(5);
  	}

  	public void PtzLeft(View v) {
  		controlPtz(6);
  	}

  	public void PtzRight(View v) {
  		controlPtz(1);
  	}

  	public void PtzIn(View v) {
  		controlPtz(7);
  	}

  	public void PtzOut(View v) {
  		controlPtz(2);
  	}

  // Switches to the recording at the selected date and time
  public void startPlayback() {
    // Only single channels play back. It stops the live stream (when one is open) or the current
    // playback, starts a new three-minute clip from the date fields, shows the progress alert and
    // records playback mode in MyApp and the title; unlike onClickPlay it also restarts an
    // existing playback.
    MyApp globalVariable = (MyApp)getApplicationContext();
    if (globalVariable.getSelectedIndex() >= 0) {
      if ((this.playHandle != null) && (liveMode)) {
        AVNetSDK.AV_CloseAudio(this.playHandle);
        AVNetSDK.AV_StopRealPlay(this.playHandle);
      }
      else if (!liveMode) {
        AVNetSDK.AV_CloseAudio(this.playHandle);
        AVNetSDK.AV_StopPlayBack(this.playHandle);
      }
      playbackParam.stuStartTime = new AV_Time(this.year, this.month, this.day, this.hour, this.minute, 10, 0);
      long now = new Date(this.year - 1900, this.month - 1, this.day, this.hour, this.minute, 0).getTime();
      Date stzOutTime = new Date(now + 180000L); //3min para el directo
      this.playbackParam.stuEndTime = new AV_Time(stzOutTime.getYear() + 1900, stzOutTime.getMonth() + 1, stzOutTime.getDate(), stzOutTime.getHours(), stzOutTime.getMinutes(), stzOutTime.getSeconds(), 0);
      this.playHandle = AVNetSDK.AV_PlayBackByTime(
        this.loginHandle, this.playbackParam, this.playbackResult);
      AVNetSDK.AV_OpenAudio(this.playHandle);
      showDialog(997);
      liveMode = false;
      Button bPlay = (Button)findViewById(R.id.bPlay);
      bPlay.setText(R.string.RealPlay);
      globalVariable.setEnabled(liveMode);
      int channel = globalVariable.getSelectedIndex()+1;
      String status = getString(R.string.RealPlay);
      if (!liveMode)
        status = getString(R.string.Play);
      setTitle(globalVariable.getSelectedDevice().getName()+"\t CAM: "+channel+"\t "+status);
    }
  }
	
  /**
   * Compares the default display's width and height on each call, so it follows the current
   * rotation; equal sizes report square.
   */
  public int getScreenMode()
  {
    WindowManager windowManager = getWindowManager();
    Display display = windowManager.getDefaultDisplay();
    if (display.getWidth() == display.getHeight())
    {
      return Configuration.ORIENTATION_SQUARE;
    }
    if (display.getWidth() < display.getHeight())
    {
      return Configuration.ORIENTATION_PORTRAIT;
    }
    return Configuration.ORIENTATION_LANDSCAPE;
  }

  /**
   * Id 998 builds the date picker in onCreateDialog.
   */
  public void onClickDate(View v) {
    showDialog(998);
  }

  /**
   * Moves one channel down. From channel 0 it enters the grid (channel -1) only while live with
   * preview support; both parameter objects are decremented together so playback stays on the same
   * channel.
   */
  public void onClickLeft(View v) {
    boolean isChangeChannel = false;
    MyApp globalVariable = (MyApp)getApplicationContext();
    if ((realPlayParam.nChannelID > 0) || ((realPlayParam.nChannelID == 0) && supportsPreview && liveMode)) {
      isChangeChannel = true;
      AVNetSDK.AV_CloseAudio(this.playHandle);
      if (liveMode)
        AVNetSDK.AV_StopRealPlay(this.playHandle);
      else
        AVNetSDK.AV_StopPlayBack(this.playHandle);
      realPlayParam.nChannelID -= 1;                    //Nos indica los canales facilmente
      playbackParam.nChannelID -= 1;
      Log.i("Playback channel: ", " "+ playbackParam.nChannelID);
      globalVariable.setSelectedIndex(realPlayParam.nChannelID);
      int channel = globalVariable.getSelectedIndex()+1;  //Lo mismo que arriba
      String status = getString(R.string.RealPlay);          // Estaba leyendo en directo
      if (!liveMode)
        status = getString(R.string.Play);             //Leyendo la grabacion
      setTitle(globalVariable.getSelectedDevice().getName()+"\t CAM: "+channel+"\t "+status);
     
    }

    if (isChangeChannel) {                              //Si cambiamos de canal
      if (liveMode)
      {                   						//Estando en directo
        // Channel -1 opens the grid at 4 cells, page 0; any other channel is a single view, marked
        // by -1 in both fields. Both values are saved in MyApp so onCreate can restore them.
        if (realPlayParam.nChannelID==-1) {
			realPlayParam.previewNo = 4;
					realPlayParam.previewType = 0;
        }
      
        else {
			realPlayParam.previewNo = -1;
        realPlayParam.previewType = -1;	
        }
		globalVariable.setStatus(realPlayParam.previewNo);
        globalVariable.setLastIndex(realPlayParam.previewType);
        this.playHandle = AVNetSDK.AV_RealPlay(
          this.loginHandle, this.realPlayParam, 
          this.realPlayResult);
      } else {
        this.playHandle = AVNetSDK.AV_PlayBackByTime(
          this.loginHandle, this.playbackParam, 
          this.playbackResult);
        showDialog(997);
      }
      // Audio opens on the stream just started, live or playback.
      AVNetSDK.AV_OpenAudio(this.playHandle);
    }
  }

  /**
   * Live switches to playback only for a single channel with an open stream; playback switches
   * back to live reusing realPlayParam as it was left. The button then shows the other mode's
   * label.
   */
  public void onClickPlay(View v) {
    MyApp globalVariable = (MyApp)getApplicationContext();
    if ((this.playHandle != null) && (liveMode) && (globalVariable.getSelectedIndex()>=0)) {
      AVNetSDK.AV_CloseAudio(this.playHandle);
      AVNetSDK.AV_StopRealPlay(this.playHandle);
      liveMode = false;
      // Same three-minute window as in onCreate, from second 10 of the chosen minute.
      playbackParam.stuStartTime = new AV_Time(this.year, this.month, this.day, this.hour, this.minute, 10, 0);
      long now = new Date(this.year - 1900, this.month - 1, this.day, this.hour, this.minute, 0).getTime();
      Date stzOutTime = new Date(now + 180000); //3min para el directo
      this.playbackParam.stuEndTime = new AV_Time(stzOutTime.getYear() + 1900, stzOutTime.getMonth() + 1, stzOutTime.getDate(), stzOutTime.getHours(), stzOutTime.getMinutes(), stzOutTime.getSeconds(), 0);
      this.playHandle = AVNetSDK.AV_PlayBackByTime(
        this.loginHandle, this.playbackParam, this.playbackResult);
      AVNetSDK.AV_OpenAudio(this.playHandle);
      showDialog(997);
      Button bPlay = (Button)findViewById(R.id.bPlay);
      bPlay.setText(R.string.RealPlay);
    }
    else if (!liveMode) {
      AVNetSDK.AV_CloseAudio(this.playHandle);
      AVNetSDK.AV_StopPlayBack(this.playHandle);
      liveMode = true;
      this.playHandle = AVNetSDK.AV_RealPlay(
        this.loginHandle, this.realPlayParam, 
        this.realPlayResult);
      AVNetSDK.AV_OpenAudio(this.playHandle);
      Button bPlay = (Button)findViewById(R.id.bPlay);
      bPlay.setText(R.string.Play);
    }
    // Runs even when neither branch fired, such as live in the grid, so the title is refreshed
    // without a mode change.
    globalVariable.setEnabled(liveMode);
    int channel = globalVariable.getSelectedIndex()+1;  //Lo mismo que arriba
    String status = getString(R.string.RealPlay);          // Estaba leyendo en directo
    if (!liveMode)
      status = getString(R.string.Play);             //Leyendo la grabacion
    setTitle(globalVariable.getSelectedDevice().getName()+"\t CAM: "+channel+"\t "+status);
    
  }

  /**
   * Moves one channel up while below channelCount - 1; with 4 channels the last reachable index is
   * 3. From the grid at -1 it lands on channel 0.
   */
  public void onClickRight(View v) {
    boolean isChangeChannel = false;
    MyApp globalVariable = (MyApp)getApplicationContext();
    if (realPlayParam.nChannelID < channelCount - 1) {
      isChangeChannel = true;

      AVNetSDK.AV_CloseAudio(this.playHandle);
      if (liveMode)
        AVNetSDK.AV_StopRealPlay(this.playHandle);
      else
        AVNetSDK.AV_StopPlayBack(this.playHandle);
      realPlayParam.nChannelID += 1;
      playbackParam.nChannelID += 1;
      globalVariable.setSelectedIndex(realPlayParam.nChannelID);
      Log.i("Playback channel: ", " "+ playbackParam.nChannelID);
      int channel = globalVariable.getSelectedIndex()+1;  //Lo mismo que arriba
      String status = getString(R.string.RealPlay);          // Estaba leyendo en directo
      if (!liveMode)
        status = getString(R.string.Play);             //Leyendo la grabacion
      setTitle(globalVariable.getSelectedDevice().getName()+"\t CAM: "+channel+"\t "+status);
     
    }
    if (isChangeChannel) {                              //Si cambiamos de canal
      if (liveMode) {									//Estando en directo
        // After a move right a live view shows a single channel, so the grid fields are reset to
        // -1 and saved.
        realPlayParam.previewNo = -1;
        realPlayParam.previewType = -1;	
		
	  globalVariable.setStatus(realPlayParam.previewNo);
        globalVariable.setLastIndex(realPlayParam.previewType);
        this.playHandle = AVNetSDK.AV_RealPlay(
          this.loginHandle, this.realPlayParam, 
          this.realPlayResult);
      } else {
        this.playHandle = AVNetSDK.AV_PlayBackByTime(
          this.loginHandle, this.playbackParam, 
          this.playbackResult);
        showDialog(997);
      }
      AVNetSDK.AV_OpenAudio(this.playHandle);
    }
  }

  /**
   * Id 999 builds a 24-hour time picker from the current hour and minute.
   */
  public void onClickTime(View v) {
    showDialog(999);
  }

  /**
   * Id 997 shows the shared progress alert and returns null; ids 998 and 999 build pickers from
   * the current fields, with the month turned back to the 0-based value DatePickerDialog expects.
   */
  protected Dialog onCreateDialog(int id) {
    Dialog dialog = null;
    switch (id) {
    case 998:
      dialog = new DatePickerDialog(this, this.dateListener, this.year, this.month - 1, this.day);
      break;
    case 997:
      this.progressDialog.show();
      break;
    case 999:
      dialog = new TimePickerDialog(this, this.timeListener, this.hour, this.minute, true);
    }

    return dialog;
  }

  /**
   * Releases the wake lock taken in onResume, keeping acquire and release balanced across each
   * pause and resume.
   */
  protected void onPause()
  {
    super.onPause();
    this.wakeLock.release();
  }

  protected void onResume()
  {
    super.onResume();
    this.wakeLock.acquire();
  }
  /**
   * Stops whichever stream liveMode names, logs out, resets MyApp to index 0 in live mode, then
   * opens Equipos and finishes so back does not return here.
   */
  public void retDvrs(View v) {					//Parar la reproduccion y retroceder a la clase anterior
		MyApp globalVariable = (MyApp)getApplicationContext();			
	  if ((this.playHandle != null) && (this.liveMode)) {
	      AVNetSDK.AV_CloseAudio(this.playHandle);
	      AVNetSDK.AV_StopRealPlay(this.playHandle);
	      this.playHandle = null;
	    }
	    else if (!this.liveMode) {
	      AVNetSDK.AV_CloseAudio(this.playHandle);
	      AVNetSDK.AV_StopPlayBack(this.playHandle);
	      this.playHandle = null;
	    }
	    if (this.loginHandle != null) {
	      AVNetSDK.AV_Logout(this.loginHandle);
	      this.loginHandle = null;
	    }
      globalVariable.setSelectedIndex(0);
      globalVariable.setEnabled(true);
		Intent uploadIntent = new Intent(this, Equipos.class);
	    this.startActivity(uploadIntent);
	  	finish();
		}
	
  /**
   * Both picker callbacks are built with this activity.
   */
  private TimePickerDialog.OnTimeSetListener timeListener = new ViewerTimeSetListener(this);

  private DatePickerDialog.OnDateSetListener dateListener = new ViewerDateSetListener(this);

  /**
   * Every touch goes to gestureDetector; only onFling acts on it.
   */
  public boolean onTouchEvent(MotionEvent event) {
    return this.gestureDetector.onTouchEvent(event);
  }
	
  /**
   * Messages from the preview view are ignored.
   */
  public void onViewMessage(int nMsg, SurfaceView view, int nArg) {
  }

  @Override
  public boolean onDown(MotionEvent e) {
    return false;
  }

  /**
   * A mostly vertical swipe with preview support resizes the grid, and only while the grid is
   * shown; a right swipe goes to the previous channel or the next grid page, a left swipe to the
   * next channel or the previous page. It always reports the fling handled.
   */
  @Override
	  public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
	                         float velocityY) {
	    boolean isChangeChannel = false;
	    MyApp globalVariable = (MyApp)getApplicationContext();
	    if (!(Math.abs(e2.getRawX() - e1.getRawX()) > Math.abs(e2.getRawY() - e1.getRawY())) && supportsPreview) {
	      // Vertical swipe changes the preview grid size
	      if (supportsPreview && this.realPlayParam.nChannelID < 0) {
	        AVNetSDK.AV_StopRealPlay(this.playHandle);
	        // A downward swipe shrinks the grid 16 to 9 to 8 to 4, and any other size becomes 4;
	        // at 4 nothing changes, though the stopped stream is still reopened below.
	        if (e1.getRawY()<e2.getRawY()) {
	          if (this.realPlayParam.previewNo != 4) {
	            switch(this.realPlayParam.previewNo) {
	              case 8:
	                this.realPlayParam.previewNo = 4;
	                break;
	              case 9:
	                this.realPlayParam.previewNo = 8;
	                break;
	              case 16:
	                this.realPlayParam.previewNo = 9;
	                break;
	              default:
	                this.realPlayParam.previewNo = 4;
	            }
	            this.realPlayParam.previewType = 0;
	            globalVariable.setStatus(this.realPlayParam.previewNo);
	            globalVariable.setLastIndex(this.realPlayParam.previewType);
	          }
	        }else if(e1.getRawY()>e2.getRawY()){
	          // An upward swipe grows 4 to 8 to 9 to 16 only when channelCount divided by the new
	          // size is at least 1: with 8 channels, 4 becomes 8 but 8 stays 8 because 8/9 is 0.
	          int nextPageNum = 0;
	          int status = this.realPlayParam.previewNo;
	          switch(this.realPlayParam.previewNo) {
	            case 4:
	              nextPageNum = 8;
	              break;
	            case 8:
	              nextPageNum = 9;
	              break;
	            case 9:
	              nextPageNum = 16;
	              break;
	            default:
	              nextPageNum = status;
	          }
	          if (channelCount/nextPageNum >= 1) {
	            this.realPlayParam.previewType = 0;
	            this.realPlayParam.previewNo = nextPageNum;
	            globalVariable.setStatus(this.realPlayParam.previewNo);
	            globalVariable.setLastIndex(this.realPlayParam.previewType);
	          }
	        }
	        // Marked changed even when the size stayed, so the grid stream stopped above is
	        // restarted.
	        isChangeChannel = true;
	      }
	    } else if (e1.getRawX() < e2.getRawX()) {
	        if ((this.realPlayParam.nChannelID > 0) || ((this.realPlayParam.nChannelID <= 0) && supportsPreview && liveMode)) {
	          isChangeChannel = true;
	          AVNetSDK.AV_CloseAudio(this.playHandle);
	          if (liveMode)
	            AVNetSDK.AV_StopRealPlay(this.playHandle);
	          else {
	            AVNetSDK.AV_StopPlayBack(this.playHandle);
	          }
	          
	          // In a single view the channel drops by one, and leaving channel 0 opens the 4-cell
	          // grid at page 0.
	          if (this.realPlayParam.nChannelID>=0) {
	            this.realPlayParam.nChannelID -= 1;
	           
	            if (this.realPlayParam.nChannelID==-1) {
	              this.realPlayParam.previewNo = 4;
	              this.realPlayParam.previewType = 0;
	              globalVariable.setStatus(4);
	              globalVariable.setLastIndex(0);
	            }
	          }
	          else {
	            // In the grid, pages advance while previewType is at most pageCount - 2: 16
	            // channels at 4 cells give pageCount 4, so pages 0 to 3 are reachable.
	            int pageCount = channelCount/this.realPlayParam.previewNo;
	            if (this.realPlayParam.previewType >= 0 && pageCount > 0) {
	              if((pageCount-2)-this.realPlayParam.previewType>=0) {
	                this.realPlayParam.previewType += 1;
	                globalVariable.setLastIndex(this.realPlayParam.previewType);
	              }
	            }
	          }
	          // Playback channel and MyApp's selection follow the new live channel.
	          playbackParam.nChannelID = this.realPlayParam.nChannelID;
	          globalVariable.setSelectedIndex(this.realPlayParam.nChannelID);
	          int channel = globalVariable.getSelectedIndex()+1;  //Lo mismo que arriba
	          String status = getString(R.string.RealPlay);          // Estaba leyendo en directo
	          if (!liveMode)
	            status = getString(R.string.Play);             //Leyendo la grabacion
	          setTitle(globalVariable.getSelectedDevice().getName()+"\t CAM: "+channel+"\t "+status);
	         
	        }
	    } else if (e1.getRawX() > e2.getRawX()){
	        // A single view moves to the next channel; in the grid it steps back a page, and from
	        // page 0 it leaves the grid by adding one to the channel, so -1 becomes 0.
	        if (realPlayParam.nChannelID < channelCount -1) {
	          isChangeChannel = true;
	          AVNetSDK.AV_CloseAudio(this.playHandle);
	          if (liveMode)
	            AVNetSDK.AV_StopRealPlay(this.playHandle);
	          else
	            AVNetSDK.AV_StopPlayBack(this.playHandle);
	          if (this.realPlayParam.nChannelID >= 0 ) {
	            this.realPlayParam.nChannelID += 1;
	          }
	          else {
	           
	              if(this.realPlayParam.previewType > 0) {
	                this.realPlayParam.previewType -= 1;
	                globalVariable.setLastIndex(this.realPlayParam.previewType);
	              }
	              else if(this.realPlayParam.previewType == 0) {
	                this.realPlayParam.nChannelID += 1;
	              } 
	            }
	            playbackParam.nChannelID = this.realPlayParam.nChannelID;
	            globalVariable.setSelectedIndex(this.realPlayParam.nChannelID);
	            int channel = globalVariable.getSelectedIndex()+1;  //Lo mismo que arriba
		          String status = getString(R.string.RealPlay);          // Estaba leyendo en directo
		          if (!liveMode)
		            status = getString(R.string.Play);             //Leyendo la grabacion
		          setTitle(globalVariable.getSelectedDevice().getName()+"\t CAM: "+channel+"\t "+status);
		          
	        }
	    }
	      
	    
	    // A live single channel clears and saves the grid fields before restarting, while the grid
	    // keeps its size and page; playback restarts on playbackParam's channel with the progress
	    // alert.
	    if (isChangeChannel) {
	      if (liveMode) {
	        if(this.realPlayParam.nChannelID >= 0) {
				realPlayParam.previewNo = -1;
	          	realPlayParam.previewType = -1;
				globalVariable.setStatus(this.realPlayParam.previewNo);
	        	globalVariable.setLastIndex(this.realPlayParam.previewType);
	        }
	        this.playHandle = AVNetSDK.AV_RealPlay(
	          this.loginHandle, this.realPlayParam, 
	          this.realPlayResult);
	      } else {
	        this.playHandle = AVNetSDK.AV_PlayBackByTime(
	          this.loginHandle, this.playbackParam, 
	          this.playbackResult);
	        showDialog(997);
	      }
	      AVNetSDK.AV_OpenAudio(this.playHandle);
	    }
	    return true;
	  }

  /**
   * Long press, show press, scroll and tap are not used; the boolean ones report the event as not
   * handled.
   */
  @Override
  public void onLongPress(MotionEvent e) {

  }

  @Override
	  public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
	                          float distanceY) {
	    return false;
	  }

  @Override
  public void onShowPress(MotionEvent e) {

  }

  @Override
  public boolean onSingleTapUp(MotionEvent e) {
    return false;
  }
}
