/*
 * Collects a manual sports record. onCreate splits today's date into year, month and day and shows
 * it, and the date row opens a picker seeded with those values. Submitting runs validate, which
 * parses steps, distance and calorie and rejects dates after today. submit then starts
 * SubmitRunnable on a new thread with the progress bar shown, but only if a family member is
 * selected in MyFamily. Back and the title close the page with result 0.
 */
package net.tortavia.com.app.ui.input;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import com.obdetra.health.AppContext;
import net.tortavia.app.ui.BaseActivity;
import net.tortavia.app.ui.MyFamily;
import net.tellatra.util.UrlSigner;
import net.velsaro.app.common.StringUtils;

import yx.nianjia.com.cn.R;

public class InputRecord extends BaseActivity {
	TextView submitView;
	TextView dateView;
	ProgressBar progressBar;
	AppContext app;
	/**
	 * Set by validate as each field parses, so after a failure the fields checked before it still
	 * hold their new values.
	 */
	int steps,calorie,distance;
	private EditText stepsEdit;
	private EditText calorieEdit;
	private EditText distanceEdit;
	
	/**
	 * Month is 1-based, as parsed from the "MM" format; onClick subtracts one because
	 * DatePickerDialog expects a 0-based month.
	 */
	int year,month,day;
	
	Handler handler;

	private SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Today's date as year, month and day strings, computed once in onCreate; validate compares
	 * the chosen date against it.
	 */
	private String[] con;

	/**
	 * Sends nothing when no member is selected: it says so, and makes the submit view clickable
	 * again since the caller has already made it unclickable.
	 */
	public void submit(){
		if(MyFamily.selectedMember != null){
			new Thread(new SubmitRunnable(this)).start();
			progressBar.setVisibility(View.VISIBLE);
		}else{
			UrlSigner.showMessage(this, "请先选择家庭成员");
			submitView.setClickable(true);
		}

	}

	/**
	 * Checks steps, distance and calorie in that order and stops at the first failure with a
	 * message; empty text, text Integer.parseInt rejects, or a value out of range fails. Example:
	 * steps "0" or "100000" fails the 1 to 99999 range and "12a" fails parsing, while calorie
	 * allows only 1 to 1999.
	 */
	public boolean validate(){
		String describe=stepsEdit.getText().toString().trim();
		if(StringUtils.isEmpty(describe)){
			UrlSigner.showMessage(this, "请输入步数");	
			return false;
		}else{
			try{
				steps=Integer.parseInt(describe);
			}catch(NumberFormatException e){
				e.printStackTrace();
				UrlSigner.showMessage(this, "步数数据格式有误");
				return false;
			}
			if(steps>0 && steps <= 99999){
				
			}else{
				UrlSigner.showMessage(this, "步数不在正常范围");
				return false;
			}
		}
		
		describe = distanceEdit.getText().toString().trim();
		if(StringUtils.isEmpty(describe)){
			UrlSigner.showMessage(this, "请输入距离");
			return false;
		}else{
			try{
				distance=Integer.parseInt(describe);
			}catch(NumberFormatException e){
				e.printStackTrace();
				UrlSigner.showMessage(this, "距离数据格式有误");
				return false;
			}
			if(distance>0 && distance <= 99999){
			}else{
				UrlSigner.showMessage(this, "距离不在正常范围");
				return false;
			}
		}
		
		describe=calorieEdit.getText().toString().trim();
		if(StringUtils.isEmpty(describe)){
			UrlSigner.showMessage(this, "请输入热量");	
			return false;
		}else{
			try{
				calorie=Integer.parseInt(describe);
			}catch(NumberFormatException e){
				e.printStackTrace();
				UrlSigner.showMessage(this, "热量数据格式有误");
				return false;
			}
			if(calorie>0 && calorie <= 1999){
			}else{
				UrlSigner.showMessage(this, "热量不在正常范围");
				return false;
			}

		}
		
		// the selected date must not be after today
		if(year>Integer.parseInt(con[0])){
			UrlSigner.showMessage(this, "日期不能超过今天");
			return false;
		}else if(year==Integer.parseInt(con[0])&&month>Integer.parseInt(con[1])){
			UrlSigner.showMessage(this, "日期不能超过今天");
			return false;
		}else if(year==Integer.parseInt(con[0])&&month==Integer.parseInt(con[1])&&day>Integer.parseInt(con[2])){
			UrlSigner.showMessage(this, "日期不能超过今天");
			return false;
		}
		
		return true;
	}

	public void onClick(View v) {
		DatePickerDialog dialog;
		switch(v.getId()){
		case R.id.sports_input_tv_submit:
			if(validate()){
				// Disabled before submit so a second tap cannot start another thread.
				submitView.setClickable(false);
				submit();
			};
			break;
		case R.id.sports_input_tv_title:
			// 0 is Activity.RESULT_CANCELED.
			setResult(0);
			finish();
			break;
		case R.id.sports_input_ll_date:
			dialog=new DatePickerDialog(this, new DateSetListener(this), year, month-1, day);
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate( Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app=(AppContext)getApplication();
		setContentView(R.layout.sports_input);
		submitView=(TextView)findViewById(R.id.sports_input_tv_submit);
		dateView=(TextView)findViewById(R.id.sports_input_tv_date);
		stepsEdit=(EditText)findViewById(R.id.sports_input_et_steps);
		distanceEdit=(EditText)findViewById(R.id.sports_input_et_distance);
		calorieEdit=(EditText)findViewById(R.id.sports_input_et_calorie);
		progressBar=(ProgressBar)findViewById(R.id.sports_input_progress);
		con=dateFormat.format(new Date(new Date().getTime())).split("-");
		year=Integer.parseInt(con[0]);
		month=Integer.parseInt(con[1]);
		day=Integer.parseInt(con[2]);
		dateView.setText(UrlSigner.formatDate(year,month,day));
		handler=new InputHandler(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			setResult(0);
			finish();
			// Returning true consumes the back key, so the default back handling does not also
			// run.
			return true;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	
}
