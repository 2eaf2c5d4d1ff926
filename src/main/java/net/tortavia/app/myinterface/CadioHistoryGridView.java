/*
 * Callback through which a click on a history grid item hands its view, graphic view, text views,
 * button and two integers to an implementer.
 */
package net.tortavia.app.myinterface;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import net.tortavia.app.adapter.CadioEcgGraphicView;

/**
 * 心电历史记录加载数据接口
 *
 */
public interface CadioHistoryGridView {

	public void onClickGridView(View view,CadioEcgGraphicView viewGroup,TextView textView,TextView textView2,TextView tv_history_heart_accor,Button button,int age,int com);
	
}
