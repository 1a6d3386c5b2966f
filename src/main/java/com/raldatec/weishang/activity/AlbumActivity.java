/*
 * Hosts one album fragment and forwards key presses to it, along with the photo selection, page
 * loading and crop callbacks declared by the folder, photo and crop fragments. The activity
 * registers itself with the activity manager under a fixed name when created and removes that
 * entry when destroyed.
 */
package com.raldatec.weishang.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.raldatec.weishang.fragment.AlbumFragment;
import com.raldatec.weishang.fragment.CropImgFragment;
import com.raldatec.weishang.fragment.PhotoFolderFragment;
import com.raldatec.weishang.fragment.PhotoFragment;
import com.raldatec.weishang.util.MyActivityManager;
import com.raldatec.weishang.vo.PhotoInfo;

import java.util.List;

public class AlbumActivity extends SingleFragmentActivity implements
PhotoFolderFragment.OnPageLoadingClickListener, PhotoFragment.OnPhotoSelectClickListener, CropImgFragment.OnImageCropperListener {

	private AlbumFragment albumFragment;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	MyActivityManager.getInstance().addActivity("AlbumActivity", this);
    	super.onCreate(savedInstanceState);
    }

    @Override
    protected Fragment createFragment() {
    	// Keeps the first fragment so later calls, and the forwarding methods below, use the same
    	// instance.
    	if(albumFragment == null) {
    		albumFragment = new AlbumFragment();
    	}
        return albumFragment;
    } 
	
	@Override
	public void onPhotoSelectClickListener(List<PhotoInfo> list) {
		if(albumFragment != null) {
			albumFragment.photoSelectClick(list);
		}
	}

	@Override
	public void onPageLoadingClickListener(List<PhotoInfo> list) {
		if(albumFragment != null) {
			albumFragment.pageLoadingClick(list);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(albumFragment != null) {
			albumFragment.onKeyDown(keyCode, event);
		}
		// Returns false whatever the fragment does, so the key is reported as not consumed here.
		return false;
	}

	@Override
	public void onImageCropperListener(PhotoInfo info) {
		if(albumFragment != null) {
			albumFragment.imageCropClick(info);
		}
	}

    @Override
    protected void onDestroy() {
    	MyActivityManager.getInstance().removeActivity("AlbumActivity");
    	super.onDestroy();
    }
}
