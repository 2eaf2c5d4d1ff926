/*
 * Manages one Bluetooth Low Energy GATT link to a device chosen by address, and turns its events
 * into broadcasts limited to the app's own package. Connect opens the link. The callback starts
 * service discovery once the link is up, then getService resolves two services with their write
 * and notify characteristics and turns on notifications, after which ACTION_CONNECTED is sent
 * once. Notifications on the read characteristic are logged in hex and rebroadcast as
 * ACTION_RECVDATA with a running id. A disconnect runs Close, which clears every resolved handle,
 * and then sends ACTION_DISCONNECTED. Send and Send2 need those handles filled, which IsConnected
 * checks.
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
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.UUID;

import net.velsaro.app.common.Util;

public class BLEClient {  
    public static final String TAG = "BTHClient";      
    /**
     * Looked up by getService after discovery: the write characteristic is taken from the first
     * service and the read (notify) characteristic from the second.
     */
    public final static UUID UUID_SERVICE1 =  UUID.fromString("0000ffe5-0000-1000-8000-00805f9b34fb");
    public final static UUID UUID_SERVICE2 =  UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    public final static UUID UUID_WRITE = UUID.fromString("0000ffe9-0000-1000-8000-00805f9b34fb");
    public final static UUID UUID_READ = UUID.fromString("0000ffe4-0000-1000-8000-00805f9b34fb");    
    
    /**
     * Read by the constructor, Close, writelog and the receive path; when true, the constructor
     * opens a log file.
     */
    boolean mbDebug = true; 
    byte[] szBthBuff = new byte[4096];
    byte[] szBthBuff2 = new byte[4096]; 
    int m_nCurrentBuffPos = 0; 
    int nErrorCount = 0;
    /**
     * Set true each time a write is handed to the stack and cleared in onCharacteristicWrite,
     * whatever the write status.
     */
    boolean mbWritting = false;  
    
    /**
     * Makes ACTION_CONNECTED go out once per connection; cleared on disconnect and by Close.
     */
    boolean mbConnected = false;    
    
    /**
     * Null until Connect starts a link and again after Close; the callback and both send methods
     * reach the device through it.
     */
    private BluetoothGatt mBluetoothGatt;  
    BluetoothDevice m_bthDev;  
    BluetoothManager bluetoothManager;
    BluetoothAdapter m_bthAdapt;  

    BluetoothGattService myBluetoothGattService1 = null;
    BluetoothGattService myBluetoothGattService2 = null;
    
    BluetoothGattCharacteristic mBluetoothGattCharacteristicRead = null;
    BluetoothGattCharacteristic mBluetoothGattCharacteristicWrite = null;
    
    Context m_context;    
    String   m_strServerAddress;     
    /**
     * Stays null if opening the file fails, so every write to it first checks for null.
     */
    FileOutputStream fos;    
    
	@SuppressLint("NewApi")
	public  BLEClient(Context context){         
        m_context = context;
        bluetoothManager = (BluetoothManager) m_context.getSystemService(Context.BLUETOOTH_SERVICE);        
        // getAdapter can return null on hardware without Bluetooth; Connect reports that case as
        // -1.
        m_bthAdapt = bluetoothManager.getAdapter();
        
        if(mbDebug)
        {
        	File sdCardDir = Environment.getExternalStorageDirectory();		
            try {				
            	String strFile = String.format("%s/data.txt", sdCardDir.getCanonicalPath());
				// FileOutputStream is opened without the append flag, so each new client truncates
				// the earlier log file at the external storage root.
				fos = new FileOutputStream(strFile);			
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}       
        }
    }  
    
    /**
     * Later toasts, connectGatt calls and broadcasts use the context set here.
     */
    public void SetContext(Context context){
    	m_context = context;
    }
    
    public boolean isBthEnable(){
    	return m_bthAdapt.isEnabled();
    }
    
    public void setBthEnable(){
    	m_bthAdapt.enable();
    }
    
    /**
     * Means the services and characteristics are resolved, not just that the link is up: between
     * STATE_CONNECTED and a successful getService this still returns false.
     */
    public boolean IsConnected(){
    	return mBluetoothGatt != null
    			&& myBluetoothGattService1 != null
    			&& myBluetoothGattService2 != null
    			&& mBluetoothGattCharacteristicRead != null
    			&& mBluetoothGattCharacteristicWrite != null;
    }
   
    @SuppressLint("NewApi")
	public int Connect(String strServerAddress)
    {     
    	// Result codes: 0 means a connection attempt was started and its outcome arrives later as
    	// a broadcast, -1 means there is no adapter, and -2 means Bluetooth was off.
    	int nResult = 0;
    	m_strServerAddress = strServerAddress;
    	
    	if(m_bthAdapt == null){    		
    		nResult = -1;
    	}
    	else if(!m_bthAdapt.isEnabled()){ 
    		Toast.makeText(m_context, "正在为您开启蓝牙,请稍候重试.",Toast.LENGTH_LONG).show();
    		// enable() only requests the switch-on, so this call makes no connection; the caller
    		// must call Connect again later.
    		m_bthAdapt.enable(); 		 
    		nResult = -2;
    	}
    	else{
    		m_bthDev = m_bthAdapt.getRemoteDevice(m_strServerAddress);
    		if(mBluetoothGatt != null){
    			// Releases any earlier GATT client before the field is replaced, so the class
    			// holds only one.
    			mBluetoothGatt.close();
    		}
        	// autoConnect is false, so this is a direct connection attempt; the result comes to
        	// onConnectionStateChange.
        	mBluetoothGatt = m_bthDev.connectGatt(m_context, false, mGattCallback); 
        	Util.i(TAG,"Connect 99");        		
        	nResult = 0;
    	}
    	
    	return nResult;
    }
    
    @SuppressLint("NewApi")
	public int getService(){
    	
    	// Needs mBluetoothGatt set and discovery finished. Codes: -4 for no first service, -5 for
    	// no second service or no read characteristic, -6 for no write characteristic. Handles
    	// found before a failure stay assigned; for example, if only the read characteristic is
    	// missing, both services and the write handle remain set but IsConnected stays false.
    	int nResult = 0;
    	myBluetoothGattService1 = mBluetoothGatt.getService(UUID_SERVICE1);    	
    	if(myBluetoothGattService1 == null){
    		Util.i(TAG, "myBluetoothGattService1 == null");
    		nResult = -4;
    		return nResult;
    	}
    	
    	myBluetoothGattService2 = mBluetoothGatt.getService(UUID_SERVICE2);
    	if(myBluetoothGattService2 == null){    		
    		Util.i(TAG, "myBluetoothGattService2 == null");
    		nResult = -5;
    		return nResult;
    	}
    	
    	mBluetoothGattCharacteristicWrite = myBluetoothGattService1.getCharacteristic(UUID_WRITE);
    	if(mBluetoothGattCharacteristicWrite == null){
    		Util.i(TAG, "mBluetoothGattCharacteristicWrite == null");    		  		
    		nResult = -6;
    		return nResult;
    	}
        
        mBluetoothGattCharacteristicRead = myBluetoothGattService2.getCharacteristic(UUID_READ);
    	if(mBluetoothGattCharacteristicRead == null){
    		Util.i(TAG, "mBluetoothGattCharacteristicRead == null");    		   		
    		nResult = -5;
    	}
    	else{    	
			// Enabling notification locally only routes incoming values to
			// onCharacteristicChanged; the descriptor write below is what asks the device to send
			// them.
			mBluetoothGatt.setCharacteristicNotification(mBluetoothGattCharacteristicRead, true);			
			
			// enable notifications via the Client Characteristic Configuration descriptor
			BluetoothGattDescriptor descriptor = mBluetoothGattCharacteristicRead.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
			descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			// The result of this write is not checked here and its completion is asynchronous.
			mBluetoothGatt.writeDescriptor(descriptor);			
	    }
    	
    	return nResult;
    }
    
    /**
     * After this IsConnected is false, and a new Connect is needed. In debug mode it also flushes
     * the log stream.
     */
    @SuppressLint("NewApi")
	public int Close (){     
    	if(mBluetoothGatt != null){
    		mBluetoothGatt.close();
            mBluetoothGatt = null;
            // mbConnected is reset only when a GATT client existed; the handle clearing below runs
            // in every case.
            mbConnected = false;
    	}
    	
    	myBluetoothGattService1 = null;
        myBluetoothGattService2 = null;   
        mBluetoothGattCharacteristicRead = null;
        mBluetoothGattCharacteristicWrite = null;
        
        // Flushed and not closed, so the stream stays open and keeps logging across reconnects.
        if(mbDebug && fos != null){
            try {
                fos.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        
        return 0;
    }
    
    @SuppressLint("NewApi")
	int id = 0 ;
    
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        
    	@Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {                       
            Util.i(TAG,"onConnectionStateChange.");
            
            if (newState == BluetoothProfile.STATE_CONNECTED) {                                         
                // Discovery is started on the field and not on the gatt argument; its result
                // arrives in onServicesDiscovered.
                Util.i(TAG,"Attempting to start service discovery:" + mBluetoothGatt.discoverServices());
                writelog("BluetoothProfile.STATE_CONNECTED"); 
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {   
            	
            	mbConnected = false;
            	// Close runs before the broadcast, so receivers already see IsConnected as false.
            	Close();
            	
            	Intent i = new Intent("ACTION_DISCONNECTED");   
            	// setPackage keeps the broadcast inside this app.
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
                
                // Any nonzero code from getService stops here with no broadcast, so listeners get
                // neither a connected nor a disconnected event.
                if(getService() != 0){
                	return;
                }
                
                // A repeated successful discovery on a live link does not send ACTION_CONNECTED
                // again.
                if(!mbConnected)
                {
                	Intent i = new Intent("ACTION_CONNECTED");       		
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
    				// Formats the bytes as hex, with negative bytes shown unsigned: {0x01, 0x0A,
    				// (byte)0xFF} gives "3 bytes [1 a ff ]" followed by CRLF.
    				String strText = String.format("%d bytes [", szBuffer.length);
    				for(int n = 0; n < szBuffer.length; n++){
    					strText += String.format("%x ", szBuffer[n]);
    				}
    				strText += "]\r\n";
    				Util.i(TAG, strText);    				
    				
    				id ++;
    				
    				Intent i = new Intent("ACTION_RECVDATA");     				
    				i.setPackage(m_context.getPackageName());
    				// Extras are "length" (int), "buffer" (the received byte array) and "id" (the
    				// running counter).
    				i.putExtra("length", szBuffer.length);
    		        i.putExtra("buffer", szBuffer);
    		        i.putExtra("id", id);
    		        m_context.sendBroadcast(i);
    		        
    		        if(mbDebug && fos != null)
    		        {
    		        	strText = String.format("%d bytes [", szBuffer.length);
    					for(int n = 0; n < szBuffer.length; n++){
    						strText += String.format("%x ", szBuffer[n]);
    					}
    					strText += "]\r\n";
    					try {
    						// One write per packet to the raw stream; Close flushes it.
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
			mbWritting= false;
        }
    };
    
    /**
     * Writes at most the first 20 bytes in one operation; the rest is dropped, not queued. With
     * len 32 only bytes 0-19 go out. If len is below 20 it must not exceed buffer.length, or
     * arraycopy throws. Returns -1 when not connected or when the stack refuses the write (one is
     * still in progress, for example), otherwise 0 once the write is handed to the stack.
     */
    @SuppressLint("NewApi")
	public int Send(byte[] buffer, int len){
    	int nResult = 0;
    	
    	if(!IsConnected()){
    		Util.i(TAG,"!IsConnected().");
    		nResult = -1;
    		return nResult;
    	}  
    	
    	// a single write carries at most 20 bytes
    	int nRealSendSize = Math.min(20, len);
    	
    	// The array is passed as is only when its length equals the amount to send. Example: a
    	// 20-byte array with len 32 is sent whole, while a 10-byte array with len 5 has 5 bytes
    	// copied. A negative len throws NegativeArraySizeException in the copy.
    	if(nRealSendSize == buffer.length) 
    	{
    		mbWritting = true;
    		mBluetoothGattCharacteristicWrite.setValue(buffer);
    		if (!mBluetoothGatt.writeCharacteristic(mBluetoothGattCharacteristicWrite))
    			nResult = -1;
    	}
    	else
    	{
    		byte[] buffernew = new byte[nRealSendSize];
    		System.arraycopy(buffer, 0, buffernew, 0, nRealSendSize);
    		
    		mbWritting = true;
    		mBluetoothGattCharacteristicWrite.setValue(buffernew);
    		if (!mBluetoothGatt.writeCharacteristic(mBluetoothGattCharacteristicWrite))
    			nResult = -1;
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
		if (!mBluetoothGatt.writeCharacteristic(mBluetoothGattCharacteristicWrite))
			nResult = -1;
		
    	return nResult;
    }    
   
    /**
     * Adds CRLF; does nothing when debug is off or when the file failed to open.
     */
    void writelog(String strText){
        if(mbDebug && fos != null){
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
