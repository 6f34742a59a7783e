/*
 * Collects a device's connection details, checks them with a test login through AVNetSDK, and
 * saves them through MyApp. Outside P2P mode, the typed name joined with the domain is first
 * posted to a remote lookup service, and the reply up to its first semicolon becomes the login
 * address; in P2P mode the typed name is used as the address directly. If that login fails, a
 * second attempt uses the IP field. On success the device is saved, the selected device is deleted
 * first in edit mode, the session is logged out, and Volver returns to Equipos.
 */
package com.jalvirix.pbseguridad;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_Login;
import com.mm.android.avnetsdk.param.AV_OUT_Login;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class AddDevice extends Activity {

	/**
	 * Set from the "edit" intent extra in onCreate; when true, a successful login first deletes
	 * the currently selected device, so the save replaces it.
	 */
	private boolean editMode;

	/**
	 * Reads the whole stream into one string with the line breaks dropped, so a reply of "a;" then
	 * "b" becomes "a;b". On an IOException, whatever was read so far is returned.
	 */
	private StringBuilder readStream(InputStream is) {
		StringBuilder result = new StringBuilder();
		BufferedReader in = new BufferedReader(
			    new InputStreamReader(is));

			String line = null;
			try {
				while ((line = in.readLine()) != null) {
				    result.append(line);
				}
				in.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		
		return result;
	}
	
	public void AddButton(View view) {
		
		EditText nomDvr=(EditText)findViewById(R.id.dvrname);
		EditText domini=(EditText)findViewById(R.id.domini);
		EditText port=(EditText)findViewById(R.id.port);
		EditText user=(EditText)findViewById(R.id.user);
		EditText pass1=(EditText)findViewById(R.id.pass1);
		CheckBox push=(CheckBox)findViewById(R.id.push);
		CheckBox P2P=(CheckBox)findViewById(R.id.P2P);
		EditText ip=(EditText)findViewById(R.id.ip);
		
		// The name used for the lookup and for saving is the name field and the domain field
		// joined with no separator, so "mydvr" and ".net" give "mydvr.net".
		String dvrName=nomDvr.getText().toString() + domini.getText().toString();
		String ipText=ip.getText().toString();
		EditText nameView=(EditText)findViewById(R.id.name);
		// Alias text; outside P2P mode it is replaced below by the bare name field.
		String nameText=nameView.getText().toString();
		
		AV_IN_Login in=null;
		AV_OUT_Login out;
		AV_HANDLE handle;
		// Everything from the lookup to the login sits in one try, so a network failure, a bad
		// reply or a bad port all end in the catch with the same error toast.
		try{
			in = new AV_IN_Login();
			
			if(!P2P.isChecked()){
				//Resolve the domain through the remote service to get the dvr ip
				HttpClient client = new DefaultHttpClient();
				HttpPost req = new HttpPost("https://www.device-lookup.example/apps/resDvr.php");
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		        nameValuePairs.add(new BasicNameValuePair("d", dvrName));
		        req.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		        HttpResponse resp = client.execute(req);
		        String result = readStream(resp.getEntity().getContent()).toString();
		        client.getConnectionManager().shutdown();
		        // Only the text before the first semicolon is kept; a reply without ';' gives -1,
		        // substring throws, and control goes to the catch.
		        int index = result.indexOf(';');
		        result = result.substring(0, index);
		        Log.i("Tipus Dvr", "Result: " + result);
		        nameText=nomDvr.getText().toString();
		        in.strDevIP=result;
			}else{
				// deviceType is set only on this branch; the lookup branch does not set it.
				in.deviceType= 0;
				in.strDevIP=nomDvr.getText().toString();
			}

			// The alias check runs after the lookup, so outside P2P mode the request has already
			// been made; there the alias was replaced by the name field, and only P2P mode can
			// stop here on an empty alias.
			if(P2P.isChecked() && nameText.trim().equals("")){
				// Avoid empty alias
				Toast.makeText(getApplicationContext(), getString(R.string.alias_required), Toast.LENGTH_SHORT).show();
			}else{
				in.strUsername=user.getText().toString();
				in.strPassword=pass1.getText().toString();
				// Integer.parseInt throws NumberFormatException on an empty or non-numeric port,
				// which the catch turns into the error toast.
				in.nDevPort=Integer.parseInt(port.getText().toString());
				in.bReconnect=false; //disable reconnection
				in.connStatusListener = new AddDeviceConnectListener(this);
				out = new AV_OUT_Login();
				MyApp App=(MyApp)getApplicationContext();
				// When isAvStarted is false, nothing further happens: no save, no toast, and the
				// form stays open.
				if(App.isAvStarted()){
					// A null handle means the login failed; the failed IP attempt below logs its
					// reason from out.emErrorCode.
					handle = AVNetSDK.AV_Login(in, out);
					if (handle != null) {
						// Correct Login

						// Check if in edit mode, then delete current configuration
						if(editMode){
							App.deleteDevice();
						}
						
						// "P" is stored as the device type; Equipos.loadDevices opens
						// OpenViewerTask for "P" and OpenHikviewerTask for any other type.
						App.saveDevice(dvrName, user.getText().toString(),pass1.getText().toString(), port.getText().toString(), "P", push.isChecked(), ipText, P2P.isChecked(), nameText);
					
						// The login only validates the details, so the session is closed as soon
						// as the device is saved.
						AVNetSDK.AV_Logout(handle);
						Volver(null);

					} else {
						//Try with IP
						in.strDevIP=ipText;
						handle = AVNetSDK.AV_Login(in, out);
						if(handle != null){
							if(editMode){
								App.deleteDevice();
							}
							App.saveDevice(dvrName, user.getText().toString(),pass1.getText().toString(), port.getText().toString(), "P", push.isChecked(), ipText, P2P.isChecked(), nameText);
							AVNetSDK.AV_Logout(handle);
							Volver(null);
						}else{
							Log.d("error",out.emErrorCode.name());
							String m = getString(R.string.ErrorAdd);
							Toast.makeText(getApplicationContext(), m, Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		}catch (Exception e) {
			// Every exception from the block ends here with the same toast as a failed login; only
			// the log message differs.
			Log.e("error", "No se pudo resolver el dominio: " + e.getMessage());
			String m = getString(R.string.ErrorAdd);
			Toast.makeText(getApplicationContext(), m, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Starts Equipos and finishes this activity, so this form is not left on the back stack; view
	 * may be null because the method is also called directly.
	 */
	public void Volver(View view) {
		Intent back = new Intent(this, Equipos.class);
		startActivity(back);
		finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
	// Handle scan QR Button
        if (requestCode == 0) {
          // Only request code 0 with RESULT_OK is handled; a cancelled scan or any other request
          // leaves the form unchanged, and a successful scan replaces the name field.
          if (resultCode == RESULT_OK) {
        	  
        	  // Handle successful scan
              String contents = intent.getStringExtra("SCAN_RESULT");
              
              EditText nomDvr=(EditText)findViewById(R.id.dvrname);
              nomDvr.setText(contents);
              
          }
       }
	  	  
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_device);

		// Defaults to false, so a plain launch from Equipos.addButton opens the form in add mode.
		editMode = getIntent().getBooleanExtra("edit", false);
		
		ImageButton scanButton = (ImageButton) this.findViewById(R.id.btnScan);
		scanButton.setOnClickListener(new ScanButtonListener(this));
				
		// Stops sensor-driven rotation for this screen.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		
		// The domain field is not refilled; the saved name already holds name plus domain, so it
		// lands whole in the name field, and saving again with an empty domain keeps the same
		// name.
		if(editMode){
			String nom=getIntent().getStringExtra("name");
			String dvrNom=getIntent().getStringExtra("dvrname");
			String usuari=getIntent().getStringExtra("usuario");
			String password=getIntent().getStringExtra("password");
			String ip=getIntent().getStringExtra("ip");
			String port=getIntent().getStringExtra("port");
			boolean mode=getIntent().getBooleanExtra("p2p", false);

			EditText User = (EditText) findViewById(R.id.user);
			EditText Password = (EditText) findViewById(R.id.pass1);
			EditText DvrName = (EditText) findViewById(R.id.dvrname);
			CheckBox Mode = (CheckBox) findViewById(R.id.P2P);
			EditText Name = (EditText) findViewById(R.id.name);
			EditText DvrIp = (EditText) findViewById(R.id.ip);
			EditText Domain = (EditText) findViewById(R.id.domini);
			EditText Port = (EditText) findViewById(R.id.port);
			User.setText(usuari);
			Password.setText(password);
			DvrName.setText(dvrNom);
			Mode.setChecked(mode);
			Name.setText(nom);
			DvrIp.setText(ip);
			Port.setText(port);
			
			// If mode p2p set Alias field visible, and hide domain
			if(mode){
				Domain.setVisibility(View.INVISIBLE);
				Name.setVisibility(View.VISIBLE);
			}
			
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key goes through Volver, so Equipos is started again instead of the activity
		// just closing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			Volver(null);
			
		}
			// true is returned for every key, not only back, so no key press reaches the default
			// handling.
			return true;
	}

	public void onP2PClicked(View view) {

		
		CheckBox mode = (CheckBox)findViewById(R.id.P2P);
		EditText Domain = (EditText) findViewById(R.id.domini);
		EditText DvrName = (EditText) findViewById(R.id.dvrname);
		EditText Alias = (EditText) findViewById(R.id.name);

		// The checkbox is already toggled when this runs, so isChecked gives the new mode.
		if(mode.isChecked()){
			Domain.setVisibility(View.INVISIBLE);
			Alias.setVisibility(View.VISIBLE);

			// Widen the name field by the alias field's width.
			DvrName.setWidth( DvrName.getWidth() + Alias.getWidth());
		} else {
			Domain.setVisibility(View.VISIBLE);
			Alias.setVisibility(View.INVISIBLE);
			// The name field is narrowed only when the result stays positive: 300 minus 200 gives
			// 100, but 150 minus 200 leaves the width at 150.
			if (DvrName.getWidth() - Alias.getWidth() > 0){
				DvrName.setWidth( DvrName.getWidth() - Alias.getWidth());
			}
		}
		
	}
}
