/*
 * Runs as an Android started service that, three seconds after it is created, registers itself for
 * GPS location updates no more often than every two hours and after at least 10 metres of
 * movement. Each fix it receives is shown as a toast and logged through debug. onDestroy cancels a
 * registration still pending on mHandler and removes the listener. Binding is not supported, since
 * onBind returns null.
 */
package net.tortavia.app.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

public class MyService extends Service implements LocationListener
{

    private static final String TAG = "MyService";
    LocationManager manager;

    /**
     * Created with the service, so it runs posted work on the service's main thread; the callback
     * returns false, leaving messages to normal dispatch.
     */
    public Handler mHandler = new Handler(new Handler.Callback()
    {

        @Override
        public boolean handleMessage(Message msg)
        {
            return false;
        }
    });

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        debug("***  onStartCommand  ***");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        debug("************* service  onCreate *************");
        // Must be set before the delayed runnable below runs, since that runnable and onDestroy
        // both use manager.
        manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Toast.makeText(getApplicationContext(), "MyService onCreate", Toast.LENGTH_SHORT).show();
        // 延时
        mHandler.postDelayed(new Runnable()
        {

            @Override
            public void run()
            {
                // 2 * 60 * 60 * 1000L is 7,200,000 ms, two hours; the L keeps the product in long
                // arithmetic, and 10 is the minimum distance in metres.
                manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2 * 60 * 60 * 1000L, 10, MyService.this);// 2小时进行一次定位
            }
        }, 3000);

    }

    @Override
    public void onDestroy()
    {
        // A null token removes every pending callback, so a service destroyed within three seconds
        // never registers for updates.
        mHandler.removeCallbacksAndMessages(null);
        manager.removeUpdates(this);
        super.onDestroy();
    }

    /*定位代码*/
    @Override
    public void onLocationChanged(Location location)
    {
        Toast.makeText(this, "Location:", Toast.LENGTH_LONG).show();
        debug("得到的location:" + location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras)
    {

    }

    @Override
    public void onProviderEnabled(String provider)
    {

    }

    @Override
    public void onProviderDisabled(String provider)
    {

    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    public static void debug(String msg)
    {
        // Every message goes under the fixed tag "log-d", not TAG.
        Log.d("log-d", msg);
    }

}
