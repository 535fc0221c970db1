/*
 * Shows the user's QR code picture. The numeric user id is parsed from the cookie id held by
 * DataManager and a picture address is built from it. loadImage then shows the bitmap from
 * ImageLoader's memory cache, or starts DownLoadPicTask to fetch it into the view.
 */
package com.gu.doctorclient.tab.me;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import com.gu.appapplication.controller.ImageLoader;
import com.gu.appapplication.data.DataManager;
import com.gu.doctorclient.R;
import com.gu.doctorclient.tab.addresslist.task.DownLoadPicTask;

public class QcodeShowActivity extends Activity {
    ImageView qcode_iv;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qcode_show_layout);
        qcode_iv = (ImageView) findViewById(R.id.qcode_iv);
        String cookieid = DataManager.getInstance().getCookieId(getApplicationContext());
        // Long.valueOf requires the cookie id to be a decimal number and throws
        // NumberFormatException otherwise.
        long userid = Long.valueOf(cookieid);
        // The path holds the id modulo 1000 and then the full id; for example, id 123456 gives the
        // segments 456 and 123456.
        String url = "http://pic.images.example/u/"+userid%1000+"/"+userid+"/qrcode.gif";
        loadImage(url, qcode_iv);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    private void loadImage(String url,ImageView iv){
        // The memory cache is keyed by the full address string and is checked before any download.
        Bitmap bm = ImageLoader.getInstance().getBitmapFromMemCache(url);
        if (bm != null)
        {
            Log.i("QcodeShowActivity.class", "find from cache!");
            iv.setImageBitmap(bm);
        } else
        {
            new DownLoadPicTask(url,iv).execute();
        }
    }
}
