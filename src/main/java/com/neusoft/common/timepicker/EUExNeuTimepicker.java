/*
 * Shows a bottom popup with a date-and-time wheel for the hosting web page and sends the chosen
 * value back to a JavaScript callback. open inflates the layout and builds the popup through
 * setPopupWindowDialog. It then seeds the wheel from the argument or the current clock, shows the
 * popup, and wires the two buttons in bottomBtn. That order matters because the buttons are only
 * looked up once the view exists. On confirm, the wheel's text is reparsed and sent zero-padded to
 * uexNeuTimepicker.onOpen, and either button closes the popup.
 */
package com.neusoft.common.timepicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.neusoft.common.timepicker.tools.ScreenInfo;
import com.neusoft.common.timepicker.tools.WheelMain;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.zywx.wbpalmstar.engine.EBrowserView;
import org.zywx.wbpalmstar.engine.universalex.EUExBase;
import org.zywx.wbpalmstar.engine.universalex.EUExUtil;

public class EUExNeuTimepicker extends EUExBase{
	
	/**
	 * Name of the page-side JavaScript function that receives the chosen time; the generated
	 * script calls it only if the page defines it.
	 */
	public static final String onOpen = "uexNeuTimepicker.onOpen";
	
	private final String TAG = "EUExNeuTimepicker";
	
	/** 用户选择按钮 */
	private Button determine;
	/** 用户取消选择按钮 */
	private Button cacel;
	
	/** 时间选择弹出框 */
	private PopupWindow mPopupWindowDialog;
	/** 布局填充器 */
	LayoutInflater inflater;
	/** 弹出框自定义布局 */
	View view;
	/** 时间选择器控件 */
	WheelMain wheelMain;
	
	/**
	 * Initial wheel values; month is zero-based in both branches of open, matching Calendar.MONTH.
	 */
	int year;
	int month;
	int day;
	int hour;
	int min;
	
	public EUExNeuTimepicker(Context context, EBrowserView browserView) {
		super(context, browserView);
	}

	/**
	 * parm[0] must be "year-month-day hour:minute", or null or empty for the current time. A value
	 * missing the space, a dash or the colon throws from the split indexing, and a non-number
	 * throws NumberFormatException; neither is caught here. Each call inflates a fresh view and
	 * popup.
	 */
	public void open(String[] parm){
		if (parm.length < 1) {
			Log.e(TAG, "openTimeChoser 参数缺失！");
			return;
		}
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(EUExUtil.getResLayoutID("plugin_uexxtplugin_choose_dialog"), null);
		setPopupWindowDialog();
		ScreenInfo screenInfo = new ScreenInfo(mContext);
		wheelMain = new WheelMain(view,0);
		wheelMain.screenheight = screenInfo.getHeight();
		
		String tmp = parm[0];
		if (tmp != null && !"".equals(tmp)) {
			String[] arrTmp = tmp.split(" ");
			String tmp1 = arrTmp[0];
			String tmp2 = arrTmp[1];
			
			String[] arrTmp1 = tmp1.split("-");
			String[] arrTmp2 = tmp2.split(":");
			String tmpYear = arrTmp1[0];
			String tmpMonth = arrTmp1[1];
			String tmpDay = arrTmp1[2];
			
			String tmpHour = arrTmp2[0];
			String tmpMinute = arrTmp2[1];
			
			year = Integer.parseInt(tmpYear);
			// The page counts months from 1, so 3 becomes 2 here to match the zero-based month the
			// else branch takes from Calendar.
			month = Integer.parseInt(tmpMonth) - 1;
			day = Integer.parseInt(tmpDay);
			
			hour = Integer.parseInt(tmpHour);
			min = Integer.parseInt(tmpMinute);
		}else {
			Calendar calendar = Calendar.getInstance();
			year = calendar.get(Calendar.YEAR);
			month = calendar.get(Calendar.MONTH);
			day = calendar.get(Calendar.DAY_OF_MONTH);
			hour = calendar.get(Calendar.HOUR_OF_DAY);
			min = calendar.get(Calendar.MINUTE);
		}
		
		wheelMain.initDateTimePicker(year,month,day,hour,min);
		
		if (mPopupWindowDialog != null) {
			mPopupWindowDialog.showAtLocation(mBrwView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
		bottomBtn();
	}
	
	/**
	 * 初始化弹出框，设置行为于样式
	 */
	private void setPopupWindowDialog() {
		
		determine = view.findViewById(EUExUtil.getResIdID("textview_dialog_album"));
		cacel = view.findViewById(EUExUtil.getResIdID("textview_dialog_cancel"));
		
		mPopupWindowDialog = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		mPopupWindowDialog.setFocusable(true);
		mPopupWindowDialog.update();
		// An empty background drawable is set so the outside-touch setting below can dismiss the
		// popup.
		mPopupWindowDialog.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), (Bitmap) null));
		mPopupWindowDialog.setOutsideTouchable(true);
	}
	
	/**
	 * 设置屏幕下方按钮的监听事件
	 */
	private void bottomBtn() {
		/**
		 * 确定按钮
		 */
		determine.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				String selectTime = wheelMain.getTime();
				if (selectTime != null && !"".equals(selectTime)) {
					// The wheel's text may lack leading zeros; parsing with single-letter patterns
					// and formatting with double ones pads it, so a time part "9:7" leaves as
					// "09:07".
					SimpleDateFormat tmpDateFormat = new SimpleDateFormat("yyyy-M-d H:m", Locale.getDefault());
					SimpleDateFormat formateDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
					
					try {
						Date date = tmpDateFormat.parse(selectTime);
						String formateDate = formateDateFormat.format(date);
						
						String js = "javascript:if(" + onOpen + "){" + onOpen + "('" + formateDate +"');}";
						
						onCallback(js);
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				if (mPopupWindowDialog != null && mPopupWindowDialog.isShowing()) {
					mPopupWindowDialog.dismiss();
				}
			}
		});

		/**
		 * 取消按钮
		 */
		cacel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mPopupWindowDialog != null
						&& mPopupWindowDialog.isShowing()) {
					mPopupWindowDialog.dismiss();
				}
			}
		});
	}
	
	/**
	 * Nothing is held to release; always reports false.
	 */
	@Override
	protected boolean clean() {
		return false;
	}

}
