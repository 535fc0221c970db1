/*
 * Builds the app's pop-up dialogs through static factory methods that all follow one recipe. Each
 * inflates a layout resource, fills in any text, hooks the caller's click listener to the layout's
 * buttons, wraps the view in a Dialog with the loading_dialog style, and in many cases sets the
 * window width. Only the two permission helpers show anything themselves; every other method
 * returns an unshown Dialog that the caller must show and later dismiss. Within one dialog a
 * single listener serves all buttons, so callers tell them apart by view id, and text-entry
 * dialogs pass their EditText through the confirm button's tag. The class keeps no state, so the
 * methods can be called in any order.
 */
package com.gu.appapplication.controller;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gu.appapplication.R;
import com.gu.appapplication.data.DataManager;

/**
 * Holds only static factories and keeps no fields, so no instance is needed and calls share
 * nothing.
 */
public class DialogController {
	
    /**
     * Returns a progress dialog that shows msg in dia_text and sizes its content to fit. The
     * parent is only used to work out the root's layout params during inflation. Because
     * attachToRoot is false, the view is not added to parent, which may be null.
     */
    public static Dialog createLoadingDialogHorizontal(Context context, String msg, ViewGroup parent) {  
        LayoutInflater inflater = LayoutInflater.from(context);  
        // The cast needs the layout's root to be a RelativeLayout; any other root type throws
        // ClassCastException.
        RelativeLayout layout = (RelativeLayout) inflater.inflate(
                R.layout.loading_dialog_h_layout, parent,false);  
        // findViewById searches only inside the inflated layout; if dia_text were absent it would
        // return null and setText would throw NullPointerException.
        TextView tv = (TextView) layout.findViewById(R.id.dia_text);  
        tv.setText(msg);  
          
        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog  
        loadingDialog.setCancelable(true);// 可以用“返回键”取消  
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(  
                LinearLayout.LayoutParams.WRAP_CONTENT,  
                LinearLayout.LayoutParams.WRAP_CONTENT));// 设置布局  
        return loadingDialog;  
  
    }
    
    /**
     * Uses the same layout and text as createLoadingDialogHorizontal, but the back key cannot
     * close it, so it stays up until the caller calls dismiss.
     */
    public static Dialog createLoadingDialogHorizontalNotCancel(Context context, String msg, ViewGroup parent) {  
        LayoutInflater inflater = LayoutInflater.from(context);  
        RelativeLayout layout = (RelativeLayout) inflater.inflate(
                R.layout.loading_dialog_h_layout, parent,false);  
        TextView tv = (TextView) layout.findViewById(R.id.dia_text);  
        tv.setText(msg);  
          
        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog  
        loadingDialog.setCancelable(false);// 不可以用“返回键”取消  
        // MATCH_PARENT here, against WRAP_CONTENT in the cancelable version, lets the layout take
        // all the room the window style gives it.
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(  
        		LinearLayout.LayoutParams.MATCH_PARENT,  
        		 LinearLayout.LayoutParams.MATCH_PARENT));// 设置布局  
        return loadingDialog;  
  
    }
    
    //confirm_tel_dialog
    public static Dialog createConfirmSendSMSDialog(Context context, String tel, OnClickListener listener, ViewGroup parent) {  
        LayoutInflater inflater = LayoutInflater.from(context);  
        LinearLayout layout = (LinearLayout) inflater.inflate(
                R.layout.register_tel_confirm_sms, parent,false);
        TextView tv = (TextView) layout.findViewById(R.id.content_confirm_sms_tv); 
        tv.setText(tel);
        TextView cancel = (TextView) layout.findViewById(R.id.register_tel_cancel_tv);
        TextView confirm = (TextView) layout.findViewById(R.id.register_tel_confirm_tv);
        cancel.setOnClickListener(listener);
        confirm.setOnClickListener(listener);
        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog  
        loadingDialog.setCancelable(false);
        loadingDialog.setContentView(layout);
        // Writes the width into the window's own attribute object while the dialog is still
        // unshown, so it is in place when the window is first added. The value comes from the
        // dialog_with dimension resource, already converted to whole pixels for the screen
        // density; the height is left to the style and content.
        LayoutParams lp = loadingDialog.getWindow().getAttributes();
		lp.width = context.getResources().getDimensionPixelSize(R.dimen.dialog_with); 
        return loadingDialog;  
    }
    
    //register_confirm_relogin_tv register_cancel_relogin_tv
    public static Dialog createConfirmLoginDialog(Context context, String tel, OnClickListener listener, ViewGroup parent) {  
        LayoutInflater inflater = LayoutInflater.from(context);  
        LinearLayout layout = (LinearLayout) inflater.inflate(
                R.layout.register_confirm_relogin, parent,false);
        TextView tv = (TextView) layout.findViewById(R.id.content_tel_tv); 
        tv.setText(tel);
        TextView cancel = (TextView) layout.findViewById(R.id.register_cancel_relogin_tv);
        TextView confirm = (TextView) layout.findViewById(R.id.register_confirm_relogin_tv);
        cancel.setOnClickListener(listener);
        confirm.setOnClickListener(listener);
        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog  
        loadingDialog.setCancelable(false);
        loadingDialog.setContentView(layout);
        LayoutParams lp = loadingDialog.getWindow().getAttributes();
		lp.width = context.getResources().getDimensionPixelSize(R.dimen.dialog_with); 
        return loadingDialog;
    }
    /**
     * Fills rmb_tv with rmb and subject_tv with recharge, both as given, so any currency
     * formatting is the caller's job. Cancel and confirm share the listener, and the back key
     * cannot cancel this dialog.
     */
    public static Dialog createReChargeDialog(Context context, String rmb, String recharge, OnClickListener listener, ViewGroup parent) {  
        LayoutInflater inflater = LayoutInflater.from(context);  
        LinearLayout layout = (LinearLayout) inflater.inflate(
                R.layout.recharge_confirm_layout, parent,false);
        TextView rmb_tv = (TextView) layout.findViewById(R.id.rmb_tv);
        rmb_tv.setText(rmb);
        TextView subject_tv = (TextView) layout.findViewById(R.id.subject_tv);
        subject_tv.setText(recharge);
        TextView cancel = (TextView) layout.findViewById(R.id.recharge_cancel_tv);
        TextView confirm = (TextView) layout.findViewById(R.id.recharge_confirm_tv);
        cancel.setOnClickListener(listener);
        confirm.setOnClickListener(listener);
        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog  
        loadingDialog.setCancelable(false);
        loadingDialog.setContentView(layout);
        LayoutParams lp = loadingDialog.getWindow().getAttributes();
		lp.width = context.getResources().getDimensionPixelSize(R.dimen.dialog_with); 
        return loadingDialog;
    }  
    //edit delete
    public static Dialog createTagMenuDialog(Context context, OnClickListener listener, ViewGroup parent) {  
        LayoutInflater inflater = LayoutInflater.from(context);  
        LinearLayout layout = (LinearLayout) inflater.inflate(
                R.layout.tag_menu_layout, parent,false);
        TextView edit = (TextView) layout.findViewById(R.id.edit); 
        TextView delete = (TextView) layout.findViewById(R.id.delete);
        edit.setOnClickListener(listener);
        delete.setOnClickListener(listener);
        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog  
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(  
                LinearLayout.LayoutParams.MATCH_PARENT,  
                LinearLayout.LayoutParams.MATCH_PARENT));// 设置布局  
        return loadingDialog;
    }
    /**
     * Menu with one entry: only the edit view is wired. The content wraps to its size, and the
     * default cancelable setting applies.
     */
    public static Dialog createLongClickMenuDialog(Context context, OnClickListener listener, ViewGroup parent) {  
        LayoutInflater inflater = LayoutInflater.from(context);  
        LinearLayout layout = (LinearLayout) inflater.inflate(
                R.layout.addresslist_longclick_menu_layout, parent,false);
        TextView edit = (TextView) layout.findViewById(R.id.edit); 
        edit.setOnClickListener(listener);
        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog  
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(  
                LinearLayout.LayoutParams.WRAP_CONTENT,  
                LinearLayout.LayoutParams.WRAP_CONTENT));// 设置布局  
        return loadingDialog;
    }

    /**
     * Shows tel but wires no clickable views and ignores the back key, so only a dismiss call from
     * the caller can close it.
     */
    public static Dialog createSMSTimerDialog(Context context, String tel, ViewGroup parent) {  
        LayoutInflater inflater = LayoutInflater.from(context);  
        LinearLayout layout = (LinearLayout) inflater.inflate(
                R.layout.register_wait_sms, parent,false);
        TextView tv = (TextView) layout.findViewById(R.id.content_confirm_sms_tv);
        tv.setText(tel);
        Dialog waitingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog  
        waitingDialog.setCancelable(false);// 不可以用“返回键”取消  
        waitingDialog.setContentView(layout);// 设置布局  
        LayoutParams lp = waitingDialog.getWindow().getAttributes();
		lp.width = context.getResources().getDimensionPixelSize(R.dimen.dialog_with); 
        return waitingDialog;  
    }
    //change tag name
    public static Dialog createChangeTagNameDialog(Context context, OnClickListener listener, ViewGroup parent) {  
        LayoutInflater inflater = LayoutInflater.from(context);  
        LinearLayout layout = (LinearLayout) inflater.inflate(
                R.layout.change_tag_name_layout, parent,false);
        EditText edit = (EditText) layout.findViewById(R.id.add_tag_ed); 
        TextView confirm = (TextView) layout.findViewById(R.id.confirm_tv);
        TextView cancel = (TextView) layout.findViewById(R.id.cancel_tv);
        // A listener that casts getTag() to EditText depends on this link being made before any
        // click can arrive.
        confirm.setTag(edit);
        confirm.setOnClickListener(listener);
        cancel.setOnClickListener(listener);
        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog  
        loadingDialog.setContentView(layout);// 设置布局  
        LayoutParams lp = loadingDialog.getWindow().getAttributes();
		lp.width = context.getResources().getDimensionPixelSize(R.dimen.dialog_with); 
        return loadingDialog;
    }
    /**
     * Three entries (edit, delete, add_delete_person) all report to one listener. The content
     * wraps to its size, and the back key still closes the menu.
     */
    public static Dialog createTagGroupMenuDialog(Context context, OnClickListener listener, ViewGroup parent) {  
        LayoutInflater inflater = LayoutInflater.from(context);  
        LinearLayout layout = (LinearLayout) inflater.inflate(
                R.layout.tag_group_longclick_menu_layout, parent,false);
        TextView edit = (TextView) layout.findViewById(R.id.edit); 
        TextView delete = (TextView) layout.findViewById(R.id.delete); 
        TextView add_delete_person = (TextView) layout.findViewById(R.id.add_delete_person);
        add_delete_person.setOnClickListener(listener);
        edit.setOnClickListener(listener);
        delete.setOnClickListener(listener);
        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog  
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(  
                LinearLayout.LayoutParams.WRAP_CONTENT,  
                LinearLayout.LayoutParams.WRAP_CONTENT));// 设置布局  
        return loadingDialog;
    }
    //connect_error_layout
    public static Dialog createRetryConnectionDialog(Context context, OnClickListener listener, ViewGroup parent) {  
        LayoutInflater inflater = LayoutInflater.from(context);  
        LinearLayout layout = (LinearLayout) inflater.inflate(
                R.layout.connect_error_layout, parent,false);
        TextView retry_tv = (TextView) layout.findViewById(R.id.retry_tv);
        retry_tv.setOnClickListener(listener);
        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog  
        loadingDialog.setContentView(layout);// 设置布局  
        LayoutParams lp = loadingDialog.getWindow().getAttributes();
		lp.width = context.getResources().getDimensionPixelSize(R.dimen.dialog_with); 
        return loadingDialog;
    }
    //connect_error_or_exit_layout
    public static Dialog createRetryOrExitConnectionDialog(Context context, OnClickListener listener, ViewGroup parent) {  
        LayoutInflater inflater = LayoutInflater.from(context);  
        LinearLayout layout = (LinearLayout) inflater.inflate(
                R.layout.connect_error_or_exit_layout, parent,false);
        TextView retry_tv = (TextView) layout.findViewById(R.id.retry_tv);
        TextView exit_tv = (TextView) layout.findViewById(R.id.exit_tv);
        exit_tv.setOnClickListener(listener);
        retry_tv.setOnClickListener(listener);
        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog  
        loadingDialog.setContentView(layout);// 设置布局  
        LayoutParams lp = loadingDialog.getWindow().getAttributes();
		lp.width = context.getResources().getDimensionPixelSize(R.dimen.dialog_with); 
        return loadingDialog;
    }
    //status_error_layout
    public static Dialog createStatusErrorDialog(Context context, OnClickListener listener, ViewGroup parent) {  
        LayoutInflater inflater = LayoutInflater.from(context);  
        LinearLayout layout = (LinearLayout) inflater.inflate(
                R.layout.status_error_layout, parent,false);
        TextView relogin_confirm_tv = (TextView) layout.findViewById(R.id.relogin_confirm_tv);
        TextView relogin_cancel_tv = (TextView) layout.findViewById(R.id.relogin_cancel_tv);
        relogin_confirm_tv.setOnClickListener(listener);
        relogin_cancel_tv.setOnClickListener(listener);
        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog  
        loadingDialog.setContentView(layout);// 设置布局  
        LayoutParams lp = loadingDialog.getWindow().getAttributes();
		lp.width = context.getResources().getDimensionPixelSize(R.dimen.dialog_with); 
        return loadingDialog;
    }
    //report_menu_layout
    public static Dialog createReportMenuDialog(Context context, OnClickListener listener, ViewGroup parent) {  
        LayoutInflater inflater = LayoutInflater.from(context);  
        LinearLayout layout = (LinearLayout) inflater.inflate(
                R.layout.report_menu_layout, parent,false);
        TextView scan_report_tv = (TextView) layout.findViewById(R.id.scan_report_tv);
        TextView suifangcode_report_tv = (TextView) layout.findViewById(R.id.suifangcode_report_tv);
        scan_report_tv.setOnClickListener(listener);
        suifangcode_report_tv.setOnClickListener(listener);
        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog  
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(  
                LinearLayout.LayoutParams.WRAP_CONTENT,  
                LinearLayout.LayoutParams.WRAP_CONTENT));// 设置布局  
        return loadingDialog;
    }
  //no_service_time_layout
    public static Dialog createNotifyNoServiceTimeDialog(Context context, OnClickListener listener, ViewGroup parent) {  
        LayoutInflater inflater = LayoutInflater.from(context);  
        LinearLayout layout = (LinearLayout) inflater.inflate(
                R.layout.no_service_time_layout, parent,false);
        TextView know_tv = (TextView) layout.findViewById(R.id.know_tv);
        know_tv.setOnClickListener(listener);
        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog  
        loadingDialog.setContentView(layout);// 设置布局  
        LayoutParams lp = loadingDialog.getWindow().getAttributes();
		lp.width = context.getResources().getDimensionPixelSize(R.dimen.dialog_with); 
        return loadingDialog;
    }
  //apk_must_setup_layout
    public static Dialog createMustSetupDialog(Context context, OnClickListener listener, ViewGroup parent) {  
        LayoutInflater inflater = LayoutInflater.from(context);  
        LinearLayout layout = (LinearLayout) inflater.inflate(
                R.layout.apk_must_setup_layout, parent,false);
        TextView setup_confirm_tv = (TextView) layout.findViewById(R.id.setup_confirm_tv);
        setup_confirm_tv.setOnClickListener(listener);
        TextView setup_cancel_tv = (TextView) layout.findViewById(R.id.setup_cancel_tv);
        setup_cancel_tv.setOnClickListener(listener);
        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog  
        loadingDialog.setCancelable(false);
        loadingDialog.setContentView(layout);// 设置布局  
        LayoutParams lp = loadingDialog.getWindow().getAttributes();
		lp.width = context.getResources().getDimensionPixelSize(R.dimen.dialog_with); 
        return loadingDialog;
    }
    //apk_confirm_download_layout
    public static Dialog createConfirmDownloadDialog(Context context, OnClickListener listener, ViewGroup parent) {  
        LayoutInflater inflater = LayoutInflater.from(context);  
        LinearLayout layout = (LinearLayout) inflater.inflate(
                R.layout.apk_confirm_download_layout, parent,false);
        TextView download_confirm_tv = (TextView) layout.findViewById(R.id.download_confirm_tv);
        download_confirm_tv.setOnClickListener(listener);
        TextView download_cancel_tv = (TextView) layout.findViewById(R.id.download_cancel_tv);
        download_cancel_tv.setOnClickListener(listener);
        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog  
        loadingDialog.setContentView(layout);// 设置布局  
        LayoutParams lp = loadingDialog.getWindow().getAttributes();
		lp.width = context.getResources().getDimensionPixelSize(R.dimen.dialog_with); 
        return loadingDialog;
    }
  //apk_must_download_layout
    public static Dialog createMustDownloadDialog(Context context, OnClickListener listener, ViewGroup parent) {  
        LayoutInflater inflater = LayoutInflater.from(context);  
        LinearLayout layout = (LinearLayout) inflater.inflate(
                R.layout.apk_must_download_layout, parent,false);
        TextView download_must_uptate_tv = (TextView) layout.findViewById(R.id.download_must_uptate_tv);
        download_must_uptate_tv.setOnClickListener(listener);
        TextView download_must_logout_tv = (TextView) layout.findViewById(R.id.download_must_logout_tv);
        download_must_logout_tv.setOnClickListener(listener);
        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog  
        loadingDialog.setCancelable(false);
        loadingDialog.setContentView(layout);// 设置布局  
        LayoutParams lp = loadingDialog.getWindow().getAttributes();
		lp.width = context.getResources().getDimensionPixelSize(R.dimen.dialog_with); 
        return loadingDialog;
    }
    //change_name_layout
    public static Dialog createChangeNameDialog(Context context, OnClickListener listener, ViewGroup parent) {  
        LayoutInflater inflater = LayoutInflater.from(context);  
        LinearLayout layout = (LinearLayout) inflater.inflate(
                R.layout.change_name_layout, parent,false);
        EditText edit = (EditText) layout.findViewById(R.id.editname_ed); 
        TextView confirm = (TextView) layout.findViewById(R.id.confirm_tv);
        TextView cancel = (TextView) layout.findViewById(R.id.cancel_tv);
        confirm.setTag(edit);
        confirm.setOnClickListener(listener);
        cancel.setOnClickListener(listener);
        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog  
        loadingDialog.setContentView(layout);// 设置布局  
        LayoutParams lp = loadingDialog.getWindow().getAttributes();
		lp.width = context.getResources().getDimensionPixelSize(R.dimen.dialog_with); 
        return loadingDialog;
    }
    
    /**
     * Shows, rather than returns, an alert with a title, errorContent and one positive button. The
     * button's handler is empty because AlertDialog buttons dismiss the dialog on their own. The
     * Builder's default keeps it cancelable with the back key. context must be able to host a
     * window, such as an Activity, for show to succeed.
     */
    public static void displayPermissionErro(Context context, String errorContent) {
    	AlertDialog.Builder builder = new Builder(context);
    	builder.setTitle("权限问题");
    	builder.setMessage(errorContent);
    	builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				});
    	
    	builder.show();
    	
    	
    }
    
    /**
     * Like displayPermissionErro, but the dialog cannot be cancelled, so the user must press the
     * positive button, which then sends a broadcast. context is final because the anonymous
     * listener captures it.
     */
    public static void displayCameraPermissionErro(final Context context, String errorContent) {
    	AlertDialog.Builder builder = new Builder(context);
    	builder.setTitle("权限问题");
    	builder.setMessage(errorContent);
    	builder.setCancelable(false);
    	builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = null;
						// Client type "P" sends CAMERA_ERRO_CAST_PATIENT_CLIENT and "D" sends
						// CAMERA_ERRO_CAST_DOCTOR_CLIENT. Any other value leaves intent null, so
						// nothing is sent, though the button still closes the dialog. Receivers
						// must register for these exact action strings.
						if(DataManager.getInstance().getClientType(context).equals("P")){
							intent = new Intent("CAMERA_ERRO_CAST_PATIENT_CLIENT");
						} else if(DataManager.getInstance().getClientType(context).equals("D")){
							intent = new Intent("CAMERA_ERRO_CAST_DOCTOR_CLIENT");
						} 
						if(intent != null) context.sendBroadcast(intent);
						
					}
				});
    	builder.show();
    }
    
    /**
     * Display-only dialog for the qcode layout with no listener parameter. It closes on a touch
     * inside the content as well as outside it.
     */
    public static Dialog createQcodeDialog(Context context, ViewGroup parent) {  
        LayoutInflater inflater = LayoutInflater.from(context);  
        LinearLayout layout = (LinearLayout) inflater.inflate(
                R.layout.qcode_show_layout, parent,false);
        final Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog  
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(  
                LinearLayout.LayoutParams.WRAP_CONTENT,  
                LinearLayout.LayoutParams.WRAP_CONTENT));// 设置布局  
        // The first touch event on the content, normally the finger going down, dismisses the
        // dialog. Returning false leaves the event unconsumed, so the layout's own touch handling
        // still runs after the dismiss call.
        layout.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(loadingDialog != null) {
					loadingDialog.dismiss();
				}
				return false;
			}
		});
        // Touches outside the window cancel it too, so together with the listener above, a tap
        // anywhere closes the dialog.
        loadingDialog.setCanceledOnTouchOutside(true);
        return loadingDialog;
    }
    
  //confirm_tag_update_layout
    public static Dialog createUpdateTagDialog(Context context, OnClickListener listener, ViewGroup parent) {  
        LayoutInflater inflater = LayoutInflater.from(context);  
        LinearLayout layout = (LinearLayout) inflater.inflate(
                R.layout.confirm_tag_update_layout, parent,false);
        TextView confirm_update_tv = (TextView) layout.findViewById(R.id.confirm_update_tv);
        TextView cancel_update_tv = (TextView) layout.findViewById(R.id.cancel_update_tv);
        confirm_update_tv.setOnClickListener(listener);
        cancel_update_tv.setOnClickListener(listener);
        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog  
        loadingDialog.setContentView(layout);// 设置布局  
        LayoutParams lp = loadingDialog.getWindow().getAttributes();
		lp.width = context.getResources().getDimensionPixelSize(R.dimen.dialog_with); 
        return loadingDialog;
    }

    //set_kanghubangnote_name_layout
    public static Dialog createSetKanghubangNoteNameDialog(Context context, OnClickListener listener, ViewGroup parent) {  
        LayoutInflater inflater = LayoutInflater.from(context);  
        LinearLayout layout = (LinearLayout) inflater.inflate(
                R.layout.set_kanghubangnote_name_layout, parent,false);
        EditText edit = (EditText) layout.findViewById(R.id.editname_ed); 
        TextView confirm = (TextView) layout.findViewById(R.id.set_note_name_confirm_tv);
        TextView cancel = (TextView) layout.findViewById(R.id.set_note_name_cancel_tv);
        confirm.setTag(edit);
        confirm.setOnClickListener(listener);
        cancel.setOnClickListener(listener);
        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog  
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(  
                LinearLayout.LayoutParams.MATCH_PARENT,  
                LinearLayout.LayoutParams.MATCH_PARENT));// 设置布局  
        return loadingDialog;
    }
    
    /**
     * Builds the dialog without an inflater or parent and sets the layout directly on the window.
     * Bottom gravity, a fill layout on both axes and the DialogAnimBottom window animation set
     * where it sits and how it appears.
     */
    public static Dialog createLookSavedDataDialog(Context context, OnClickListener listener) {  
    	Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog  
    	Window window = loadingDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        
        // Must come before the findViewById call below; without content set first, the lookup
        // finds nothing and setOnClickListener throws NullPointerException.
        window.setContentView(R.layout.look_saved_dialog_bg);
        
        window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        window.setWindowAnimations(R.style.DialogAnimBottom);
        // window.findViewById searches the window's decor view, which now holds the content set
        // above; only the close view is wired, so other parts of look_saved_dialog_bg get no click
        // handling here.
        TextView close = (TextView) window.findViewById(R.id.look_close_tv);
        close.setOnClickListener(listener);
        
        return loadingDialog;
    }
    
    //edit_htmlcontent_title_layout
    public static Dialog createEditHtmlContentTitleDialog(Context context, OnClickListener listener, ViewGroup parent) {  
        LayoutInflater inflater = LayoutInflater.from(context);  
        LinearLayout layout = (LinearLayout) inflater.inflate(
                R.layout.edit_htmlcontent_title_layout, parent,false);
        EditText edit = (EditText) layout.findViewById(R.id.editname_ed); 
        TextView confirm = (TextView) layout.findViewById(R.id.edit_name_confirm_tv);
        TextView cancel = (TextView) layout.findViewById(R.id.edit_name_cancel_tv);
        confirm.setTag(edit);
        confirm.setOnClickListener(listener);
        cancel.setOnClickListener(listener);
        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog  
        loadingDialog.setContentView(layout);// 设置布局  
        LayoutParams lp = loadingDialog.getWindow().getAttributes();
		lp.width = context.getResources().getDimensionPixelSize(R.dimen.dialog_with); 
        return loadingDialog;
    }
    
    //html_confirm_save_layout
    public static Dialog createHtmlSaveDialog(Context context, OnClickListener listener, ViewGroup parent) {  
        LayoutInflater inflater = LayoutInflater.from(context);  
        LinearLayout layout = (LinearLayout) inflater.inflate(
                R.layout.html_confirm_save_layout, parent,false);
        TextView confirm = (TextView) layout.findViewById(R.id.confirm_save_tv);
        TextView cancel = (TextView) layout.findViewById(R.id.cancel_save_tv);
        confirm.setOnClickListener(listener);
        cancel.setOnClickListener(listener);
        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog  
        loadingDialog.setCancelable(false);
        loadingDialog.setContentView(layout);// 设置布局  
        LayoutParams lp = loadingDialog.getWindow().getAttributes();
		lp.width = context.getResources().getDimensionPixelSize(R.dimen.dialog_with); 
        return loadingDialog;
    }
    
  //type_choose_layout
    public static Dialog createTypeDialog(Context context, OnClickListener listener, ViewGroup parent) {  
        LayoutInflater inflater = LayoutInflater.from(context);  
        LinearLayout layout = (LinearLayout) inflater.inflate(
                R.layout.type_choose_layout, parent,false);
        LinearLayout btn_txt = (LinearLayout) layout.findViewById(R.id.btn_txt);
        LinearLayout btn_pic = (LinearLayout) layout.findViewById(R.id.btn_pic);
        LinearLayout btn_choose = (LinearLayout) layout.findViewById(R.id.btn_choose);
        LinearLayout btn_time = (LinearLayout) layout.findViewById(R.id.btn_time);
        btn_txt.setOnClickListener(listener);
        btn_pic.setOnClickListener(listener);
        btn_choose.setOnClickListener(listener);
        btn_time.setOnClickListener(listener);
        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog  
        loadingDialog.setContentView(layout);// 设置布局  
        // Width and height both take the dialog_with dimension, so the window is square; for
        // example, if that resource resolves to 300 px, the window is 300 by 300 px.
        LayoutParams lp = loadingDialog.getWindow().getAttributes();
		lp.width = context.getResources().getDimensionPixelSize(R.dimen.dialog_with); 
		lp.height = context.getResources().getDimensionPixelSize(R.dimen.dialog_with); 
        return loadingDialog;
    }
    
    /**
     * Only the edit entry is wired. The content is set to fill the window, and the back key can
     * still close it.
     */
    public static Dialog createLongClickFieldDialog(Context context, OnClickListener listener, ViewGroup parent) {  
        LayoutInflater inflater = LayoutInflater.from(context);  
        LinearLayout layout = (LinearLayout) inflater.inflate(
                R.layout.field_longclick_menu_layout, parent,false);
        TextView edit = (TextView) layout.findViewById(R.id.edit);
        edit.setOnClickListener(listener);
        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog  
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(  
                LinearLayout.LayoutParams.MATCH_PARENT,  
                LinearLayout.LayoutParams.MATCH_PARENT));// 设置布局  
        return loadingDialog;
    }
    
  //write_reply_dialog_layout
	public static Dialog createWriteForumReplyDialog(Context context,
			OnClickListener listener, ViewGroup parent) {

		// Reply box pinned to the bottom of the screen; only reply_btn is wired, and the window is
		// widened to the full display width.
		LayoutInflater inflater = LayoutInflater.from(context);
		LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.write_reply_dialog_layout, parent, false);
		TextView reply_btn = (TextView) layout.findViewById(R.id.reply_btn);
		reply_btn.setOnClickListener(listener);
		Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog  
		loadingDialog.setContentView(layout);// 设置布局  

		// Unlike the dialogs sized from dialog_with, this width comes from the default display's
		// metrics and is written back with setAttributes. For example, on a display 1080 px wide,
		// lp.width becomes 1080, so the box spans edge to edge. The width is measured once, when
		// the dialog is built.
		Window window = loadingDialog.getWindow();
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);

		LayoutParams lp = window.getAttributes();
		lp.width = outMetrics.widthPixels;
		window.setAttributes(lp);

		// Bottom gravity together with full width keeps the box flush with the lower edge;
		// write_forum_dialog_anim supplies its window animation.
		window.setGravity(Gravity.BOTTOM);

		// 设置显示动画
		window.setWindowAnimations(R.style.write_forum_dialog_anim);

		return loadingDialog;
	}
	
    /**
     * Address menu with edit_tv and delete_tv on one listener. The content wraps to its size, and
     * the default cancelable setting applies.
     */
    public static Dialog createAddressLongClickDialog(Context context, OnClickListener listener, ViewGroup parent) {  
        LayoutInflater inflater = LayoutInflater.from(context);  
        LinearLayout layout = (LinearLayout) inflater.inflate(
                R.layout.doctor_custom_address_longclick_menu_layout, parent,false);
        TextView edit_tv = (TextView) layout.findViewById(R.id.edit_tv); 
        edit_tv.setOnClickListener(listener);
        TextView delete_tv = (TextView) layout.findViewById(R.id.delete_tv);
        delete_tv.setOnClickListener(listener);
        
        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog  
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(  
                LinearLayout.LayoutParams.WRAP_CONTENT,  
                LinearLayout.LayoutParams.WRAP_CONTENT));// 设置布局  
        return loadingDialog;
    }
    
    /**
     * Same text-entry pattern: editname_ed travels as confirm_tv's tag to the shared listener, and
     * the width comes from dialog_with.
     */
    public static Dialog createEditCustomAddressDialog(Context context, OnClickListener listener, ViewGroup parent) {  
        LayoutInflater inflater = LayoutInflater.from(context);  
        LinearLayout layout = (LinearLayout) inflater.inflate(
                R.layout.custom_address_layout, parent,false);
        EditText edit = (EditText) layout.findViewById(R.id.editname_ed); 
        TextView confirm = (TextView) layout.findViewById(R.id.confirm_tv);
        TextView cancel = (TextView) layout.findViewById(R.id.cancel_tv);
        confirm.setTag(edit);
        confirm.setOnClickListener(listener);
        cancel.setOnClickListener(listener);
        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog  
        loadingDialog.setContentView(layout);// 设置布局  
        LayoutParams lp = loadingDialog.getWindow().getAttributes();
		lp.width = context.getResources().getDimensionPixelSize(R.dimen.dialog_with); 
        return loadingDialog;
    }
    
  //input_material_layout
    public static Dialog createKTitleDialog(Context context, OnClickListener listener, ViewGroup parent) {  
        LayoutInflater inflater = LayoutInflater.from(context);  
        LinearLayout layout = (LinearLayout) inflater.inflate(
                R.layout.input_material_layout, parent,false);
        EditText edit = (EditText) layout.findViewById(R.id.editname_ed); 
        TextView confirm = (TextView) layout.findViewById(R.id.confirm_tv);
        TextView cancel = (TextView) layout.findViewById(R.id.cancel_tv);
        confirm.setTag(edit);
        confirm.setOnClickListener(listener);
        cancel.setOnClickListener(listener);
        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog  
        loadingDialog.setContentView(layout);// 设置布局  
        LayoutParams lp = loadingDialog.getWindow().getAttributes();
		lp.width = context.getResources().getDimensionPixelSize(R.dimen.dialog_with); 
        return loadingDialog;
    }

}
