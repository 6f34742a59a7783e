/*
 * Lists the saved devices from MyApp and opens or manages the chosen one. loadDevices reads the
 * device that MyApp has selected, shows a progress dialog, and starts a viewer task on a new
 * thread chosen by that device's type. The long-press menu either sends the selected device's
 * stored values to AddDevice in edit mode or asks to confirm deletion. Adding, editing and viewing
 * the log each start another activity and finish this one.
 */
package com.jalvirix.pbseguridad;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class Equipos extends Activity {

	
	private ListView listView; 
	/**
	 * Holds the names from getDeviceNames; context-menu positions index into it to pick the
	 * device.
	 */
	ArrayAdapter adapter;
	ProgressDialog progressDialog;
	final Handler handler =  new ProgressDismissHandler(this);

	public void loadDevices(){
		
		// Type "P", which AddDevice stores, picks OpenViewerTask; any other type picks
		// OpenHikviewerTask. Both branches build the same dialog.
		if (((MyApp)getApplicationContext()).getSelectedDevice().getTipo().contentEquals("P")) {
			
			progressDialog= new ProgressDialog(this);
			progressDialog.setTitle(getString(R.string.Loading));
			progressDialog.setMessage(getString(R.string.PBMessage));
			progressDialog.setIcon(R.drawable.icon);
			progressDialog.show();
			// The dialog is shown before the thread starts, so it is visible while the task runs
			// off the UI thread.
			new Thread(new OpenViewerTask(this)).start();
		} else {
			progressDialog= new ProgressDialog(this);
			progressDialog.setTitle(getString(R.string.Loading));
			progressDialog.setMessage(getString(R.string.PBMessage));
			progressDialog.setIcon(R.drawable.icon);
			progressDialog.show();
			new Thread(new OpenHikviewerTask(this)).start();
		}		
	}
	

	public void addButton(View view) {
		
		Intent intent = new Intent( this,AddDevice.class);
		this.startActivity(intent);
		// This list is finished; AddDevice comes back through Volver, which starts a new Equipos,
		// so onCreate reads the names again.
		this.finish();

	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		
		final MyApp App = (MyApp) getApplicationContext();
		// The row under the long press becomes MyApp's selected device before either action, so
		// both edit and delete act on that row.
		App.selectDevice((String)adapter.getItem(info.position));
		
		switch (item.getItemId()) {
		case R.id.cnt_mnu_edit:

			Intent intent=new Intent(this, AddDevice.class);
			// These extra keys must match the ones AddDevice.onCreate reads. AddDevice saves the
			// user in port, the password in user and the port in pass, as the viewers read them.
			intent.putExtra("name",App.getSelectedDevice().getName());
			intent.putExtra("dvrname",App.getSelectedDevice().getHost());
			intent.putExtra("port",App.getSelectedDevice().getPass());
			intent.putExtra("ip",App.getSelectedDevice().getIp());
			intent.putExtra("usuario", App.getSelectedDevice().getPort());
			intent.putExtra("password", App.getSelectedDevice().getUser());
			intent.putExtra("p2p",App.getSelectedDevice().isP2p() );
			// "edit" makes AddDevice delete the selected device before saving, so an edit replaces
			// the entry instead of adding a second one.
			intent.putExtra("edit",true);
			startActivity(intent);
			finish();
			
			return true;
		case R.id.cnt_mnu_delete:

			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle(getString(R.string.Delete));

			TextView mess = new TextView(this);
			mess.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

			// The message is the confirm text, a space, the device name and a question mark.
			mess.setText(getString(R.string.confirm) + " "
						+ adapter.getItem(info.position) + "?");

			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.addView(mess);


			alert.setView(layout);
			// OK hands control to RestartAfterDialogListener and Cancel to NoOpDialogListener;
			// this method only builds the dialog.
			alert.setPositiveButton("OK", new RestartAfterDialogListener(this));
			alert.setNegativeButton("Cancel", new NoOpDialogListener(this));

			alert.show();
			return true;
			
		default:
			// Any other item is also reported as handled.
			return true;

		} 
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_equipos);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

		MyApp App = (MyApp) getApplicationContext();

		
		listView = (ListView) findViewById(R.id.listView1);

	    // The adapter's items are the device names, so getItem returns the name string that
	    // selectDevice takes.
	    adapter = new ArrayAdapter(this, R.layout.simplerow, App.getDeviceNames());
	    listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	    listView.setAdapter(adapter);

	    listView.setOnItemClickListener(new DeviceItemClickListener(this));

	    // A long press on a row now opens the menu built in onCreateContextMenu.
	    registerForContextMenu(listView);//para ver el context menu
	    
		
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		MenuInflater inflater = getMenuInflater();
		// The inflated items are dispatched by id in onContextItemSelected.
		inflater.inflate(R.menu.actions, menu);	
   }

	public void viewLog(View view) {
		
		// The log screen replaces this list, which is finished rather than kept on the back stack.
		Intent intent=new Intent(this,LogActivity.class);
		startActivity(intent);
		finish();
	}
	
}
