/*
 * Collects a step count, distance and calorie figure for one chosen day and posts them to the
 * server. onCreate splits today's date into numbers and keeps them twice: currentTime holds today
 * as the upper bound, and mYear/mMonth/mDay hold the selected day. On submit, inputStatusOK checks
 * the fields and stores the parsed values in steps, distance and calorie. uploadData then sends
 * them from a background thread and posts message 131111 back to the handler. The handler shows
 * the reply, returns RESULT_OK on success and restores the submit button.
 */
package net.tortavia.app.ui;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obdetra.health.AppContext;
import com.obdetra.health.ui.activity.BaseActivity;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import net.velsaro.app.bean.Result;
import net.velsaro.app.common.StringUtils;
import net.velsaro.app.common.Util;

import yx.nianjia.com.cn.R;

/**
 * 运动记录输入的activity
 */
public class SportsRecord extends BaseActivity {

    private AppContext app;
    private Handler handler;
    private TextView tvSubmit, tvDate;
    /**
     * mMonth is 1-based (1–12), unlike DatePicker's 0-based month. steps, distance and calorie are
     * written by inputStatusOK and read by uploadData's thread, so validation must run first.
     */
    private int mYear, mMonth, mDay, steps, distance, calorie;
    private EditText etSteps, etDistance, etCalorie;
    /**
     * Today's date as the strings year, month and day. It is captured once in onCreate and later
     * serves as the upper bound in inputStatusOK.
     */
    private String[] currentTime;
    private ProgressBar progressBar;
    private SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (AppContext) getApplication();
        setContentView(R.layout.sports_input);
        tvSubmit = (TextView) findViewById(R.id.sports_input_tv_submit);
        tvDate = (TextView) findViewById(R.id.sports_input_tv_date); //日期
        etSteps = (EditText) findViewById(R.id.sports_input_et_steps);  //输入步数
        etDistance = (EditText) findViewById(R.id.sports_input_et_distance);  //输入距离
        etCalorie = (EditText) findViewById(R.id.sports_input_et_calorie);  //输入热量
        progressBar = (ProgressBar) findViewById(R.id.sports_input_progress);
        // Formatting as yyyy-MM-dd and splitting on "-" yields exactly three numeric parts;
        // parseInt accepts leading zeros, so "07" becomes 7.
        currentTime = dateFormat.format(
                new Date(new Date().getTime())).split("-");
        mYear = Integer.parseInt(currentTime[0]);
        mMonth = Integer.parseInt(currentTime[1]);
        mDay = Integer.parseInt(currentTime[2]);
        tvDate.setText(Util.getData(mYear, mMonth, mDay));

        // Created in onCreate, so it handles messages on the main thread where views may be
        // touched. A null obj means the request threw before a result was set. Either way the
        // progress bar is hidden and submit becomes clickable again, undoing the
        // setClickable(false) done before upload.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 131111) {
                    if (msg.obj != null) {
                        Result res = (Result) msg.obj;
                        Util.toastS(SportsRecord.this, res.getMessage());
                        if (res.OK()) {
                            setResult(RESULT_OK);
                            finish();
                        }
                    } else {
                        Util.toastS(SportsRecord.this, R.string.load_failed);
                    }
                    progressBar.setVisibility(View.GONE);
                    tvSubmit.setClickable(true);
                }
            }
        };
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sports_input_tv_title:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.sports_input_ll_date:
                // DatePickerDialog months are 0-based: with mMonth 3 the dialog opens at 2, and
                // picking that month returns monthOfYear 2, which is stored back as 3.
                DatePickerDialog datePicker = new DatePickerDialog(this,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view,
                                                  int year, int monthOfYear, int dayOfMonth) {
                                mYear = year;
                                mMonth = monthOfYear + 1;
                                mDay = dayOfMonth;
                                tvDate.setText(Util.getData(mYear,
                                        mMonth, mDay));
                            }
                        }, mYear, mMonth - 1, mDay);
                datePicker.setCancelable(true);
                datePicker.setCanceledOnTouchOutside(true);
                datePicker.show();
                break;
            case R.id.sports_input_tv_submit:
                if (inputStatusOK()) {
                    // Disabled before the thread starts so repeated taps cannot send the same
                    // record twice; only the handler turns it back on.
                    tvSubmit.setClickable(false);
                    uploadData();
                }
                break;
        }
    }

    /**
     * Does the network call off the UI thread. The message is obtained before the try, so even if
     * building params or the request throws, the handler still receives a message (obj null) and
     * resets the screen.
     */
    public void uploadData() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                Message msg = handler.obtainMessage(131111);
                try {
                    HashMap<String, Object> params = new HashMap<String, Object>() {
                        {
                            put("action", "addsportdata");
                            // The date text from Util.getData is URL-encoded as UTF-8; the three
                            // numbers are put as ints.
                            put("uploadtime", URLEncoder.encode(Util.getData(mYear, mMonth, mDay), "utf-8"));
                            put("bushu", steps);
                            put("distance", distance);
                            put("kcal", calorie);
                        }
                    };
                    msg.obj = app.getResult("https://app.example/app_api/v2.4.1/json_201411/sports.jsp", params, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.sendMessage(msg);
            }
        }).start();
        // Shown on the calling thread right after the worker starts; the handler hides it again.
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Checks steps, distance, calorie, then the date, in that order, and stops at the first
     * failure with a toast and false. It also stores each parsed number in its field, which
     * uploadData relies on.
     */
    public boolean inputStatusOK() {
        String st = "";
        st = etSteps.getText().toString().trim();
        if (StringUtils.isEmpty(st)) {
            Util.toastL(this, "请输入步数");
            return false;
        } else {
            try {
                steps = Integer.parseInt(st);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                Util.toastL(this, "步数数据格式有误");
                return false;
            }
            // Accepted range is 1–99999: "0" and "100000" parse but are rejected here, while "abc"
            // was already rejected by the NumberFormatException branch.
            if (steps <= 0 || steps > 99999) {
                Util.toastL(this, "步数不在正常范围");
                return false;
            } else {
                st = etDistance.getText().toString().trim();
                if (StringUtils.isEmpty(st)) {
                    Util.toastL(this, "请输入距离");
                    return false;
                } else {
                    try {
                        distance = Integer.parseInt(st);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        Util.toastL(this, "距离数据格式有误");
                        return false;
                    }
                    if (distance <= 0 || distance > 99999) {
                        Util.toastL(this, "距离不在正常范围");
                        return false;
                    } else {
                        st = etCalorie.getText().toString().trim();
                        if (StringUtils.isEmpty(st)) {
                            Util.toastL(this, "请输入热量");
                            return false;
                        } else {
                            try {
                                calorie = Integer.parseInt(st);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                                Util.toastL(this, "热量数据格式有误");
                                return false;
                            }
                            // Calories use a tighter range than steps and distance: 1–1999.
                            if (calorie <= 0 || calorie > 1999) {
                                Util.toastL(this, "热量不在正常范围");
                                return false;
                            } else {
                                // Compares the chosen day with today one field at a time. A later
                                // year fails. In the same year, a later month fails, and in the
                                // same month a later day fails. An earlier year returns true
                                // without looking at month or day.
                                if (mYear > Integer.parseInt(currentTime[0])) {
                                    Util.toastL(this, "日期不能超过今天");
                                    return false;
                                } else {
                                    if (mYear == Integer.parseInt(currentTime[0])) {
                                        if (mMonth > Integer.parseInt(currentTime[1])) {
                                            Util.toastL(this, "日期不能超过今天");
                                            return false;
                                        } else {
                                            if (mMonth == Integer.parseInt(currentTime[1])
                                                    && (mDay > Integer.parseInt(currentTime[2]))) {
                                                Util.toastL(this, "日期不能超过今天");
                                                return false;
                                            } else {
                                                return true;
                                            }
                                        }
                                    } else {
                                        return true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Back behaves like the title click: it returns RESULT_CANCELED, finishes, and returns true so
     * the event is consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


}
