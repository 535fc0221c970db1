package com.gu.doctorclient.main;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.gu.doctorclient.tab.addresslist.AddressListFragment;
import com.gu.doctorclient.tab.me.MeFragment;
import com.gu.doctorclient.tab.message.MessageFragment;

public class MyFragmentPagerAdapter extends FragmentStatePagerAdapter{
         
        public enum FRAGMENT_NAME{
        	MESSAGE,
        	ADDRESS_LIST,
        	FIND_DOCTOR,
        	ME
        }
        
        public MyFragmentPagerAdapter(FragmentManager fm) {
                super(fm);
        }

        @Override
        public Fragment getItem(int position) {
        	System.out.println("getItem position="+position);
           Fragment f=null;
           switch(position){
           case 0:
        	   f=MessageFragment.getInstance();
        	   break;
           case 1:
        	   f=AddressListFragment.getInstance();
        	   break;
           case 2:
        	   f=MeFragment.getInstance();
        	   break;
           default:
        	   break;
           }
           return f;
        }

        @Override
        public int getCount() {
            return 3;
        }
        
}
