/*
 * Records beacon battery levels found in Bluetooth LE advertisements. startScan registers this
 * object as the scan callback; each onLeScan pulls a battery byte and a 4-byte ID out of the raw
 * record and creates or updates a BeaconBatteryData for that ID in a map kept for the object's
 * life. getBatteryData returns the latest reading, which is how BeaconHelper uses it: start a
 * scan, wait, stop it, then query.
 */
package com.pelnobex.campusm.util;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

@SuppressLint("NewApi")
public class BeaconBatteryManager implements BluetoothAdapter.LeScanCallback{

	private BluetoothAdapter bluetoothAdapter;
	/**
	 * Keys are the four ID bytes decoded as UTF-8 text, so a lookup matches only a string in that
	 * exact form.
	 */
	private HashMap batteryDataMap = new HashMap();
	
	@SuppressLint("NewApi")
	public BeaconBatteryManager(Context context){	
		final BluetoothManager bluetoothManager = (BluetoothManager)context.getSystemService(Context.BLUETOOTH_SERVICE);
        this.bluetoothAdapter = bluetoothManager.getAdapter();
    }
		
	public BeaconBatteryData getBatteryData(String beaconID){
		return (BeaconBatteryData)batteryDataMap.get(beaconID);
	}
	
	@Override
	public void onLeScan(final BluetoothDevice device, int paramInt, final byte[] scanResult) {
		// The battery value is the last non-zero byte of the advertisement
		int offset = scanResult.length - 1;
		  for (int i = scanResult.length-1; i > 0; i --) {
		    byte b = scanResult[i];
		    if (b != 0) {
		      offset = i;
		      break;
		    }
		  }

		  try {
		    int value = scanResult[offset];
		    String batteryValue = "" + value;
		    // Records with fewer than six bytes before the battery byte are dropped: an offset of
		    // 5 gives -1 and nothing is stored.
		    if (offset-6 < 0) return;
		    // The 4-byte beacon ID sits 6 bytes before the battery value
		    byte[] beaconID = new byte[4];
		    System.arraycopy(scanResult, offset-6, beaconID, 0, 4);

		    String beaconIDStr = new String(beaconID, "UTF-8");
		    if(batteryDataMap.containsKey(beaconIDStr)){
		    	((BeaconBatteryData)batteryDataMap.get(beaconIDStr)).setBatteryValue(batteryValue);
		    }
		    else{
		    	batteryDataMap.put(beaconIDStr, new BeaconBatteryData(beaconIDStr, batteryValue));	
		    }
		  } catch (UnsupportedEncodingException e) {
		    e.printStackTrace();
		  }
		
	}
	
	public void startScan(){
		bluetoothAdapter.startLeScan(this);
	}
	
	public void stopScan(){
		bluetoothAdapter.stopLeScan(this);
	}

}
