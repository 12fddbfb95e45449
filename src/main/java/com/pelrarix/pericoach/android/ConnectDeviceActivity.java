/*
 * Shows Bluetooth devices in a list and connects to the one the user taps. onCreate registers
 * three receivers: one for found or renamed devices, one that restarts discovery when it finishes,
 * and one for the connect-result broadcasts. Once Bluetooth is enabled, either already or through
 * the system enable dialog, onActivityResult fills the list with bonded devices and starts
 * discovery unless Connectivity.AutoConnect returns true. A tap saves the device address through
 * DBHelper and hands the device to PFMATDevice.connect; success finishes the activity, and failure
 * resumes scanning. mConnecting suppresses rescans during an attempt, and onDestroy cancels
 * discovery and unregisters every receiver.
 */
package com.pelrarix.pericoach.android;

import android.app.ListActivity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrarix.pericoach.Connectivity;
import com.pelrarix.pericoach.DataAccess.DBHelper;
import com.pelrarix.pericoach.R;
import com.pelrarix.pericoach.generic.Device;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ConnectDeviceActivity extends ListActivity {

    /**
     * Custom action names passed to AutoConnect and PFMATDevice.connect for reporting the result;
     * ConnectReceiver is registered for exactly these two.
     */
    private static final String INTENT_CONNECT_FAILED = "INTENT_CONNECT_FAILED";
    private static final String INTENT_CONNECT_SUCCEEDED = "INTENT_CONNECT_SUCCEEDED";
    
    /**
     * Set in onCreate and used as the toast context.
     */
    private Context context;
    
    /**
     * REFRESH rows carry no device; DEVICE rows wrap a BluetoothDevice.
     */
    public enum Type { REFRESH, DEVICE }

    /**
     * Request code checked in onActivityResult, which onCreate also calls directly with this code.
     */
    final int REQUEST_ENABLE_BT = 1;
    
    /**
     * Null on hardware without Bluetooth; onCreate then registers nothing and the list stays
     * empty.
     */
    BluetoothAdapter mBTAdapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * True only after enabling is confirmed; every startDiscovery in refresh and rescan is gated
     * on it.
     */
    boolean mBTEnabled = false;
    // Set while a tapped device connects, so that the rescan does not restart discovery meanwhile
    boolean mConnecting = false;

    BTBroadcastReceiver   mBTReceiver;
    ConnectReceiver       mConnectReceiver;
    RescanBroadcastReceiver mRescanReceiver;
    
    /**
     * Backing list shared with mListAdapter; changes show only after notifyDataSetChanged.
     */
    ArrayList<ConnectDeviceItem> mListItems = null;
    ConnectDeviceAdapter         mListAdapter = null;
    
    @Override 
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        context = this;
        
        mListItems = new ArrayList<ConnectDeviceItem>();
        mListAdapter = new ConnectDeviceAdapter(this, mListItems);
        // The adapter is set before any Bluetooth check, so an empty list is shown even without
        // Bluetooth.
        setListAdapter(mListAdapter);
        
        if(mBTAdapter != null) {
            // Register for bluetooth broadcasts
            IntentFilter filter = new IntentFilter();
        	filter.addAction(BluetoothDevice.ACTION_FOUND);
        	filter.addAction(BluetoothDevice.ACTION_NAME_CHANGED);
        	filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);

            // Given the activity so it can call onDiscoverDevice.
            mBTReceiver = new BTBroadcastReceiver(this);
        	this.registerReceiver(mBTReceiver, filter);
            
        	// Register for discovery finished, to restart discovery
            IntentFilter rescanFilter = new IntentFilter();
            rescanFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            mRescanReceiver = new RescanBroadcastReceiver();
            this.registerReceiver(mRescanReceiver, rescanFilter);
          	
            //Register for connection status changed
            IntentFilter connectFilter = new IntentFilter();
            connectFilter.addAction(INTENT_CONNECT_FAILED);
            connectFilter.addAction(INTENT_CONNECT_SUCCEEDED);
            mConnectReceiver = new ConnectReceiver();
            this.registerReceiver(mConnectReceiver, connectFilter);
            
            // Is bluetooth enabled?
            mBTEnabled = mBTAdapter.isEnabled();
    		// When Bluetooth is already on, onActivityResult is called directly with RESULT_OK, so
    		// both paths share the list fill and the discovery start.
    		if(mBTEnabled) {
    		    // We're ready, draw the UI.
    	    	onActivityResult(REQUEST_ENABLE_BT, RESULT_OK, null);
    		} else {
    			//Popup message asking for permission to turn on BT
    			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
    			// Any result other than RESULT_OK leaves mBTEnabled false, with an empty list and
    			// no discovery.
    			startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
    			// We'll get a call to onActivityResult when the user handles
    			// the BT enable dialog.
            }
        }
    }

    @Override
    public void onDestroy() {
        if(mBTAdapter != null) {
            // Stops a running scan. The null checks below skip any receiver that was never
            // registered because Bluetooth was missing.
            mBTAdapter.cancelDiscovery();
        }
        if(mBTReceiver != null) {
            unregisterReceiver(mBTReceiver);
            mBTReceiver = null;
        }
        if(mConnectReceiver != null) {
        	unregisterReceiver(mConnectReceiver);
        	mConnectReceiver = null;
        }
        if(mRescanReceiver != null) {
        	unregisterReceiver(mRescanReceiver);
        	mRescanReceiver = null;
        }
        super.onDestroy();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	if(requestCode == REQUEST_ENABLE_BT){
    		// A declined dialog leaves mBTEnabled false, so refresh and rescan never start
    		// discovery.
    		mBTEnabled = (resultCode == RESULT_OK);
    		if(mBTEnabled) {
    		    // We're ready, draw the UI.
    		    removeDevicesFromList(false, false);
    		    
    		    // Add all devices which are already known.
                Set<BluetoothDevice> pairedDevices = mBTAdapter.getBondedDevices();
                // The earlier removal kept the bonded rows and did not notify; one notify below
                // covers both the removal and these additions.
                if (pairedDevices.size() > 0) {
                    for (BluetoothDevice device : pairedDevices) {
                        mListItems.add(new ConnectDeviceItem(Type.DEVICE, device.getName(), device, R.drawable.device));
                    }
                }
        	    mListAdapter.notifyDataSetChanged();
    	    	
            	// When AutoConnect returns true, discovery is not started here, and its outcome
            	// comes back through ConnectReceiver under the same action names.
            	if(!Connectivity.AutoConnect(this, INTENT_CONNECT_SUCCEEDED, INTENT_CONNECT_FAILED)) {
            		Log.d("Analytica", "BT discovery started...");
            		mBTAdapter.startDiscovery();
            	}
    		}
    	}
	}	
    
	@Override
	public void onListItemClick(ListView parent, View v, int position, long id) {
	    ConnectDeviceItem item = (ConnectDeviceItem) parent.getItemAtPosition(position);
	    
	    switch(item.getType()) {
    	    case REFRESH:
    	        onRefresh();
    	        break;
	        case DEVICE:
	            onTapDevice(item.getDevice());
	            // Redraws the tapped row; getView recomputes its details text.
	            v.invalidate();
	            break;
	    }
	}

	public final void onRefresh() {
		Log.i("Analytica","Refreshing bluetooth device list...");
		// Keeps bonded rows, drops discovered unbonded ones and notifies at once, so the list
		// shrinks before the new scan.
		removeDevicesFromList(false, true);
        if(mBTEnabled) {
            if(mBTAdapter.isDiscovering()) {
                mBTAdapter.cancelDiscovery();
            }
            mBTAdapter.startDiscovery(); 
        }
	}


	/*-------------------------------------------------------------------------------*/
    /* Discovery (scanning)

    /* Bluetooth Device Discovery handling */

    public class BTBroadcastReceiver extends BroadcastReceiver {
    	private ConnectDeviceActivity mParentActivity;
    	
    	public BTBroadcastReceiver(ConnectDeviceActivity parentActivity) {
    		mParentActivity = parentActivity;
    	}

        @Override
        public void onReceive(Context context, Intent intent) {
            // A name change is handled like a find, so a row's label updates once the remote name
            // resolves; onDiscoverDevice matches by address and adds no duplicate.
            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction()) || BluetoothDevice.ACTION_NAME_CHANGED.equals(intent.getAction())) {
                BluetoothDevice btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if(btDevice != null) {
                	mParentActivity.onDiscoverDevice(btDevice);
                }
            }          
        } 
    }
    
    public class ConnectReceiver extends BroadcastReceiver {
    	@Override
		public void onReceive(Context context, Intent intent) {
			// Only the two registered custom actions reach this receiver.
			if(intent.getAction().equals(INTENT_CONNECT_FAILED)) {
				onConnectFailed();
			} else if(intent.getAction().equals(INTENT_CONNECT_SUCCEEDED)) {
				onConnectSucceeded();
			}
    	}
    }
    
    //Restart discovery whenever it finishes, while bluetooth is enabled
    public class RescanBroadcastReceiver extends BroadcastReceiver {
    	@Override
    	public void onReceive(Context context, Intent intent) {
    		 if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
	    		 Log.d("Analytica", "BT Discovery finished, restarting...");
	    	 	 // The scan restarts endlessly until this receiver is unregistered in onDestroy or
	    	 	 // mBTEnabled is false, but not while a tapped device connects.
	    	 	 if(mBTEnabled && !mConnecting) {
	                 if(mBTAdapter.isDiscovering()) {
	                     mBTAdapter.cancelDiscovery();
	                 }
	                 mBTAdapter.startDiscovery();
	             }
    		 }
		}
    }
    
    /**
     * Searches the DEVICE rows by hardware address, checking the type before getDevice. A match
     * only gets its name refreshed; otherwise a new row is appended. For example, two ACTION_FOUND
     * broadcasts for the same address yield one row.
     */
    public final void onDiscoverDevice(BluetoothDevice device) {
    	boolean found = false;
    	int size = mListItems.size();
    	// Check if the device is already in the list
    	for(int i=0; i<size; i++) {
    	    ConnectDeviceItem item = mListItems.get(i);
    		if( item.getType() == Type.DEVICE &&
    			item.getDevice().getAddress().equals(device.getAddress()) ) {
    			// It's already there.
    			found = true;
    			// mName is written directly because ConnectDeviceItem has no setter.
    			item.mName = device.getName();
    			mListAdapter.notifyDataSetChanged();
    			break;
    		}
    	}
    	
    	if(!found) {
    		mListItems.add(new ConnectDeviceItem(Type.DEVICE, device.getName(), device, R.drawable.device));
    		mListAdapter.notifyDataSetChanged();
    	}
    } 
    
    /**
     * Walks from the end so remove(i) never shifts rows still to be visited. For example, with
     * three rows where rows 0 and 1 are unbonded: i=2 is kept, then i=1 and i=0 are removed. With
     * pairedToo set, every row goes.
     */
    protected final void removeDevicesFromList(boolean pairedToo, boolean notifyAdapter) {
    	for(int i=mListItems.size()-1; i>=0; i--) {
    	    if( pairedToo ||
    	    	mListItems.get(i).getDevice().getBondState() != BluetoothDevice.BOND_BONDED ) {
    	        mListItems.remove(i);
    	    }
    	}
		if(notifyAdapter) {
			mListAdapter.notifyDataSetChanged();
		}
    }

    protected final void onConnectSucceeded() {
		Toast.makeText(context, "Connected", Toast.LENGTH_LONG).show();
		// Closing the activity leads to onDestroy, which cancels discovery and unregisters the
		// receivers.
		finish();
	}

	protected final void onConnectFailed() {
		Toast.makeText(context, "Could not connect to device", Toast.LENGTH_LONG).show();
		// Clearing mConnecting lets the rescan receiver resume. Discovery is started here only if
		// not already running, since finished broadcasts were ignored during the attempt.
		mConnecting = false;
		// Redraws the rows so their details reflect the current connection state.
		mListAdapter.notifyDataSetChanged();
    	if(!mBTAdapter.isDiscovering()) {
    		mBTAdapter.startDiscovery();
    	}
	}
	
	/*-------------------------------------------------------------------------------*/
    /* 
    /* Connect to a device through bluetooth */

    protected final void onTapDevice(BluetoothDevice device) {
        // Set before cancelling discovery so the finished broadcast from the cancel does not
        // restart the scan.
        mConnecting = true;
        if(mBTEnabled && mBTAdapter.isDiscovering()) {
            mBTAdapter.cancelDiscovery();
        }
        

        DBHelper dbHelper = new DBHelper(this);
        // Null means no address was saved yet. Then, or when the addresses differ ignoring case,
        // calibration data is cleared, so "aa:..." versus "AA:..." counts as the same device and
        // keeps it.
        String oldDeviceId = dbHelper.GetDeviceAddress();
        //Delete old data if we switch devices
		if(oldDeviceId == null || oldDeviceId.compareToIgnoreCase(device.getAddress()) != 0)
        {
			dbHelper.ClearCalibrationData();
		}
		// Saved on every tap, even when unchanged.
		dbHelper.SaveDeviceAddress(device.getAddress());

        
        // The device is specified before connect. The result comes back as one of the two actions
        // to ConnectReceiver.
        PFMATDevice.specifyDevice(device);
        PFMATDevice.connect(this, INTENT_CONNECT_SUCCEEDED, INTENT_CONNECT_FAILED );
    }
    

     

    /*-------------------------------------------------------------------------------*/
    /* 

    /* Array row adapter */
    protected class ConnectDeviceItem {
    	private Type mType;
        private String mName;
        /**
         * Null for rows built with the first constructor.
         */
        BluetoothDevice mDevice;
        private int mIconResourceId;

        public ConnectDeviceItem (Type type, String name, int iconResourceId) {
        	mType = type;
            mName = name;
            mDevice = null;
            mIconResourceId = iconResourceId;
        }
        public ConnectDeviceItem (Type type, String name, BluetoothDevice device, int iconResourceId) {
        	mType = type;
            mName = name;
            mDevice = device;
            mIconResourceId = iconResourceId;
        }
        
        @Override
        public String toString() {
            // ArrayAdapter's default rendering uses this, though getView sets the label
            // explicitly.
            return mName;
        }
        
        public final Type getType() {
        	return mType;
        }
        public final String getName() {
        	return mName;
        }
        public final BluetoothDevice getDevice() {
        	return mDevice;
        }
        public final int getIconResourceId() {
        	return mIconResourceId;
        }
    }
    
    protected class ConnectDeviceAdapter extends ArrayAdapter<ConnectDeviceItem> {
        public ConnectDeviceAdapter(Context context, List<ConnectDeviceItem> objects) {
            // The row layout and name label id given here are reused by getView below.
            super(context, R.layout.connectdevicerow, R.id.nameLabel, objects);
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	View view;
        	
	        // Make sure view exists already
	        if(convertView == null) {
	            // Inflate if needed
	            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            // Inflated only when there is no recycled view; otherwise convertView is reused
	            // and every field is overwritten below.
	            view = inflater.inflate(R.layout.connectdevicerow, null);
	        }
	        else {
	            view = convertView;
	        }

	        ConnectDeviceItem item = getItem(position);
	        if(item != null) {
	            ((ImageView)view.findViewById(R.id.icon)).setImageResource(item.getIconResourceId());
	            
	            ((TextView)view.findViewById(R.id.nameLabel)).setText(item.getName());
	            
	            TextView detailsLabel = (TextView) view.findViewById(R.id.detailsLabel);
	            String detailsText;
	            
	            // REFRESH rows show a fixed refresh text; DEVICE rows show their bond state.
	            if(item.getType() == Type.REFRESH) {
	                detailsText = getString(R.string.refresh_devices);
	            } else {
	                switch(item.getDevice().getBondState()) {
		                case BluetoothDevice.BOND_NONE:
		                    detailsText = getString(R.string.btmenu_unpaired);
		                    break;
		                case BluetoothDevice.BOND_BONDING:
		                    detailsText = getString(R.string.btmenu_pairing);
		                    break;
		                case BluetoothDevice.BOND_BONDED:
		                    // "Paired" means bonded but not connected; "Connected" if this
		                    // is the device currently connected.
		                	boolean bIsConnected=false;

	                    	// A bonded row reads as connected only if PFMATDevice's current device
	                    	// is connected, is a BTDevice, and has this row's address; otherwise
	                    	// it reads as paired.
	                    	Device device = PFMATDevice.getDevice();
		                	if(device != null && device.isConnected())
		                	{
		                		if(BTDevice.class.isInstance(device))
		                		{
		                			BTDevice btDevice = (BTDevice)device;
		                			if(btDevice.getBluetoothDeviceInfo().getAddress().equals(item.getDevice().getAddress())) {
		                				bIsConnected = true;
		                			}
		                		}	
		                	}
			                if(bIsConnected) {
	                    		detailsText = getString(R.string.btmenu_connected);
	                    	}
	                    	else {
	                    		detailsText = getString(R.string.btmenu_paired);
	                    	}
		                         
		                    break;
		                // Any other bond state value shows the unknown text.
		                default:
		                    detailsText = getString(R.string.btmenu_unknown);
		                    break;
	                }
	            }
	            
                detailsLabel.setText(detailsText);
	        }
	        
	        return view;
        }
    }
}
