/*
 * Scans for Bluetooth LE devices for up to ten seconds and lists each device once in a
 * pull-to-refresh list. A device is added only after the user confirms in a dialog, which saves
 * its name and address to shared preferences and returns them to the calling activity. The scan
 * button, the pull-down gesture and the delayed timeout runnable all read and write mnScanState,
 * which moves between 0 (no scan yet), 1 (scanning) and 2 (stopped). onCreate must call init
 * before the Bluetooth adapter, handler and list are used elsewhere.
 */
package net.tortavia.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.obdetra.health.AppContext;

import net.tortavia.pullrefresh.ui.PullToRefreshBase;
import net.tortavia.pullrefresh.ui.PullToRefreshListView;
import net.velsaro.app.api.Doc;
import net.velsaro.app.common.Util;
import net.velsaro.app.widget.LoadingDialog;

import yx.nianjia.com.cn.R;

public class ScanBleActivity extends Activity{
	   /**
	    * Delay in milliseconds passed to postDelayed in scanLeDevice, so a scan that is not
	    * stopped by hand ends after 10 seconds.
	    */
	   private static final long SCAN_PERIOD = 10000;
	   private AppContext myApp;
	   private AppContext app;
	   private LoadingDialog loading;
	   String TAG = "ScanBleActivity";
	   /**
	    * 0 means no scan yet, 1 means scanning and 2 means stopped; onBtnScan toggles on it and
	    * scanStateChanged maps it to the button label.
	    */
	   int mnScanState = 0;
	   Button mBtnScan;
	   Handler mHandler;
	   /**
	    * Set by the list item click and read later by the confirm button of the dialog, so they
	    * hold the most recently tapped device.
	    */
	   String mstrSelBLEName;
	   String mstrSelBLEAddress;	
	   private Context context;
	   private ImageButton bt_fanhui;
		private PullToRefreshListView tab2listviewRefresh;
	    private ListView tab2listview;
	    private ListView_shebei_Adapter tab2_adapter;
	   private BluetoothAdapter mBluetoothAdapter;

		@Override
		public void onStart() {
			super.onStart();
			// Only asks the system to turn Bluetooth on, with request code 3; no scan starts here,
			// and the user starts one with the button or a pull-down.
			if (!mBluetoothAdapter.isEnabled()) {
				Intent enableIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableIntent, 3);
			    
			}

		}
	    
	 	@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.scanble);
			context = this;
			app = (AppContext) getApplication();
			init();
			}

	 	@Override
		public void onDestroy() {
			// Drops any pending scan timeout so it cannot run after the activity is gone, then
			// stops a scan that may still be running.
			mHandler.removeCallbacksAndMessages(null);
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
			super.onDestroy();
		}
	@SuppressLint("NewApi")
	private void init() {
    	// Becomes the prefix of the preference keys written on confirm, so the caller must supply
    	// it; removeAllSpace calls replace on it.
    	mstrRedName = getIntent().getStringExtra("redname");
    	
	     	ClickEvent clickevent=new ClickEvent();
			mBtnScan = (Button) findViewById(R.id.btnScan); 
			bt_fanhui= (ImageButton) findViewById(R.id.bt_fanhui);
			bt_fanhui.setOnClickListener(clickevent);
			mBtnScan.setOnClickListener(clickevent);
			
			
		      // The adapter is fetched here, and onStart and every listener below dereference it.
		      BluetoothManager bluetoothManager =  (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		      mBluetoothAdapter = bluetoothManager.getAdapter();
			// Built on the UI thread during onCreate, so handleMessage runs there. The same
			// handler also carries the scan timeout runnable, which is why
			// removeCallbacksAndMessages(null) cancels both.
			mHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					tab2listviewRefresh.onPullDownRefreshComplete();
					if (loading != null) {
						loading.dismiss();
						loading.cancel();
					}
					switch (msg.what) {
					case 0:
					case 3:
					}
				}
			};	
			 tab2listviewRefresh = (PullToRefreshListView) findViewById(R.id.shebeilist);
				// Pull-up and scroll loading are switched off, so only a pull-down triggers
				// onPullDownToRefresh.
				tab2listviewRefresh.setPullLoadEnabled(false);
				tab2listviewRefresh.setScrollLoadEnabled(false);
				 tab2listview = tab2listviewRefresh.getRefreshableView();
			    // The adapter keeps the same mDeviceList instance, so clearing or adding to that
			    // list and then calling notifyDataSetChanged updates the rows.
			    tab2_adapter = new ListView_shebei_Adapter(context, mDeviceList, R.layout.listview_shebei_item);
				tab2listview.setAdapter(tab2_adapter);
				tab2listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
							Doc post;
							// getView stores the Doc as the tag of the name TextView, so the code
							// reads it either from the clicked view itself or from that child.
							if (v instanceof TextView) {
								post = (Doc) v.getTag();
							} else {
								TextView tv = (TextView) v.findViewById(R.id.name);
								post = (Doc) tv.getTag();
							}

						if (post != null) {
							mstrSelBLEName = post.get("name");
							mstrSelBLEAddress = post.get("address");
							String strMsg;
							// unnamed devices are shown by their address
							if(mstrSelBLEName != null && !(mstrSelBLEName.isEmpty()))
							{
								strMsg = String.format("是否添加%s蓝牙设备到本帐号内", mstrSelBLEName);
							}				
							else
							{
								strMsg = String.format("是否添加%s蓝牙设备到本帐号内", mstrSelBLEAddress);
							}
								
							// Cancel only closes the dialog; nothing is saved and the scan state
							// is unchanged.
							new AlertDialog.Builder(context)
									 .setTitle("添加蓝牙设备")
									 .setMessage(strMsg)
									 .setPositiveButton(R.string.confirm,new DialogInterface.OnClickListener() {
									
										@Override
										public void onClick(DialogInterface dialog,int which) {
									        // Keys are built from the space-stripped redname, for
									        // example "My Band" gives "MyBand_history_BthName" and
									        // "MyBand_history_BthAddress". A later confirm with
									        // the same redname overwrites them.
									        SharedPreferences settings =  getSharedPreferences( PREFS_NAME,0);
									        SharedPreferences.Editor editor = settings.edit();		

											   editor.putString( removeAllSpace(mstrRedName)+"_history_BthName", mstrSelBLEName );
											   editor.putString( removeAllSpace(mstrRedName)+"_history_BthAddress", mstrSelBLEAddress);

											   //finish writting the default preference into the file
											   editor.commit();
											   
											   
											   //设定活动返回信息
											   	Intent intent = new Intent();
												intent.putExtra("name", mstrSelBLEName);
												intent.putExtra("address", mstrSelBLEAddress);
												// Result code 1 carries the name and address extras
												// back to the activity that started this one.
												setResult(1, intent);
												finish();
										}
													
									})
									.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int whichButton) {							
										}
									}).show();
						}
						
					}
					  });
				 tab2listviewRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					
						@Override
						public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
							Util.println("下拉");
							 // Pull-down follows the same path as the scan button, so a pull
							 // during a running scan stops it rather than restarting it.
							 if (!mBluetoothAdapter.isEnabled()) {
									Intent enableIntent = new Intent(
											BluetoothAdapter.ACTION_REQUEST_ENABLE);
									startActivityForResult(enableIntent, 3);
								    
								}
							 else
							 {
								 onBtnScan();
							 }

					    }
				 		@Override
				 			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				 				Util.println("上扬");
				 			}
				 	});
				}
				
				
				/**
				 * The three checks are independent. Only state 2 also closes the loading dialog
				 * and the refresh indicator, since it is reached from the timeout as well as from
				 * the button.
				 */
				private void scanStateChanged() {
			   					if( mnScanState == 0 )
			   					{
			   						mBtnScan.setText(getResources().getText(
									R.string.scanble_scan));
			   					};
			   				
			   					if( mnScanState == 1 )
			   					{
			   						mBtnScan.setText(getResources().getText(
									R.string.scanble_stopscan));
			   					};         			     
								if ( mnScanState == 2 )
								{
									 if (loading != null) {
											loading.dismiss();
											loading.cancel();
										}
									 tab2listviewRefresh.onPullDownRefreshComplete();
									 mBtnScan.setText(getResources().getText(
												R.string.scanble_redscan));
								}
				 }
				class ClickEvent implements View.OnClickListener {
					@Override
					public void onClick(View v) {
						// One listener serves both buttons and tells them apart by view identity.
						if (v == mBtnScan) {
				            if ( !mBluetoothAdapter.isEnabled() ) {
				                Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				                startActivityForResult(enableIntent, 3);
				            }
				            else
							 {
								 onBtnScan();
							 }
						}
						else if (v == bt_fanhui) {
							finish();
						}
					}
					
				}
				private void onBtnScan() {
			   	 // The button toggles: from 0 or 2 it clears the list and starts a new scan, and
			   	 // from 1 it stops the scan.
			   	 if(mnScanState == 0 || mnScanState==2)
			   	 {
			   	     // Clearing first means isDeviceExist removes duplicates only within the new
			   	     // scan, and results from an earlier scan disappear.
			   	     mDeviceList.clear();
			   	     tab2_adapter.notifyDataSetChanged(); 
					 Scaning();
					 mnScanState = 1;
					 scanStateChanged() ;		
					 tab2listviewRefresh.onPullDownRefreshComplete();
					 if (loading != null) {
							loading.dismiss();
							loading.cancel();
						}
			   	}else if( mnScanState == 1 )
			   	{
			   		 // Cancels the pending 10-second timeout. Otherwise a timeout from this scan
			   		 // could fire during a later scan, stop it early and set the state to 2.
			   		 mHandler.removeCallbacksAndMessages(null);
			   		 mBluetoothAdapter.stopLeScan(mLeScanCallback);
			   		 mnScanState = 2;
			   		scanStateChanged() ;
			   		tab2listviewRefresh.onPullDownRefreshComplete();
			   		if (loading != null) {
						loading.dismiss();
						loading.cancel();
					}
			   	}							
				}
				
				private void Scaning()
				{
					scanLeDevice(true);
				}
				private String PREFS_NAME = "BLE_Device";
				private String mstrRedName = "";
				private List<Doc> mDeviceList = new ArrayList<Doc>();
				 @SuppressLint("NewApi")
				 private void scanLeDevice(final boolean enable) {
					// The timeout is posted before the scan starts. A scan begun at time t stops
					// at t plus SCAN_PERIOD unless onBtnScan stops it first.
					if (enable) {
						Util.println("开始搜索");
						// stop the scan after SCAN_PERIOD
						mHandler.postDelayed(new Runnable() {
							@SuppressLint("NewApi")
							@Override
							public void run() {
								mBluetoothAdapter.stopLeScan(mLeScanCallback);
								mnScanState = 2;
								scanStateChanged();
							}
						}, SCAN_PERIOD);
						mBluetoothAdapter.startLeScan(mLeScanCallback);
					} else {
						Util.println("停止搜索");
						mBluetoothAdapter.stopLeScan(mLeScanCallback);
						mnScanState = 2;
						scanStateChanged();
					}
				 }
				 @SuppressLint("NewApi")
				private BluetoothAdapter.LeScanCallback mLeScanCallback = 
				    		new BluetoothAdapter.LeScanCallback() {
				        @Override
				        public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
				            // The callback fires again for each advertisement a device sends.
				            // Running on the UI thread keeps each check-then-add step on one
				            // thread, and the address check keeps one row per device. The name can
				            // be null, and the row then shows no name.
				            runOnUiThread(new Runnable() {
				                @Override
				                public void run() {
				                	String strName =  device.getName();
				                	Util.println("添加设备:" + strName);
				                	if( isDeviceExist( device.getAddress() ) == false )
				                	{
				                		Doc map = new Doc();
				                    	map.put("name",  device.getName());
				                    	map.put("address",  device.getAddress());
				                    	
				                    	mDeviceList.add( map );
				                    	tab2_adapter.notifyDataSetChanged(); 	
				                }
				                   

				        }
				    
				    });
				        }
				    };
				    /**
				     * Shows a loading dialog and runs the request on a new thread. It always sends
				     * a message with what 3 to mHandler, which dismisses the dialog on the UI
				     * thread. If getResult throws, msg.obj stays null.
				     */
				    private void putData(final String deviceID, final String name){
						loading = new LoadingDialog(this);
						loading.show();
						new Thread() {
							@Override
							public void run() {
								final Message msg = new Message();
										
											// Double-brace initialization: an anonymous HashMap
											// subclass whose instance initializer adds the request
											// fields.
											HashMap<String, Object> params = new HashMap<String, Object>() {
												{											
																put("action", "adddeveice");
																put("userid",app.getLoginUid());
																put("add_userid",app.getLoginUid());
																put("deveicetype",4);
																put("deveiceid",deviceID);
																put("fam_name",name);
																put("access_token","access_token");

															
											}
										};
											try {
												msg.obj = app
														.getResult(
																"https://app.service.example/act/json/deveice.jsp",
																params, null);
											} catch (Exception e) {
												if (loading != null) {
													loading.dismiss();
													loading.cancel();
												}
												tab2listviewRefresh.onPullDownRefreshComplete();
												e.printStackTrace();
												
											}
						

								msg.what = 3;
								mHandler.sendMessage(msg);
							}
						}.start();
		
					}
				 /**
				  * getItem returns the position and getItemId returns 0. A click handler gets its
				  * Doc from the name TextView tag, not from these methods.
				  */
				 public class ListView_shebei_Adapter extends BaseAdapter {
						private Context mContext;
						private List<Doc> listItems;		
						private LayoutInflater listContainer;
						private int itemViewResource;
						 private String nowtext = "";
						public ListView_shebei_Adapter(Context c, List<Doc> data, int resource) {
							mContext = c;
							listContainer = LayoutInflater.from(c);
							itemViewResource = resource;
							listItems = data;
						}		
						
						
						@Override
						public int getCount() {
							return listItems.size();
						}	
						@Override
						public Object getItem(int position) {
							return position;
						}
						@Override
						public long getItemId(int position) {
							return 0;
						}
						
					@Override
					public View getView(final int position, View convertView, ViewGroup parent) {
							ListItemView listItemView = null;
							// Inflates a row only when no recycled view is given and caches its
							// two TextViews in a ListItemView stored as the row tag, so reused
							// rows skip findViewById.
							if (convertView == null) {
								convertView = listContainer.inflate(itemViewResource, null);
							    listItemView = new ListItemView();
							    listItemView.name = (TextView) convertView.findViewById(R.id.name);
							    listItemView.address = (TextView) convertView.findViewById(R.id.address);
								convertView.setTag(listItemView);
							}else{
								listItemView = (ListItemView) convertView.getTag();
							}		
							final Doc post = listItems.get(position);	
							// The tag is reset on every bind, so a recycled row always points at
							// the Doc for its current position.
							listItemView.name.setTag(post);						
							listItemView.address.setText( post.get("address") );					
							listItemView.name.setText( post.get("name") );	
							return convertView;
						}											
					}
				 
					static class ListItemView{ 
						public TextView name;
						public TextView address;
						
					}
					 /**
					  * Linear search by address over the current list. It returns false on an
					  * empty list, and each call costs one comparison per device found so far.
					  */
					 private boolean isDeviceExist( String strAddress )
				    {
				    	int nSize = mDeviceList.size();
				    	for( int i = 0; i < nSize; i++ )
				    	{
				    		if( mDeviceList.get(i).get("address").equals( strAddress ) )
				    		{
				    			return true;
				    		}
				    	}
				    	return false;
				    }
					
					/**
					 * Removes only the space character; tabs and other whitespace stay, for
					 * example "a b\tc" becomes "ab\tc".
					 */
					public String removeAllSpace(String str) {
						String tmpstr = str.replace(" ", "");
						return tmpstr;
					}
					
					  
}
