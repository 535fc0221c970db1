/*
 * Settings screen that shows the current version and a new-version marker, both read from
 * DataManager at creation. A single onClick serves the back arrow, the update row, the accept
 * settings row and the confirm and cancel views of the download confirmation dialog. The dialog is
 * built with this activity passed in. Confirming opens DownloadApkActivity, and the accept
 * settings row opens FollowUpCodeSettingActivity.
 */
package com.gu.doctorclient.tab.me;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gu.appapplication.controller.DialogController;
import com.gu.appapplication.data.DataManager;
import com.gu.doctorclient.R;

/**
 * 功能：设置界面
 */
public class MySettingsActivity extends Activity implements View.OnClickListener {
    private ImageView arrow_back;//返回键
    private TextView verson_tv;//版本号显示
    private TextView verson_new_iv;//有新版本的标识
    private RelativeLayout verson_update_rl;//检查升级按钮
    private RelativeLayout accept_setting_rl;//接单设置按钮
    /**
     * Assigned on each update click that finds a newer version, and dismissed by the dialog's
     * confirm or cancel click.
     */
    private Dialog confirmSetupDia;//确认升级对话框
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mysettings_layout);
        accept_setting_rl = (RelativeLayout) findViewById(R.id.accept_setting_rl);
        verson_new_iv = (TextView) findViewById(R.id.verson_new_iv);
        arrow_back = (ImageView) findViewById(R.id.arrow_back);
        verson_update_rl = (RelativeLayout) findViewById(R.id.verson_update_rl);
        arrow_back.setOnClickListener(this);
        verson_update_rl.setOnClickListener(this);
        accept_setting_rl.setOnClickListener(this);
        verson_tv = (TextView) findViewById(R.id.verson_tv);
        String verson = DataManager.getInstance().getCurrentVersion(getApplicationContext());
        verson_tv.setText(verson);
        // The marker is decided only at creation; hasNewVersion is asked again on each update
        // click.
        if(DataManager.getInstance().hasNewVersion(getApplicationContext())){
            verson_new_iv.setVisibility(View.VISIBLE);
        }else{
            verson_new_iv.setVisibility(View.GONE);
        }
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    // 按钮点击响应
    @Override
    public void onClick(View v)
    {
        if(v.getId() == R.id.arrow_back){
            finish();
        }else if(v.getId() == R.id.verson_update_rl){
            // Without a newer version only a toast appears. Otherwise a confirmation dialog is
            // created and kept in a field so its buttons can dismiss it.
            if(!DataManager.getInstance().hasNewVersion(getApplicationContext()))
            {
                Toast.makeText(getApplicationContext(), "您使用的已经是最新版", Toast.LENGTH_LONG).show();
            }else{
                confirmSetupDia = DialogController.createConfirmDownloadDialog(this, this, null);
                confirmSetupDia.show();
            }
        }else if(v.getId() == R.id.download_confirm_tv){
            confirmSetupDia.dismiss();
            startActivity(new Intent(getApplicationContext(),DownloadApkActivity.class));
        }else if(v.getId() == R.id.download_cancel_tv){
            confirmSetupDia.dismiss();
        }else if(v.getId() == R.id.accept_setting_rl){
            Intent intent;
            intent = new Intent(getApplicationContext(), FollowUpCodeSettingActivity.class);
            startActivity(intent);
        }
    }
}
