/*
 * Stand-in for the hybrid-app engine's plug-in base class, which can't be had: it keeps the
 * context and the page, and delivers the plug-ins' scripts to the page on the main thread.
 */
package org.zywx.wbpalmstar.engine.universalex;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.zywx.wbpalmstar.engine.EBrowserView;

public abstract class EUExBase {

	protected Context mContext;
	protected EBrowserView mBrwView;

	public EUExBase(Context context, EBrowserView view) {
		mContext = context;
		mBrwView = view;
	}

	protected abstract boolean clean();

	public void onCallback(final String js) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				mBrwView.loadUrl(js);
			}
		});
	}

	public void jsCallback(String name, int opCode, int dataType, String data) {
		onCallback("javascript:if(" + name + "){" + name + "(" + opCode + "," + dataType + ",'" + data + "');}");
	}

	/** The stand-in has one page, so every window is that page. */
	public void evaluateScript(String window, int type, String js) {
		onCallback(js);
	}

	public void startActivity(Intent intent) {
		mContext.startActivity(intent);
	}
}
