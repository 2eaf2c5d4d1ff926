/*
 * Client for one BLE device that exposes a single service carrying both a write characteristic and
 * a notify characteristic. It follows the same flow as the two-service client: Connect starts a
 * GATT link, the callback runs discovery, getService resolves the service and characteristics and
 * turns on notifications, and then BLEVSCALE_ACTION_CONNECTED is broadcast once. Incoming
 * notifications are rebroadcast as BLEVSCALE_ACTION_RECVDATA, and a disconnect runs Close and
 * broadcasts BLEVSCALE_ACTION_DISCONNECTED. Debug logging to external storage is off by default.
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

public class BLEVScaleClient { 
	
	public final static String TAG = "BLEVScaleClient";      
	/**
	 * Intent action strings; broadcasts go only to the app's own package, and receivers register
	 * with these names.
	 */
	public static final String BLEVSCALE_ACTION_CONNECTED       		= "BLEVSCALE_ACTION_CONNECTED";
	public static final String BLEVSCALE_ACTION_DISCONNECTED    		= "BLEVSCALE_ACTION_DISCONNECTED";
	public static final String BLEVSCALE_ACTION_CONNECTTIMEOUT  		= "BLEVSCALE_ACTION_CONNECTTIMEOUT";    
	public static final String BLEVSCALE_ACTION_RECVDATA        		= "BLEVSCALE_ACTION_RECVDATA";  
	public static final String BLEVSCALE_ACTION_WRITEOK         		= "BLEVSCALE_ACTION_WRITEOK";
    
    /**
     * One service holds both characteristics, so IsConnected tracks one service handle instead of
     * two.
     */
    public final static UUID UUID_SERVICE1 =  UUID.fromString("f433bd80-75b8-11e2-97d9-0002a5d5c51b");    
    public final static UUID UUID_WRITE = UUID.fromString("29f11080-75b9-11e2-8bf6-0002a5d5c51b");
    public final static UUID UUID_READ = UUID.fromString("1a2ea400-75b9-11e2-be05-0002a5d5c51b");    
    
    public static final int BLEVSCALE_ACTION_READY              		= 0;
    public static final int BLEVSCALE_ACTION_GETTOTAL           		= 1;
    public static final int BLEVSCALE_ACTION_PASSWORD           		= 2;
    public static final int BLEVSCALE_ACTION_GETHOURDATA        		= 3;
    public static final int BLEVSCALE_ACTION_GETHOURDATA3       		= 4;
    public static final int BLEVSCALE_ACTION_GETCURSTEPS        		= 5;
    public static final int BLEVSCALE_ACTION_DEVICESETTING       		= 6;    
    
    /**
     * False, so the constructor opens no log file and fos stays null unless this is changed.
     */
    boolean mbDebug = false; 
    byte[] szBthBuff = new byte[4096];
    byte[] szBthBuff2 = new byte[4096]; 
    int m_nCurrentBuffPos = 0; 
    int nErrorCount = 0;
    /**
     * Set true before each write and cleared in onCharacteristicWrite, whatever the status.
     */
    boolean mbWritting = false;  
    
    /**
     * Makes BLEVSCALE_ACTION_CONNECTED go out once per link; cleared on disconnect and by Close.
     */
    boolean mbConnected = false;    
    
    private BluetoothGatt mBluetoothGatt;  
    BluetoothDevice m_bthDev;  
    BluetoothManager bluetoothManager;
    BluetoothAdapter m_bthAdapt;  

    BluetoothGattService myBluetoothGattService1 = null;
    BluetoothGattCharacteristic mBluetoothGattCharacteristicRead = null;
    BluetoothGattCharacteristic mBluetoothGattCharacteristicWrite = null;
    
    Context m_context;    
    String   m_strServerAddress;     
    FileOutputStream fos;    
    
	@SuppressLint("NewApi")
	public  BLEVScaleClient(Context context){         
        m_context = context;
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
    
    public void SetContext(Context context){
    	m_context = context;
    }
    
    /**
     * True only after getService has filled the service and both characteristics.
     */
    public boolean IsConnected(){
    	return mBluetoothGatt != null
    			&& myBluetoothGattService1 != null
    			&& mBluetoothGattCharacteristicRead != null
    			&& mBluetoothGattCharacteristicWrite != null;
    }
   
    @SuppressLint("NewApi")
	public int Connect(String strServerAddress)
    {     
    	// Codes: 0 when a connection attempt started, -1 with no adapter, -2 when Bluetooth is
    	// off. Unlike the other client, it does not ask to enable Bluetooth here.
    	int nResult = 0;
    	m_strServerAddress = strServerAddress;
    	
    	if(m_bthAdapt == null){    		
    		nResult = -1;
    	}  	
    	else if(!m_bthAdapt.isEnabled()){  		
    		nResult = -2;
    	}
    	else
    	{
    		m_bthDev = m_bthAdapt.getRemoteDevice(m_strServerAddress);
        	// Assigns a new GATT client to the field; the outcome comes to
        	// onConnectionStateChange.
        	mBluetoothGatt = m_bthDev.connectGatt(m_context, false, mGattCallback); 
        	Util.i(TAG,"Connect 99");        	
    	}
    	
    	return nResult;
    }
    
    @SuppressLint("NewApi")
	public int getService(){
    	
    	// Codes: -4 for no service, -6 for no write characteristic, -5 for no read characteristic.
    	// Handles found before a failure stay assigned, but IsConnected stays false.
    	int nResult = 0;
    	myBluetoothGattService1 = mBluetoothGatt.getService(UUID_SERVICE1);    	
    	if(myBluetoothGattService1 == null){
    		Util.i(TAG, "myBluetoothGattService1 == null");
    		nResult = -4;
    		return nResult;
    	}    	  	
    	
    	mBluetoothGattCharacteristicWrite = myBluetoothGattService1.getCharacteristic(UUID_WRITE);
    	if(mBluetoothGattCharacteristicWrite == null){
    		Util.i(TAG, "mBluetoothGattCharacteristicWrite == null");    		  		
    		nResult = -6;
    		return nResult;
    	}
        
        mBluetoothGattCharacteristicRead = myBluetoothGattService1.getCharacteristic(UUID_READ);
    	if(mBluetoothGattCharacteristicRead == null){
    		Util.i(TAG, "mBluetoothGattCharacteristicRead == null");    		   		
    		 nResult = -5;
    		 return nResult;
    	}
    	else{    	
			// Local enabling only routes values to onCharacteristicChanged; the descriptor write
			// asks the device to start sending.
			mBluetoothGatt.setCharacteristicNotification(mBluetoothGattCharacteristicRead, true);			
			
			// enable notifications via the Client Characteristic Configuration descriptor
			BluetoothGattDescriptor descriptor = mBluetoothGattCharacteristicRead.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
			descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			mBluetoothGatt.writeDescriptor(descriptor);			
	    }
    	
    	return nResult;
    }
    
    @SuppressLint("NewApi")
	public int Close (){     
    	if(mBluetoothGatt != null){
    		mBluetoothGatt.close();
            mBluetoothGatt = null;
            // mbConnected is reset only when a GATT client existed; the handle clearing below
            // always runs.
            mbConnected = false;
    	}
    	
    	myBluetoothGattService1 = null;
        mBluetoothGattCharacteristicRead = null;
        mBluetoothGattCharacteristicWrite = null;
        
        // With debug on, this closes the log stream instead of flushing it, so nothing more
        // reaches the file after the first Close.
        if(mbDebug){
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        
        return 0;
    }
    
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        
    	@Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {                       
            Util.i(TAG,"onConnectionStateChange.");
            
            if (newState == BluetoothProfile.STATE_CONNECTED) {                                         
                // Discovery is started on the field; its result arrives in onServicesDiscovered.
                Util.i(TAG,"Attempting to start service discovery:" + mBluetoothGatt.discoverServices());
                writelog("BluetoothProfile.STATE_CONNECTED"); 
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {   
            	
            	mbConnected = false;
            	// Close runs first, so receivers of the broadcast see IsConnected as false.
            	Close();
            	
            	Intent i = new Intent(BLEVSCALE_ACTION_DISCONNECTED);   
            	i.setPackage(m_context.getPackageName());
                m_context.sendBroadcast(i);
                
                Util.i(TAG,"Disconnected from GATT server.90909");   
                writelog("BluetoothProfile.STATE_DISCONNECTED");
            }
        }
        
    	@SuppressLint("NewApi")
		@Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {                
            if (status == BluetoothGatt.GATT_SUCCESS) {
            	Util.i(TAG,"ACTION_GATT_SERVICES_DISCOVERED");             	            	
            	
            	List<BluetoothGattService> services = gatt.getServices();            	
                for(BluetoothGattService service : services){
                	Util.d(TAG, "Found service: " + service.getUuid());
                }        
                
                // A nonzero getService code aborts with no broadcast to listeners.
                if(getService() != 0){
                	return;
                }
                
                // A repeated successful discovery on a live link does not rebroadcast.
                if(!mbConnected)
                {
                	Intent i = new Intent(BLEVSCALE_ACTION_CONNECTED);       		
                	i.setPackage(m_context.getPackageName());
            		m_context.sendBroadcast(i);    
            		mbConnected = true;
                }                    
            } else {
            	Util.w(TAG,"onServicesDiscovered received: " + status);                         	
            }
        }
        
    	@Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                BluetoothGattCharacteristic characteristic,
                int status) {           	
    		Util.w(TAG,"onCharacteristicRead received: " + status);
        }        
    	
    	@Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                BluetoothGattCharacteristic characteristic) {
    		Util.w(TAG,"onCharacteristicChanged received: " + characteristic.getUuid());     		
    		
    		// Notifications from other characteristics are only logged.
    		if(UUID_READ.equals(characteristic.getUuid()))
    		{
    			byte[] szBuffer = ((byte[]) characteristic.getValue());
    			if(szBuffer!=null && szBuffer.length>0)
    			{
    				// Negative bytes print unsigned, so {0x05, (byte)0x80} gives "2 bytes [5 80
    				// ]".
    				String strText = String.format("%d bytes [", szBuffer.length);
    				for(int n = 0; n < szBuffer.length; n++){
    					strText += String.format("%x ", szBuffer[n]);
    				}
    				strText += "]\r\n";
    				Util.i(TAG, strText);    			
    				
    				Intent i = new Intent(BLEVSCALE_ACTION_RECVDATA);     				
    				i.setPackage(m_context.getPackageName());
    				// Extras are "length" and "buffer"; unlike the other client, no id counter is
    				// attached.
    				i.putExtra("length", szBuffer.length);
    		        i.putExtra("buffer", szBuffer);
    		        m_context.sendBroadcast(i);
    		        
    		        if(mbDebug)
    		        {
    		        	strText = String.format("%d bytes [", szBuffer.length);
    					for(int n = 0; n < szBuffer.length; n++){
    						strText += String.format("%x ", szBuffer[n]);
    					}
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
        public void onCharacteristicWrite(BluetoothGatt gatt,
                BluetoothGattCharacteristic characteristic,
                int status) {    		
			Util.w(TAG,"onCharacteristicWrite received: " + status);
			// Cleared whatever the write status was.
			mbWritting= false;
        }
    };
    
    @SuppressLint("NewApi")
	public int Send(byte[] buffer, int len){
    	// Returns -1 only when not connected. The result of writeCharacteristic is ignored, so 0
    	// does not mean the stack accepted the write.
    	int nResult = 0;
    	
    	if(!IsConnected()){
    		Util.i(TAG,"!IsConnected().");
    		nResult = -1;
    		return nResult;
    	}   	
    	
    	// a single write carries at most 20 bytes
    	int nRealSendSize = Math.min(20, len);
    	
    	// The array is passed uncopied only when its length equals the amount to send.
    	if(nRealSendSize == buffer.length) 
    	{
    		mbWritting = true;
    		mBluetoothGattCharacteristicWrite.setValue(buffer);
    		mBluetoothGatt.writeCharacteristic(mBluetoothGattCharacteristicWrite);
    	}
    	else
    	{
    		byte[] buffernew = new byte[nRealSendSize];
    		System.arraycopy(buffer, 0, buffernew, 0, nRealSendSize);
    		
    		mbWritting = true;
    		mBluetoothGattCharacteristicWrite.setValue(buffernew);
    		mBluetoothGatt.writeCharacteristic(mBluetoothGattCharacteristicWrite);
    	}  	
    	
    	return nResult;
    }
    
    @SuppressLint("NewApi")
	public int Send2(byte[] buffer){
    	int nResult = 0;
    	
    	if(!IsConnected()){
    		Util.i(TAG,"!IsConnected().");
    		nResult = -1;
    		return nResult;
    	}    	
    	
    	mbWritting = true;
		mBluetoothGattCharacteristicWrite.setValue(buffer);
		mBluetoothGatt.writeCharacteristic(mBluetoothGattCharacteristicWrite);
		
    	return nResult;
    }    
   
    /**
     * Adds CRLF and writes only when debug is on; write errors are printed and not rethrown.
     */
    void writelog(String strText){
        if(mbDebug){
        	strText += "\r\n";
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
