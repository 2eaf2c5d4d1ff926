/*
 * Manages one Bluetooth Low Energy GATT link to a device and relays its traffic through broadcast
 * intents. Connect opens a GATT client whose callback starts service discovery once connected.
 * After discovery, getService finds a fixed service with a write and a notify characteristic,
 * enables notifications, and BLEXT_ACTION_CONNECTED is broadcast once. Notifications on the read
 * characteristic are rebroadcast as BLEXT_ACTION_RECVDATA with the raw bytes, while Send and Send2
 * write to the write characteristic. A disconnect runs Close, which clears the GATT client and
 * characteristic fields that IsConnected checks, then broadcasts BLEXT_ACTION_DISCONNECTED.
 */
package net.tortavia.app;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.UUID;

import net.velsaro.app.common.Util;

public class BLEXuetang {
    public final static String  BLEXT_ACTION_RECVDATA = "BLEXT_ACTION_RECVDATA";
    public final static String  BLEXT_ACTION_WRITEOK = "BLEXT_ACTION_WRITEOK";
    public final static String  BLEXT_ACTION_CONNECTED = "BLEXT_ACTION_CONNECTED";
    public final static String  BLEXT_ACTION_CONNECTTIMEOUT = "BLEXT_ACTION_CONNECTTIMEOUT";
    public final static String  BLEXT_ACTION_DISCONNECTED = "BLEXT_ACTION_DISCONNECTED";

    public final static UUID UUID_SERVICE1 = UUID.fromString("000018f0-0000-1000-8000-00805f9b34fb");
    public final static UUID UUID_WRITE = UUID.fromString("00002af1-0000-1000-8000-00805f9b34fb");
    public final static UUID UUID_READ = UUID.fromString("00002af0-0000-1000-8000-00805f9b34fb");

	private BluetoothGatt mBluetoothGatt;
    public static final String TAG = "BLEXuetang";
    
    /**
     * When true, the constructor opens data.txt on external storage as fos, and writelog and the
     * notification handler append text to it.
     */
    boolean mbDebug = false;
    byte[] szBthBuff = new byte[4096];
    byte[] szBthBuff2 = new byte[4096];
	int m_nCurrentBuffPos = 0;
	int nErrorCount = 0;
	/**
	 * Set true just before each characteristic write and cleared in onCharacteristicWrite whatever
	 * the write status.
	 */
	boolean mbWritting = false;
	/**
	 * Guards the CONNECTED broadcast so it goes out once per connection; Close and the disconnect
	 * callback reset it.
	 */
	boolean mbConnected = false;
	
	Context  m_context;
    BluetoothManager bluetoothManager ;
	BluetoothAdapter m_bthAdapt;
	BluetoothDevice m_bthDev;
	BluetoothGattService myBluetoothGattService1 = null;
	BluetoothGattCharacteristic mBluetoothGattCharacteristicRead = null;
	BluetoothGattCharacteristic mBluetoothGattCharacteristicWrite = null;
	String m_strServerAddress;
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status,int newState) {
           Util.i(TAG, "onConnectionStateChange.");
            if (newState == BluetoothProfile.STATE_CONNECTED) 
            {
                 // Discovery runs asynchronously and its result arrives in onServicesDiscovered;
                 // the service and characteristics cannot be looked up before then.
                 Util.i(TAG, "Attempting to start service discovery:" + mBluetoothGatt.discoverServices());
                 writelog("BluetoothProfile.STATE_CONNECTED");
            } 
            else if (newState == BluetoothProfile.STATE_DISCONNECTED) 
            {
            	mbConnected = false;
        		// Close runs before the broadcast, so a receiver that calls IsConnected already
        		// sees false.
        		Close();				
                
                Intent intent = new Intent(BLEXT_ACTION_DISCONNECTED);
        		m_context.sendBroadcast(intent);            
                
                Util.i(TAG, "Disconnected from GATT server.90909");
                writelog("BluetoothProfile.STATE_DISCONNECTED");
            }
        }

        @SuppressLint("NewApi") @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) 
            {
                Util.i(TAG, "ACTION_GATT_SERVICES_DISCOVERED");
                List<BluetoothGattService> services = gatt.getServices();
                for(BluetoothGattService service:services) {
                    Util.d(TAG, "Found service: " + service.getUuid());
                }
                
                // getService returns 0 only when the service and both characteristics were found;
                // -4, -5 or -6 leaves the link open, but no CONNECTED broadcast is sent.
                if(getService()==0)
                {
	                if(!mbConnected)
	                {
		                Intent intent = new Intent(BLEXT_ACTION_CONNECTED);
	        			m_context.sendBroadcast(intent);
		        		mbConnected = true;
	                }
                }
            } 
            else
            {
               Util.w(TAG, "onServicesDiscovered received: " + status);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic 
        				characteristic,int status) 
        {
               Util.w(TAG, "onCharacteristicRead received: " + status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,BluetoothGattCharacteristic 
        									characteristic) 
        {
        		Util.w(TAG, "onCharacteristicChanged received: " + characteristic.getUuid());
        		// Only notifications from the read characteristic are forwarded; other
        		// characteristics are just logged.
        		if (UUID_READ.equals(characteristic.getUuid())) 
        		{
        			byte[] data = characteristic.getValue();
        			if (data != null && data.length > 0) 
        			{
        				// Builds an unpadded hex dump, for example bytes 0x01 and 0xAB give "2
        				// bytes [1 ab ]" followed by CRLF.
        				String strText = String.format("%d bytes [", data.length);
        				for(int i=0;i<data.length;i++)
        					strText += String.format("%x ", data[i]);
        				strText += "]\r\n";
        				Util.i("BLEXuetang", strText);
        				
        				// Receivers get the payload under the extras "length" and "buffer"; each
        				// notification becomes its own intent, and nothing here joins packets.
        				Intent intent = new Intent(BLEXT_ACTION_RECVDATA);
        				intent.putExtra("length", data.length);
        				intent.putExtra("buffer",data);
            			m_context.sendBroadcast(intent);  
        				
        				if(mbDebug)
        				{  
        					strText = String.format("%d bytes [", data.length);
        					for(int i=0;i<data.length;i++)
        						strText += String.format("%x ", data[i]);
        					strText += "]\r\n";
        					try {
        						fos.write(strText.getBytes());
        					} catch (FileNotFoundException e) {
        						e.printStackTrace();
        					} catch (IOException e) {
        						e.printStackTrace();
        					}        					
        				}

        			}
        		}
        }
        
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,BluetoothGattCharacteristic 
        									characteristic, int status)
        { 
               Util.w(TAG, "onCharacteristicWrite received: " + status);
               mbWritting = false;
        }
    };
    
    FileOutputStream fos;
    @SuppressLint("NewApi") 
	public BLEXuetang (Context context)
    {
    	m_context = context;
    	// getAdapter can return null on hardware without Bluetooth; Connect checks for that before
    	// using the adapter.
    	bluetoothManager = (BluetoothManager) m_context.getSystemService(Context.BLUETOOTH_SERVICE);
	    m_bthAdapt = bluetoothManager.getAdapter();		
	    if(mbDebug)
	    { 		
			File sdCardDir = Environment.getExternalStorageDirectory();
			try {
				String strFile = String.format("%s/data.txt", sdCardDir.getCanonicalPath());
				fos = new FileOutputStream(strFile);						
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
	    }
    }
    
    /**
     * Replaces the context used for connectGatt and for every broadcast sent from the callback.
     */
    public void SetContext(Context context)
    {
    	m_context = context;
    }
    
    /**
     * Counts as connected only after getService has filled in both characteristics; a live GATT
     * link alone is not enough.
     */
    public boolean IsConnected()
    {
    	return (mBluetoothGatt != null && myBluetoothGattService1 != null && 
    			mBluetoothGattCharacteristicRead != null && mBluetoothGattCharacteristicWrite != null);
    }

    /**
     * Returns 0 once the connection request is issued, before it completes; -1 means no adapter
     * and -2 means the adapter is disabled.
     */
    @SuppressLint("NewApi") 
	public int Connect(String strServerAddress)
    {
    	int nRet = 0;
    	m_strServerAddress = strServerAddress;
    	if(m_bthAdapt == null)
    	{
    		nRet  = -1;//adapt not available
    	}
    	else if(!m_bthAdapt.isEnabled())
    	{
    		nRet  = -2;//adapt not enabled
    	}
    	else 
    	{	
        	m_bthDev = m_bthAdapt.getRemoteDevice(m_strServerAddress);
        	// Releases any earlier GATT client first, so the object holds one connection at a time
        	// and a new Connect replaces the old one.
        	Close();
        	// With autoConnect false, a direct connection is attempted, and the outcome arrives in
        	// onConnectionStateChange.
        	mBluetoothGatt = m_bthDev.connectGatt(m_context, false, mGattCallback);
        	Util.i(TAG, "Connect 99");
    	}
    	return nRet;
    }
    
    /**
     * Must run after service discovery on an open mBluetoothGatt; it fills the service and
     * characteristic fields in order and stops at the first one that is missing.
     */
    @SuppressLint("NewApi") 
	public int getService()
    {
    	int nRet = 0;  
    	
    	// get BluetoothGattService
    	myBluetoothGattService1 = mBluetoothGatt.getService(UUID_SERVICE1);
    	if(myBluetoothGattService1 == null)
    	{
    		Util.i(TAG, "myBluetoothGattService1 == null");
    		nRet = -4;
    		return nRet;
    	}
    	
    	//get BluetoothGattCharacteristic 
    	mBluetoothGattCharacteristicWrite = myBluetoothGattService1.getCharacteristic(UUID_WRITE);
    	if(mBluetoothGattCharacteristicWrite == null)
    	{
    		Util.i(TAG, "mBluetoothGattCharacteristicWrite == null");
    		nRet = -6;
    		return nRet;
    	}
    	mBluetoothGattCharacteristicRead = myBluetoothGattService1.getCharacteristic(UUID_READ);
    	if(mBluetoothGattCharacteristicRead == null)
    	{
    		Util.i(TAG, "mBluetoothGattCharacteristicRead == null");
    		nRet = -5;
    		return nRet;
    	}
    	else
    	{
    		//setCharacteristicNotification
    		mBluetoothGatt.setCharacteristicNotification(mBluetoothGattCharacteristicRead, true);
			BluetoothGattDescriptor descriptor = mBluetoothGattCharacteristicRead.getDescriptor(
														UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            mBluetoothGatt.writeDescriptor(descriptor);
    	}
    	return nRet;
    }
    
    /**
     * Can be called repeatedly, because fields are only cleared; it always returns 0.
     */
    @SuppressLint("NewApi") 
	public synchronized int Close() 
    {
    	if (mBluetoothGatt != null) 
    	{
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        	mbConnected = false;
    	}
    	
    	myBluetoothGattService1 = null;
    	mBluetoothGattCharacteristicRead = null;
    	mBluetoothGattCharacteristicWrite = null;
    	
    	if(mbDebug)
    	{
			try {
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
    	}
    	
    	return 0;
    }
    
    /**
     * Returns -1 when not connected and otherwise 0, meaning the write was only queued; completion
     * is reported in onCharacteristicWrite.
     */
    @SuppressLint("NewApi") 
	public synchronized int Send(byte[] buffer, int byteCount)
    {
    	int nRet = 0;
    	
    	if(!IsConnected())
    	{
    		Util.i(TAG, "!IsConnected().");
    		nRet = -1;
    	}
    	else
    	{
        	// a single write carries at most 20 bytes
        	int cwb = Math.min(20, byteCount);
        	if(cwb == buffer.length)
        	{
        		mbWritting = true;
        		mBluetoothGattCharacteristicWrite.setValue(buffer);
        		mBluetoothGatt.writeCharacteristic(mBluetoothGattCharacteristicWrite);
        	}
        	else
        	{ 
        		byte[] buffer2 = new byte[cwb];
        		System.arraycopy(buffer, 0, buffer2, 0, cwb);  

        		mbWritting = true;
        		mBluetoothGattCharacteristicWrite.setValue(buffer2);
        		mBluetoothGatt.writeCharacteristic(mBluetoothGattCharacteristicWrite);
        	}
    	}
    	return nRet;
    }
    
    /**
     * Writes the whole buffer in one characteristic write, with no 20-byte cap applied here.
     */
    @SuppressLint("NewApi") 
	public synchronized int Send2(byte[] buffer)
    {
    	int nRet = 0;
    	
    	if(!IsConnected())
    	{
    		Util.i(TAG, "!IsConnected().");
    		nRet = -1;
    	}
    	else
    	{
	    	mbWritting = true;
			mBluetoothGattCharacteristicWrite.setValue(buffer);
			mBluetoothGatt.writeCharacteristic(mBluetoothGattCharacteristicWrite);
    	}
    	return nRet;
    }    
       
	/**
	 * Appends the text plus CRLF to the debug file only when mbDebug is set; otherwise it does
	 * nothing.
	 */
	void writelog(String strText)
	{
	    if(mbDebug)
	    { 	   
					  String tmpstr = strText + "\r\n";
					  try {
						fos.write(tmpstr.getBytes());
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
	    }
	}
}
