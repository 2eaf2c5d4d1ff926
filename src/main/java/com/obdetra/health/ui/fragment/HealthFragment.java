/*
 * Home health screen that shows the weather for a chosen city, up to four family members in a
 * grid, and five charts (blood pressure, glucose, steps, heart rate, sleep) for the member at
 * index 0 of the list. Work goes through a presenter: onViewCreated asks it for the weather, the
 * location and the family list. The family callback then asks for that member's statistics, and
 * the statistics callback fills the charts. userModels is shared by every handler: index 0 is the
 * member whose id each detail page receives, and a tap in the grid reorders it. The refresh
 * spinner starts on and goes off when the family load fails or is empty, or when the statistics
 * finish.
 */
package com.obdetra.health.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdetra.health.data.sp.UserSP;
import com.obdetra.health.model.HealthStatisticsModel;
import com.obdetra.health.model.HealthUserModel;
import com.obdetra.health.model.WeatherModel;
import com.obdetra.health.presenter.HealthPresenter;
import com.obdetra.health.presenter.HealthPresenterImpl;
import com.obdetra.health.ui.activity.BloodGlucoseActivity;
import com.obdetra.health.ui.activity.BloodPressureActivity;
import com.obdetra.health.ui.activity.ChooseCityActivity;
import com.obdetra.health.ui.activity.FamilyGroupMemberActivity;
import com.obdetra.health.ui.activity.HeartRateActivity;
import com.obdetra.health.ui.activity.LocationView;
import com.obdetra.health.ui.activity.SleepActivity;
import com.obdetra.health.ui.activity.SosManageCheckActivity;
import com.obdetra.health.ui.activity.SportActivity;
import com.obdetra.health.ui.adapter.HealthPersonAdapter;
import com.obdetra.health.ui.view.HealthView;
import com.obdetra.health.utils.ContextUtil;
import com.obdetra.health.utils.DateUtil;
import com.obdetra.health.view.CurveChartView;
import com.obdetra.health.view.MyGridView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.tortavia.app.ui.ExperienceReportActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import yx.nianjia.com.cn.R;

@ContentView(R.layout.fragment_health)
public class HealthFragment extends BaseFragment implements HealthView {

    @ViewInject(R.id.tv_weather_city)
    TextView tvWeatherCity;
    @ViewInject(R.id.tv_weather_describe)
    TextView tvWeatherDescribe;
    @ViewInject(R.id.tv_weather_text)
    TextView tvWeatherText;
    @ViewInject(R.id.imgv_weather_bg)
    ImageView imgvWeatherBg;
    @ViewInject(R.id.gv_person)
    MyGridView gvPerson;
    @ViewInject(R.id.curveChartBloodPressure)
    CurveChartView curveChartBloodPressure;
    @ViewInject(R.id.curveChartBloodGlucose)
    CurveChartView curveChartBloodGlucose;
    @ViewInject(R.id.tv_blood_pressure_no_data)
    TextView tvBloodPressureNoData;
    @ViewInject(R.id.tv_blood_glucose_no_data)
    TextView tvBloodGlucoseNoData;


    /**
     * Passed as the request code when opening the family member page; onActivityResult compares it
     * to reload the family list.
     */
    private final int RESULT_CODE_SWITCH_USER = 1;

    /**
     * Built in onViewCreated and reporting back through the HealthView callbacks below; every load
     * goes through it.
     */
    private HealthPresenter healthPresenter;

    /**
     * Null until the first non-empty family load. It holds at most five entries, the fifth an
     * empty placeholder. Index 0 is the current member.
     */
    private List<HealthUserModel> userModels;
    /**
     * Rebuilt on each family load. The grid tap handler notifies it after it reorders userModels
     * in place.
     */
    private HealthPersonAdapter healthPersonAdapter;

    @ViewInject(R.id.curveChartSteps)
    CurveChartView curveChartSteps;

    @ViewInject(R.id.curveChartHeartRate)
    CurveChartView curveChartHeartRate;

    @ViewInject(R.id.curveChartSleep)
    CurveChartView curveChartSleep;

    @ViewInject(R.id.tv_steps_no_data)
    TextView tvStepsNoData;
    @ViewInject(R.id.tv_heart_rate_no_data)
    TextView tvHeartRateNoData;
    @ViewInject(R.id.tv_sleep_no_data)
    TextView tvSleepNoData;
    @ViewInject(R.id.refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Starts from the saved value, falls back to a fixed default, and is replaced by the city
     * picker's result.
     */
    private String city;
    /**
     * Request code for the city picker; onActivityResult uses it to read the returned city.
     */
    private final int RESULT_CODE_SWITCH_CITY = 2;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter must exist before refreshCityAndWeather, which asks it for weather.
        healthPresenter = new HealthPresenterImpl(getContext(), this);
        // Guides and the refresh listener are set before any data can arrive. The spinner turned
        // on there stays on until a family or statistics callback clears it.
        initChartView();
        city = UserSP.getCity(getContext());
        // An empty saved city is replaced here, so this call always takes the branch that loads
        // weather.
        if (TextUtils.isEmpty(city)) city = "深圳";
        refreshCityAndWeather();
        healthPresenter.startLocation();
        healthPresenter.loadFamilyPerson();
    }

    /**
     * Writes the city label and requests weather, or clears the weather text when there is no
     * city.
     */
    private void refreshCityAndWeather() {

        // city is null only when the picker returned without a city extra; then no weather is
        // requested and the label asks for a choice.
        if (city != null) {
            tvWeatherCity.setText(city + getString(R.string.city_switch_label));
            healthPresenter.loadWeather(city);
        } else {
            tvWeatherCity.setText(getString(R.string.city_please_choose_city_label));
            tvWeatherText.setText("");
            tvWeatherDescribe.setText("");
        }
    }

    /**
     * Each chart gets horizontal guide lines from two parallel lists, so a label sits at the same
     * index as its value, e.g. 90f pairs with 90mmHg and 120f with 120mmHg.
     */
    private void initChartView() {
        List<Float> bloodPressureGuideValues = Arrays.asList(90f, 120f);
        List<String> bloodPressureGuideTitles = Arrays.asList("90mmHg", "120mmHg");
        curveChartBloodPressure.setGuidesValue(bloodPressureGuideValues);
        curveChartBloodPressure.setGuidesTitle(bloodPressureGuideTitles);

        List<Float> bloodGlucoseGuideValues = Arrays.asList(3.9f, 6.1f);
        List<String> bloodGlucoseGuideTitles = Arrays.asList("3.9mmol/L", "6.1mmol/L");
        curveChartBloodGlucose.setGuidesValue(bloodGlucoseGuideValues);
        curveChartBloodGlucose.setGuidesTitle(bloodGlucoseGuideTitles);

        List<Float> stepsGuideValues = Arrays.asList(8000f);
        List<String> stepsGuideTitles = Arrays.asList("8000步");
        curveChartSteps.setGuidesValue(stepsGuideValues);
        curveChartSteps.setGuidesTitle(stepsGuideTitles);

        List<Float> heartRateGuideValues = Arrays.asList(60f, 100f);
        List<String> heartRateGuideTitles = Arrays.asList("60次", "100次");
        curveChartHeartRate.setGuidesValue(heartRateGuideValues);
        curveChartHeartRate.setGuidesTitle(heartRateGuideTitles);

        List<Float> sleepGuideValues = Arrays.asList(8f);
        List<String> sleepGuideTitles = Arrays.asList("8小时");
        curveChartSleep.setGuidesValue(sleepGuideValues);
        curveChartSleep.setGuidesTitle(sleepGuideTitles);

        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);
        swipeRefreshLayout.setRefreshing(true);
    }

    /**
     * Fills the weather text, the temperature range and the background from one presenter result.
     */
    @Override
    public void loadWeatherSuccess(WeatherModel weatherModel) {
        tvWeatherText.setText(weatherModel.getText());
        // Gives low~high℃ followed by a space and the weekday name, e.g. 18~26℃ and the day.
        String weatherDescribe = weatherModel.getLowTemperature() + "~" + weatherModel.getHighTemperature() + "℃ " + DateUtil.getWeekName();
        tvWeatherDescribe.setText(weatherDescribe);

        // Codes not listed, such as 33, 37 or any above 38, fall to default and get the sunny
        // background, as 0 to 3 do.
        switch (weatherModel.getCode()) {
            case 0://Sunny 晴
            case 1:
            case 2:
            case 3:
                imgvWeatherBg.setImageResource(R.mipmap.bg_weather_sunny_day);
                break;
            case 38:
                imgvWeatherBg.setImageResource(R.mipmap.bg_weather_hyperthermia);//高温天气
                break;

            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                imgvWeatherBg.setImageResource(R.mipmap.bg_weather_windy);
                break;

            case 9://Overcast阴
                imgvWeatherBg.setImageResource(R.mipmap.bg_weather_overcast);
                break;

            case 10://Shower 阵雨
                imgvWeatherBg.setImageResource(R.mipmap.bg_weather_rain);
                break;

            case 11://Thundershower雷阵雨
            case 12:
                imgvWeatherBg.setImageResource(R.mipmap.bg_weather_thundershower);
                break;

            case 13://Rain 雨
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
                imgvWeatherBg.setImageResource(R.mipmap.bg_weather_rain);
                break;
            case 20://Snow雪
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
                imgvWeatherBg.setImageResource(R.mipmap.bg_weather_snow);
                break;
            case 26://floatingsand浮尘
            case 27://sandstorm沙尘暴
            case 28:
            case 29:
                imgvWeatherBg.setImageResource(R.mipmap.bg_weather_duststorm);
                break;
            case 30://Fog雾
            case 31://Haze霾
            case 32:
            case 34:
            case 35:
            case 36:
                imgvWeatherBg.setImageResource(R.mipmap.bg_weather_haze);
                break;
            default:
                imgvWeatherBg.setImageResource(R.mipmap.bg_weather_sunny_day);
        }

    }

    /**
     * No work is needed here; the spinner is stopped by the family and statistics callbacks.
     */
    @Override
    public void loadWeatherDone() {

    }

    /**
     * Rebuilds the grid from the server list and starts the statistics load for its first member.
     */
    @Override
    public void loadFamilyPersonSuccess(List<HealthUserModel> users) {
        // With no members the spinner stops, no statistics are requested, and userModels keeps
        // whatever it held before.
        if (users == null || users.size() == 0) {
            swipeRefreshLayout.setRefreshing(false);
            return;
        }
        // A new list each time, so a pull or a return from the family page drops any order set by
        // earlier taps.
        userModels = new ArrayList<>();
        // Keeps at most four members: with 6 members, subList(0, 4) keeps indices 0 to 3, and with
        // exactly 4 it keeps all four.
        if (users.size() < 4) {
            userModels.addAll(users);
        } else {
            List<HealthUserModel> healthUserModels = users.subList(0, 4);
            userModels.addAll(healthUserModels);
        }

        // A fifth, empty entry opens the family member page
        if (userModels.size() == 4) userModels.add(new HealthUserModel());
        // The placeholder is added only when four members were kept, so a family of three shows
        // three cells and position 4 cannot be tapped.
        healthPersonAdapter = new HealthPersonAdapter(getContext(), userModels);
        gvPerson.setAdapter(healthPersonAdapter);

        // Every non-empty family load ends here, so statistics always follow it, for the member at
        // index 0.
        healthPresenter.loadHealthStatistics(userModels.get(0).getUserId());
    }

    @Override
    public void loadFamilyPersonFail() {
        // Stops the spinner and leaves the grid and userModels as they were.
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Nothing to do; the spinner stops in the failure callback, on an empty list, or when the
     * statistics finish.
     */
    @Override
    public void loadFamilyPersonFinish() {

    }

    /**
     * Each of the five sections follows one rule: a null or empty list hides the chart and shows
     * its no-data text; otherwise the chart is shown, with one value and one x title per entry,
     * the title being the entry's date reformatted with the pattern M.d.
     */
    @Override
    public void loadHealthStatisticsSuccess(HealthStatisticsModel healthStatisticsModel) {
        List<HealthStatisticsModel.BloodPressuresBean> bloodPressures = healthStatisticsModel.getBloodPressures();
        if (bloodPressures != null && bloodPressures.size() > 0) {
            tvBloodPressureNoData.setVisibility(View.GONE);
            curveChartBloodPressure.setVisibility(View.VISIBLE);
            List<String> bloodPressureXTitle = new ArrayList<>();
            List<Float> lowBloodPressureValue = new ArrayList<Float>();
            List<Float> highBloodPressureValue = new ArrayList<Float>();
            for (HealthStatisticsModel.BloodPressuresBean bloodPressuresBean : bloodPressures) {
                lowBloodPressureValue.add(Float.valueOf(bloodPressuresBean.getDbp()));
                highBloodPressureValue.add(Float.valueOf(bloodPressuresBean.getSbp()));
                bloodPressureXTitle.add(DateUtil.format(DateUtil.parseDate(bloodPressuresBean.getDate()), "M.d"));
            }
            // Two series in this order, the low list from getDbp first and the high list from
            // getSbp second, each the same length as the x titles.
            List<List<Float>> data = new ArrayList<List<Float>>();
            data.add(lowBloodPressureValue);
            data.add(highBloodPressureValue);
            curveChartBloodPressure.setValue(data);
            curveChartBloodPressure.setXTitle(bloodPressureXTitle);
        } else {
            tvBloodPressureNoData.setVisibility(View.VISIBLE);
            curveChartBloodPressure.setVisibility(View.GONE);
        }

        List<HealthStatisticsModel.BloodGlucosesBean> bloodGlucoses = healthStatisticsModel.getBloodGlucoses();
        if (bloodGlucoses != null && bloodGlucoses.size() > 0) {
            tvBloodGlucoseNoData.setVisibility(View.GONE);
            curveChartBloodGlucose.setVisibility(View.VISIBLE);
            List<Float> bloodGlucoseValue = new ArrayList<>();
            List<String> bloodGlucoseXTitle = new ArrayList<>();
            for (HealthStatisticsModel.BloodGlucosesBean bloodGlucosesBean : bloodGlucoses) {
                bloodGlucoseXTitle.add(DateUtil.format(DateUtil.parseDate(bloodGlucosesBean.getDate()), "M.d"));
                bloodGlucoseValue.add(Float.valueOf(bloodGlucosesBean.getBloodGlucose()));
            }
            // Glucose, heart rate and sleep each draw one line through setSingleLineValue, while
            // blood pressure passes two lists through setValue.
            curveChartBloodGlucose.setXTitle(bloodGlucoseXTitle);
            curveChartBloodGlucose.setSingleLineValue(bloodGlucoseValue);
        } else {
            tvBloodGlucoseNoData.setVisibility(View.VISIBLE);
            curveChartBloodGlucose.setVisibility(View.GONE);
        }

        List<HealthStatisticsModel.SportsBean> sports = healthStatisticsModel.getSports();
        if (sports != null && sports.size() > 0) {
            tvStepsNoData.setVisibility(View.GONE);
            curveChartSteps.setVisibility(View.VISIBLE);
            List<Float> stepValue = new ArrayList<>();
            List<String> stepXTitle = new ArrayList<>();
            // The ceiling starts at 10000; when a day passes the current ceiling it becomes that
            // day's steps plus 2000. Steps 9000, 12000, 11000 give 14000. Order matters: 11000
            // then 12000 give 13000, since 12000 does not pass 13000.
            int maxValue = 10000;
            for (HealthStatisticsModel.SportsBean sportsBean : sports) {
                stepXTitle.add(DateUtil.format(DateUtil.parseDate(sportsBean.getDate()), "M.d"));
                stepValue.add((float) sportsBean.getStep());
                if (sportsBean.getStep() > maxValue) {
                    maxValue = sportsBean.getStep() + 2000;
                }
            }
            curveChartSteps.setMaxValue(maxValue);
            curveChartSteps.setXTitle(stepXTitle);
            curveChartSteps.setSingleLineValue(stepValue);
        } else {
            tvStepsNoData.setVisibility(View.VISIBLE);
            curveChartSteps.setVisibility(View.GONE);
        }

        List<HealthStatisticsModel.HeartRatesBean> heartRates = healthStatisticsModel.getHeartRates();
        if (heartRates != null && heartRates.size() > 0) {
            tvHeartRateNoData.setVisibility(View.GONE);
            curveChartHeartRate.setVisibility(View.VISIBLE);
            List<Float> heartRateValue = new ArrayList<>();
            List<String> heartRateXTitle = new ArrayList<>();
            for (HealthStatisticsModel.HeartRatesBean heartRatesBean : heartRates) {
                heartRateXTitle.add(DateUtil.format(DateUtil.parseDate(heartRatesBean.getDate()), "M.d"));
                heartRateValue.add(Float.valueOf(heartRatesBean.getHeartRate()));
            }
            curveChartHeartRate.setXTitle(heartRateXTitle);
            curveChartHeartRate.setSingleLineValue(heartRateValue);
        } else {
            tvHeartRateNoData.setVisibility(View.VISIBLE);
            curveChartHeartRate.setVisibility(View.GONE);
        }

        List<HealthStatisticsModel.SleepsBean> sleeps = healthStatisticsModel.getSleeps();
        if (sleeps != null && sleeps.size() > 0) {
            tvSleepNoData.setVisibility(View.GONE);
            curveChartSleep.setVisibility(View.VISIBLE);
            List<Float> sleepValue = new ArrayList<>();
            List<String> sleepXTitle = new ArrayList<>();
            for (HealthStatisticsModel.SleepsBean sleepBean : sleeps) {
                sleepXTitle.add(DateUtil.format(DateUtil.parseDate(sleepBean.getDate()), "M.d"));
                sleepValue.add(Float.valueOf(sleepBean.getTime()));
            }
            curveChartSleep.setXTitle(sleepXTitle);
            curveChartSleep.setSingleLineValue(sleepValue);
        } else {
            curveChartSleep.setVisibility(View.GONE);
            tvSleepNoData.setVisibility(View.VISIBLE);
        }


    }

    @Override
    public void loadHealthStatisticsFinish() {
        // Ends the spinner whether the load came from the first display, a pull, a grid tap or a
        // return from the family page.
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * A pull reloads the family list, which rebuilds the grid in the order the presenter returns
     * and then reloads statistics for the first member.
     */
    SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            healthPresenter.loadFamilyPerson();
        }
    };

    @Event(value = R.id.linearlayout_group_report)
    private void toExperienceReportPage(View view) {
        if (!validChooseUserAndAlert()) {
            return;
        }
        Intent intent = new Intent(getContext(), ExperienceReportActivity.class);
        // Unlike the other detail pages, this one takes the id and the phone under the keys userId
        // and phone.
        intent.putExtra("userId", userModels.get(0).getUserId());
        intent.putExtra("phone", userModels.get(0).getPhone());
        startActivity(intent);
    }

    /**
     * Bound to item clicks on the grid; position is the index into userModels.
     */
    @Event(value = R.id.gv_person, type = AdapterView.OnItemClickListener.class)
    private void onUserHeadClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 4 exists only when the placeholder was added; it opens the family member page
        // for a result instead of choosing a member.
        if (position == 4) {
            Intent intent = new Intent(getContext(), FamilyGroupMemberActivity.class);
            intent.putExtra("enterstate", 1);
            this.startActivityForResult(intent, RESULT_CODE_SWITCH_USER);
        } else {
            // Moving the tapped member to index 0 makes it the current member for the statistics
            // and for every detail page. Tapping position 2 in A,B,C,D gives C,A,B,D, and the
            // placeholder stays at index 4.
            HealthUserModel healthUserModel = userModels.get(position);
            userModels.remove(position);
            userModels.add(0, healthUserModel);
            if (healthPersonAdapter != null) {
                healthPersonAdapter.notifyDataSetChanged();
            }
            healthPresenter.loadHealthStatistics(healthUserModel.getUserId());
        }
    }

    @Event(value = R.id.linearlayout_group_blood_pressure)
    private void goBloodPressurePage(View view) {
        if (!validChooseUserAndAlert()) {
            return;
        }
        Intent bIntent = new Intent(getContext(), BloodPressureActivity.class);
        // Each detail page gets the current member's id, name and head image under the same three
        // keys.
        HealthUserModel curUserModel = userModels.get(0);
        bIntent.putExtra("intent_key_user_id", curUserModel.getUserId());
        bIntent.putExtra("intent_key_user_name", curUserModel.getName());
        bIntent.putExtra("intent_key_user_head_img", curUserModel.getHeadImg());
        startActivity(bIntent);
    }

    /**
     * Shows a toast and returns false when no family list is loaded, so handlers return before
     * their get(0) calls.
     */
    private boolean validChooseUserAndAlert() {
        if (userModels == null || userModels.isEmpty()) {
            ContextUtil.showToastShort(getContext(), R.string.toast_please_choose_user);
            return false;
        }
        return true;
    }

    @Event(value = R.id.linearlayout_group_blood_glucose)
    private void goBloodGlucosePage(View view) {
        if (!validChooseUserAndAlert()) {
            return;
        }
        Intent gIntent = new Intent(getContext(), BloodGlucoseActivity.class);
        HealthUserModel curUserModel = userModels.get(0);
        gIntent.putExtra("intent_key_user_id", curUserModel.getUserId());
        gIntent.putExtra("intent_key_user_name", curUserModel.getName());
        gIntent.putExtra("intent_key_user_head_img", curUserModel.getHeadImg());
        startActivity(gIntent);
    }

    @Event(value = R.id.linearlayout_group_sport)
    private void goSportPage(View view) {
        if (!validChooseUserAndAlert()) {
            return;
        }
        Intent sIntent = new Intent(getContext(), SportActivity.class);
        HealthUserModel curUserModel = userModels.get(0);
        sIntent.putExtra("intent_key_user_id", curUserModel.getUserId());
        sIntent.putExtra("intent_key_user_name", curUserModel.getName());
        sIntent.putExtra("intent_key_user_head_img", curUserModel.getHeadImg());
        startActivity(sIntent);
    }

    @Event(value = R.id.linearlayout_group_heart_rate)
    private void goHeartRatePage(View view) {
        if (!validChooseUserAndAlert()) {
            return;
        }
        HealthUserModel curUserModel = userModels.get(0);
        Intent hIntent = new Intent(getContext(), HeartRateActivity.class);
        hIntent.putExtra("intent_key_user_id", curUserModel.getUserId());
        hIntent.putExtra("intent_key_user_name", curUserModel.getName());
        hIntent.putExtra("intent_key_user_head_img", curUserModel.getHeadImg());
        startActivity(hIntent);
    }

    @Event(value = R.id.linearlayout_group_sleep)
    private void goSleepPage(View view) {
        if (!validChooseUserAndAlert()) {
            return;
        }
        Intent skIntent = new Intent(getContext(), SleepActivity.class);
        HealthUserModel curUserModel = userModels.get(0);
        skIntent.putExtra("intent_key_user_id", curUserModel.getUserId());
        skIntent.putExtra("intent_key_user_name", curUserModel.getName());
        skIntent.putExtra("intent_key_user_head_img", curUserModel.getHeadImg());
        startActivity(skIntent);
    }

    @Event(value = R.id.linearlayout_group_location)
    private void goLocationPage(View view) {
        if (!validChooseUserAndAlert()) {
            return;
        }
        Intent lIntent = new Intent(getContext(), LocationView.class);
        HealthUserModel curUserModel = userModels.get(0);
        lIntent.putExtra("intent_key_user_id", curUserModel.getUserId());
        lIntent.putExtra("intent_key_user_name", curUserModel.getName());
        lIntent.putExtra("intent_key_user_head_img", curUserModel.getHeadImg());
        startActivity(lIntent);
    }

    /**
     * Choosing a city needs no member, so this handler skips the member check.
     */
    @Event(value = R.id.linearlayout_group_choose_city)
    private void chooseCity(View view) {
        Intent intent = new Intent(getContext(), ChooseCityActivity.class);
        this.startActivityForResult(intent, RESULT_CODE_SWITCH_CITY);
    }

    @Event(value = R.id.linearlayout_group_sos_manager)
    private void goSOSPage(View view) {
        if (!validChooseUserAndAlert()) {
            return;
        }
        Intent mIntent = new Intent(getContext(), SosManageCheckActivity.class);
        HealthUserModel curUserModel = userModels.get(0);
        mIntent.putExtra("intent_key_user_id", curUserModel.getUserId());
        mIntent.putExtra("intent_key_user_name", curUserModel.getName());
        mIntent.putExtra("intent_key_user_head_img", curUserModel.getHeadImg());
        startActivity(mIntent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel or any other result that is not OK leaves the screen unchanged.
        if (resultCode != Activity.RESULT_OK) return;
        if (requestCode == RESULT_CODE_SWITCH_USER) {
            // The member list may have changed on that page, so it is reloaded, with the spinner
            // shown until the statistics finish.
            healthPresenter.loadFamilyPerson();
            swipeRefreshLayout.setRefreshing(true);
        }
        if (requestCode == RESULT_CODE_SWITCH_CITY) {
            // A missing extra makes city null, and refreshCityAndWeather then clears the weather
            // and asks for a city.
            city = data.getStringExtra("city");
            refreshCityAndWeather();
        }
    }
}
