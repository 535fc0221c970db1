/*
 * Shows the amount of a successful withdrawal, taken from the "money" extra that GetMoneyActivity
 * sets, with two controls that both close the screen.
 */
package com.gu.doctorclient.tab.me;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gu.doctorclient.R;

/*
 * 提现申请成功后，显示申请成功
 * 
 * @see Activity
 * */
public class GetMoneyResultActivity extends Activity implements View.OnClickListener{
	
    private ImageView arrow_back;
    private TextView finish_tv,money_value;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.getmoney_result_layout);
        arrow_back = (ImageView) findViewById(R.id.arrow_back);
        arrow_back.setOnClickListener(this);
        finish_tv = (TextView) findViewById(R.id.finish_tv);
        finish_tv.setOnClickListener(this);
        money_value = (TextView) findViewById(R.id.money_tv);
        // This is the raw text of the amount field on the previous screen, passed through
        // unformatted.
        money_value.setText(getIntent().getStringExtra("money"));
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
   

	/**
	 * Both the back arrow and the finish text only close this screen, which returns to whatever is
	 * under it in the back stack.
	 */
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.arrow_back){
			finish();
		}else if(v.getId()==R.id.finish_tv){
			finish();
		}
		
	}
}
