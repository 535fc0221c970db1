/*
 * Runs the first step of a form where the user types a name, job position and goodat text, and
 * picks a province, district, hospital and keshi in that order. Each pick button either reuses a
 * cached list response or runs a background task to fetch one. It then opens
 * CompleteDocInfoListActivity, and the chosen id and name come back through onActivityResult into
 * the shared Data object. Picking a new value at one level clears every level below it. Data goes
 * into the saved-instance Bundle so picks survive recreation, and the next button checks all
 * fields before passing them to CompleteDocInfoSecondActivity.
 */
package com.gu.doctorclient.completeinfo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.gu.appapplication.controller.DialogController;
import com.gu.appapplication.view.MyScollView;
import com.gu.appapplication.view.SizeChangeListener;
import com.gu.doctorclient.R;
import com.gu.doctorclient.completeinfo.task.GetDistrictTask;
import com.gu.doctorclient.completeinfo.task.GetHospitalTask;
import com.gu.doctorclient.completeinfo.task.GetKeshiTask;
import com.gu.doctorclient.completeinfo.task.GetProvinceTask;

import java.util.Timer;
import java.util.TimerTask;

/**
 * HandlerLeak is suppressed because the anonymous Handler below is an inner object that refers to
 * this activity's fields. The class is also the click listener, the size-change listener and the
 * delegate of all four fetch tasks, so every fetch result comes back to this instance's callbacks.
 */
@SuppressLint("HandlerLeak")
public class CompleteDocInfoFirstActivity extends Activity implements View.OnClickListener,
        SizeChangeListener, GetProvinceTask.GetProvinceTaskDelegator, GetDistrictTask.GetDistrictTaskDelegator,
        GetHospitalTask.GetHospitalTaskDelegator, GetKeshiTask.GetKeshiTaskDelegator {
    private MyScollView sv;
    private EditText name_ed, jobposition_ed, goodat_ed;
    private TextView province_tv, district_tv, hospital_tv, keshi_tv,
            next_tv;
    private RelativeLayout top;
    private Dialog loadingDia;
    /**
     * Raw list responses cached per level, so reopening a list skips the fetch; null or empty
     * means fetch again. They are not put in the Bundle, so after recreation each list is fetched
     * anew, and onActivityResult nulls the lower ones when a parent pick changes.
     */
    private String provinceliststr, districtliststr, hospitalliststr, keshiliststr;

    /**
     * Request codes for the four list screens. The start methods pass the same values as the
     * literals 1 to 4 and also as the "type" extra, so these must stay equal for onActivityResult
     * to match a result to its level.
     */
    private static final int REQUEST_PRO = 1;
    private static final int REQUEST_DIS = 2;
    private static final int REQUEST_HOS = 3;
    private static final int REQUEST_KES = 4;

    private boolean firsttime = false;

    /**
     * Message codes for handler: DELAY waits DELAYTIME milliseconds on a Timer and then sends
     * SCROLLTOBOTTOM.
     */
    private static final int SCROLLTOBOTTOM = 1;
    private static final int DELAY = 2;
    private static final int DELAYTIME = 500;

    /**
     * Created during construction on the main thread, so it is bound to that thread's looper.
     * handleMessage therefore runs there even when the message comes from the Timer thread, which
     * is what lets it touch sv and the EditTexts.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == SCROLLTOBOTTOM) {
                //下拉到底
                System.out.println("SCROLLTOBOTTOM");
                // fullScroll can move focus, so focus is then set back on the field that was
                // tapped last, as recorded by the touch listeners' flags.
                sv.fullScroll(ScrollView.FOCUS_DOWN);
                if (joboutch) {
                    jobposition_ed.requestFocus();
                } else if (goodattouch) {
                    goodat_ed.requestFocus();
                }
            }else if(msg.what==DELAY){
                //延迟执行
                System.out.println("new timer!!!");
                // The Timer runs on its own thread, so after 500 ms it only posts a message back
                // instead of touching views. The scroll thus happens half a second after the tap,
                // after the window has had time to resize for the keyboard under
                // SOFT_INPUT_ADJUST_RESIZE.
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // onDestroy nulls handler, and the screen may close within the delay.
                        Handler h = handler;
                        if (h != null) {
                            h.sendEmptyMessage(SCROLLTOBOTTOM);
                        }
                    }
                }, DELAYTIME);
            }
        }
    };
    /**
     * Set by the two touch listeners on ACTION_UP. At most one of them is true, and it tells the
     * SCROLLTOBOTTOM step which field to refocus.
     */
    private boolean joboutch;
    private boolean goodattouch;
    private Receiver receiver;
    /**
     * Holds the chosen id and label for all four levels. A null id means that level is not picked
     * yet, and every check in onClick and reloadData tests the id, not the label.
     */
    private Data data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keyboard mode is set on the window before the layout is inflated, so it applies from
        // the first frame.
        initKeyboard();
        setContentView(R.layout.complete_doctor_info_layout_1);
        // Any broadcast with the action "finish" closes this screen. The receiver must be
        // unregistered in onDestroy to match this call.
        receiver = new Receiver();
        IntentFilter filter = new IntentFilter("finish");
        registerReceiver(receiver, filter);
        sv = (MyScollView) findViewById(R.id.sv);
        sv.setSizeChangeListener(this);
        name_ed = (EditText) findViewById(R.id.name_ed);
        jobposition_ed = (EditText) findViewById(R.id.jobposition_ed);
        jobposition_ed.setOnTouchListener(new EdOnTouchListener1());
        goodat_ed = (EditText) findViewById(R.id.goodat_ed);
        goodat_ed.setOnTouchListener(new EdOnTouchListener2());
        province_tv = (TextView) findViewById(R.id.province_tv);
        district_tv = (TextView) findViewById(R.id.district_tv);
        hospital_tv = (TextView) findViewById(R.id.hospital_tv);
        keshi_tv = (TextView) findViewById(R.id.keshi_tv);
        next_tv = (TextView) findViewById(R.id.next_tv);
        province_tv.setOnClickListener(this);
        district_tv.setOnClickListener(this);
        hospital_tv.setOnClickListener(this);
        keshi_tv.setOnClickListener(this);
        next_tv.setOnClickListener(this);
        // On a fresh start a new Data is made. On recreation it stays null here until
        // onRestoreInstanceState, which the framework calls after onCreate, supplies the saved
        // one.
        if (savedInstanceState == null) {
            data = new Data();//用来保存东西。
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.e("onSaveInstanceState", "onSaveInstanceState存储数据");
        // Stored under the key "data", which onRestoreInstanceState reads back; putSerializable
        // requires Data to be Serializable. The cached list strings are not saved.
        outState.putSerializable("data", data);
        Log.e("save", "save pro_id=" + data.getProvinceId());
        Log.e("save", "save dis_id=" + data.getDistrictId());
        Log.e("save", "save hos_id=" + data.getHospitalId());
        Log.e("save", "save keshi_id=" + data.getKeshiId());
        Log.e("save", "save pro_str=" + data.getProvincestr());
        Log.e("save", "save dis_str=" + data.getDistrictstr());
        Log.e("save", "save hos_str=" + data.getHospitalstr());
        Log.e("save", "save keshi_str=" + data.getKeshistr());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        data = (Data) savedInstanceState.getSerializable("data");
        // Pushes the restored labels back into the TextViews, because the picks live in Data
        // rather than in the views.
        reloadData(data);
    }

    /**
     * Only levels with a non-null id get their label restored; the rest keep the layout's default
     * text.
     */
    private void reloadData(Data data) {
        Log.e("RELOAD", "reload data!");
        if (data.getProvinceId() != null) {
            Log.e("reload", "reload pro_str=" + data.getProvincestr());
            province_tv.setText(data.getProvincestr());
        }
        if (data.getDistrictId() != null) {
            Log.e("reload", "reload dis_str=" + data.getDistrictstr());
            district_tv.setText(data.getDistrictstr());
        }
        if (data.getHospitalId() != null) {
            Log.e("reload", "reload hos_str=" + data.getHospitalstr());
            hospital_tv.setText(data.getHospitalstr());
        }
        if (data.getKeshiId() != null) {
            Log.e("reload", "reload keshi_str=" + data.getKeshistr());
            keshi_tv.setText(data.getKeshistr());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulling handler lets a pending Timer task in handleMessage see that the screen is gone
        // and send nothing. The receiver registered in onCreate is released here.
        handler = null;
        unregisterReceiver(receiver);
    }

    //响应地区的弹出界面
    @Override
    public void onClick(View v) {
        // Each list button first checks the levels above it in order and toasts the first one
        // missing; 0 is Toast.LENGTH_SHORT. For example, tapping hospital with a province but no
        // district stops at the district check. When a list is cached it opens at once; otherwise
        // a loading dialog is shown and the fetch task starts, and the task's success callback
        // opens the list. Province only needs a name typed, and its task takes no parent id.
        if (v.getId() == R.id.province_tv) {//"名字"没有输入时阻止自动弹出下拉栏
            if (name_ed.getText().toString().equals("")) {
                Toast.makeText(getApplicationContext(), "请先输入姓名", 0).show();
            } else {
                if (provinceliststr == null || provinceliststr.equals("")) {
                    loadingDia = DialogController.createLoadingDialogHorizontal(
                            this, "获取省市信息", top);
                    loadingDia.show();
                    new GetProvinceTask(getApplicationContext(), this).execute();
                } else {// 直接开启另一个页面
                    startProvinceActivity(provinceliststr);
                }
            }
        } else if (v.getId() == R.id.district_tv) {
            if (data.getProvinceId() == null) {
                Toast.makeText(getApplicationContext(), "请先选择省市", 0).show();
            } else {
                if (districtliststr == null || districtliststr.equals("")) {
                    loadingDia = DialogController.createLoadingDialogHorizontal(this, "获取市区信息", top);
                    loadingDia.show();
                    // The district list is fetched for the picked province id, so it becomes stale
                    // when the province changes.
                    new GetDistrictTask(getApplicationContext(), data.getProvinceId(), this).execute();
                } else {
                    startDistrictActivity(districtliststr);
                }

            }
        } else if (v.getId() == R.id.hospital_tv) {
            if (data.getProvinceId() == null) {
                Toast.makeText(getApplicationContext(), "请先选择省市", 0).show();
            } else {
                if (data.getDistrictId() == null) {
                    Toast.makeText(getApplicationContext(), "请先选择市区", 0).show();
                } else {
                    if (hospitalliststr == null || hospitalliststr.equals("")) {
                        loadingDia = DialogController.createLoadingDialogHorizontal(this, "获取医院信息", top);
                        loadingDia.show();
                        // Hospitals depend on both the province and the district, while the keshi
                        // task below needs only the hospital id.
                        new GetHospitalTask(getApplicationContext(), data.getProvinceId(), data.getDistrictId(), this).execute();
                    } else {
                        startHospitalActivity(hospitalliststr);
                    }

                }
            }
        } else if (v.getId() == R.id.keshi_tv) {
            if (data.getProvinceId() == null) {
                Toast.makeText(getApplicationContext(), "请先选择省市", 0).show();
            } else {
                if (data.getDistrictId() == null) {
                    Toast.makeText(getApplicationContext(), "请先选择市区", 0).show();
                } else {
                    if (data.getHospitalId() == null) {
                        Toast.makeText(getApplicationContext(), "请先选择医院", 0).show();
                    } else {
                        if (keshiliststr == null || keshiliststr.equals("")) {
                            loadingDia = DialogController.createLoadingDialogHorizontal(this, "获取科室信息", top);
                            loadingDia.show();
                            new GetKeshiTask(getApplicationContext(), data.getHospitalId(), this).execute();
                        } else {
                            startkeshiActivity(keshiliststr);
                        }
                    }
                }
            }

        } else if (v.getId() == R.id.next_tv) {
            // Validates in a fixed order: name, the four picks from top to bottom, job position,
            // then goodat. Only the first failure is shown. On success only the name, hospital id,
            // keshi id, goodat and job position are passed on; the province and district ids are
            // not sent.
            if (name_ed.getText().toString().equals("")) {
                Toast.makeText(getApplicationContext(), "请填写名称", 0).show();
            } else {
                if (data.getProvinceId() == null) {
                    Toast.makeText(getApplicationContext(), "请先选择省市", 0).show();
                } else {
                    if (data.getDistrictId() == null) {
                        Toast.makeText(getApplicationContext(), "请先选择市区", 0).show();
                    } else {
                        if (data.getHospitalId() == null) {
                            Toast.makeText(getApplicationContext(), "请先选择医院", 0).show();
                        } else {
                            if (data.getKeshiId() == null) {
                                Toast.makeText(getApplicationContext(), "请先选择科室", 0)
                                        .show();
                            } else {
                                if (jobposition_ed.getText().toString().equals("")) {
                                    Toast.makeText(getApplicationContext(), "请填写职称", 0)
                                            .show();
                                } else {
                                    if (goodat_ed.getText().toString().equals("")) {
                                        Toast.makeText(getApplicationContext(), "请填写擅长",
                                                0).show();
                                    } else {
                                        Intent it = new Intent(
                                                getApplicationContext(),
                                                CompleteDocInfoSecondActivity.class);
                                        it.putExtra("name", name_ed.getText()
                                                .toString());
                                        it.putExtra("hospitalId",
                                                data.getHospitalId());
                                        it.putExtra("keshiId", data.getKeshiId());
                                        it.putExtra("goodat", goodat_ed
                                                .getText().toString());
                                        it.putExtra("jobposition",
                                                jobposition_ed.getText().toString());
                                        startActivity(it);

                                    }

                                }

                            }

                        }

                    }

                }

            }

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are used, so backing out of a list screen leaves all picks as
        // they were. The Intent parameter shadows the data field, which is why the stored picks
        // are reached through this.data.
        if (resultCode == RESULT_OK && requestCode == REQUEST_PRO) {

            // When a province was already picked, the district, hospital and keshi ids, labels and
            // cached lists are all cleared, because those lists were fetched for the old province.
            // For example, with province A, district B and hospital C chosen, a new province
            // resets the three lower labels to their prompts, and the next district tap fetches
            // again. This also happens when the same province is picked again.
            if (this.data.getProvinceId() != null) {
                district_tv.setText("选择市区");
                hospital_tv.setText("选择医院");
                keshi_tv.setText("选择科室");
                this.data.setDistrictId(null);
                this.data.setHospitalId(null);
                this.data.setKeshiId(null);
                this.data.setDistrictstr(null);
                this.data.setHospitalstr(null);
                this.data.setKeshistr(null);
                districtliststr = null;
                hospitalliststr = null;
                keshiliststr = null;
            }

            printReturnData(data);
            province_tv.setText(data.getStringExtra("name"));
            // The "id" and "name" extras are the result contract with CompleteDocInfoListActivity.
            this.data.setProvinceId(data.getStringExtra("id"));
            this.data.setProvincestr(data.getStringExtra("name"));
        } else if (resultCode == RESULT_OK && requestCode == REQUEST_DIS) {
            // A changed district makes the hospital and keshi picks and their cached lists
            // invalid; the province is kept.
            if (this.data.getDistrictId() != null) {
                hospital_tv.setText("选择医院");
                keshi_tv.setText("选择科室");
                this.data.setHospitalId(null);
                this.data.setKeshiId(null);
                this.data.setHospitalstr(null);
                this.data.setKeshistr(null);
                hospitalliststr = null;
                keshiliststr = null;
            }

            printReturnData(data);
            district_tv.setText(data.getStringExtra("name"));
            this.data.setDistrictId(data.getStringExtra("id"));
            this.data.setDistrictstr(data.getStringExtra("name"));
        } else if (resultCode == RESULT_OK && requestCode == REQUEST_HOS) {
            // A changed hospital only invalidates keshi, whose list is fetched by hospital id.
            if (this.data.getHospitalId() != null) {
                keshi_tv.setText("选择科室");
                this.data.setKeshiId(null);
                this.data.setKeshistr(null);
                keshiliststr = null;
            }

            printReturnData(data);
            hospital_tv.setText(data.getStringExtra("name"));
            this.data.setHospitalId(data.getStringExtra("id"));
            this.data.setHospitalstr(data.getStringExtra("name"));
        } else if (resultCode == RESULT_OK && requestCode == REQUEST_KES) {
            // Keshi is the lowest level, so nothing below it needs clearing.
            printReturnData(data);
            keshi_tv.setText(data.getStringExtra("name"));
            this.data.setKeshiId(data.getStringExtra("id"));
            this.data.setKeshistr(data.getStringExtra("name"));
        }
    }

    private void printReturnData(Intent data) {
        Log.e("data", "id=" + data.getStringExtra("id"));
        Log.e("data", "name=" + data.getStringExtra("name"));
    }

    @Override
    public void onHeightChange(int size) {
        if (firsttime) {// 第一次进入时忽略界面变化
            firsttime = false;
        } else {
            // A change of 200 or more in either direction is read as the keyboard opening
            // (positive) or closing (negative); smaller changes are ignored. Both branches only
            // log.
            if (size <= -200) {// 键盘关闭
                System.out.println("键盘关闭");

            } else if (size >= 200) {// 键盘弹出
                System.out.println("键盘弹出");
            }
        }

    }

    private void initKeyboard() {
        // STATE_HIDDEN keeps the keyboard closed when the screen opens. ADJUST_RESIZE shrinks the
        // window when the keyboard appears, which can cover the bottom fields and is why the touch
        // listeners trigger the delayed scroll.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

    }

    /**
     * The list screen receives the cached response string and a type of 1 to 4 naming the level it
     * shows, and it returns "id" and "name" extras.
     */
    private void startProvinceActivity(String resultstr) {
        Intent it = new Intent(getApplicationContext(),
                CompleteDocInfoListActivity.class);
        it.putExtra("title", "选择省市");
        it.putExtra("resultstr", resultstr);
        it.putExtra("type", 1);
        startActivityForResult(it, 1);
    }

    private void startDistrictActivity(String resultstr) {
        Intent it = new Intent(getApplicationContext(),
                CompleteDocInfoListActivity.class);
        it.putExtra("title", "选择市区");
        it.putExtra("resultstr", resultstr);
        it.putExtra("type", 2);
        startActivityForResult(it, 2);
    }

    private void startHospitalActivity(String resultstr) {
        Intent it = new Intent(getApplicationContext(),
                CompleteDocInfoListActivity.class);
        it.putExtra("title", "选择医院");
        it.putExtra("resultstr", resultstr);
        it.putExtra("type", 3);
        startActivityForResult(it, 3);
    }

    private void startkeshiActivity(String resultstr) {
        Intent it = new Intent(getApplicationContext(),
                CompleteDocInfoListActivity.class);
        it.putExtra("title", "选择科室");
        it.putExtra("type", 4);
        it.putExtra("resultstr", resultstr);
        startActivityForResult(it, 4);
    }

    @Override
    public void onGetProvinceSuc(String resultstr) {
        // Dismisses the dialog opened in onClick first. A null result closes the dialog without
        // caching or opening the list, so the next tap fetches again.
        loadingDia.dismiss();
        if (resultstr != null) {
            // 缓存结果
            provinceliststr = resultstr;
            // 开启activity
            startProvinceActivity(resultstr);
        }
        System.out.println("onGetProvinceSuc success");
    }

    @Override
    public void onGetProvinceFai() {
        // The cache is left unset on failure, so tapping the same button retries the fetch.
        loadingDia.dismiss();
        Toast.makeText(getApplicationContext(), "获取省市信息失败，请检查网络", 0).show();
    }

    @Override
    public void onGetDistrictSuc(String resultstr) {
        loadingDia.dismiss();
        if (resultstr != null) {
            districtliststr = resultstr;
            startDistrictActivity(resultstr);
        }
        System.out.println("resultstr=" + resultstr);
    }

    @Override
    public void onGetDistrictFai() {
        loadingDia.dismiss();
        Toast.makeText(getApplicationContext(), "获取市区信息失败，请检查网络", 0).show();
    }

    @Override
    public void onGetHospitalSuc(String resultstr) {
        loadingDia.dismiss();
        if (resultstr != null) {
            hospitalliststr = resultstr;
            startHospitalActivity(resultstr);
        }
    }

    @Override
    public void onGetHospitalFai() {
        loadingDia.dismiss();
        Toast.makeText(getApplicationContext(), "获取医院信息失败，请检查网络", 0).show();
    }

    @Override
    public void onGetKeshiTaskSuc(String resultstr) {
        loadingDia.dismiss();
        System.out.println("resultstr=" + resultstr);
        if (resultstr != null) {
            keshiliststr = resultstr;
            startkeshiActivity(resultstr);
        }
        System.out.println("onGetKeshiTaskSuc success");
    }

    @Override
    public void onGetKeshiTaskFai() {
        loadingDia.dismiss();
        Toast.makeText(getApplicationContext(), "获取科室信息失败，请检查网络", 0).show();
    }

    // 滚动判定
    class EdOnTouchListener1 implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Acts only on ACTION_UP, so it fires once per tap. It starts the delayed scroll and
            // marks jobposition_ed as the field to refocus. Returning false leaves the event to
            // the EditText, so it still takes focus and places the cursor.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                handler.sendEmptyMessage(DELAY);
                System.out.println("touch!");
                joboutch = true;
                goodattouch = false;
            }
            return false;
        }
    }

    // 滚动判定
    class EdOnTouchListener2 implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Same as the job position listener, but marks goodat_ed for refocus.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                handler.sendEmptyMessage(DELAY);
                System.out.println("touch!");
                joboutch = false;
                goodattouch = true;
            }
            return false;
        }

    }

    class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again even though the filter only admits "finish"; finish()
            // then closes this screen from outside.
            if (intent.getAction().equals("finish")) {
                finish();
            }
        }
    }

}
