/*
 * Keeps one shared, cancelable loading dialog with a spinner: showLoading creates it on first use
 * and shows it, hideLoading dismisses and drops it, and isShowingDialog reports whether it is up.
 */
package kr.ac.privemex.sunmoon;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.widget.ProgressBar;

public class CDialog {
    private static Dialog  m_loadingDialog;

	
	public static void showLoading(Context context)  
	{  
	    if( m_loadingDialog == null )
	    {
	        m_loadingDialog = new Dialog(context, R.style.TransDialog );  
	          
	        ProgressBar m_progress = new ProgressBar(context);  
	              
	        ActionBar.LayoutParams    params = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,ActionBar.LayoutParams.WRAP_CONTENT);  
	        m_loadingDialog.addContentView(m_progress, params);  
	        m_loadingDialog.setCancelable(true);  
	    }  
	  
	 
	    m_loadingDialog.show();  
	}  
	  
	public static void hideLoading()
	{
	    if( m_loadingDialog != null )
	    {
	    	m_loadingDialog.dismiss();
	        // Nulling it makes the next showLoading build a new dialog with that call's context.
	        m_loadingDialog = null;
	        Log.i("tag", "다이얼로그 != null");
	    }else{
	    	Log.i("tag", "다이얼로그 == null");
	    }
	}
	public static Boolean isShowingDialog() {
	    return !(m_loadingDialog == null|| !m_loadingDialog.isShowing());
	}
}
