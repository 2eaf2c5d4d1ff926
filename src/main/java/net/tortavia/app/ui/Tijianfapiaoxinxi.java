/*
 * Collects six invoice fields and hands them back to the activity that opened this screen for a
 * result. On the confirm button each field is trimmed and put in the result intent under the keys
 * leixing, taitou, title, sjr, fapiaotel and address, which Tijianyuyuexinxi reads when request
 * code 2 returns.
 */
package net.tortavia.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.obdetra.health.ui.activity.BaseActivity;

import yx.nianjia.com.cn.R;

public class Tijianfapiaoxinxi extends BaseActivity {
	private EditText et_fapiao_leixing;
	private EditText et_fapiao_taitou;
	private EditText et_fapiao_title;
	private EditText et_fapiao_sjr;
	private EditText et_fapiao_tel;
	private EditText et_fapiao_address;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tijianfapiaoxinxi);
		initview();
	}
	/**
	 * Must run after setContentView, because findViewById only searches the layout already set.
	 */
	private void initview() {
		et_fapiao_leixing=(EditText) findViewById(R.id.et_fapiao_leixing);
		et_fapiao_taitou=(EditText) findViewById(R.id.et_fapiao_taitou);
		et_fapiao_title=(EditText) findViewById(R.id.et_fapiao_title);
		et_fapiao_sjr=(EditText) findViewById(R.id.et_fapiao_sjr);
		et_fapiao_tel=(EditText) findViewById(R.id.et_fapiao_tel);
		et_fapiao_address=(EditText) findViewById(R.id.et_fapiao_address);
	}
	public void onClick(View v) {
		switch (v.getId()) {
		//标题返回
		case R.id.tv_title:
			// Closes without calling setResult, so the caller gets RESULT_CANCELED and keeps any
			// invoice values it already held.
			finish();
			break;
		//提交
		case R.id.btn_sure:
			// The class named here does not decide where the result goes; setResult delivers this
			// intent as data to whichever activity started this one.
			Intent intent=new Intent(Tijianfapiaoxinxi.this,Tijianyuyuexinxi.class);
			intent.putExtra("leixing", et_fapiao_leixing.getText().toString().trim());
			intent.putExtra("taitou", et_fapiao_taitou.getText().toString().trim());
			intent.putExtra("title", et_fapiao_title.getText().toString().trim());
			intent.putExtra("sjr", et_fapiao_sjr.getText().toString().trim());
			intent.putExtra("fapiaotel", et_fapiao_tel.getText().toString().trim());
			intent.putExtra("address", et_fapiao_address.getText().toString().trim());
			
			setResult(RESULT_OK, intent);
			finish();
			break;
		default:
			break;
		}
	}
}
