/*
 * Plays back a recorded ECG file and lists past heart-rate records in a grid. On view creation the
 * record list is fetched over HTTP and passed to CardioHistoryAdapter with this fragment as its
 * callback; onClickGridView then stores the graph view, labels and play button that playback draws
 * into. Each run of algoRuntask reads up to 250 samples from Ecg_path at ecgDataSet.dataOffset and
 * feeds them to EcgNative. A finished 500-sample cycle goes into the ecgData ring, and 250 points
 * move into displayData. refreshUI draws displayData and sets the rate text; initAllBuffer resets
 * every cursor.
 */
package net.tortavia.app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.bltech.mobile.utils.EcgNative;
import com.obdetra.health.AppContext;
import com.obdetra.health.ui.fragment.BaseFragment;

import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import net.tortavia.app.adapter.CadioEcgGraphicView;
import net.tortavia.app.adapter.CardioHistoryAdapter;
import net.tortavia.app.myinterface.CadioHistoryGridView;
import net.tortavia.app.myinterface.ListItemClickVoice;
import net.tortavia.app.ui.bean.EcgBean;
import net.velsaro.app.bean.URLs;

import org.json.JSONObject;

import yx.nianjia.com.cn.R;

public class CardioDistory extends BaseFragment implements CadioHistoryGridView {
	Activity activity;
	AppContext app;

	private final int REFLsits = 10;
	
	CadioEcgGraphicView cadioEcgGraphicView;
	Button btn_play;
	TextView cardio_showxinlvexception;
	TextView pinJunSuLv ;
	TextView cardio_showxinlvnum;
	TextView family_xueya_bpm;
	
	ArrayList<EcgBean> arrayList = new ArrayList<EcgBean>();;
	
	GridView listView;
	View v, view;
	EcgBean car;
	private TextView cardio_nowtime;
	int result;

	Intent intent;
	int getCardio;

	AutoCompleteTextView mBaseAtComp;
	AutoCompleteTextView mHistoryAComp;
	
	final int displayLength = 3000; //显示3000点。即显示12秒ECG。
	private final int freSample = 250; //采样率，即每秒250点
	final int MAX_BUF_SIZE = 90000; //缓存区大小
	/**
	 * Static, so shared by every instance; updateGraphic sets both back to 1.0 on each point, so
	 * values set elsewhere do not survive a redraw.
	 */
	public static float ecg_yscale = 1.0f; //垂直放大比例
	public static float ecg_xscale = 1.0f; //水平放大比例
	

	short[] displayData; //用于显示的ECG数据，3000个点，12秒
	short[] ecgData; //ECG原始数据，最大保存360秒。
	
	TextView distory_Head_Name;//头像的名字
	ImageView distory_Headpic;//头像的图片

	private ListItemClickVoice mCallback;

	/**
	 * Picks 1 or 2 bytes per sample in accessOneSecondEcgDataByAlgo; for 16-bit samples the high
	 * byte comes first.
	 */
	boolean isByteFormat = false; //文件录制格式，字节（true）还是16位整型（false)
	boolean stopFlag = false;
	/**
	 * Write index into the ecgData ring, advanced 500 per finished cycle; dataCursor is the
	 * matching read index used by moveEcgDisplayDataOfOneSecond.
	 */
	private int ecgBufferOffset ;
	/**
	 * Rate from the last finished cycle; refreshUI treats 255 as "no new value" and keeps the
	 * previous getCardio.
	 */
	private int mHeartBeat = 0;
	boolean bPlaying = false; 
	int dataCursor = 0; //ECG缓冲区的当前位置指针。

	 /** 保存总共有多少个ecg数据  */
    int ecgLength = 0;
    
    private final float adcMax = 1024.0f;
    
	

	/** 保存心电文件的路径 */
	public String Ecg_path = "";
	
	/** 默认的算法处理一次的大小 */
	private final int DEAULT_ALGO_SIZE = 500;
	
	private String SHOWBIADATAMORE = "平均心率过快";//120以上
	private String SHOWBIADATA = "平均心率偏快"; //100-120左右
	private String SHOWSMALLDATA = "平均心率偏慢";//50-59
	private String SHOWOKDATA = "平均心率正常"; //心率在 正常值
	private String SHOWSMALLDATAMORE = "平均心率过慢";//50以下
	private String SHOWEXCEPTIONDATA = "节率异常";
	private String SHOWJIEDATA = "节率正常";
	

	EcgDataSet ecgDataSet;

	 /**
	  * Read position in samples, not bytes, plus the end-of-file flag that algoRuntask checks;
	  * both are reset by initAllBuffer.
	  */
	 class EcgDataSet {
		
		 public boolean isEndOfFile = false; 
		
		 public int dataOffset;
		
	}
	
	
	
	
	
	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onStart() {
		super.onStart();
	}
	@Override
	public View onCreateView(LayoutInflater inflater,
			 @Nullable ViewGroup container,
			 @Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.cardiodistory, null);
		activity = this.getActivity();
		app = (AppContext) activity.getApplication();
		// Passing true skips the cache-first branch, so the list is always requested from the
		// network and the cache is used only on error.
		loadCardioHistoryHealthStateList(true);
		init();
		return view;
	}

	public void show( List<EcgBean> mDatas){
		// The adapter receives this fragment as CadioHistoryGridView, which is how grid items
		// reach onClickGridView.
		CardioHistoryAdapter adapter = new CardioHistoryAdapter(mDatas, activity,this);
		listView.setAdapter(adapter);
	} 

	private void init() {
		
		listView = (GridView) view.findViewById(R.id.cardiodistory_listview);
		
		ecgDataSet = new EcgDataSet();
		displayData = new short[displayLength];
		ecgData = new short[MAX_BUF_SIZE];
	}

	/**
	 * 加载心率历史记录（REFRESH 为 false 时先用缓存）
	 */
	private void loadCardioHistoryHealthStateList(boolean REFRESH) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("action", "getHeartRateList");
		params.put("userid", user.getId() + "");
		// Read before the request so the error listener can still show cached records when the
		// network call fails.
		final JSONObject cache = app.httpGetCacheData(URLs.GET_XINLV_HEARTRATE, params);
		if (!REFRESH && cache != null) {
			healthInfoResolve(cache);
			return;
		}
		app.httpGetEx(URLs.GET_XINLV_HEARTRATE, params, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				healthInfoResolve(response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (cache != null) {
					healthInfoResolve(cache);
				}
				// Shown even when cached data was displayed just above.
				Toast.makeText(app, "获取数据失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void healthInfoResolve(JSONObject jsonobject) {
		List<EcgBean> introductionbeans = new EcgBean().getHeartHiostyBeans(jsonobject);
		// A null or empty list leaves the current adapter in place.
		if (introductionbeans != null && introductionbeans.size() > 0) {
			this.show(introductionbeans);
		}
	}

	//接口回调，取得播放参数
	@Override
	public void onClickGridView(View v,
			CadioEcgGraphicView cadioEcgGraphicView1,
			TextView cardio_showxinlvexception1,
			TextView pinJunSuLv1,
			TextView cardio_showxinlvnum1,
			Button btn_play1,int VISIBLE, int INVISIBLE) {

		// These views are used by refreshUI, updateGraphic and algoRuntask, so playback needs a
		// grid item to call this first.
		cadioEcgGraphicView = cadioEcgGraphicView1;
		cardio_showxinlvexception = cardio_showxinlvexception1;
		pinJunSuLv = pinJunSuLv1;
		cardio_showxinlvnum = cardio_showxinlvnum1;
		btn_play = btn_play1;
	}

	/**
	 * 初始化保存心电数据的缓冲区。
	 */
	 public void initAllBuffer(){
	        dataCursor = 0;
	        ecgBufferOffset = 0;
	        ecgDataSet.isEndOfFile = false;
	        ecgDataSet.dataOffset = 0;
	        ecgData = new short[MAX_BUF_SIZE];
	        displayData = new short[displayLength];
	        Arrays.fill(displayData, (short)0);
	        EcgNative.EcgIni(50);
	    }

	/**
	 * 通过原始的数据先算法算出最终appEcgData
	 * @param path  要传进来算出的路径
	 * @return 算法算出一个周期的ecg数据时为true
	 */

	 public boolean accessOneSecondEcgDataByAlgo(String path){
	        // Sample index, not byte index; seek multiplies it by bytePerSample.
	        int offset = ecgDataSet.dataOffset;
	        int bytePerSample = 0;
	        bytePerSample = isByteFormat ? 1 : 2;
	        boolean cycleDone = false;
	        try {
	            RandomAccessFile r = new RandomAccessFile(path, "r");
	            // Recomputed on every call, e.g. a 2000-byte 16-bit file gives 1000 samples.
	            ecgLength = (int) (r.length()/bytePerSample);
	            if(offset>=ecgLength) {//读到文件尾
	                r.close();
	                ecgDataSet.isEndOfFile = true;
	                return false;
	            }
	            //还有数据，进一步取1秒ecg数据供算法处理
	            short[] heartBeat = new short[2];//0位保存心率，1位保存信号质量
	            short[] resultData = new short[DEAULT_ALGO_SIZE];
	            int readSize = freSample * bytePerSample;
	            byte[] buf = new byte[readSize];
	            // Trims the last read, e.g. ecgLength 1100, offset 1000, 16-bit: 1000+250 > 1100,
	            // so readSize becomes 100*2 = 200 bytes.
	            if(offset+freSample>ecgLength){
	                readSize = (int)(ecgLength - offset)*bytePerSample;
	            }
	            r.seek(offset*bytePerSample);
	            r.read(buf, 0, readSize);
	            int index = 0;
	            while(index<readSize) {
	                short ecgValue = 0;
	                if(!isByteFormat){//16位整型，先读高字节
	                    byte b = buf[index++];
	                    ecgValue = (short)( ((short)b) & 0xFF);
	                }
	                byte b0 = buf[index++];
	                // Bytes 0x01 then 0x2C give 1*256 + 44 = 300.
	                ecgValue = (short)(ecgValue*256 + (short)(((short)b0) & 0xFF));
	                EcgNative.EcgInserData(ecgValue);
	                // Stops at the first finished cycle, so index counts only the bytes actually
	                // fed to the algorithm.
	                if (1 == EcgNative.EcgProcessData(resultData, heartBeat)) {//一个周期的ecg数据
	                    for (int m = 0; m < DEAULT_ALGO_SIZE; m++) {
	                        // Scaled down by 6; with 500 points per cycle the 90000-point ring
	                        // wraps after 180 cycles.
	                        ecgData[ecgBufferOffset++] = (short) (resultData[m] / 6);
	                        if(ecgBufferOffset >= MAX_BUF_SIZE) {
	                            ecgBufferOffset = 0;
	                        }
	                    }
	                    mHeartBeat = heartBeat[0];
	                    cycleDone = true;
	                    break;
	                }

	            }
	            r.close();
	            // Advances by consumed samples only, e.g. a break after 160 bytes of 16-bit data
	            // moves the offset by 80; the rest is read again next run.
	            offset = offset + index/bytePerSample;
	            ecgDataSet.dataOffset = offset;
	            return cycleDone;
	        } catch (FileNotFoundException e) {
	            e.printStackTrace();
	            return false;
	        } catch (EOFException e){
	            e.printStackTrace();
	            return  false;
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	        return cycleDone;
	    }

	 
	 /**显示曲线
	     */
	    @SuppressLint("SimpleDateFormat")
	    public void refreshUI() {

	        updateGraphic();

	        if (mHeartBeat != 255) {// 不为255时实时改变心率
	            cardio_showxinlvnum.setText(Integer.toString(mHeartBeat));
	            getCardio= Integer.valueOf(mHeartBeat);
	        }
	        // Bands: 60–99 normal, above 120 too fast, 50–59 slow, below 50 too slow; 100–120
	        // falls to the final else, e.g. 110 gives "slightly fast". getCardio starts at 0, so
	        // before any reading the below-50 branch is taken.
	        if (getCardio >= 60 && getCardio < 100) {
	            cardio_showxinlvnum.setText(Integer.toString(getCardio));
	            cardio_showxinlvexception.setText(SHOWJIEDATA);
	            pinJunSuLv.setText(SHOWOKDATA);
	        }else if (getCardio > 120) {
	            cardio_showxinlvnum.setText(Integer.toString(getCardio));
	            cardio_showxinlvexception.setText(SHOWEXCEPTIONDATA);
	            pinJunSuLv.setText(SHOWBIADATAMORE);
	        }else if (getCardio >= 50 && getCardio <= 59){
	            cardio_showxinlvnum.setText(Integer.toString(getCardio));
	            cardio_showxinlvexception.setText(SHOWEXCEPTIONDATA);
	            pinJunSuLv.setText(SHOWSMALLDATA);
	        } else if (getCardio < 50) {
	            cardio_showxinlvnum.setText(Integer.toString(getCardio));
	            cardio_showxinlvexception.setText(SHOWEXCEPTIONDATA);
	            pinJunSuLv.setText(SHOWSMALLDATAMORE);
	        } else {
	            cardio_showxinlvnum.setText(Integer.toString(getCardio));
	            cardio_showxinlvexception.setText(SHOWEXCEPTIONDATA);
	            pinJunSuLv.setText(SHOWBIADATA);
	        }
	        // postInvalidate queues the redraw, so this call also works off the UI thread.
	        cadioEcgGraphicView.postInvalidate();
	    }
	 
	 private void updateGraphic() {
	        for (int i = 0; i < displayLength; i++) {
	            ecg_yscale = 1.0f;
	            ecg_xscale = 1.0f;
	            // E.g. a sample of 819 gives 1920*819/8192 ≈ 191.95, so y ≈ 0.05; the value 0 maps
	            // to y = 192.
	            float y1 = 1920 * displayData[i] * ecg_yscale / 8192;
	            cadioEcgGraphicView.y[i] = 192 - y1;
	            // 250 samples span 250*160/250 = 160 x-units, so the 3000-point window reaches
	            // about 1919.
	            cadioEcgGraphicView.x[i] = i*32*5*ecg_xscale/freSample;
	        }
	    }
	    /**
	     * 将displayData后部数据向前挪移250个点（1秒），并填入接下来的250个数据
	     *
	     */
	    public boolean moveEcgDisplayDataOfOneSecond() {
	        int shotlen = freSample;//1秒
	        // Drops the oldest 250 points by shifting indices 250–2999 down to 0–2749.
	        for(int i=shotlen; i<displayLength; i++) {
	            displayData[i-shotlen] = displayData[i];
	        }
	        for( int i=displayLength-shotlen; i<displayLength; i++) {
	            // Reads from the ring at dataCursor, wrapping at MAX_BUF_SIZE like the writer in
	            // accessOneSecondEcgDataByAlgo.
	            displayData[i] = ecgData[dataCursor++];
	            if (dataCursor >= MAX_BUF_SIZE) {dataCursor = 0; }
	        }
	        return true;
	    }
	    Runnable algoRuntask = new Runnable(){
	        @Override
	        public void run() {
	            if(stopFlag) return ;
	            // A false result without end of file changes nothing on screen; the next run
	            // resumes at the saved offset.
	            if (accessOneSecondEcgDataByAlgo(Ecg_path)) {
	                moveEcgDisplayDataOfOneSecond();//显示缓存区向前挪移250点
	            }else if(ecgDataSet.isEndOfFile) {
	                // At end of file playback flips its state, the button shows the play image,
	                // and all buffers are cleared for the next file.
	                bPlaying =!bPlaying;
	                btn_play.setBackgroundResource(R.drawable.btn_play_selected);
	                initAllBuffer();
	            }
	        }
	    };



}
