/*
 * Shows a full-window guide picture for the page named by the pageId extra; pressing its button
 * marks that page's guide as seen and closes the screen. pageId indexes both the guide_picture
 * array and guideFlag, so both must list pages in the same order.
 */
package net.tortavia.app.ui;

import android.annotation.SuppressLint;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.obdetra.health.ui.activity.BaseActivity;

import net.velsaro.app.common.Util;

import yx.nianjia.com.cn.R;

/**
 * 用于业务逻辑触发层的透明弹窗
 * 用于第一次进入
 */
public class TransparentActivity extends BaseActivity {
    /**
     * Four flags, so pageId is expected to be 0 to 3.
     */
    private String[] guideFlag = new String[] {"guide_index", "guide_health", "guide_data", "guide_set"};
    
    
	private Button buttonView = null;
    private View view = null;
    
    @SuppressLint("Recycle")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transparentactivity);
        
        view = getWindow().getDecorView();
        
        // With no extra there is nothing to show, so the screen closes and the return skips the
        // rest of setup.
        final int pageId = getIntent().getIntExtra("pageId", -1);/*获取上一个activity传进来的值*/
        if(pageId == -1){
            finish();
            return;
        }
       
        TypedArray guid = getResources().obtainTypedArray(R.array.guide_picture);
        int id = guid.getResourceId(pageId, 0);
        // Recycled as soon as the drawable id is read.
        guid.recycle();
        
    	
                
        // Set on the decor view, so the picture fills the whole window behind the layout.
        view.setBackgroundDrawable(getResources().getDrawable(id));
        
        buttonView = (Button) findViewById(R.id.guide_ok);
        buttonView.setOnClickListener(new View.OnClickListener() {        	
			@Override
			public void onClick(View v) {
				//保存业务触发
				if(pageId != -1){
					//获取业务
	                String flag = guideFlag[pageId];
	                //保存执行业务为已经引导过
	                Util.saveFirstRun(TransparentActivity.this, "config", flag);
				}				
				finish();
				
			}
		});
        
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    private void savePageState(int pageId) {
       
    }

}
