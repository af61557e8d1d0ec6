/*
 * Stand-in for the hybrid-app engine's page view, which can't be had: a plain WebView that the
 * plug-ins' scripts are delivered to through loadUrl.
 */
package org.zywx.wbpalmstar.engine;

import android.content.Context;
import android.webkit.WebView;

public class EBrowserView extends WebView {

	public EBrowserView(Context context) {
		super(context);
	}
}
