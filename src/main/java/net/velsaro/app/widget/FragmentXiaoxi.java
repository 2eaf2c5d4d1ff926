/*
 * Displays weather for the current family member's area and a task card fetched from a server, and
 * sends the user's answer to the task back. onCreate reads the family JSON from the arguments and
 * the member from MyFamily.currentMember, then derives a numeric area code. onCreateView and
 * changeData show weather for that code, starting LoadWeatherAsynctask when none is held. Task
 * data comes from loadTask on a worker thread through the handler, which fills the card and wires
 * the buttons. A button press may open another screen, then calls optTask, whose reply returns
 * through the same handler and can trigger a refreshing loadTask; these paths write to the view
 * fields, so views must be inflated first.
 */
package net.velsaro.app.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Date;
import java.util.HashMap;

import com.obdetra.health.AppContext;
import net.tortavia.app.AppException;
import net.tortavia.app.BitmapManager.BitmapManager;
import com.obdetra.health.ui.activity.AddFamilyMember;
import net.tortavia.app.ui.FriendSterNew;
import net.tortavia.app.ui.MyFamily;
import net.tortavia.app.ui.PhoneCareService;
import net.tortavia.app.ui.TweetDetailsNew;
import net.velsaro.app.api.ApiClient;
import net.velsaro.app.bean.Result;
import net.velsaro.app.bean.Weather;
import net.velsaro.app.common.StringUtils;
import net.velsaro.app.common.Util;

import org.json.JSONException;
import org.json.JSONObject;

import yx.nianjia.com.cn.R;

public class FragmentXiaoxi extends Fragment
{
    private AppContext app;
    /**
     * Member whose area and phone number are used; set in onCreate and replaced by changeData.
     */
    private JSONObject dataObject;

    private TextView tvCity, tvTemperature, tvWeather, tvWind,
    tvMissionContent, tvMissionTitle;
    private ImageView ivWeather, ivMissionLogo;
    private Button btnNow, btnLater;
    private Context context;
    /**
     * Weather already fetched, keyed by the area code built from a member's province, city and
     * area.
     */
    private SparseArray<Weather> weatherMap;
    private Weather weather;
    private String proviceNames[];
    /**
     * Area code of the current member, province*10000 + city*100 + area; LoadWeatherAsynctask
     * compares its own code against it to decide whether its result is still wanted.
     */
    private int cityCode;
    private BitmapManager bmpManager;
    /**
     * Last task JSON delivered to the handler; kept so a recreated view can show the card without
     * refetching, and read by the button listeners at click time.
     */
    private JSONObject taskDataObject;
    /**
     * Family JSON parsed from the "arguments" string; its fs_id is needed when a task jumps to
     * adding a family member.
     */
    private JSONObject familyDataObject;
    /**
     * Seconds since the epoch from the task's refresh_time, or the current time when that field is
     * absent.
     */
    private long refreshTime;
    
    /**
     * Stores the data under the "arguments" key that onCreate reads back, so it travels in the
     * fragment's arguments bundle.
     */
    public static FragmentXiaoxi newInstance(String data)
    {
        FragmentXiaoxi fc = new FragmentXiaoxi();
        Bundle b = new Bundle();
        b.putString("arguments", data);
        fc.setArguments(b);
        return fc;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        bmpManager = new BitmapManager(BitmapFactory.decodeResource(getResources(), R.drawable.user));
        weatherMap = new SparseArray<Weather>();
        proviceNames = new String[Weather.map.keySet().size()];
        Weather.map.keySet().toArray(proviceNames);
        try
        {
            // If this parse throws, the lines after it are skipped, leaving dataObject null and
            // cityCode 0, so no weather load starts later.
            familyDataObject = new JSONObject(getArguments().getString("arguments"));
            dataObject = MyFamily.currentMember;
            // With all defaults (province 10101, city 1, area 0) the code is 10101*10000 + 1*100 +
            // 0 = 101010100.
            cityCode = dataObject.optInt("mem_province", 10101) * 10000 + 
             dataObject.optInt("mem_city", 1) * 100 + dataObject.optInt("mem_area", 0);
            weather = weatherMap.get(cityCode);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        catch (NullPointerException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Binds the views, then fills weather from the held Weather or starts a load, and fills the
     * task card from the held taskDataObject or starts a non-refreshing loadTask.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        context = inflater.getContext();
        app = (AppContext)context.getApplicationContext();
        View v = inflater.inflate(R.layout.my_family_index, null);
        tvCity = (TextView)v.findViewById(R.id.family_tv_city);
        tvTemperature = (TextView)v.findViewById(R.id.family_tv_temperature);
        tvWeather = (TextView)v.findViewById(R.id.family_tv_weather);
        tvWind = (TextView)v.findViewById(R.id.family_tv_wind);
        ivWeather = (ImageView)v.findViewById(R.id.family_iv_weather);
        tvMissionContent = (TextView)v.findViewById(R.id.family_tv_mission_content);
        tvMissionTitle = (TextView)v.findViewById(R.id.family_tv_mission_title);
        ivMissionLogo = (ImageView)v.findViewById(R.id.family_iv_mission_logo);
        btnNow = (Button)v.findViewById(R.id.family_btn_now);
        btnLater = (Button)v.findViewById(R.id.family_btn_later);
        if (weather != null)
        {
            tvCity.setText(" " + weather.city);
            // temp1 and temp2 must be integer text once the ℃ sign is removed; parseInt throws
            // otherwise.
            int temp1 = Integer.parseInt(weather.temp1.replace("℃", ""));
            int temp2 = Integer.parseInt(weather.temp2.replace("℃", ""));
            // Puts the lower value first: temp1 "12℃" and temp2 "5℃" give 5 < 12, so the text is
            // "5℃~12℃".
            if (temp2 < temp1)
                tvTemperature.setText(weather.temp2 + "~" + weather.temp1);
            else
                tvTemperature.setText(weather.temp1 + "~" + weather.temp2);
            tvWeather.setText(weather.weather1);
            tvWind.setText(weather.wind1 + "，风力" + weather.fl1);
            ivWeather.setImageResource(weather.img1);
        }
        else if (dataObject != null)
        {
            new LoadWeatherAsynctask().execute(cityCode);
        }
        // Without a held task whose type is true, the else branch fetches one, including when a
        // held task has type false.
        if (taskDataObject != null && taskDataObject.optBoolean("type", false))
        {
            tvMissionTitle.setText(taskDataObject.optString("title"));
            String imgUrl = taskDataObject.optString("pic_file");
            if (!StringUtils.isEmpty(imgUrl) && imgUrl.startsWith("http://"))
            {
                bmpManager.loadBitmap(imgUrl, ivMissionLogo);
            }
            // opt_type picks the card state: 0 shows the summary and one button that performs the
            // task's jump, 1 shows a finished text with no buttons, 2 shows two buttons; any other
            // value sets the title only and leaves content and buttons as they were.
            if (taskDataObject.optInt("opt_type", 0) == 0)
            {
                tvMissionContent.setText(taskDataObject.optString("summary"));
                btnNow.setVisibility(View.VISIBLE);
                btnLater.setVisibility(View.GONE);
                btnNow.setText("现在就去");
                btnLater.setText("下次再去");
                // optType 2 makes the listener perform the jump before reporting, and 131114 is
                // the message code the handler receives with the report's result.
                btnNow.setOnClickListener(getOptListener(taskDataObject.optInt("content_user_id"), 2, 131114));
            }
            else if (taskDataObject.optInt("opt_type", 0) == 1)
            {
                tvMissionContent.setText("完成关爱分享！");
                btnNow.setVisibility(View.GONE);
                btnLater.setVisibility(View.GONE);
            }
            else if (taskDataObject.optInt("opt_type", 0) == 2)
            {
                tvMissionContent.setText("完成关爱分享了吗？");
                btnNow.setVisibility(View.VISIBLE);
                btnLater.setVisibility(View.VISIBLE);
                btnNow.setText("完成了");
                btnLater.setText("还没有");
                btnNow.setOnClickListener(getOptListener(taskDataObject.optInt("content_user_id"), 1, 131113));
                // Both buttons report with different optType values and message codes; of the
                // action replies, only the 131113 one is shown to the user as a toast.
                btnLater.setOnClickListener(getOptListener(taskDataObject.optInt("content_user_id"), 0, 131115));
            }
        }
        else
        {
            // Passes isRefresh false, unlike the reloads after a task action or a stale task,
            // which pass true.
            loadTask(false);
        }
        return v;
    }

    /**
     * Switches to another member: recomputes cityCode as onCreate does and shows held weather or
     * loads it. newObject must be non-null and onCreateView must have run, since it is read and
     * the text views are written without checks.
     */
    public void changeData(JSONObject newObject)
    {
        dataObject = newObject;
        cityCode = dataObject.optInt("mem_province", 10101) * 10000 + 
                dataObject.optInt("mem_city", 1) * 100 + dataObject.optInt("mem_area", 0);
        weather = weatherMap.get(cityCode);
        if (weather != null)
        {
            tvCity.setText(" " + weather.city);
            int temp1 = Integer.parseInt(weather.temp1.replace("℃", ""));
            int temp2 = Integer.parseInt(weather.temp2.replace("℃", ""));
            if (temp2 < temp1)
                tvTemperature.setText(weather.temp2 + "~" + weather.temp1);
            else
                tvTemperature.setText(weather.temp1 + "~" + weather.temp2);
            tvWeather.setText(weather.weather1);
            tvWind.setText(weather.wind1 + "，风力" + weather.fl1);
            ivWeather.setImageResource(weather.img1);
        }
        else if (dataObject != null)
        {
            new LoadWeatherAsynctask().execute(cityCode);
        }
    }

    /**
     * Builds a click listener that, for optType 2, opens the screen chosen by the task's
     * jump_type, then sends the report via optTask with the given content id, opt type and message
     * code.
     */
    private View.OnClickListener getOptListener(final int contentId, final int optType, final int action)
    {
        return new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Both objects are read when the click happens, not when the listener was built,
                // so a newer task or member replaces the old values.
                if (taskDataObject == null || dataObject == null)
                    return;
                if (optType == 2)
                {
                    // A jump_type outside 0 to 4 opens nothing, but the report below is still
                    // sent.
                    switch (taskDataObject.optInt("jump_type", 0))
                    {
                        case 0:
                            // With no number on record the dialer opens empty; otherwise it is
                            // prefilled through a tel: URI.
                            String tel = dataObject.optString("mem_mobile");
                            if (StringUtils.isEmpty(tel))
                                startActivity(new Intent(Intent.ACTION_DIAL));
                            else
                                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel)));
                            break;
                        case 1:
                            Intent intent = new Intent(context, FriendSterNew.class);
                            intent.putExtra("fsid", taskDataObject.optInt("jump_id"));
                            startActivity(intent);
                            break;
                        case 2:
                            intent = new Intent(context, TweetDetailsNew.class);
                            // The extra is JSON text built by concatenation, e.g. jump_id 42 gives
                            // {"art_id":42}; optInt yields 0 when jump_id is missing.
                            intent.putExtra("tweet", "{\"art_id\":" + taskDataObject.optInt("jump_id") + "}");
                            startActivity(intent);
                            break;
                        case 3:
                            intent = new Intent(context, PhoneCareService.class);
                            // The page URL carries the logged-in user's id as its userid query
                            // parameter.
                            intent.putExtra("http", "https://tb.cn/P6yJEmx?userid=" + app.getLoginUid());
                            intent.putExtra("title", "关爱超市");
                            startActivity(intent);
                            break;
                        case 4:
                            // Without family data there is no fs_id to pass, so a toast replaces
                            // the jump.
                            if (familyDataObject != null)
                            {
                                intent = new Intent(context, AddFamilyMember.class);
                                intent.putExtra("fsid", familyDataObject.optInt("fs_id"));
                                startActivity(intent);
                            }
                            else
                            {
                                Util.toastS(context, "没有家庭数据");
                            }
                            break;
                    }
                }
                // Runs after the jump and on its own thread, so the new activity starts without
                // waiting for the network reply.
                optTask(contentId, optType, action);
            }
        };
    }
    
    /**
     * Built on the thread that constructs the fragment, so handleMessage runs on that thread's
     * looper rather than on the worker threads of loadTask and optTask.
     */
    private Handler handler = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                // Action replies carry a Result, or null when the request threw; a successful one
                // triggers a refreshing reload of the task.
                case 131114:
                    if (msg.obj != null)
                    {
                        Result result = (Result) msg.obj;
                        if (result.OK())
                            loadTask(true);
                    }
                    break;
                // Shows the server's message whether or not the action succeeded.
                case 131113:
                    if (msg.obj != null)
                    {
                        Result result = (Result) msg.obj;
                        Util.toastS(context, result.getMessage());
                        if (result.OK())
                            loadTask(true);
                    }
                    break;
                case 131115:
                    if (msg.obj != null)
                    {
                        Result result = (Result) msg.obj;
                        if (result.OK())
                            loadTask(true);
                    }
                    break;
                case 131112:
                    if (msg.obj != null)
                    {
                        // A null obj means the fetch threw, and the card is left as it was.
                        taskDataObject = (JSONObject) msg.obj;
                        if (taskDataObject.optBoolean("type", false))
                        {
                            tvMissionTitle.setText(taskDataObject.optString("title"));
                            String imgUrl = taskDataObject.optString("pic_file");
                            if (!StringUtils.isEmpty(imgUrl) && imgUrl.startsWith("http://"))
                            {
                                bmpManager.loadBitmap(imgUrl, ivMissionLogo);
                            }
                            if (taskDataObject.optInt("opt_type", 0) == 0)
                            {
                                tvMissionContent.setText(taskDataObject.optString("summary"));
                                btnNow.setVisibility(View.VISIBLE);
                                btnLater.setVisibility(View.GONE);
                                btnNow.setText("现在就去");
                                btnLater.setText("下次再去");
                                btnNow.setOnClickListener(getOptListener(taskDataObject.optInt("content_user_id"), 2, 131114));
                            }
                            else if (taskDataObject.optInt("opt_type", 0) == 1)
                            {
                                tvMissionContent.setText("完成关爱分享！");
                                btnNow.setVisibility(View.GONE);
                                btnLater.setVisibility(View.GONE);
                            }
                            else if (taskDataObject.optInt("opt_type", 0) == 2)
                            {
                                tvMissionContent.setText("完成关爱分享了吗？");
                                btnNow.setVisibility(View.VISIBLE);
                                btnLater.setVisibility(View.VISIBLE);
                                btnNow.setText("完成了");
                                btnLater.setText("还没有");
                                btnNow.setOnClickListener(getOptListener(taskDataObject.optInt("content_user_id"), 1, 131113));
                                btnLater.setOnClickListener(getOptListener(taskDataObject.optInt("content_user_id"), 0, 131115));
                            }
                            long currentTime = new Date().getTime();
                            // A missing refresh_time defaults to now, so the age is 0 and no
                            // reload follows; with refresh_time 1000 and now 50000 s, the age
                            // 49000 exceeds 43200 and a refresh runs if the network is up.
                            refreshTime = taskDataObject.optLong("refresh_time", currentTime / 1000);
                            // reload when the cached task is older than 12 hours
                            if (currentTime / 1000 - refreshTime > 43200 && app.isNetworkConnected())
                            {
                                loadTask(true);
                            }
                        }
                        else
                        {
                            // With type false the card is not filled; the msg field is shown, or
                            // the unknow_error string when msg is absent.
                            Util.toastS(context, taskDataObject.optString("msg", context.getString(R.string.unknow_error)));
                        }
                    }
                    break;
            }

            super.handleMessage(msg);
        }
    };
    
    /**
     * Fetches weather for one area code on a background thread and, on completion, caches it and
     * shows it only if that code is still the current one.
     */
    private class LoadWeatherAsynctask extends AsyncTask<Integer, Integer, Boolean>
    {
        private Weather loaded;
        private int code;

        @Override
        protected void onPostExecute(Boolean result)
        {
            // result is true exactly when getWeather returned without throwing AppException.
            if (result)
                weatherMap.append(code, loaded);
            // A result for a member that is no longer current is cached but not shown.
            if (code != cityCode)
            {
                super.onPostExecute(result);
                return;
            }
            // Reached when this load is for the current code, also after a failure, where loaded
            // is null and the toast below fires.
            weather = loaded;
            if (weather != null)
            {
                tvCity.setText(" " + weather.city);
                int temp1 = Integer.parseInt(weather.temp1.replace("℃", ""));
                int temp2 = Integer.parseInt(weather.temp2.replace("℃", ""));
                if (temp2 < temp1)
                    tvTemperature.setText(weather.temp2 + "~" + weather.temp1);
                else
                    tvTemperature.setText(weather.temp1 + "~" + weather.temp2);
                tvWeather.setText(weather.weather1);
                tvWind.setText(weather.wind1 + "，风力" + weather.fl1);
                ivWeather.setImageResource(weather.img1);
            }
            else
            {
                Util.toastS(context, "天气加载失败");
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(Integer... values)
        {

            super.onProgressUpdate(values);
        }

        /**
         * On AppException nothing is loaded, so onPostExecute sets weather to null and reports
         * failure by checking weather, not the Boolean result.
         */
        @Override
        protected Boolean doInBackground(Integer... params)
        {
            boolean b = false;
            try
            {
                // Set before the call so onPostExecute can compare it with cityCode even if
                // getWeather throws.
                code = params[0];
                loaded = ApiClient.getWeather(app, params[0]);
                // onPostExecute stores whatever getWeather returned in the map, so later lookups
                // for this code reuse it instead of reloading.
                b = true;
            }
            catch (AppException e)
            {
                e.printStackTrace();
            }
            return b;
        }
    }
    
    /**
     * Fetches the task JSON for the logged-in user on a new thread and posts it to the handler as
     * message 131112, passing isRefresh through to app.getJSONObject. Views are touched only in
     * the handler, not on this thread.
     */
    public void loadTask(final boolean isRefresh)
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // Obtained before the request so a message is sent even when the request fails,
                // carrying a null obj.
                Message msg = handler.obtainMessage(131112);
                // Built from the user id, so the key differs per logged-in user.
                final String key = "gettask" + app.getLoginUid();
                final HashMap<String, Object> params = new HashMap<String, Object>()
                {
                    {
                        put("action", "gettask");
                        put("userid", app.getLoginUid());
                        put("pic", "all");
                    }
                };
                try
                {
                    msg.obj = app.getJSONObject(key, "https://app.example/act/json/task.jsp", isRefresh, params);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Reports the user's answer to the current task on a new thread; the Result is posted with
     * what set to action so the matching handler case runs.
     */
    private void optTask(final int contentId, final int optType, final int action)
    {
        
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // Using action as the message code ties each reply to the button that sent it:
                // 131114, 131113 or 131115.
                Message msg = handler.obtainMessage(action);
                final HashMap<String, Object> params = new HashMap<String, Object>()
                {
                    {
                        put("action", "opttask");
                        put("userid", app.getLoginUid());
                        put("content_user_id", contentId);
                        put("opt_type", optType);
                    }
                };
                try
                {
                    // Any exception leaves obj null, and each handler case for action replies then
                    // does nothing.
                    msg.obj = app.getResult("https://app.example/act/json/task.jsp", 
                                            params, null);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                handler.sendMessage(msg);
            }
        }).start();
    }
}
