/*
 * Runs the album picking flow: a folder list, a photo grid and a crop screen take turns in
 * frame_content, and the child fragments report back through pageLoadingClick, photoSelectClick
 * and imageCropClick. hasList holds the chosen photos in grid order, and cropList holds results in
 * the same order, so cropList.size() is the index of the next photo to crop. Crop crops photos one
 * at a time by hand, while Done scales and rotates the rest automatically. Either path finishes
 * the activity with RESULT_OK and the cropped list under kPhotoList. backInt tracks whether the
 * folder list (0) or the photo grid (1) is showing.
 */
package com.raldatec.weishang.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raldatec.weishang.R;
import com.raldatec.weishang.util.BitmapUtil;
import com.raldatec.weishang.util.FilePathUtil;
import com.raldatec.weishang.vo.PhotoInfo;
import com.raldatec.weishang.vo.PhotoSerializable;
import com.raldatec.weishang.widget.tips.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 相册选择图片界面，裁剪图片功能集合
 */
public class AlbumFragment extends Fragment implements View.OnClickListener {
	
	/**
	 * Wait dialog, shown and dismissed through dlgHandler messages 0 and 1 and dismissed again in
	 * onDestroy.
	 */
	private LoadingDialog dlgWait;
	
	private LinearLayout llBack;
	private TextView tvTitle;
	private Button btnDone,btnRotate,btnCrop;

	private PhotoFolderFragment photoFolderFragment;
	private PhotoFragment photoFragment;
	/**
	 * Null means no crop screen is open; the Crop button and back handling rely on that.
	 */
	private CropImgFragment cropFragment;
	
	/**
	 * Target longest side in pixels, used both as the sample-size divisor and as the limit passed
	 * to rotateAndScale.
	 */
	private static final int photoMaxSaveSideLen = 1000;
	/**
	 * Intent extra key under which the result PhotoSerializable is returned.
	 */
	public static final String kPhotoList = "photo_list";
	
	//判断其在哪一帧布局中
	private int backInt = 0;
	
	//已经选择照片
	private List<PhotoInfo> hasList;
	
	//裁剪照片
	private List<PhotoInfo> cropList;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_album,container,false);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views are looked up here because getView() is only available after onCreateView has
		// returned.
		llBack = (LinearLayout) getView().findViewById(R.id.ll_back);
		tvTitle = (TextView) getView().findViewById(R.id.tv_title);
		btnDone = (Button) getView().findViewById(R.id.btn_done);
		btnCrop = (Button) getView().findViewById(R.id.btn_crop);
		btnRotate = (Button) getView().findViewById(R.id.btn_rotate);
		
		tvTitle.setText(getResources().getString(R.string.string_title_choose_album));
		
		llBack.setOnClickListener(this);
		btnDone.setOnClickListener(this);
		btnCrop.setOnClickListener(this);
		btnRotate.setOnClickListener(this);
		
		photoFolderFragment = new PhotoFolderFragment();
		FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
		fragmentTransaction.add(R.id.frame_content,photoFolderFragment);
		// The folder list goes onto the back stack first; the later popBackStack(0,0) calls pop
		// every entry above the one with identifier 0.
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
		
		// Both lists are created here, so click handlers that touch them assume onActivityCreated
		// has run.
		hasList = new ArrayList<PhotoInfo>();
		cropList = new ArrayList<PhotoInfo>();
	}
	
	@Override
	public void onPause() {
		MobclickAgent.onPause(getActivity());
		super.onPause();
	}
	
	@Override
	public void onResume() {
		MobclickAgent.onResume(getActivity());
		super.onResume();
	}
	
	private void defaultCrop()
	{
		// An empty selection does nothing; onClick already shows a toast before getting here.
		if(hasList != null && hasList.size() > 0) {
			dlgHandler.sendEmptyMessage(0);
			// Pictures already cropped by hand are in cropList; the rest are cropped here.
			for (int i = cropList.size(); i < hasList.size(); i++) {
				// Example: with 3 chosen and 1 cropped by hand, indices 1 and 2 are cropped here
				// and appended after the hand-cropped result.
				this.cropImgAutomatically(hasList.get(i));
			}
			PhotoSerializable photoSerializable = new PhotoSerializable();
			// The result is cropList, so a photo whose automatic crop failed to decode or save is
			// not in it.
			photoSerializable.setList(cropList);
			Intent intent = new Intent();
			intent.putExtra(kPhotoList, photoSerializable);
			getActivity().setResult(Activity.RESULT_OK, intent);
			getActivity().finish();
			// finish() has already been called, so the isFinishing check in dlgHandler skips the
			// dismiss and onDestroy closes the dialog instead.
			dlgHandler.sendEmptyMessage(1);
		}
	}
	
	/**
	 * Decodes a downsampled copy, applies the stored rotation, scales it, saves it as a new JPEG
	 * and appends the new PhotoInfo to cropList; an unreadable or missing file adds nothing.
	 */
	private void cropImgAutomatically(PhotoInfo photo) {
		if(photo != null && photo.getPath_absolute() != null) {
			String pathOld = photo.getPath_absolute();
			File file = new File(pathOld);
			if(file.exists()) {
				Bitmap bitmap = null;
				try {
					BitmapFactory.Options options = new BitmapFactory.Options();
					// The first decode reads only outWidth and outHeight, without allocating
					// pixels, so the sample size can be chosen.
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(pathOld,options);
					options.inJustDecodeBounds = false;
					options.inPreferredConfig = Bitmap.Config.ARGB_8888;
					// Integer division, e.g. 4000x3000 gives max(4,3)=4; images under 1000 px give
					// 0, which the decoder treats as 1.
					options.inSampleSize = Math.max(options.outWidth / photoMaxSaveSideLen, options.outHeight / photoMaxSaveSideLen);
					bitmap = BitmapFactory.decodeFile(pathOld, options);
					if(bitmap == null) {
						// The retry uses at least double the sampling: 4 becomes 8, and 0 becomes
						// 2.
						options.inSampleSize = Math.max(2, options.inSampleSize * 2);
						bitmap = BitmapFactory.decodeFile(pathOld, options);
					}
				}catch(Exception e) {
				}
				if(bitmap != null) {
					// The rotation is read from the original file, because the decoded bitmap does
					// not apply it.
					int degree = BitmapUtil.readPictureDegree(pathOld);
					Bitmap addBitmap = BitmapUtil.rotateAndScale(bitmap,degree,photoMaxSaveSideLen,true);
					// The file name is the current time in milliseconds, placed in the app's
					// picture folder.
					String pathNew = FilePathUtil.getPicturePath4Save(getActivity()) + File.separator + System.currentTimeMillis() + ".jpeg";
					File photoFile = new File(pathNew);
					boolean successful = BitmapUtil.saveBitmap2file(addBitmap,photoFile, Bitmap.CompressFormat.JPEG, 100);
					if(!successful) {
						// One retry with the same arguments.
						successful = BitmapUtil.saveBitmap2file(addBitmap,photoFile, Bitmap.CompressFormat.JPEG, 100);
					}
					if(successful) {
						Uri uriTemp = Uri.fromFile(photoFile);
						// Tells the system gallery about the new file so that it becomes visible
						// there.
						BitmapUtil.notifySystemGallery(getActivity(), uriTemp);	
						PhotoInfo infoNew = new PhotoInfo();
						infoNew.setImage_id(photo.getImage_id());
						infoNew.setPath_absolute(pathNew);
						infoNew.setPath_file("file://" + pathNew);
						infoNew.setChoose(false);
						this.cropList.add(infoNew);
					}
					// The scaled copy is recycled once it has been written, whether or not the
					// save succeeded.
					if(addBitmap != null && !addBitmap.isRecycled()) {
						addBitmap.recycle();
					}
					return;
				}
			}
		}			
	}

	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.ll_back:
			// At 0 the folder list is showing, so back leaves; at 1 the selection and crops are
			// reset and the view returns to the folder list.
			if(backInt == 0){
				getActivity().finish();
			}else if (backInt == 1) {
				backInt--;
				hasList.clear();
				cropList.clear();
				cropFragment = null;
				tvTitle.setText(getResources().getString(R.string.string_title_choose_album));
				FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
				fragmentTransaction.show(photoFolderFragment).commit();
				getActivity().getSupportFragmentManager().popBackStack(0,0);
			}
			break;
		case R.id.btn_done:
			// Done needs at least one chosen photo and resets backInt before cropping.
			if(hasList.size() > 0) {
				backInt = 0;
				defaultCrop();
			}else {
				Toast.makeText(getActivity(),getResources().getString(R.string.toast_at_least_one_picture),Toast.LENGTH_SHORT).show();
			}					
			break;
		case R.id.btn_crop:
			// The first press opens the crop screen on the first chosen photo; later presses crop
			// the current one and open the next.
			if(cropFragment == null && hasList.size() > 0) {
				showCropFragment();
			}else if(cropFragment != null) {
				// Stays disabled until imageCropClick re-enables it, so a second press cannot save
				// the same crop twice.
				btnCrop.setEnabled(false);
				if(cropFragment.cropImage()) {
					// Example: with 3 chosen, after the second crop cropList has 2 entries, so the
					// third photo opens.
					if(cropList.size() < hasList.size()) {
						showCropFragment();
					}
				}else {
					//未保存也未回调监听，允许再次裁剪
					btnCrop.setEnabled(true);
				}
			}
			break;
		case R.id.btn_rotate:
			if(cropFragment != null) {
				cropFragment.rotateImage();
			}
			break;
		default:
			break;
		}	
	}
	
	/**
	 * Pops back to the first entry and adds a fresh crop screen for the photo at index
	 * cropList.size().
	 */
	private void showCropFragment() {
		FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
		if(cropFragment == null) {
			cropFragment = new CropImgFragment();
			Bundle bundle = new Bundle();
			bundle.putSerializable("info", hasList.get(0));
			cropFragment.setArguments(bundle);
			getActivity().getSupportFragmentManager().popBackStack(0,0);
			fragmentTransaction.add(R.id.frame_content, cropFragment);
			fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
		}else {
			getActivity().getSupportFragmentManager().popBackStack(0,0);
			cropFragment = null;
			cropFragment = new CropImgFragment();
			Bundle bundle = new Bundle();
			// Example: with 2 already cropped, hasList.get(2) is shown next.
			bundle.putSerializable("info", hasList.get(cropList.size()));
			cropFragment.setArguments(bundle);
			fragmentTransaction.add(R.id.frame_content, cropFragment);
			fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
		}	
	}
	
	//裁剪一张图像
	public void imageCropClick(PhotoInfo info) {
		btnCrop.setEnabled(true);
		cropList.add(info);
		// Once every chosen photo has a result, the list is returned and the activity finishes.
		if(cropList.size() > 0 && cropList.size() == hasList.size()) {
			PhotoSerializable photoSerializable = new PhotoSerializable();
			photoSerializable.setList(cropList);
			Intent intent = new Intent();
			intent.putExtra(kPhotoList, photoSerializable);
			getActivity().setResult(Activity.RESULT_OK, intent);
			getActivity().finish();
		}
		if(cropList.size() < hasList.size()) {
			// The title shows the position of the next photo, e.g. with 1 of 3 done it reads
			// "2/3".
			tvTitle.setText(cropList.size()+1+"/"+hasList.size());
		}
	}
	
	/**
	 * Clears the choose flags of a folder's photos, hides the folder list, adds the photo grid
	 * with those photos and raises backInt from 0 to 1.
	 */
	public void pageLoadingClick(List<PhotoInfo> list) {
		getActivity().getSupportFragmentManager().beginTransaction();
		int i = 0;
		if(photoFragment == null) {
			photoFragment = new PhotoFragment();
		}
		Bundle bundle = new Bundle();
		PhotoSerializable photoSerializable = new PhotoSerializable();
		for(PhotoInfo photo:list){
			photo.setChoose(false);
		}
		// i is 0 at this point, so the title and the count argument both report zero chosen.
		tvTitle.setText(getResources().getString(R.string.string_already_chosen) + i + getResources().getString(R.string.string_unit_photo));
		photoSerializable.setList(list);
		bundle.putInt("count", i);
		bundle.putSerializable("list", photoSerializable);
		photoFragment.setArguments(bundle);
		FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
		// The hide is committed on its own before a second transaction adds the grid.
		transaction.hide(photoFolderFragment).commit();
		transaction = getActivity().getSupportFragmentManager().beginTransaction();
		transaction.add(R.id.frame_content,photoFragment);
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		transaction.addToBackStack(null);
		transaction.commit();

		backInt++;
	}
	
	
	
	//选中照片
	public void photoSelectClick(List<PhotoInfo> list) {
		// Rebuilds the selection from the choose flags of the whole list, in list order, so
		// deselected photos drop out.
		hasList.clear();
		for(PhotoInfo photoInfo:list){
			if(photoInfo.isChoose()){
				hasList.add(photoInfo);
			}
		}
		tvTitle.setText(getResources().getString(R.string.string_already_chosen)+hasList.size()+getResources().getString(R.string.string_unit_photo));
	}

	
	
	/**
	 * Mirrors the back button in onClick and returns false in every case.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if(backInt == 0){
				getActivity().finish();
			}else if (backInt == 1) {
				backInt--;
				hasList.clear();
				cropList.clear();
				cropFragment = null;
				tvTitle.setText(getResources().getString(R.string.string_title_choose_album));
				FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
				fragmentTransaction.show(photoFolderFragment).commit();
				getActivity().getSupportFragmentManager().popBackStack(0,0);
			}	
		}
		return false;
	}
	
	private Handler dlgHandler = new Handler()
	{
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what)
			{
			// Any dialog that is still showing is replaced by a new one.
			case 0:
				if(dlgWait != null && dlgWait.isShowing()) {
					dlgWait.dismiss();
					dlgWait = null;
				}
				dlgWait=new LoadingDialog(getActivity());
				dlgWait.show();
				break;
			case 1:
				// Dismisses only while the activity is alive and not finishing; otherwise the
				// dialog stays until onDestroy.
				if(dlgWait != null && dlgWait.isShowing() && getActivity() != null && !getActivity().isFinishing()) {
					dlgWait.dismiss();
					dlgWait = null;
				}
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	public void onDestroy() {
		//销毁Dialog
		if(dlgWait != null && dlgWait.isShowing()) {
			dlgWait.dismiss();
			dlgWait = null;
		}
		super.onDestroy();
	}
}
