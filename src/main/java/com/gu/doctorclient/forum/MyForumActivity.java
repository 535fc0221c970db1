/*
 * Shows a person's forum activity as two swipeable tabs, one for topics they posted and one for
 * their replies, with post and reply counts above them. onCreate reads the person id from the
 * intent and changes the title when that id differs from the logged-in user's cookie id. It then
 * builds the tabs, handing the same person id to both fragments, and last starts
 * GetForumReplyCountTask. That task's success callback parses the JSON and fills the two count
 * views; its failure callback only logs.
 */
package com.gu.doctorclient.forum;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.gu.appapplication.data.DataManager;
import com.gu.appapplication.jsonbean.ForumReplyCountJsonBean;
import com.gu.doctorclient.R;
import com.gu.doctorclient.forum.task.GetForumReplyCountTask;
import com.gu.doctorclient.htmlcontent.utils.v4.FragmentPagerItem;
import com.gu.doctorclient.htmlcontent.utils.v4.FragmentPagerItemAdapter;
import com.gu.doctorclient.htmlcontent.utils.v4.FragmentPagerItems;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

public class MyForumActivity extends FragmentActivity implements
		ViewPager.OnPageChangeListener,
		GetForumReplyCountTask.GetForumReplyCountDelegator ,View.OnClickListener{

	private FragmentPagerItemAdapter adapter;
	private TextView num_tie_tv;
	private TextView num_hui_tv;
	private String personid;
	private ImageView arrow_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_forum_activity_layout);
		
		arrow_back=(ImageView)findViewById(R.id.arrow_back);
		arrow_back.setOnClickListener(this);
		
		// personid must be read before initTabViews, which passes it to both pages; read later,
		// the fragments would receive null.
		personid = getIntent().getStringExtra("personid");
		String myId = DataManager.getInstance().getCookieId(
				getApplicationContext());
		// When viewing someone else's posts the title switches to a third-person form; for the
		// current user the layout's own title stays.
		if (!(myId.equals(personid)) ) {
			TextView  tv=(TextView)findViewById(R.id.top_bar_title_tv);
			tv.setText("Ta的帖子");
			
		}
		initTabViews();
		// Both count views must be assigned before onGetForumReplyCountSuc runs, since it writes
		// to them without a null check.
		num_tie_tv = (TextView) findViewById(R.id.num_tie_tv);
		num_hui_tv = (TextView) findViewById(R.id.num_hui_tv);
		new GetForumReplyCountTask(getApplicationContext(), personid, this)
				.execute();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initTabViews() {
		// The strip is inflated with attachToRoot false and then added by hand, so it is attached
		// exactly once, before the pager and tab views are looked up.
		ViewGroup tab = (ViewGroup) findViewById(R.id.tab);
		tab.addView(LayoutInflater.from(this).inflate(
				R.layout.demo_distribute_evenly, tab, false));
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
		SmartTabLayout viewPagerTab = (SmartTabLayout) findViewById(R.id.viewpagertab);
		FragmentPagerItems pages = new FragmentPagerItems(this);
		pages.add(FragmentPagerItem.make("帖子记录", personid,
				MyTopicForumFragment.class));
		pages.add(FragmentPagerItem.make("回复记录", personid,
				MyReplyForumFragment.class));

		// Page order follows insertion: index 0 is the topic list, index 1 the reply list.
		adapter = new FragmentPagerItemAdapter(getSupportFragmentManager(),
				pages);

		viewPager.setAdapter(adapter);
		viewPager.addOnPageChangeListener(this);

		// The tab strip is bound after the pager has its adapter, so it can take one tab per page
		// title.
		viewPagerTab.setViewPager(viewPager);

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
	}


	@Override
	public void onGetForumReplyCountSuc(String result) {
		Log.i("tag", "onGetForumReplyCountSuc result=" + result);
		// A null bean, which Gson returns for empty input, leaves both count views unchanged.
		Gson gson = new Gson();
		ForumReplyCountJsonBean countBean = gson.fromJson(result,
				ForumReplyCountJsonBean.class);
		if (countBean != null) {
			num_tie_tv.setText("发帖数：" + countBean.getTopicNum());
			num_hui_tv.setText("回帖数：" + countBean.getReplyNum());
		}
	}

	@Override
	public void onGetForumReplyCountFai(String str) {
		// On failure the count views keep whatever text the layout gave them.
		Log.i("tag", "onGetForumReplyCountFai str=" + str);

	}

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.arrow_back){
			finish();
		}
	}

}
