/*
 * Hosts four tab pages inside one frame and switches between them by hiding and showing, so each
 * child fragment is created once and keeps its state. The static g_mainTabSelection records the
 * chosen tab, and onResume re-applies it through updateFragment. A side drawer built by DrawerView
 * receives mHandler, and its menu messages either start an activity or simulate a tab tap. On
 * setup the fragment posts an app-info request; if the server reports a higher version code, a
 * notice dialog leads to a download dialog whose background thread writes the APK, reports
 * progress through mUpdateAppHandler, and finally triggers installation. Back presses go through
 * clickOnBack, which closes the drawer or needs a second press within 3 seconds to exit.
 */
package com.raldatec.weishang.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.raldatec.weishang.R;
import com.raldatec.weishang.activity.customer.CustomerManagementActivity;
import com.raldatec.weishang.activity.message.MessageCenterActivity;
import com.raldatec.weishang.activity.shop.ShopManagementActivity;
import com.raldatec.weishang.activity.trade.TradeManagementActivity;
import com.raldatec.weishang.fragment.agent.AgentCenterFragment;
import com.raldatec.weishang.fragment.goods.GoodsListFragment;
import com.raldatec.weishang.fragment.individual.IndividualCenterFragment;
import com.raldatec.weishang.fragment.shop.ShopMainPageFragment;
import com.raldatec.weishang.http.HttpUtil;
import com.raldatec.weishang.http.MyHttpTool;
import com.raldatec.weishang.util.FilePathUtil;
import com.raldatec.weishang.util.GlobalInfo;
import com.raldatec.weishang.util.MyActivityManager;
import com.raldatec.weishang.util.SharedPreferencesHelper;
import com.raldatec.weishang.vo.AppInfo;
import com.raldatec.weishang.widget.DrawerView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

public class MainFragment extends Fragment implements View.OnClickListener {
	/**
	 * Code passed to onButtonClick; it toggles the side drawer open or closed.
	 */
	public static final int MAIN_FRAGMENT_BUTTON_CODE_SETTINGS = 1;
	
	/**
	 * Child pages are created lazily on first selection and reused afterwards; m_curFrg is the
	 * page shown now and stays null until the first switch, which makes switchContent use a plain
	 * add.
	 */
	private ShopMainPageFragment m_frg1;
	private GoodsListFragment m_frg2;
	private AgentCenterFragment m_frg4;
	private IndividualCenterFragment m_frg5;
	private Fragment m_curFrg = null;
	/**
	 * Indexed by the position argument of switchContent, so tabs 1, 2, 4 and 5 map to positions 0,
	 * 1, 2 and 3.
	 */
	private String[] m_tags = {"shop", "goods", "agent", "individual"};
	
	private LinearLayout llTab1;
	private LinearLayout llTab2;
	private LinearLayout llTab4;
	private LinearLayout llTab5;
	
	private ImageView ivTab1;
	private ImageView ivTab2;
	private ImageView ivTab4;
	private ImageView ivTab5;
	private ImageView ivTabMid;
	
	private TextView tvTab1;
	private TextView tvTab2;
	private TextView tvTab4;
	private TextView tvTab5;
	
	private SlidingMenu side_drawer;
	private DrawerView m_drawerView;
	
	/**
	 * Percentage written by the download thread and read on the UI thread when a DOWNLOADING
	 * message arrives.
	 */
	private int progress;//当前进度  

	private Dialog mDownloadDialog;  	  
	private AppInfo m_appInfo;
	
	private SharedPreferencesHelper sp;
	
	/**
	 * Set by the download dialog's cancel button and checked by the download loop after each chunk
	 * is written.
	 */
	private boolean cancelUpdate = false;  
	  
	private ProgressBar mProgress;  
	  
	/**
	 * Message codes for mUpdateAppHandler; NO_NEW_VER falls to the default case and does nothing.
	 */
	private final int NO_NEW_VER = 0;
	private final int START_DOWNLOAD = 1;
	private final int DOWNLOADING = 2;  
	private final int DOWNLOAD_FINISH = 3;  
	
	/*
	 * Handler 代码
	 */
	public static final int HANDLER_MSG_LEFT_MENU_STORE_MANAGEMENT = 10;
	public static final int HANDLER_MSG_LEFT_MENU_GOODS_MANAGEMENT = 11;
	public static final int HANDLER_MSG_LEFT_MENU_TRADE_MANAGEMENT = 12;
	public static final int HANDLER_MSG_LEFT_MENU_CUSTOMER_MANAGEMENT = 13;
	public static final int HANDLER_MSG_LEFT_MENU_DISTRIBUTION_CENTER = 14;
	public static final int HANDLER_MSG_LEFT_MENU_MESSAGE_CENTER = 16;
	public static final int HANDLER_MSG_LEFT_MENU_PERSONAL_CENTER = 17;
	
	/**
	 * Three codes open an activity directly; the goods, distribution and personal codes close the
	 * drawer first and then call performClick on the tab, so they follow the same path as a tap,
	 * including the already-selected guard in onClick and the certification check for tab 4.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case HANDLER_MSG_LEFT_MENU_STORE_MANAGEMENT:
				// 跳转至店铺管理界面
				startActivity(new Intent(getActivity(), ShopManagementActivity.class));
				break;
			case HANDLER_MSG_LEFT_MENU_GOODS_MANAGEMENT:
				// 跳转至商品管理界面
				if(side_drawer.isMenuShowing()) {
					side_drawer.showContent();
				}
				llTab2.performClick();
				break;
			case HANDLER_MSG_LEFT_MENU_TRADE_MANAGEMENT:
				// 跳转至交易管理
				startActivity(new Intent(getActivity(), TradeManagementActivity.class));
				break;
			case HANDLER_MSG_LEFT_MENU_CUSTOMER_MANAGEMENT:
				// 跳转至顾客管理
				startActivity(new Intent(getActivity(), CustomerManagementActivity.class));
				break;
			case HANDLER_MSG_LEFT_MENU_DISTRIBUTION_CENTER:
				// 跳转至分销中心
				
				if(side_drawer.isMenuShowing()) {
					side_drawer.showContent();
				}
				llTab4.performClick();
				break;
			case HANDLER_MSG_LEFT_MENU_MESSAGE_CENTER:
				// 跳转至消息中心
				startActivity(new Intent(getActivity(), MessageCenterActivity.class));
				break;
			case HANDLER_MSG_LEFT_MENU_PERSONAL_CENTER:
				// 跳转至个人中心
				
				if(side_drawer.isMenuShowing()) {
					side_drawer.showContent();
				}
				
				llTab5.performClick();
				
				break;
			}
		}
	};
	
	/**
	 * Time of the last back press that showed the quit toast; starting at 0 means the first press
	 * always shows the toast.
	 */
	private long m_ts_quit = 0;
	
	/**
	 * Static, so the selection lasts as long as the class is loaded, even across re-created
	 * instances; only 1, 2, 4 and 5 have a matching branch in updateFragment and onClick.
	 */
	public static int g_mainTabSelection = 1;
	
	/**
	 * 主界面Fragment点击事件监听器
	 */
	public interface MainFragmentClickListener {
		
		/**
		 * 按钮点击事件
		 * @param  buttonCode  按钮标识码定义于本类中
		 */
		void onButtonClick(int buttonCode);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
	}		
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_main,container,false);
		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// init runs here rather than in onCreate because it calls getView(), which is only
		// non-null after onCreateView has returned.
		super.onActivityCreated(savedInstanceState);
		
		MyActivityManager.getInstance().cleanWelcomeGuideCache();	
		
		init();		
		
	}
	
	@Override
	public void onResume() {
		// Runs after init, so the tab views exist; on the first resume m_curFrg is null and the
		// saved tab is added, while later resumes reach switchContent with the current page and no
		// transaction is made.
		updateFragment();
		
		updateDrawerView();
		
		/*
		 * 友盟-data
		 */
		MobclickAgent.onResume(getActivity());
		
		super.onResume();	
	}
	
	@Override
	public void onPause() {
		/*
		 * 友盟-data
		 */
		MobclickAgent.onPause(getActivity());
		
		super.onPause();
	}
	
	private void updateDrawerView() {
		if(m_drawerView != null) {
			m_drawerView.updateShopInfo();
		}
	}
	
	private void updateFragment() {
		// Calls the clickAtBtn methods directly, bypassing the already-selected guard in onClick,
		// so the highlight and page are re-applied on every resume.
		switch(g_mainTabSelection) {
		case 1:
			clickAtBtn1();
			break;
		case 2:
			clickAtBtn2();
			break;
		case 4:
			clickAtBtn4();
			break;
		case 5:
			clickAtBtn5();
			break;
		}
	}
	
	private void init() {
		
		// 初始化SharedPreferences
		sp = new SharedPreferencesHelper(getActivity(), "YIJI_WEISHANG");
		
		// The drawer is given mHandler so that menu choices come back through handleMessage above.
		m_drawerView = new DrawerView(getActivity(), mHandler);
		side_drawer = m_drawerView.initSlidingMenu();
		
		llTab1 = (LinearLayout)(getView()).findViewById(R.id.ll_tab1);
		llTab2 = (LinearLayout)(getView()).findViewById(R.id.ll_tab2);
		llTab4 = (LinearLayout)(getView()).findViewById(R.id.ll_tab4);
		llTab5 = (LinearLayout)(getView()).findViewById(R.id.ll_tab5);
		
		ivTab1 = (ImageView)(getView()).findViewById(R.id.iv_tab1);
		ivTab2 = (ImageView)(getView()).findViewById(R.id.iv_tab2);
		ivTab4 = (ImageView)(getView()).findViewById(R.id.iv_tab4);
		ivTab5 = (ImageView)(getView()).findViewById(R.id.iv_tab5);
		
		tvTab1 = (TextView)(getView()).findViewById(R.id.tv_tab1);
		tvTab2 = (TextView)(getView()).findViewById(R.id.tv_tab2);
		tvTab4 = (TextView)(getView()).findViewById(R.id.tv_tab4);
		tvTab5 = (TextView)(getView()).findViewById(R.id.tv_tab5);
		
		ivTabMid = (ImageView)(getView()).findViewById(R.id.btn_mid);
		
		llTab1.setOnClickListener(this);
		llTab2.setOnClickListener(this);
		llTab4.setOnClickListener(this);
		llTab5.setOnClickListener(this);
		ivTabMid.setOnClickListener(this);
		
		// Asynchronous; any update prompt appears later from the request callback.
		startCheckUpdate();//检查应用是否有新版本
	}
	
	@Override
	public void onClick(View v) {
		// Taps on the tab that is already selected are ignored, while the middle button acts every
		// time.
		switch (v.getId()) {
		case R.id.ll_tab1:
			if(g_mainTabSelection != 1) {
				clickAtBtn1();
			}
			break;
		case R.id.ll_tab2:
			if(g_mainTabSelection != 2) {
				clickAtBtn2();
			}
			break;
		case R.id.ll_tab4:
			if(g_mainTabSelection != 4) {
				clickAtBtn4();
			}
			break;
		case R.id.ll_tab5:
			if(g_mainTabSelection != 5) {
				clickAtBtn5();
			}
			break;
		case R.id.btn_mid:
			clickMidBtn();
			break;
		}
	}
	
	/**
	 * 切换Fragment
	 */
	public void switchContent(Fragment from, Fragment to, int position) {
        // Three cases: with no current page the target is added; a target not yet added is added
        // after hiding the current one; an added target is just shown. For example, the first
        // resume adds the shop page with tag "shop", tapping goods hides shop and adds goods, and
        // tapping shop again hides goods and shows shop. m_curFrg is updated before the commit,
        // and a call with the page already shown does nothing.
        if (m_curFrg != to) {
        	m_curFrg = to;
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            if (from == null) {
                transaction.add(R.id.frame_content, to, m_tags[position]).commit();
            } else if (!to.isAdded()) {
                transaction.hide(from).add(R.id.frame_content, to, m_tags[position]).commit();
            } else {
                transaction.hide(from).show(to).commit();
            }
        }
    }
	
	/**
	 * 店主首页点击事件
	 */
	private void clickAtBtn1() {
		if(m_frg1 == null) {
			m_frg1 = new ShopMainPageFragment();
		}
		switchContent(m_curFrg, m_frg1, 0);
		
		// Only one tab's icon and label are marked selected at a time.
		ivTab1.setSelected(true);
		ivTab2.setSelected(false);
		ivTab4.setSelected(false);
		ivTab5.setSelected(false);
		tvTab1.setSelected(true);
		tvTab2.setSelected(false);
		tvTab4.setSelected(false);
		tvTab5.setSelected(false);
		
		// Recorded after switching so the next onResume restores this tab.
		g_mainTabSelection = 1;
	}
	
	/**
	 * 选购中心点击事件
	 */
	private void clickAtBtn2() {
		if(m_frg2 == null) {
			m_frg2 = new GoodsListFragment();
			// Only the goods page receives the handler, and only when it is first created.
			m_frg2.setHandler(mHandler);
		}
		switchContent(m_curFrg, m_frg2, 1);
		
		ivTab1.setSelected(false);
		ivTab2.setSelected(true);
		ivTab4.setSelected(false);
		ivTab5.setSelected(false);
		tvTab1.setSelected(false);
		tvTab2.setSelected(true);
		tvTab4.setSelected(false);
		tvTab5.setSelected(false);
		
		g_mainTabSelection = 2;
	}
	
	/**
	 * 分销中心点击事件
	 */
	private void clickAtBtn4() {
		
		// Distribution center opens only when shop info exists and its cert status is 2; otherwise
		// a notice dialog is shown and the method returns without switching pages or changing
		// g_mainTabSelection.
		if( GlobalInfo.g_shop_info == null || GlobalInfo.g_shop_info.getCert_status() != 2) {
			Dialog dialog = new Dialog(getActivity(), R.style.myCustomizedDialog);
			dialog.show();
			Window window = dialog.getWindow();
			window.setContentView(R.layout.dialog_certification_notice);
			
			TextView tvOK = (TextView)window.findViewById(R.id.tv_ok);
			tvOK.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The only control in the notice dialog just closes it.
					dialog.cancel();
				}
			});
			
			return;
		}
		
		if(m_frg4 == null) {
			m_frg4 = new AgentCenterFragment();
		}
		switchContent(m_curFrg, m_frg4, 2);
		
		ivTab1.setSelected(false);
		ivTab2.setSelected(false);
		ivTab4.setSelected(true);
		ivTab5.setSelected(false);
		tvTab1.setSelected(false);
		tvTab2.setSelected(false);
		tvTab4.setSelected(true);
		tvTab5.setSelected(false);
		
		g_mainTabSelection = 4;
	}
	
	/**
	 * 个人中心点击事件
	 */
	private void clickAtBtn5() {
		if(m_frg5 == null) {
			m_frg5 = new IndividualCenterFragment();
		}
		switchContent(m_curFrg, m_frg5, 3);
		
		ivTab1.setSelected(false);
		ivTab2.setSelected(false);
		ivTab4.setSelected(false);
		ivTab5.setSelected(true);
		tvTab1.setSelected(false);
		tvTab2.setSelected(false);
		tvTab4.setSelected(false);
		tvTab5.setSelected(true);
		
		g_mainTabSelection = 5;
	}
	
	/**
	 * 中间添加按钮点击事件
	 */
	private void clickMidBtn() {
		// Opens the same screen as the drawer's customer-management code.
		startActivity(new Intent(getActivity(), CustomerManagementActivity.class));
	}
	
	/**
	 * 自身按钮点击事件，按钮标识码定义于本类中
	 * @param buttonCode 点击按钮的标识码
	 */
	public void onButtonClick(int buttonCode) {
		// Codes other than MAIN_FRAGMENT_BUTTON_CODE_SETTINGS are ignored.
		switch (buttonCode) {
		case MAIN_FRAGMENT_BUTTON_CODE_SETTINGS:
			if(side_drawer.isMenuShowing()) {
				side_drawer.showContent();
			} else {
				side_drawer.showMenu();
			}
			break;
		}
	}
	
	/**
	 * 返回键处理：侧滑菜单打开时关闭菜单，否则3秒内连按两次退出应用
	 */
	public void clickOnBack() {
		if(side_drawer.isMenuShowing()) {
			side_drawer.showContent();
		} else {
			// 应用退出
			long lTemp = System.currentTimeMillis();
			// Example: a press at 10000 ms shows the toast and stores 10000; a press at 12500 ms
			// gives 2500 < 3000 and exits; a press at 14000 ms instead gives 4000, shows the toast
			// again and stores 14000.
			if(lTemp - m_ts_quit < 3000) {
				//再点一次退出应用
				MyActivityManager.getInstance().exit();
			} else {
				m_ts_quit = lTemp;
				Toast.makeText(getActivity(), getResources().getString(R.string.quit_app), Toast.LENGTH_SHORT).show();
			}
			
		}
	}
	
    
	/**
	 * 判断是否有新版本
	 * @return 服务器版本号高于当前版本且有下载地址时返回true
	 */
	private boolean isUpdate() {	
		// Example: a server version code of 12 against a local "11" returns true. A non-numeric
		// local string makes Integer.parseInt throw, which the shown caller's catch in onSuccess
		// absorbs.
		if(m_appInfo != null && GlobalInfo.g_appVerCode != null
				&& m_appInfo.getVersion_code() > Integer.parseInt(GlobalInfo.g_appVerCode)
				&& m_appInfo.getApp_url() != null) {
			
			return true;
		}
		
		return false;
	}
	
	public void checkUpdate(){
		if(isUpdate()){
			// Posts a message instead of showing the dialog directly, so the dialog is built
			// inside mUpdateAppHandler.
			mUpdateAppHandler.sendEmptyMessage(START_DOWNLOAD);
		}else{
			mUpdateAppHandler.sendEmptyMessage(NO_NEW_VER);
		}
	}  
	  
	/**
	 * Created on the thread that builds the fragment, so messages from the download thread run
	 * there, where the progress bar is updated and the installer is started.
	 */
	private Handler mUpdateAppHandler = new Handler(){  
	    @Override
	    public void handleMessage(Message msg) {  
	        switch (msg.what) {  
	        case START_DOWNLOAD:  
	            showNoticeDialog();  
	            break;  
	        case DOWNLOADING:  
	            mProgress.setProgress(progress);  
	            break;  
	        case DOWNLOAD_FINISH:  
	            installApk();  
	            break;  
	        default:  
	            break;  
	        }  
	    }  
	}; 
	
	private void startCheckUpdate(){
		// Sends type=1 with the shared base parameters; a dialog follows only for a 200 response
		// whose meta.status equals "N000000" and that has a data object, while failures, other
		// statuses and parse errors end silently.
		RequestParams params = HttpUtil.getHttpRequestBasicParam();
		
		params.addBodyParameter("type", "1");

		MyHttpTool http = new MyHttpTool();
		http.send(getActivity(), HttpRequest.HttpMethod.POST, "http://api.vendor.example/app/getAppInfo", params, new RequestCallBack<String>() {
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onLoading(long total, long current, boolean isUploading) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if(responseInfo != null && responseInfo.statusCode == 200 && responseInfo.result != null) {
					try {
						JSONObject jsonResponse = new JSONObject(responseInfo.result);
						JSONObject jsonMeta = jsonResponse.optJSONObject("meta");
						if(jsonMeta != null) {
							String strStatus = jsonMeta.optString("status");
							if(strStatus != null && "N000000".equals(strStatus)) {
								JSONObject jsonData = jsonResponse.optJSONObject("data");
								if(jsonData != null) {
									// optInt gives 0 and optString gives an empty string for a
									// missing key, so a missing version code never counts as newer
									// and a missing URL is stored as an empty string rather than
									// null.
									int version_code = jsonData.optInt("version_code");
									String version_name = jsonData.optString("version_name");
									String app_url = jsonData.optString("app_url");
									String version_desc = jsonData.optString("version_desc");
									long create_time = jsonData.optLong("create_time");
									
									m_appInfo = new AppInfo();
									m_appInfo.setVersion_code(version_code);
									m_appInfo.setVersion_name(version_name);
									m_appInfo.setVersion_desc(version_desc);
									m_appInfo.setApp_url(app_url);
									m_appInfo.setCreate_time(create_time);
									
									checkUpdate();
								}
							}
						}
					} catch (Exception e) {
					}
				}

			}

			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}
	  
	  /**
	   * 下载apk文件
	   */
	private void downloadApk(){  
	    // Download work runs off the UI thread; it is started by showDownloadDialog after the
	    // dialog is visible.
	    new downloadApkThread().start();  
	}  
	  
	/**
	 * 下载apk的线程
	 *
	 */
	private class downloadApkThread extends Thread {  
	    @Override  
	    public void run() {  
	        HttpURLConnection conn = null;
	        InputStream is = null;
	        FileOutputStream fos = null;
	        try {  
	                int count = 0;  
	                  
	                
	                String strPath = FilePathUtil.getAppInstallFilePath(getActivity());

	                // Any earlier download at the same path is removed before the new file is
	                // written.
	                File fileOld = new File(strPath);
	                if(fileOld.exists()) {
	                	fileOld.delete();
	                }
	                URL url = new URL(m_appInfo.getApp_url());
	                // 创建连接  
	                conn = (HttpURLConnection) url.openConnection();  
	                conn.connect();  
	                // 获取文件大小  
	                int length = conn.getContentLength();  
	                // 创建输入流  
	                is = conn.getInputStream();  
	  
	              
	                File apkFile = new File(strPath);  
	                fos = new FileOutputStream(apkFile);  
	                
	                
	                // Reads 1 KB chunks; progress is the byte count as a percentage of the content
	                // length, so 1024 of 2048 bytes gives 50, and every chunk posts DOWNLOADING.
	                byte buf[] = new byte[1024];  
	                do {  
	                    int numread = is.read(buf);  
	                    count += numread;  
	                    //计算进度条的当前位置  
	                    progress = (int) (((float) count / length) * 100);  
	                    // 更新进度条  
	                    mUpdateAppHandler.sendEmptyMessage(DOWNLOADING);  
	                    // read returns -1 at end of stream, which posts DOWNLOAD_FINISH and leaves
	                    // the loop; stopping through cancelUpdate leaves without that message, so
	                    // no install starts.
	                    if (numread <= 0) {
	                        // 下载完成  
	                        mUpdateAppHandler.sendEmptyMessage(DOWNLOAD_FINISH);  
	                        break;  
	                    }  
	                    // 写入文件  
	                    fos.write(buf, 0, numread);  
	                } while (!cancelUpdate);// 点击取消就停止下载.  
	                fos.flush();
	                fos.close();  
	                is.close();  
	        } catch (MalformedURLException e) {  
	            e.printStackTrace();  
	        } catch (IOException e) {  
	            e.printStackTrace();  
	        } finally {
	            if (fos != null) try { fos.close(); } catch (IOException e) { }
	            if (is != null) try { is.close(); } catch (IOException e) { }
	            if (conn != null) conn.disconnect();
	        }  
	        // 取消下载对话框显示  
	        mDownloadDialog.dismiss();  
	    }  
	};
	
	/**
	 * 下载进度显示对话框
	 */
	private void showDownloadDialog(){  
	    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());  
	    builder.setTitle(R.string.string_notice_updating_app);  
	    final LayoutInflater inflater = LayoutInflater.from(getActivity());  
	    View v = inflater.inflate(R.layout.app_update_progress, null);  
	    // mProgress is assigned before downloadApk starts the thread, so DOWNLOADING messages find
	    // a progress bar.
	    mProgress = (ProgressBar) v.findViewById(R.id.update_progress);  
	    builder.setView(v);  
	    builder.setNegativeButton(R.string.string_cancel, new DialogInterface.OnClickListener() {  
	  
	        @Override  
	        public void onClick(DialogInterface dialog, int which) {  
	            dialog.dismiss();  
	            // Stops the loop at its next check; bytes already written stay in the file.
	            cancelUpdate = true;  
	        }  
	    });  
	    mDownloadDialog = builder.create();  
	    mDownloadDialog.show();  
	    downloadApk();  
	} 
	
	private void showNoticeDialog() {
		
		// OK closes this notice and opens the download dialog; Cancel only closes it, and no
		// further prompt appears until another check runs from init.
		Dialog dialog = new Dialog(getActivity(), R.style.myCustomizedDialog);
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_update_app);
		
		TextView tvNotice = (TextView)window.findViewById(R.id.tv_notice);
		tvNotice.setText(getResources().getString(R.string.string_notice_new_version_exist));
		
		TextView tvOK = (TextView)window.findViewById(R.id.tv_ok);
		TextView tvCancel = (TextView)window.findViewById(R.id.tv_cancel);
		
		tvOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.cancel();
				showDownloadDialog();
			}
		});
		
		tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.cancel();
			}
		});
	}
	
	private void installApk() {
		// Uses the same path the download thread writes to, and returns quietly if no file is
		// there.
		String strPath = FilePathUtil.getAppInstallFilePath(getActivity());
        File apkfile = new File(strPath);  
        if (!apkfile.exists()) {  
            return;  
        }  
        Intent i = new Intent(Intent.ACTION_VIEW);  
        i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");  
        startActivity(i);  
    } 
	
	@Override
	public void onDestroyView() {
		// 清除侧滑菜单视图
		if(m_drawerView != null) {
			// Drawer views are cleared before super tears down this fragment's view.
			m_drawerView.clearView();
		}
		
		super.onDestroyView();
	}
}
