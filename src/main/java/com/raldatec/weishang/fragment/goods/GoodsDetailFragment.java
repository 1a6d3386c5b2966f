/*
 * Shows one goods item's detail screen and the actions its owner, its agent or another user may
 * take on it. onCreate reads the flags, an id and optional goods data from the host activity's
 * intent. onActivityCreated binds the views in initCtrl, then either renders the passed data with
 * setData or fetches it with requestGoodsDetailInfo, whose decodeData also ends in setData. Clicks
 * go through onClick to confirmation dialogs and POST requests built on HttpUtil's basic
 * parameters; every successful change except follow and unfollow closes the screen through
 * finishLater. The fields m_goodsInfo, m_shopInfo, like and the boolean flags are state shared by
 * rendering, click handlers and request callbacks.
 */
package com.raldatec.weishang.fragment.goods;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raldatec.uil.util.UniversalImageLoadTool;
import com.raldatec.weishang.R;
import com.raldatec.weishang.activity.agent.ShopGoodsListActivity;
import com.raldatec.weishang.activity.goods.EditGoodsActivity;
import com.raldatec.weishang.activity.goods.GoodsPicPreviewActivity;
import com.raldatec.weishang.adapter.ADPictureAdapter;
import com.raldatec.weishang.http.HttpUtil;
import com.raldatec.weishang.http.MyHttpTool;
import com.raldatec.weishang.util.BitmapUtil;
import com.raldatec.weishang.util.FileIOUtil;
import com.raldatec.weishang.util.FilePathUtil;
import com.raldatec.weishang.util.GlobalInfo;
import com.raldatec.weishang.util.GlobalMethod;
import com.raldatec.weishang.util.ShareTool;
import com.raldatec.weishang.util.SharedPreferencesHelper;
import com.raldatec.weishang.vo.GoodsInfo;
import com.raldatec.weishang.vo.GoodsInfoSerializable;
import com.raldatec.weishang.vo.ShopInfo;
import com.raldatec.weishang.vo.StringListSerializable;
import com.raldatec.weishang.widget.MyGridView;
import com.raldatec.weishang.widget.tips.LoadingDialog;
import com.raldatec.weishang.widget.tips.ToastTool;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 商品详情 fragment
 */
public class GoodsDetailFragment extends Fragment implements View.OnClickListener
{
    /**
     * Loading dialog, created and dismissed only through dlgHandler messages 0 and 1 and dismissed
     * again in onDestroy; it is set back to null after each dismiss.
     */
    private LoadingDialog dlgWait;
    /**
     * Container of the top image area; initCtrl resizes it to a square whose side is the screen
     * width.
     */
    private RelativeLayout m_rlTopImg;
    private LinearLayout llBack;//返回
    private LinearLayout m_llShare;//分享
    private ViewPager m_vpTopImg;//顶部大图
    private ImageView m_ivTopDefault;//无图时默认显示的图片
    private TextView m_tvGoodsName;//产品名称
    private TextView m_tvReadCount;//浏览次数
    private TextView m_tvLikeCount;//收藏次数
    private TextView m_tvPrice;//现价，如果是特价商品，为特价，否则为原价
    private TextView m_tvPriceOld;//原价划线显示，特卖标签时有效，否则隐藏
    private TextView m_tvBonusTitle;//佣金标题栏
    private TextView m_tvBonus;//代理商获得的佣金
    private TextView m_tvGoodsBrand;//品牌
    private TextView m_tvGoodsModel;//型号
    private TextView m_tvGoodsYear;//参考年限
    private TextView m_tvGoodsHours;//参考时数
    private TextView m_tvGoodsAddress;//地址
    private TextView m_tvGoodsTonage;//吨位
    private ImageView m_ivShopLogo; //商店LOGO图片
    private TextView m_tvShopName;  //商家名称
    private ImageView m_ivAuth;  //商家认证信息
    private ImageView m_ivShopType; //商家类型
    private ImageView m_ivShopLevel; //商家积分
    private TextView m_tvShopLevel; //积分数字显示
    private TextView m_tvShopGoodsCount;//商品数量
    private TextView m_tvShopNewCount;//今日更新商品数量
    private TextView m_tvShopBrowseCount;//浏览量
    private TextView m_tvCopyUrl;//复制文字链接
    private TextView m_tvGoodsDesc; //宝贝描述信息
    private MyGridView m_gvImgs; //详细图片显示
    private LinearLayout m_llBottomBar;//底部操作条
    private LinearLayout llGoodsCall1;//拨打电话
    private LinearLayout llGoodsShop1;//进入店铺
    private LinearLayout llGoodsEdit;//编辑
    private LinearLayout llGoodsCancelAgent;//取消代理
    private LinearLayout llGoodsDist;//设置分销
    private LinearLayout llGoodsCancelDist;//取消分销
    private LinearLayout llGoodsSold;//已经出售
    private LinearLayout llGoodsOnSale;//上架
    private LinearLayout llGoodsNotSale;//下架
    private LinearLayout llGoodsDelete;//删除
    private LinearLayout m_llBottomBar2;//底部操作条，他人的商品时显示
    private LinearLayout llGoodsCall;//拨打电话
    private LinearLayout llGoodsShop;//进入店铺
    private LinearLayout llGoodsLike;//收藏

    /**
     * Its click calls setAgent with the loaded goods id; a successful request closes the screen.
     */
    private Button btnGoAgent;//代理

    /**
     * Its background is swapped between the two like drawables in step with the like field, both
     * in setData and in the follow and unfollow callbacks.
     */
    private ImageView ll_like_img;//收藏图片
    private boolean m_flag_review=false;    //审核预览标志，有效时，隐藏所有的操作按钮，否则正常显示
    private boolean m_flag_local=false;     //草稿箱商品详情预览标志，有效时，隐藏部分数据的信息
    private int m_goods_id=-1;           //商品的ID，有效时，用来做相应的数据刷新
    /**
     * May arrive already filled from the intent bundle, in which case no request is made at start;
     * otherwise decodeData fills it. Click handlers check it for null because it stays null until
     * data has been passed or loaded.
     */
    private GoodsInfo m_goodsInfo;        //商品的详细信息
    /**
     * Filled from the response's shop_info object, or, when setData finds it null, from
     * GlobalInfo.g_shop_info.deepClone().
     */
    private ShopInfo m_shopInfo;        //商店信息
    private MyGridAdapter m_gridAdapter; //GRIDVIEW适配器
    /**
     * Both adapters are rebuilt on every setData call; the old pager adapter gets
     * removeALlFragments and a change notification before the new one replaces it.
     */
    private ADPictureAdapter m_adapter;//图片轮播适配器

    private SharedPreferencesHelper sp;//配置信息
    /**
     * Holds the zero-based page position reported by the pager's onPageSelected; it starts at 1
     * before any page change.
     */
    int pageIndex = 1;

    /**
     * It stays 0 until setData runs; onClick treats any value other than 1 as not liked and sends
     * a follow request.
     */
    private int like = 0;//=1表示已收藏，=2表示没有收藏

    private boolean bFlagRefresh=false; //刷新标志，编辑对象返回时，用来刷新数据
    /**
     * Set just before one field of the distribution dialog writes into the other, and cleared by
     * the watcher that this write triggers.
     */
    private boolean flagTextChange = false;//分销设置对话框，数据显示变化标志

    /**
     * Reads the launch bundle before any view exists; the values set here decide in
     * onActivityCreated whether data is fetched or rendered directly. With no bundle both flags
     * stay false, the id stays -1 and nothing is loaded.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
 
        Bundle bdl=getActivity().getIntent().getBundleExtra("bundle_goods_detail");
        if(bdl!=null)
        {
        	// Both flags default to false, which means a normal server-backed detail with the full
        	// action set for its ownership.
        	m_flag_review=bdl.getBoolean("goods_detail_flag_review", false);
        	m_flag_local=bdl.getBoolean("goods_detail_flag_local", false);
        	// Bundle.getInt gives 0 for a missing key, which, like -1, fails the id > 0 test in
        	// requestGoodsDetailInfo.
        	m_goods_id=bdl.getInt("goods_detail_id");
        	// When present, this object is rendered directly; later reloads after an edit still
        	// use m_goods_id, not this object's id.
        	m_goodsInfo=(GoodsInfo)bdl.getSerializable("goods_detail_data");
        }
        
        // Preference store that holds the share-with-price flag read and written by the share
        // dialog.
        sp = new SharedPreferencesHelper(getActivity(),"YIJI_WEISHANG");
    }

    /**
     * Only inflates; views are looked up later in initCtrl through getView(), which needs this
     * view to have been returned first.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_goods_detail, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // initCtrl must run before setData, since setData writes into the view fields it assigns;
        // in the other order those fields would still be null.
        initCtrl();
        
        // Passed data, such as drafts or review previews, is shown without a request; setData then
        // falls back to the global shop info for the shop section.
        if(m_goodsInfo!=null)
        {
            setData();
        }
        else
        {
        	requestGoodsDetailInfo();            
        }
        
    }
    
	/**
	 * editGoods sets the flag before launching the editor, so coming back to this screen reloads
	 * the detail once; clearing it keeps later resumes from reloading. The MobclickAgent call
	 * pairs with the one in onPause.
	 */
	@Override
	public void onResume()
	{
		//刷新数据显示
		if(bFlagRefresh)
		{
			requestGoodsDetailInfo();
			
			bFlagRefresh=false;
		}
		
		MobclickAgent.onResume(getActivity());
		super.onResume();
	}
	
	@Override
	public void onPause()
	{
		MobclickAgent.onPause(getActivity());
		super.onPause();
	}
    
    /**
     * 请求商品详情数据
     */
    private void requestGoodsDetailInfo()
	{
    	// Drafts exist only on the device, so they are never fetched; only the passed object is
    	// shown for them.
    	if(m_flag_local)
    	{
        	return;
    	}

    	// Ids of 0 or below, including the -1 default, skip the request without any message.
    	if(m_goods_id>0)
    	{
            if (!GlobalMethod.isNetworkAvailable(getActivity()))
            {
                ToastTool.showWarningTips(getActivity(), R.string.string_error_no_network);
                return;
            }	    		
            
			// Message 0 makes dlgHandler replace any showing loading dialog with a new one; both
			// callbacks below send 1 to hide it.
			dlgHandler.sendEmptyMessage(0); // 显示数据加载对话框

    		// The basic parameters come from HttpUtil and the goods id is added as a string body
    		// field, e.g. 57 is sent as "57".
    		RequestParams params=HttpUtil.getHttpRequestBasicParam();
    		//绑定参数
    		params.addBodyParameter("goods_id", ""+m_goods_id);
    		MyHttpTool http = new MyHttpTool();
    		// onStart and onLoading are empty, so only onSuccess and onFailure change the screen.
    		http.send(getActivity(), HttpRequest.HttpMethod.POST, "http://api.trade-platform.example/goods/getGoodsInfo",params,
    				new RequestCallBack<String>()
    				{
						@Override
						public void onStart() 
						{
						}
						
						@Override
						public void onLoading(long total, long current,
								boolean isUploading)

						{
						}
						
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo)
						{
							// Hiding the dialog first makes it go away on every success path,
							// including a reply that fails to parse.
							dlgHandler.sendEmptyMessage(1); // 隐藏数据加载对话框
							
							boolean bFlag=false;
							
							//服务器成功返回
							if(responseInfo!=null && responseInfo.statusCode==200 && responseInfo.result!=null)
							{	
								try
								{
									JSONObject jsonResponse=new JSONObject(responseInfo.result);	
									
									JSONObject jsonMeta=jsonResponse.optJSONObject("meta");
									if(jsonMeta!=null)
									{
										String strStatus=jsonMeta.optString("status");
										if(strStatus!=null)
										{
						    				String strInfo=jsonMeta.optString("info");//出错原因
						    				// optString does not return null, so bFlag turns true
						    				// as soon as a meta object exists; from then on the
						    				// server's status alone decides, and a non-matching
						    				// status shows the server's info text.
						    				bFlag=true;
											
											// Only this exact status string counts as success and
											// leads to parsing and rendering; a success reply
											// without a data object leaves the screen unchanged
											// and shows no message.
											if("N000000".equals(strStatus))
											{
												JSONObject jsonData=jsonResponse.optJSONObject("data");
												if(jsonData!=null)
												{
													decodeData(jsonData);
												}
											}
											else
											{
												ToastTool.showErrorTips(getActivity(), strInfo);
											}
					    				}
									}
									
								}
								catch(Exception e)
								{
									
								}
							}
							
							// Reached for a non-200 reply, an empty body, text that is not JSON or
							// a missing meta object; an exception thrown after bFlag was set, for
							// example inside decodeData, is swallowed and shows no toast.
							if(!bFlag)
							{
								ToastTool.showErrorTips(getActivity(), R.string.string_error_on_sale);
							}
						}
						
						@Override
						public void onFailure(HttpException error, String msg)
						{
							// Transport failures also hide the dialog so the screen is not left
							// blocked.
							dlgHandler.sendEmptyMessage(1); // 隐藏数据加载对话框
							
							ToastTool.showErrorTips(getActivity(), R.string.string_error_get_data);
						}
    				});
    		
    	}
    }
    
    /**
     * 解析商品的数据
     * @param json
     */
    private void decodeData(JSONObject json)
    {
    	// Each part replaces its field only when present, so a response without shop_info keeps
    	// the shop info held before.
    	JSONObject objShop=json.optJSONObject("shop_info");
    	if(objShop!=null)
    	{
    		m_shopInfo=new ShopInfo(objShop);
    	}
    	
    	JSONObject objGoods=json.optJSONObject("goods_info");
    	if(objGoods!=null)
    	{
    		m_goodsInfo=new GoodsInfo(objGoods);
    	}
    	
    	//设置数据
    	if(m_goodsInfo!=null)
    	{    		
    		// setData reads m_goodsInfo without null checks, so it is only called once goods info
    		// exists.
    		setData();    		
    	}
    }
    
    /**
     * 设置数据显示
     */
    private void setData()
    {
    	//没有店铺信息时，使用本地的店铺信息
		if(m_shopInfo==null && GlobalInfo.g_shop_info!=null)
		{
			// Fallback for drafts and passed-in data that carry no shop; if the global shop info
			// is also null, the whole shop section keeps its layout values.
			m_shopInfo=(ShopInfo)GlobalInfo.g_shop_info.deepClone();
		}	
		
		//设置分享文本信息
		if(m_goodsInfo.getGoods_share()==null || m_goodsInfo.getGoods_share().length()<=0)
		{
			//没有分享链接，就隐藏分享区域
			m_llShare.setVisibility(View.INVISIBLE);
		}
		else
		{
			// This visibility is provisional: for review previews, drafts and other users' goods
			// the mode switch at the end of this method sets the share area invisible again.
			m_llShare.setVisibility(View.VISIBLE);
		}
		
		// Only is_follow 1 counts as followed; every other value maps to like 2, which makes the
		// next like click send a follow request.
		if(m_goodsInfo.getIs_follow() == 1)
		{
			like = 1;
			ll_like_img.setBackgroundResource(R.drawable.ic_batch_like_1);
		}
		else
		{
			like = 2;
			ll_like_img.setBackgroundResource(R.drawable.ic_batch_like_2);
		}
		
		// A missing or empty image list switches to the default image and gives the grid an empty
		// list, so the grid shows no cells.
		List<String> lImg=m_goodsInfo.getImg_list();
		if(lImg!=null && lImg.size()>0)
		{
        	//设置图片列表显示
			m_ivTopDefault.setVisibility(View.GONE);//隐藏掉默认显示的图片
			m_vpTopImg.setVisibility(View.VISIBLE);//显示轮播图片栏
			
			//设置顶部大图显示
            ArrayList<Fragment> lFragment =new ArrayList<Fragment>();
            ADPictureFragment tmpPage;
            for(int i=0;i<lImg.size();i++)
            {
            	// One pager page per image; each page gets its image, a 1-based position i+1 and
            	// the full list, e.g. three images yield pages numbered 1, 2 and 3.
            	tmpPage=new ADPictureFragment(lImg.get(i), i+1, lImg);
                lFragment.add(tmpPage);
            }
            
            // On a reload the previous adapter's fragments are removed and the adapter is notified
            // before the new adapter replaces it.
            if(m_adapter!=null)
            {
            	m_adapter.removeALlFragments();
            	m_adapter.notifyDataSetChanged();
            }
            
            // The pages are managed by the activity's support fragment manager, not by a child
            // manager of this fragment.
            m_adapter=new ADPictureAdapter(getActivity().getSupportFragmentManager(), lFragment);
            m_vpTopImg.setAdapter(m_adapter);
            // Only onPageSelected does any work; it stores the zero-based page position in
            // pageIndex.
            m_vpTopImg.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int arg0)
                {
                	//记录当前显示的图片位置
                    pageIndex = arg0;
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2)
                {
                }

                @Override
                public void onPageScrollStateChanged(int arg0)
                {

                }
            });
		}
		else
		{
			//没图片，显示默认的图片
			m_ivTopDefault.setVisibility(View.VISIBLE);//显示默认的图片
			m_vpTopImg.setVisibility(View.GONE);//隐藏掉轮播图片栏
			
			// Replaced with an empty list so the grid adapter and its click handler below never
			// receive null.
			lImg=new ArrayList<String>();
		}
	    
	    //图片显示，无论如何都显示
	    List<String> lImgGrid = lImg; 
    	// The grid shows the same list as the pager; lImgGrid is effectively final, so the click
    	// listener below can capture it.
    	m_gridAdapter=new MyGridAdapter(getActivity(), lImgGrid);
    	m_gvImgs.setAdapter(m_gridAdapter);
    	// A tap opens the full-size preview at that cell, e.g. tapping the third cell sends
    	// current_index 2 with the whole list, while first_figure is sent as 0 for every cell.
    	m_gvImgs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				//点击后，打开大图预览界面
				Intent intent=new Intent();
				intent.setClass(getActivity(), GoodsPicPreviewActivity.class);
				
				Bundle bdl=new Bundle();
				
				
				//传递数据
				StringListSerializable lImagePath=new StringListSerializable();
				lImagePath.setList(lImgGrid);
				
				bdl.putBoolean("browse_flag", true);
				bdl.putInt("first_figure", 0);
				bdl.putInt("current_index", position);
				
				// The list is wrapped in StringListSerializable so it can travel as a Serializable
				// extra.
				bdl.putSerializable("path_list", lImagePath);
				intent.putExtra("bundle_goods_pic_preview", bdl);
				
				startActivity(intent);
			}        		
    	});  
        
        //产品名称显示
        if(m_goodsInfo.getGoods_name()!=null)
        {
        	m_tvGoodsName.setText(m_goodsInfo.getGoods_name());
        }
        
        //产品浏览次数、收藏次数
        m_tvReadCount.setText(""+m_goodsInfo.getPv());
        m_tvLikeCount.setText(""+m_goodsInfo.getFollow_count());
        
        //产品价格显示
        //有效的特卖标签的情况，原价显示和现价显示都有效，否则，隐藏原价，只显示现价
        if(m_goodsInfo.getTag_id()==1)
        {
        	// Tag 1 shows two prices: the regular price, struck through by the flag set in
        	// initCtrl, and the special price as the current one. Any other tag hides the old
        	// price and shows the regular price as current.
        	m_tvPriceOld.setVisibility(View.VISIBLE);
        	m_tvPriceOld.setText(GlobalMethod.getFormattedPrice(m_goodsInfo.getPrice()));
            m_tvPrice.setText(GlobalMethod.getFormattedPrice(m_goodsInfo.getSpecial_price()));        	
        }
        else
        {
        	m_tvPriceOld.setVisibility(View.GONE);
        	m_tvPrice.setText(GlobalMethod.getFormattedPrice(m_goodsInfo.getPrice()));
        }
		
        //专栏分销佣金显示
        if(m_goodsInfo.getIs_allow_agent()==1)
        {  
	        // Commission appears only when is_allow_agent is 1; the fixed commission is formatted
	        // the same way as prices.
	        m_tvBonusTitle.setVisibility(View.VISIBLE);
	        m_tvBonus.setVisibility(View.VISIBLE);
	        m_tvBonus.setText(GlobalMethod.getFormattedPrice(m_goodsInfo.getCommission_fix()));
        }
        else
        {
	        m_tvBonusTitle.setVisibility(View.GONE);
	        m_tvBonus.setVisibility(View.GONE);
        }
        
        //经营品牌，型号，参考年限，参考时数，吨位
        if(m_goodsInfo.getBrand_name()!=null)
        {
        	// Text fields fall back to the undefined string when null, while the numeric year,
        	// hours and tonnage fields show the unknown string when they are 0 or negative.
        	m_tvGoodsBrand.setText(m_goodsInfo.getBrand_name());
        }
        else
        {
        	m_tvGoodsBrand.setText(getResources().getString(R.string.string_undefined));
        }
        
        if(m_goodsInfo.getModel_name()!=null)
        {
        	m_tvGoodsModel.setText(m_goodsInfo.getModel_name());
        }
        else
        {
        	m_tvGoodsModel.setText(getResources().getString(R.string.string_undefined));
        }
        
        if(m_goodsInfo.getProduct_year()>0)
        {
        	m_tvGoodsYear.setText(""+m_goodsInfo.getProduct_year()); 
        }
        else
        {
        	m_tvGoodsYear.setText(getResources().getString(R.string.string_unknown));
        }
        
        if(m_goodsInfo.getHours()>0)
        {  
        	m_tvGoodsHours.setText(""+m_goodsInfo.getHours()); 
        }  
        else
        {
        	m_tvGoodsHours.setText(getResources().getString(R.string.string_unknown));
        }
        
        if(m_goodsInfo.getRegion_name()!=null)
        {
        	m_tvGoodsAddress.setText(m_goodsInfo.getRegion_name());
        }
        else
        {
        	m_tvGoodsAddress.setText(getResources().getString(R.string.string_unknown));
        }
        
        if(m_goodsInfo.getTonage()>0)
        {
        	m_tvGoodsTonage.setText(GlobalMethod.subZeroAndDot(""+m_goodsInfo.getTonage()));
        }
        else
        {
        	m_tvGoodsTonage.setText(getResources().getString(R.string.string_unknown));
        }
        
        //店铺信息显示
        if(m_shopInfo!=null)
        {
	        //店铺LOGO图片下载显示
	        if(m_shopInfo.getLogo_path()!=null)
	        {
	        	if(m_shopInfo.getLogo_path().startsWith("http://"))
	        	{
	            	//网络图片，显示缩略图
	        		UniversalImageLoadTool.display_default(BitmapUtil.getSmallImageUrl(m_shopInfo.getLogo_path()),  m_ivShopLogo,
	            			R.drawable.img_shop_logo_default);        		
	        	}
	        	else
	        	{
	        		//本地图片
	    	        UniversalImageLoadTool.display_default(m_shopInfo.getLogo_path(),  m_ivShopLogo,
	    	            	R.drawable.img_shop_logo_default);
	        	}
	        }		        
        
	        //店铺名称
	        if(m_shopInfo.getShop_name()!=null)
	        {
	        	m_tvShopName.setText(m_shopInfo.getShop_name());
	        }
	        else
	        {
	        	m_tvShopName.setText(getResources().getString(R.string.string_undefined));;
	        }
	        
	        //店铺认证信息
	        UniversalImageLoadTool.display_default(m_shopInfo.getAuth_images(),  m_ivAuth,
	        		R.drawable.ic_shop_auth_no);
    		
	        //店铺积分
	        if(m_shopInfo.getShopCredit()!=null)
	        {
		        // The score followed by the integral unit string, e.g. a score of 80 is followed
		        // directly by that unit text.
		        m_tvShopLevel.setText(""+m_shopInfo.getShopCredit().getScore()+
		        		 	getResources().getString(R.string.string_integral));
	        }
	        
	        //店铺类型显示
	        if(m_shopInfo.getType_images()!=null && m_shopInfo.getType_images().length()>0)
	        {
	        	//有类型图片的情况
	        	m_ivShopType.setVisibility(View.VISIBLE);
	        	
	        	// The type icon is shown only for a non-empty image path; otherwise the view is
	        	// set to GONE and takes no space.
	        	UniversalImageLoadTool.display_default(m_shopInfo.getType_images(),  m_ivShopType,
	            	R.drawable.ic_shop_type);
	        }
	        else
	        {
	        	m_ivShopType.setVisibility(View.GONE);
	        }
	        
	        if(m_shopInfo.getShopStatistics()!=null)
	        {
		        //商品数量显示
	        	m_tvShopGoodsCount.setText(""+(m_shopInfo.getShopStatistics().getMy_goods_count()+m_shopInfo.getShopStatistics().getAgent_count()));
	        	
	        	//今日更新商品数量显示
	        	m_tvShopNewCount.setText(""+m_shopInfo.getShopStatistics().getNew_goods_count());
	        }
	        //浏览量
	        m_tvShopBrowseCount.setText(""+m_shopInfo.getPv());
        }
        //宝贝描述
        if(m_goodsInfo.getDescription()!=null)
        {
        	m_tvGoodsDesc.setText(m_goodsInfo.getDescription());
        }
        
        
        //根据情况显示底部操作条
        if (m_flag_review)
        {
    		//显示审核预览的情况
    		m_llBottomBar2.setVisibility(View.GONE);
    		// Review previews are checked before drafts, so a bundle with both flags set behaves
    		// as a review; here only bottom bar 2 and the share area are hidden and no action
    		// button is turned on.
    		m_llShare.setVisibility(View.INVISIBLE);//隐藏分享链接    		
        }
        else if(m_flag_local)
        {
    		//草稿箱中的情况，显示编辑和删除两个按钮，其它的隐藏
    		
    		m_llBottomBar2.setVisibility(View.GONE);
    		// Drafts get only edit and delete; a draft whose goods id is 0 or less is deleted from
    		// the local draft file rather than on the server.
    		llGoodsEdit.setVisibility(View.VISIBLE);
    		llGoodsDelete.setVisibility(View.VISIBLE);
    		m_llShare.setVisibility(View.INVISIBLE);//隐藏分享链接
        }
        else
        {
        	//正常的商品显示情况
	        switch(m_goodsInfo.getGoods_flag())
	        {
		        // Own goods always offer edit, delete and the copy link, and goods_status adds the
		        // rest: 1 adds sold, delist and one of the two distribution buttons, 2 adds the
		        // listing button, and 3 or 4 add nothing more.
		        case 1://自己的商品
		        {
		        	//在商品详细界面中，显示该商品的分享信息
		            m_tvCopyUrl.setVisibility(View.VISIBLE);
		        	
		    		m_llBottomBar2.setVisibility(View.GONE);
		    		llGoodsEdit.setVisibility(View.VISIBLE);
		    		llGoodsDelete.setVisibility(View.VISIBLE);
		    		
		    		int iStatus0=m_goodsInfo.getGoods_status();
		    		
		    		if(iStatus0==1)
					{
						//显示出售和下架按钮
		    			llGoodsSold.setVisibility(View.VISIBLE);
		    			llGoodsNotSale.setVisibility(View.VISIBLE);
		    			
		    			// Exactly one of set and cancel distribution is shown, chosen by
		    			// is_allow_agent, so the two never appear together.
		    			if(m_goodsInfo.getIs_allow_agent()==1)
		    			{
		    				//已设置分销的商品，显示取消分销按钮
		    				llGoodsCancelDist.setVisibility(View.VISIBLE);
		    			}
		    			else
		    			{
		    				//未设置分销的商品，显示设置分销按钮
		    				llGoodsDist.setVisibility(View.VISIBLE);
		    			}
					}
		    		else if(iStatus0==3 || iStatus0==4)
		    		{
		    			//隐藏掉所有的按钮，什么操作都不能做
		    		}
		    		else if(iStatus0==2)
		    		{
		    			//显示上架按钮
		    			llGoodsOnSale.setVisibility(View.VISIBLE);
		    		}		    		
		        }
		        break;
		        
		        // Agented goods always get call, shop and cancel-agent; sold, delist and listing
		        // follow the agent record's own status with the same 1, 2 and 3-or-4 mapping, and
		        // nothing more is added when there is no agent record.
		        case 2://代理的商品
		        {
		            //在商品详细界面中，显示该商品的分享信息
		            m_tvCopyUrl.setVisibility(View.VISIBLE);
		        	
		    		m_llBottomBar2.setVisibility(View.GONE);
		    		llGoodsCall1.setVisibility(View.VISIBLE);//电话按钮
		    		llGoodsShop1.setVisibility(View.VISIBLE);//店铺按钮
		    		llGoodsCancelAgent.setVisibility(View.VISIBLE);//取消代理按钮
		    		
		    		if(m_goodsInfo.getGoods_agent_info()!=null)
		    		{
			    		int iStatus1=m_goodsInfo.getGoods_agent_info().getAgent_goods_status();
		    			
		    			if(iStatus1==1)
						{
							//显示出售和下架按钮
			    			llGoodsSold.setVisibility(View.VISIBLE);
			    			llGoodsNotSale.setVisibility(View.VISIBLE);
						}
			    		else if(iStatus1==3 || iStatus1==4)
			    		{
			    			//隐藏掉所有的按钮，什么操作都不能做
			    		}
			    		else if(iStatus1==2)
			    		{
			    			//显示上架按钮
			    			llGoodsOnSale.setVisibility(View.VISIBLE);
			    		}	
		    		}
		        }
		        break;
		        
		        // Another user's goods show the second bottom bar and hide the share area; a
		        // goods_flag other than 1, 2 or 3 matches no case and turns no button on.
		        case 3://他人的商品
		    	{
		    		m_llBottomBar2.setVisibility(View.VISIBLE);
		    		m_llShare.setVisibility(View.INVISIBLE);//隐藏分享链接
		    	}
		        break;
	        }
        }
    }
    
    /**
     * 初始化页面控件
     */
    private void initCtrl()
    {
        // Every lookup goes through getView(), so this must run after onCreateView has returned
        // the layout, as it does from onActivityCreated.
        llBack = (LinearLayout) getView().findViewById(R.id.ll_back);
        llBack.setOnClickListener(this);
        
        //设置最顶部位置为正方形
        m_rlTopImg=(RelativeLayout)getView().findViewById(R.id.rl_top_img);
        ViewGroup.LayoutParams layoutParams=m_rlTopImg.getLayoutParams();
        
        // Forces the top area square: on a 1080-pixel-wide screen both width and height become
        // 1080.
        layoutParams.width=GlobalInfo.g_screen_width;//宽度固定到当前的屏幕宽度
        layoutParams.height=layoutParams.width;
        
        m_rlTopImg.setLayoutParams(layoutParams);
        
        //分享
        m_llShare = (LinearLayout)getView().findViewById(R.id.ll_top_share); 
        m_llShare.setOnClickListener(this);
        
        m_vpTopImg = (ViewPager) getView().findViewById(R.id.vp_top_img);
		
        //默认显示图片，直到有大图出现再隐藏之
        m_ivTopDefault=(ImageView)getView().findViewById(R.id.iv_top_default);
        // The default image starts visible and the pager hidden; setData swaps them only when the
        // goods has images.
        m_ivTopDefault.setVisibility(View.VISIBLE);
        m_vpTopImg.setVisibility(View.GONE);
        
        m_tvGoodsName=(TextView)getView().findViewById(R.id.tv_goods_name);
        m_tvReadCount=(TextView)getView().findViewById(R.id.tv_read_count);
        m_tvLikeCount=(TextView)getView().findViewById(R.id.tv_like_count);
        m_tvPrice=(TextView)getView().findViewById(R.id.tv_price);
        m_tvPriceOld=(TextView)getView().findViewById(R.id.tv_price_old);
        // The strike-through paint flag draws the old price crossed out.
        m_tvPriceOld.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        
        m_tvBonusTitle=(TextView)getView().findViewById(R.id.tv_bonus_title);
        m_tvBonus=(TextView)getView().findViewById(R.id.tv_bonus);
        
        m_tvGoodsBrand=(TextView)getView().findViewById(R.id.tv_brand);
        m_tvGoodsModel=(TextView)getView().findViewById(R.id.tv_model);
        m_tvGoodsYear=(TextView)getView().findViewById(R.id.tv_year);
        m_tvGoodsHours=(TextView)getView().findViewById(R.id.tv_hours);
        m_tvGoodsAddress=(TextView)getView().findViewById(R.id.tv_address);
        m_tvGoodsTonage=(TextView)getView().findViewById(R.id.tv_tonage);
        
        m_ivShopLogo=(ImageView)getView().findViewById(R.id.iv_shop_logo);
        
        m_tvShopName=(TextView)getView().findViewById(R.id.tv_shop_name);
        m_ivAuth=(ImageView)getView().findViewById(R.id.iv_shop_authentication);
        m_ivShopType=(ImageView)getView().findViewById(R.id.iv_shop_type);
        m_ivShopLevel=(ImageView)getView().findViewById(R.id.iv_shop_level);
        m_tvShopLevel=(TextView)getView().findViewById(R.id.tv_shop_level);
        m_tvShopGoodsCount=(TextView)getView().findViewById(R.id.tv_shop_goods_count);
        m_tvShopNewCount=(TextView)getView().findViewById(R.id.tv_shop_goods_new);
        m_tvShopBrowseCount=(TextView)getView().findViewById(R.id.tv_shop_browse_count);
        
        //复制链接
        m_tvCopyUrl=(TextView)getView().findViewById(R.id.tv_copy_url);
        // setData makes the copy link visible only for own and agented goods; its click builds and
        // copies the share text.
        m_tvCopyUrl.setOnClickListener(this);
        
        //宝贝描述
        m_tvGoodsDesc=(TextView) getView().findViewById(R.id.tv_goods_desc);
        
        m_gvImgs = (MyGridView)getView().findViewById(R.id.gv_imgs);
        
        m_llBottomBar=(LinearLayout)getView().findViewById(R.id.ll_bottom_bar);
        
        // There are two sets of call and shop buttons: the _1 ids are those setData shows for
        // agented goods, and the plain ids are used with bottom bar 2. onClick routes both pairs
        // to the same methods.
        llGoodsCall1=(LinearLayout)getView().findViewById(R.id.ll_call_1);
        llGoodsCall1.setOnClickListener(this);
        llGoodsShop1=(LinearLayout)getView().findViewById(R.id.ll_shop_1);
        llGoodsShop1.setOnClickListener(this);
        llGoodsEdit=(LinearLayout)getView().findViewById(R.id.ll_edit);
        llGoodsEdit.setOnClickListener(this);
        
        llGoodsCancelAgent=(LinearLayout)getView().findViewById(R.id.ll_cancel_agent);
        llGoodsCancelAgent.setOnClickListener(this);
        
        llGoodsDist=(LinearLayout)getView().findViewById(R.id.ll_set_distribution);
        llGoodsDist.setOnClickListener(this);
        llGoodsCancelDist=(LinearLayout)getView().findViewById(R.id.ll_no_distribution);
        llGoodsCancelDist.setOnClickListener(this);
        llGoodsSold=(LinearLayout)getView().findViewById(R.id.ll_set_sale);
        llGoodsSold.setOnClickListener(this);
        llGoodsOnSale=(LinearLayout)getView().findViewById(R.id.ll_on_sale);
        llGoodsOnSale.setOnClickListener(this);
        llGoodsNotSale=(LinearLayout)getView().findViewById(R.id.ll_not_sale);
        llGoodsNotSale.setOnClickListener(this);
        llGoodsDelete=(LinearLayout)getView().findViewById(R.id.ll_delete);
        llGoodsDelete.setOnClickListener(this);
        
        // Not clickable itself; the like click arrives through the ll_like container.
        ll_like_img = (ImageView)getView().findViewById(R.id.ll_like_img);//收藏图片
        
        m_llBottomBar2=(LinearLayout)getView().findViewById(R.id.ll_bottom_bar_2);
        llGoodsCall=(LinearLayout)getView().findViewById(R.id.ll_call);
        llGoodsCall.setOnClickListener(this);
        llGoodsShop=(LinearLayout)getView().findViewById(R.id.ll_shop);
        llGoodsShop.setOnClickListener(this);
        llGoodsLike=(LinearLayout)getView().findViewById(R.id.ll_like);
        llGoodsLike.setOnClickListener(this);
        
        btnGoAgent = (Button)getView().findViewById(R.id.btn_agent);
        btnGoAgent.setOnClickListener(this);
        
    }

    @Override
    public void onClick(View v)
    {
        // Each clickable view registered in initCtrl maps to one action; ids without a case are
        // ignored.
        switch (v.getId())
        {
	        case R.id.ll_back://返回
	        {
	            getActivity().onBackPressed();
	        }
	        break;
	        
	        case R.id.ll_top_share://分享
	        {
	        	showShareDlg();
	        }
	        break;
	        
	        case R.id.ll_call_1://拨打电话
	        {
	        	callShopOwner();
	        }
	        break;
	        
	        case R.id.ll_shop_1://进入店铺
	        {
	        	openShopOwnerPage();
	        }
	        break;
	        
	        case R.id.ll_edit://编辑
	        {
	        	editGoods();
	        }
	        break;
	        
	        case R.id.ll_cancel_agent://取消代理
	        {
	        	showCancelAgentDlg();
	        }
	        break;
	        
	        case R.id.ll_set_distribution://设置分销
	        {
	        	showSetDistributionDlg();
	        }
	        break;
	        
	        case R.id.ll_no_distribution://取消分销
	        {
	        	showCancelDistributionDlg();
	        }
	        break;
	        
	        case R.id.ll_set_sale://已经出售
	        {
	        	showSoldDlg();
	        }
	        break;
	        
	        case R.id.ll_on_sale://上架
	        {
	        	showSetSaleDlg();
	        }
	        break;
	        
	        case R.id.ll_not_sale://下架
	        {
	        	showCancelSaleDlg();
	        }
	        break;
	        
	        case R.id.ll_delete://删除
	        {
	        	showDeleteDlg();
	        }
	        break;
	        
	        case R.id.ll_call://拨打电话
	        {
	        	callShopOwner();
	        }
	        break;
	        
	        case R.id.ll_shop://进入店铺
	        {
	        	openShopOwnerPage();
	        }
	        break;
	        
	        case R.id.ll_like://收藏
	        {
	        	// Toggles by the cached like state: 1 sends a cancel-follow request and any other
	        	// value sends a follow request. The icon changes only when the reply arrives.
	        	if(m_goodsInfo != null)
	        	{
	        		if(like == 1)
	        		{
	        			setUnFollow(m_goodsInfo.getGoods_id());//取消收藏
	        		}
	        		else
	        		{
	        			setFollow(m_goodsInfo.getGoods_id());//添加收藏
	        		}
	        	}
	        }
	        break;
	        
	        // On success the agent request closes the screen after finishLater's delay.
	        case R.id.btn_agent://代理
	        {
	        	if(m_goodsInfo != null)
	        	{
	        		setAgent(m_goodsInfo.getGoods_id());
	        	}
	        }
	        break;
	        
	        case R.id.tv_copy_url://复制文字链接
	        {
	        	//复制文本到剪贴板，并提示是否复制成功
	        	copyURL();
	        }
	        break;
        }
    }
    
    /**
     * 收藏商品
     * @param goodsID
     */
    private void setFollow(int goodsID)
    {
        // Each network request method checks connectivity first and shows a warning instead of
        // sending while offline; this one posts the id under goods_ids, the key most requests here
        // use.
        if (!GlobalMethod.isNetworkAvailable(getActivity()))
        {
            ToastTool.showWarningTips(getActivity(), R.string.string_error_no_network);
            return;
        }
    	
		RequestParams params=HttpUtil.getHttpRequestBasicParam();
		//绑定参数
		params.addBodyParameter("goods_ids", ""+goodsID);
		MyHttpTool http = new MyHttpTool();
		http.send(getActivity(), HttpRequest.HttpMethod.POST, "http://api.trade-platform.example/distribution/follow",params,
				new RequestCallBack<String>()
				{
					@Override
					public void onStart()
					{

					}
					
					@Override
					public void onLoading(long total, long current,
							boolean isUploading)
					{
					}
					
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo)
					{
						boolean bFlag=false;
						
						//服务器成功返回
						if(responseInfo!=null && responseInfo.statusCode==200 && responseInfo.result!=null)
						{
							try
							{
								JSONObject jsonResponse=new JSONObject(responseInfo.result);
								
								JSONObject jsonMeta=jsonResponse.optJSONObject("meta");
								if(jsonMeta!=null)
								{
									String strStatus=jsonMeta.optString("status");
									if(strStatus!=null)
									{
					    				String strInfo=jsonMeta.optString("info");//出错原因
					    				bFlag=true;
										
										// Success marks the goods as liked; a server error status
										// marks it as not liked, whatever the state was before.
										if("N000000".equals(strStatus))
										{
											like = 1;
											ll_like_img.setBackgroundResource(R.drawable.ic_batch_like_1);
											ToastTool.showSuccessTips(getActivity(), R.string.string_success_set_like);
										}	
										else
	                					{
											like = 2;
											ll_like_img.setBackgroundResource(R.drawable.ic_batch_like_2);
											ToastTool.showErrorTips(getActivity(), strInfo);
	                					}
				    				}
								}
								
							}
							catch(Exception e)
							{
								
							}
						}
						
						// A non-200 or unreadable reply also falls back to not liked, while a
						// transport failure in onFailure leaves like and the icon unchanged.
						if(!bFlag)
						{
							like = 2;
							ll_like_img.setBackgroundResource(R.drawable.ic_batch_like_2);
							ToastTool.showErrorTips(getActivity(), R.string.string_error_set_like_failed);
						}
					}
					
					@Override
					public void onFailure(HttpException error, String msg)
					{
						ToastTool.showErrorTips(getActivity(), R.string.string_error_set_like_failed);
					}
				});
    }
    
    /**
     * 取消收藏商品
     * @param goodsID
     */
    private void setUnFollow(int goodsID)
    {
        if (!GlobalMethod.isNetworkAvailable(getActivity()))
        {
            ToastTool.showWarningTips(getActivity(), R.string.string_error_no_network);
            return;
        }
    	
		RequestParams params=HttpUtil.getHttpRequestBasicParam();
		//绑定参数
		params.addBodyParameter("goods_ids", ""+goodsID);
		MyHttpTool http = new MyHttpTool();
		http.send(getActivity(), HttpRequest.HttpMethod.POST, "http://api.trade-platform.example/distribution/cancelFollow",params,
				new RequestCallBack<String>()
				{
					@Override
					public void onStart()
					{

					}
					
					@Override
					public void onLoading(long total, long current,
							boolean isUploading)
					{
					}
					
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo)
					{
						boolean bFlag=false;
						
						//服务器成功返回
						if(responseInfo!=null && responseInfo.statusCode==200 && responseInfo.result!=null)
						{
							try
							{
								JSONObject jsonResponse=new JSONObject(responseInfo.result);
								
								JSONObject jsonMeta=jsonResponse.optJSONObject("meta");
								if(jsonMeta!=null)
								{
									String strStatus=jsonMeta.optString("status");
									if(strStatus!=null)
									{
					    				String strInfo=jsonMeta.optString("info");//出错原因
					    				bFlag=true;
										
										// Mirror of setFollow: success sets like to 2, while a
										// server error status or an unreadable reply puts it back
										// to 1 with the liked icon.
										if("N000000".equals(strStatus))
										{
											like = 2;
											ll_like_img.setBackgroundResource(R.drawable.ic_batch_like_2);
											ToastTool.showSuccessTips(getActivity(), R.string.string_success_cancel_like);
										}	
										else
	                					{
											like = 1;
											ll_like_img.setBackgroundResource(R.drawable.ic_batch_like_1);
											ToastTool.showErrorTips(getActivity(), strInfo);
	                					}
				    				}
								}
								
							}
							catch(Exception e)
							{
								
							}
						}
						
						if(!bFlag)
						{
							like = 1;
							ll_like_img.setBackgroundResource(R.drawable.ic_batch_like_1);
							ToastTool.showErrorTips(getActivity(), R.string.string_error_cancel_like_failed);
						}
					}
					
					@Override
					public void onFailure(HttpException error, String msg)
					{
						ToastTool.showErrorTips(getActivity(), R.string.string_error_cancel_like_failed);
					}
				});
    }
    
    /**
     * 进入店铺对应的主页，供详细查看
     */
    private void openShopOwnerPage()
    {
    	// With no shop info, meaning no shop_info in the response and no global fallback, the
    	// click does nothing.
    	if(m_shopInfo!=null)
    	{
    		Intent intent=new Intent();
    		intent.setClass(getActivity(), ShopGoodsListActivity.class);
    		
    		Bundle bdl=new Bundle();
    		bdl.putInt("shop_goods_shop_id", m_shopInfo.getShop_id());
    		intent.putExtra("bundle_shop_goods", bdl);
    		
    		startActivity(intent);
    	}
    }
    
    /**
     * 拨打店铺的电话
     */
    private void callShopOwner()
    {
    	// ACTION_DIAL opens the dialer with the number filled in instead of placing the call, so
    	// no call permission is needed; a null phone makes the click do nothing.
    	if(m_shopInfo!=null && m_shopInfo.getService_phone()!=null)
    	{
            Intent intent = new Intent(Intent.ACTION_DIAL);
            Uri data = Uri.parse("tel:" + m_shopInfo.getService_phone());
            intent.setData(data);
            startActivity(intent);
    	}
    }
    
    /**
     * 代理商品的请求
     * @param goodsID
     */
    private void setAgent(int goodsID)
    {
        if (!GlobalMethod.isNetworkAvailable(getActivity()))
        {
            ToastTool.showWarningTips(getActivity(), R.string.string_error_no_network);
            return;
        }
    	
		RequestParams params=HttpUtil.getHttpRequestBasicParam();
		//绑定参数
		params.addBodyParameter("goods_ids", ""+goodsID);
		MyHttpTool http = new MyHttpTool();
		http.send(getActivity(), HttpRequest.HttpMethod.POST, "http://api.trade-platform.example/goods/agent",params,
				new RequestCallBack<String>()
				{
					@Override
					public void onStart()
					{

					}
					
					@Override
					public void onLoading(long total, long current,
							boolean isUploading)
					{
					}
					
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo)
					{
						boolean bFlag=false;
						
						//服务器成功返回
						if(responseInfo!=null && responseInfo.statusCode==200 && responseInfo.result!=null)
						{
							try
							{
								JSONObject jsonResponse=new JSONObject(responseInfo.result);
								
								JSONObject jsonMeta=jsonResponse.optJSONObject("meta");
								if(jsonMeta!=null)
								{
									String strStatus=jsonMeta.optString("status");
									if(strStatus!=null)
									{
					    				String strInfo=jsonMeta.optString("info");//出错原因
					    				bFlag=true;
										
										// Success shows a toast and closes the screen after 500
										// ms; a server error keeps the screen open and shows the
										// server's message.
										if("N000000".equals(strStatus))
										{
											ToastTool.showSuccessTips(getActivity(), R.string.string_success_set_agent);
											
											//延迟关闭当前界面
											finishLater();
										}	
										else
	                					{
											ToastTool.showErrorTips(getActivity(), strInfo);
	                					}
				    				}
								}
								
							}
							catch(Exception e)
							{
								
							}
						}
						
						if(!bFlag)
						{
							ToastTool.showErrorTips(getActivity(), R.string.string_error_set_agent_failed);
						}
					}
					
					@Override
					public void onFailure(HttpException error, String msg)
					{
						ToastTool.showErrorTips(getActivity(), R.string.string_error_set_agent_failed);
					}
				});
    }
    
    /**
     * 显示取消代理商品的对话框
     */
    private void showCancelAgentDlg()
    {
    	if(m_goodsInfo!=null)
    	{
            // The dialog is shown before its content is set on its window, and the notice and both
            // buttons are then found through that window.
            final Dialog dialog = new Dialog(getActivity(),R.style.myCustomizedDialog); 
            dialog.show();
            Window window = dialog.getWindow();
            window.setContentView(R.layout.dialog_yes_no);
            
            TextView tvNotice=(TextView) window.findViewById(R.id.tv_notice);
            tvNotice.setText(getResources().getString(R.string.string_notice_cancel_agent));
            
            TextView tvOK=(TextView) window.findViewById(R.id.tv_ok);
            TextView tvCancel=(TextView) window.findViewById(R.id.tv_cancel); 
            tvOK.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                	// The request is sent and the dialog closed at once; the result appears only
                	// as a toast from cancelAgent's callback.
                	cancelAgent(m_goodsInfo.getGoods_id());
                	
                	dialog.cancel();
                }
            });            

            tvCancel.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                	dialog.cancel();
                }
            });  
    	}
    }
    
    /**
     * 取消代理商品的请求
     * @param goodsID
     */
    private void cancelAgent(int goodsID)
    {
        // Same request shape as the other goods_ids actions; only the endpoint and the toast texts
        // differ.
        if (!GlobalMethod.isNetworkAvailable(getActivity()))
        {
            ToastTool.showWarningTips(getActivity(), R.string.string_error_no_network);
            return;
        }
    	
		RequestParams params=HttpUtil.getHttpRequestBasicParam();
		//绑定参数
		params.addBodyParameter("goods_ids", ""+goodsID);
		MyHttpTool http = new MyHttpTool();
		http.send(getActivity(), HttpRequest.HttpMethod.POST, "http://api.trade-platform.example/goods/cancelAgent",params,
				new RequestCallBack<String>()
				{
					@Override
					public void onStart()
					{

					}
					
					@Override
					public void onLoading(long total, long current,
							boolean isUploading)
					{
					}
					
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo)
					{
						boolean bFlag=false;
						
						//服务器成功返回
						if(responseInfo!=null && responseInfo.statusCode==200 && responseInfo.result!=null)
						{
							try
							{
								JSONObject jsonResponse=new JSONObject(responseInfo.result);
								
								JSONObject jsonMeta=jsonResponse.optJSONObject("meta");
								if(jsonMeta!=null)
								{
									String strStatus=jsonMeta.optString("status");
									if(strStatus!=null)
									{
					    				String strInfo=jsonMeta.optString("info");//出错原因
					    				bFlag=true;
										
										if("N000000".equals(strStatus))
										{
											ToastTool.showSuccessTips(getActivity(), R.string.string_success_cancel_agent);
											//延迟关闭当前界面
											finishLater();
										}	
										else
	                					{
											ToastTool.showErrorTips(getActivity(), strInfo);
	                					}
				    				}
								}
								
							}
							catch(Exception e)
							{
								
							}
						}
						
						if(!bFlag)
						{
							ToastTool.showErrorTips(getActivity(), R.string.string_error_cancel_agent_failed);
						}
					}
					
					@Override
					public void onFailure(HttpException error, String msg)
					{
						ToastTool.showErrorTips(getActivity(), R.string.string_error_cancel_agent_failed);
					}
				});
    }
    
    /**
     * 删除商品的对话框
     */
    private void showDeleteDlg()
    {
    	if(m_goodsInfo!=null)
    	{
            final Dialog dialog = new Dialog(getActivity(),R.style.myCustomizedDialog); 
            dialog.show();
            Window window = dialog.getWindow();
            window.setContentView(R.layout.dialog_yes_no);
            
            TextView tvNotice=(TextView) window.findViewById(R.id.tv_notice);
            tvNotice.setText(getResources().getString(R.string.string_notice_own_delete));
            
            TextView tvOK=(TextView) window.findViewById(R.id.tv_ok);
            TextView tvCancel=(TextView) window.findViewById(R.id.tv_cancel); 
            // Confirming picks the delete path by id: a positive id deletes on the server, while 0
            // or less is treated as a local draft and removed from the draft file.
            tvOK.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                	//如果是草稿箱商品，就删除本地数据，否则删除远程数据
                	if(m_goodsInfo.getGoods_id()>0)
                	{
                		//远程删除
                    	deleteGoods(m_goodsInfo.getGoods_id());
                	}
                	else
                	{
                		//本地删除
                		deleteLocalGoods();
                	}
                	
                	dialog.cancel();
                }
            });            

            tvCancel.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                	dialog.cancel();
                }
            });  
    	}
    }
    
    /**
     * 删除本地草稿箱数据
     */
    private void deleteLocalGoods()
    {
    	// Drafts are stored as one serialized GoodsInfoSerializable holding a list; if the file
    	// does not exist nothing is deleted and no message is shown.
    	String strGoodsDraftPath=FilePathUtil.getGoodsInfoDraftFilePath(getActivity());
    	File file=new File(strGoodsDraftPath);
    	if(file.exists())
    	{
    		GoodsInfoSerializable gis=(GoodsInfoSerializable)FileIOUtil.getObject(strGoodsDraftPath);
    		List<GoodsInfo> listInfo=gis.getList();
    		
    		if(m_goodsInfo!=null && listInfo!=null && listInfo.size()>0)
    		{
    			//先找到相同的商品，如果找到，没有就不用删除了
    			int index=-1;
    			// Only the first entry matching isSameGoods is removed; if none matches, the file
    			// is not rewritten and the screen stays open with no message.
    			for(int i=0;i<listInfo.size();i++)
    			{
    				if(m_goodsInfo.isSameGoods(listInfo.get(i)))
    				{
    					index=i;
    					break;
    				}
    			}
    			
    			if(index>=0)
    			{
    				listInfo.remove(index);
    				gis.setList(listInfo);
    				// The whole list is written back after the removal, e.g. a file holding three
    				// drafts is rewritten holding two.
    				FileIOUtil.saveObject(strGoodsDraftPath, gis);
    				
    				ToastTool.showSuccessTips(getActivity(), R.string.string_success_delete);
	    			//延迟关闭当前界面
					finishLater();
    			}		
    		}
    		
    	} 	
    }
    
    /**
     * 删除商品的请求
     * @param goodsID
     */
    private void deleteGoods(int goodsID)
    {
        if (!GlobalMethod.isNetworkAvailable(getActivity()))
        {
            ToastTool.showWarningTips(getActivity(), R.string.string_error_no_network);
            return;
        }
    	
		RequestParams params=HttpUtil.getHttpRequestBasicParam();
		//绑定参数
		params.addBodyParameter("goods_ids", ""+goodsID);
		MyHttpTool http = new MyHttpTool();
		http.send(getActivity(), HttpRequest.HttpMethod.POST, "http://api.trade-platform.example/goods/delete",params,
				new RequestCallBack<String>()
				{
					@Override
					public void onStart()
					{

					}
					
					@Override
					public void onLoading(long total, long current,
							boolean isUploading)
					{
					}
					
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo)
					{
						boolean bFlag=false;
						
						//服务器成功返回
						if(responseInfo!=null && responseInfo.statusCode==200 && responseInfo.result!=null)
						{
							try
							{
								JSONObject jsonResponse=new JSONObject(responseInfo.result);
								
								JSONObject jsonMeta=jsonResponse.optJSONObject("meta");
								if(jsonMeta!=null)
								{
									String strStatus=jsonMeta.optString("status");
									if(strStatus!=null)
									{
					    				String strInfo=jsonMeta.optString("info");//出错原因
					    				bFlag=true;
										
										if("N000000".equals(strStatus))
										{
											ToastTool.showSuccessTips(getActivity(), R.string.string_success_delete);
											//延迟关闭当前界面
											finishLater();
										}	
										else
	                					{
											ToastTool.showErrorTips(getActivity(), strInfo);
	                					}
				    				}
								}
								
							}
							catch(Exception e)
							{
								
							}
						}
						
						if(!bFlag)
						{
							ToastTool.showErrorTips(getActivity(), R.string.string_error_delete);
						}
					}
					
					@Override
					public void onFailure(HttpException error, String msg)
					{
						ToastTool.showErrorTips(getActivity(), R.string.string_error_delete);
					}
				});
    }
    
    /**
     * 显示取消分销的对话框
     */
    private void showCancelDistributionDlg()
    {
    	if(m_goodsInfo!=null)
    	{
            final Dialog dialog = new Dialog(getActivity(),R.style.myCustomizedDialog); 
            dialog.show();
            Window window = dialog.getWindow();
            window.setContentView(R.layout.dialog_yes_no);
            
            TextView tvNotice=(TextView) window.findViewById(R.id.tv_notice);
            tvNotice.setText(getResources().getString(R.string.string_notice_cancel_distribution));
            
            TextView tvOK=(TextView) window.findViewById(R.id.tv_ok);
            TextView tvCancel=(TextView) window.findViewById(R.id.tv_cancel); 
            tvOK.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                	// The id is read from the loaded goods when the button is pressed; a
                	// successful request closes the screen.
                	cancelDistribution(m_goodsInfo.getGoods_id());
                	
                	dialog.cancel();
                }
            });            

            tvCancel.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                	dialog.cancel();
                }
            });  
    	}
    }
    
    /**
     * 取消分销的请求
     * @param goodsID
     */
    private void cancelDistribution(int goodsID)
    {
        if (!GlobalMethod.isNetworkAvailable(getActivity()))
        {
            ToastTool.showWarningTips(getActivity(), R.string.string_error_no_network);
            return;
        }
    	
		RequestParams params=HttpUtil.getHttpRequestBasicParam();
		//绑定参数
		params.addBodyParameter("goods_ids", ""+goodsID);
		MyHttpTool http = new MyHttpTool();
		http.send(getActivity(), HttpRequest.HttpMethod.POST, "http://api.trade-platform.example/goods/cancelDistribution",params,
				new RequestCallBack<String>()
				{
					@Override
					public void onStart()
					{

					}
					
					@Override
					public void onLoading(long total, long current,
							boolean isUploading)
					{
					}
					
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo)
					{
						boolean bFlag=false;
						
						//服务器成功返回
						if(responseInfo!=null && responseInfo.statusCode==200 && responseInfo.result!=null)
						{
							try
							{
								JSONObject jsonResponse=new JSONObject(responseInfo.result);
								
								JSONObject jsonMeta=jsonResponse.optJSONObject("meta");
								if(jsonMeta!=null)
								{
									String strStatus=jsonMeta.optString("status");
									if(strStatus!=null)
									{
					    				String strInfo=jsonMeta.optString("info");//出错原因
					    				bFlag=true;
										
										if("N000000".equals(strStatus))
										{
											ToastTool.showSuccessTips(getActivity(), R.string.string_success_cancel_distribution);
											//延迟关闭当前界面
											finishLater();
										}	
										else
	                					{
											ToastTool.showErrorTips(getActivity(), strInfo);
	                					}
				    				}
								}
								
							}
							catch(Exception e)
							{
								
							}
						}
						
						if(!bFlag)
						{
							ToastTool.showErrorTips(getActivity(), R.string.string_error_cancel_distribution);
						}
					}
					
					@Override
					public void onFailure(HttpException error, String msg)
					{
						ToastTool.showErrorTips(getActivity(), R.string.string_error_cancel_distribution);
					}
				});
    }
    
    /**
     * 显示设置分销的对话框
     */
    private void showSetDistributionDlg()
    {
    	if(m_goodsInfo!=null)
    	{
    		//比例和佣金两个输入框联动显示
            final Dialog dialog = new Dialog(getActivity(),R.style.myCustomizedDialog); 
            dialog.show();
            Window window = dialog.getWindow();
            // Two linked fields: editing the ratio fills in the commission, and editing the
            // commission fills in the ratio.
            window.setContentView(R.layout.dialog_distribution);

            final EditText etRatio=(EditText) window.findViewById(R.id.et_ratio);
            final EditText etPrice=(EditText) window.findViewById(R.id.et_price);
            
            etRatio.addTextChangedListener(new TextWatcher()
			{
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count)
				{
					
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after)
				{
					
				}
				
				@Override
				public void afterTextChanged(Editable s)
				{
					//显示控制交互变化
					if(flagTextChange)
					{
						// setText on the other field runs that field's watcher before returning;
						// the flag, set just before that setText, makes the second watcher clear
						// it and return, so the two watchers do not keep updating each other.
						flagTextChange=false;
						return;
					}
					
					String strRate=etRatio.getText().toString().trim();
					double dRate=0.0f;
					
		    		try
		    		{
		    			// An empty or non-numeric ratio throws here and the empty catch ignores
		    			// it, leaving the commission field as it is.
		    			dRate=Double.parseDouble(strRate);
		    			
		    			// Ratios are percentages from 0 to 100 inclusive; outside that range an
		    			// error toast appears and nothing is recalculated.
		    			if(!(dRate>=0.00f && dRate<=100.00f))
		    			{
							ToastTool.showErrorTips(getActivity(), R.string.string_error_invalid_value);
							etRatio.requestFocus();
		    			}
		    			else
		    			{
		    				//比例有效时，需要计算出相应的价钱
		    				
		    				if(m_goodsInfo.getTag_id()==1)
		    				{
		    					//有效的特卖，需要用特价计算比例
		    					if(m_goodsInfo.getSpecial_price()>0.00f)
		    					{
		    						//正常的价格，才可以进行相应的数据计算
		    						
		    						//因为会同时触发两个文本框的变化，先更新触发定时，再更新另外一个
		    						flagTextChange=true;
		    						
		    						// Commission from the ratio against the special price, e.g. a
		    						// special price of 200000 at 5 percent gives 200000*5/100 =
		    						// 10000.0, written as "10000.0". A special price of 0 or less
		    						// skips the update.
		    						double dBonus=(m_goodsInfo.getSpecial_price()*dRate)/100.0f;
		    				    	etPrice.setText(String.valueOf(dBonus));
		    					}
		    				}
		    				else
		    				{
		    					//不是有效的特卖，需要用原价计算比例
		    					if(m_goodsInfo.getPrice()>=0.00f)
		    					{
		    						//正常的价格，才可以进行相应的数据计算
		    						
		    						//因为会同时触发两个文本框的变化，先更新触发定时，再更新另外一个
		    						flagTextChange=true;
		    						
		    						// Same calculation on the regular price, which may be 0 here
		    						// and then gives a commission of 0.0; only a negative price
		    						// skips it.
		    						double dBonus=(m_goodsInfo.getPrice()*dRate)/100.0f;
		    				    	etPrice.setText(String.valueOf(dBonus));
		    					}
		    				}
		    			}
		    		}
		    		catch(Exception e)
		    		{
		    			
		    		}
				}
			});
            
            etPrice.addTextChangedListener(new TextWatcher()
			{
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count)
				{
					
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after)
				{
					
				}
				
				@Override
				public void afterTextChanged(Editable s)
				{
					//显示控制交互变化
					if(flagTextChange)
					{
						flagTextChange=false;
						return;
					}
					
					String strBonus=etPrice.getText().toString().trim();
					double dBonus=0.0f;
					
		    		try
		    		{
		    			dBonus=Double.parseDouble(strBonus);
		    			
		    			//考虑到提成价格不能大于最终的价格，如果是有特卖的情况下，肯定不能大于特价，如果是没有特卖的情况的原价
		    			if(m_goodsInfo.getTag_id()==1)
		    			{
		    				// The commission may not exceed the price used for the ratio, e.g.
		    				// with a special price of 200000 a commission of 10000 is accepted and
		    				// 250000 gives an error toast.
		    				if(dBonus<=m_goodsInfo.getSpecial_price())
		    				{
		    					//因为会同时触发两个文本框的变化，先更新触发定时，再更新另外一个
		    					flagTextChange=true;
		    					
		    					// Ratio from the commission, e.g. 10000*100/200000 = 5.0, passed
		    					// through GlobalMethod.doubleConvert before it is shown.
		    					double dRate=(dBonus*100.0f)/m_goodsInfo.getSpecial_price();
		    					dRate=GlobalMethod.doubleConvert(dRate);
		    					etRatio.setText(String.valueOf(dRate));
		    				}
		    				else
		    				{
								ToastTool.showErrorTips(getActivity(), R.string.string_error_invalid_value);
								etPrice.requestFocus();
		    				}
		    			}
		    			else
		    			{
		    				if(dBonus<=m_goodsInfo.getPrice())
		    				{
		    					//因为会同时触发两个文本框的变化，先更新触发定时，再更新另外一个
		    					flagTextChange=true;
		    					
		    					double dRate=0.0f;
		    					// A regular price of 0 would make this a division by zero, so the
		    					// ratio is set to 0 directly; with that price only a commission of
		    					// 0 or below passes the check above.
		    					if(m_goodsInfo.getPrice()==0.00f)
		    					{
		    						//原价为0时，比例也是0，不做除法运算
			    					dRate=0.00f;
		    					}
		    					else
		    					{
		    						dRate=(dBonus*100.0f)/m_goodsInfo.getPrice();
		    					}

		    					dRate=GlobalMethod.doubleConvert(dRate);
		    					etRatio.setText(String.valueOf(dRate));
		    				}
		    				else
		    				{
								ToastTool.showErrorTips(getActivity(), R.string.string_error_invalid_value);
								etPrice.requestFocus();
		    				}
		    			}
		    		}
		    		catch(Exception e)
		    		{
		    			
		    		}
				}
			});
            
            TextView tvOK = (TextView) window.findViewById(R.id.tv_ok);
            TextView tvCancel = (TextView) window.findViewById(R.id.tv_cancel);
    		tvOK.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                	//对提成佣金数据进行处理，检查有效性（空，非数字），然后提交到服务器进行处理
                	String price = etPrice.getText().toString().trim();
                	double dPrice=0.00f;
                	
                	try
                	{
                		// Only the commission field is submitted and the ratio is just for
                		// display; an empty field shows the missing-commission toast and keeps the
                		// dialog open.
                		if(price.length()<=0)
                		{
                			ToastTool.showErrorTips(getActivity(), R.string.string_error_commission_missing);
		            		return;
                		}
                		
                		dPrice=Double.parseDouble(price);
                		
                		dPrice=GlobalMethod.doubleConvert(dPrice);
                	}
                	catch(Exception e)
                	{
                		ToastTool.showErrorTips(getActivity(), R.string.string_error_price);
                		return;
                		
                	}
                	
                	// The accepted range, 0 to 99999999, fits in an int, so the cast below cannot
                	// overflow; the cast drops any fraction left, e.g. a value of 1234.56 reaching
                	// it becomes 1234.
                	if(dPrice<0.00f || dPrice>99999999.0)
		    		{
                		ToastTool.showErrorTips(getActivity(), R.string.string_error_price);
                		
                		return;
		    		}
		    		else
		    		{
		    			//佣金取整后提交
		    			setDistribution(m_goodsInfo.getGoods_id(), (int)dPrice);
		    			
		    			dialog.cancel();
		    		}
                }
            });
            tvCancel.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                	dialog.cancel();
                }
            });
    	}
    }
    
    /**
     * 设置分销商品的请求
     * @param goodsID
     */
    private void setDistribution(int goodsID, int price)
    {
        if (!GlobalMethod.isNetworkAvailable(getActivity()))
        {
            ToastTool.showWarningTips(getActivity(), R.string.string_error_no_network);
            return;
        }
    	
		RequestParams params=HttpUtil.getHttpRequestBasicParam();
		//绑定参数
		params.addBodyParameter("goods_ids", ""+goodsID);
		// The commission goes as a whole-number string under commission_fix, the field setData
		// shows as the agent commission.
		params.addBodyParameter("commission_fix", ""+price);
		MyHttpTool http = new MyHttpTool();
		http.send(getActivity(), HttpRequest.HttpMethod.POST, "http://api.trade-platform.example/goods/distribution",params,
				new RequestCallBack<String>()
				{
					@Override
					public void onStart()
					{

					}
					
					@Override
					public void onLoading(long total, long current,
							boolean isUploading)
					{
					}
					
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo)
					{
						boolean bFlag=false;
						
						//服务器成功返回
						if(responseInfo!=null && responseInfo.statusCode==200 && responseInfo.result!=null)
						{
							try
							{
								JSONObject jsonResponse=new JSONObject(responseInfo.result);
								
								JSONObject jsonMeta=jsonResponse.optJSONObject("meta");
								if(jsonMeta!=null)
								{
									String strStatus=jsonMeta.optString("status");
									if(strStatus!=null)
									{
					    				String strInfo=jsonMeta.optString("info");//出错原因
					    				bFlag=true;
										
										if("N000000".equals(strStatus))
										{
											ToastTool.showSuccessTips(getActivity(), R.string.string_success_set_distribution);
																					
											//延迟关闭当前界面
											finishLater();
										}	
										else
	                					{
											ToastTool.showErrorTips(getActivity(), strInfo);
	                					}
				    				}
								}
								
							}
							catch(Exception e)
							{
								
							}
						}
						
						if(!bFlag)
						{
							ToastTool.showErrorTips(getActivity(), R.string.string_error_set_distribution);
						}
					}
					
					@Override
					public void onFailure(HttpException error, String msg)
					{
						ToastTool.showErrorTips(getActivity(), R.string.string_error_set_distribution);
					}
				});
    }
    
    /**
     * 显示上架商品的对话框
     */
    private void showSetSaleDlg()
    {
    	if(m_goodsInfo!=null)
    	{
            final Dialog dialog = new Dialog(getActivity(),R.style.myCustomizedDialog); 
            dialog.show();
            Window window = dialog.getWindow();
            window.setContentView(R.layout.dialog_yes_no);
            
            TextView tvNotice=(TextView) window.findViewById(R.id.tv_notice);
            tvNotice.setText(getResources().getString(R.string.string_notice_own_set_sale));
            
            TextView tvOK=(TextView) window.findViewById(R.id.tv_ok);
            TextView tvCancel=(TextView) window.findViewById(R.id.tv_cancel); 
            tvOK.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                	if(m_goodsInfo!=null)
                	{
                        // Listing differs by ownership: flag 1 calls the own-goods request and
                        // flag 2 the agent one; any other flag sends nothing, yet the dialog still
                        // closes.
                        switch(m_goodsInfo.getGoods_flag())
                        {
	                        case 1:
	                        {
	                        	setSale_own(m_goodsInfo.getGoods_id());
	                        }
	                        break;
                        
	                        case 2:
	                        {
	                        	setSale_agent(m_goodsInfo.getGoods_id());
	                        }
	                        break;
	                        
	                        default:
	                        {
	                        	
	                        }
	                        break;
                        }         		
                	}
                	
                	dialog.cancel();
                }
            });            

            tvCancel.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                	dialog.cancel();
                }
            });  
    	}
    }
    
    /**
     * 上架代理商品的请求
     * @param goodsID
     */
    private void setSale_agent(int goodsID)
    {
        // Agent listing and own listing use different endpoints but share the same success and
        // error texts.
        if (!GlobalMethod.isNetworkAvailable(getActivity()))
        {
            ToastTool.showWarningTips(getActivity(), R.string.string_error_no_network);
            return;
        }
    	
		RequestParams params=HttpUtil.getHttpRequestBasicParam();
		//绑定参数
		params.addBodyParameter("goods_ids", ""+goodsID);
		MyHttpTool http = new MyHttpTool();
		http.send(getActivity(), HttpRequest.HttpMethod.POST, "http://api.trade-platform.example/goods/agentSale",params,
				new RequestCallBack<String>()
				{
					@Override
					public void onStart()
					{

					}
					
					@Override
					public void onLoading(long total, long current,
							boolean isUploading)
					{
					}
					
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo)
					{
						boolean bFlag=false;
						
						//服务器成功返回
						if(responseInfo!=null && responseInfo.statusCode==200 && responseInfo.result!=null)
						{
							try
							{
								JSONObject jsonResponse=new JSONObject(responseInfo.result);
								
								JSONObject jsonMeta=jsonResponse.optJSONObject("meta");
								if(jsonMeta!=null)
								{
									String strStatus=jsonMeta.optString("status");
									if(strStatus!=null)
									{
					    				String strInfo=jsonMeta.optString("info");//出错原因
					    				bFlag=true;
										
										if("N000000".equals(strStatus))
										{
											ToastTool.showSuccessTips(getActivity(), R.string.string_success_on_sale);
											//延迟关闭当前界面
											finishLater();
										}	
										else
	                					{
											ToastTool.showErrorTips(getActivity(), strInfo);
	                					}
				    				}
								}
								
							}
							catch(Exception e)
							{
								
							}
						}
						
						if(!bFlag)
						{
							ToastTool.showErrorTips(getActivity(), R.string.string_error_on_sale);
						}
					}
					
					@Override
					public void onFailure(HttpException error, String msg)
					{
						ToastTool.showErrorTips(getActivity(), R.string.string_error_on_sale);
					}
				});
    }
    
    /**
     * 上架自有商品的请求
     * @param goodsID
     */
    private void setSale_own(int goodsID)
    {
        if (!GlobalMethod.isNetworkAvailable(getActivity()))
        {
            ToastTool.showWarningTips(getActivity(), R.string.string_error_no_network);
            return;
        }
    	
		RequestParams params=HttpUtil.getHttpRequestBasicParam();
		//绑定参数
		params.addBodyParameter("goods_ids", ""+goodsID);
		MyHttpTool http = new MyHttpTool();
		http.send(getActivity(), HttpRequest.HttpMethod.POST, "http://api.trade-platform.example/goods/sale",params,
				new RequestCallBack<String>()
				{
					@Override
					public void onStart()
					{

					}
					
					@Override
					public void onLoading(long total, long current,
							boolean isUploading)
					{
					}
					
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo)
					{
						boolean bFlag=false;
						
						//服务器成功返回
						if(responseInfo!=null && responseInfo.statusCode==200 && responseInfo.result!=null)
						{
							try
							{
								JSONObject jsonResponse=new JSONObject(responseInfo.result);
								
								JSONObject jsonMeta=jsonResponse.optJSONObject("meta");
								if(jsonMeta!=null)
								{
									String strStatus=jsonMeta.optString("status");
									if(strStatus!=null)
									{
					    				String strInfo=jsonMeta.optString("info");//出错原因
					    				bFlag=true;
										
										if("N000000".equals(strStatus))
										{
											ToastTool.showSuccessTips(getActivity(), R.string.string_success_on_sale);
											//延迟关闭当前界面
											finishLater();
										}	
										else
	                					{
											ToastTool.showErrorTips(getActivity(), strInfo);
	                					}
				    				}
								}
								
							}
							catch(Exception e)
							{
								
							}
						}
						
						if(!bFlag)
						{
							ToastTool.showErrorTips(getActivity(), R.string.string_error_on_sale);
						}
					}
					
					@Override
					public void onFailure(HttpException error, String msg)
					{
						ToastTool.showErrorTips(getActivity(), R.string.string_error_on_sale);
					}
				});
    }
    
    /**
     * 显示下架商品的对话框
     */
    private void showCancelSaleDlg()
    {
    	if(m_goodsInfo!=null)
    	{
            final Dialog dialog = new Dialog(getActivity(),R.style.myCustomizedDialog); 
            dialog.show();
            Window window = dialog.getWindow();
            window.setContentView(R.layout.dialog_yes_no);
            
            TextView tvNotice=(TextView) window.findViewById(R.id.tv_notice);
            tvNotice.setText(getResources().getString(R.string.string_notice_own_cancel_sale));
            
            TextView tvOK=(TextView) window.findViewById(R.id.tv_ok);
            TextView tvCancel=(TextView) window.findViewById(R.id.tv_cancel); 
            tvOK.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                	if(m_goodsInfo!=null)
                	{
                        // Same ownership split as the listing dialog, here for delisting; other
                        // flags send nothing and the dialog still closes.
                        switch(m_goodsInfo.getGoods_flag())
                        {
	                        case 1:
	                        {
	                        	cancelSale_own(m_goodsInfo.getGoods_id());
	                        }
	                        break;
                        
	                        case 2:
	                        {
	                        	cancelSale_agent(m_goodsInfo.getGoods_id());
	                        }
	                        break;
	                        
	                        default:
	                        {
	                        	
	                        }
	                        break;
                        }         		
                	}
                	
                	dialog.cancel();
                }
            });            

            tvCancel.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                	dialog.cancel();
                }
            });  
    	}
    }
    
    /**
     * 下架代理商品的请求
     * @param goodsID
     */
    private void cancelSale_agent(int goodsID)
    {
        if (!GlobalMethod.isNetworkAvailable(getActivity()))
        {
            ToastTool.showWarningTips(getActivity(), R.string.string_error_no_network);
            return;
        }
    	
		RequestParams params=HttpUtil.getHttpRequestBasicParam();
		//绑定参数
		params.addBodyParameter("goods_ids", ""+goodsID);
		MyHttpTool http = new MyHttpTool();
		http.send(getActivity(), HttpRequest.HttpMethod.POST, "http://api.trade-platform.example/goods/agentUnsale",params,
				new RequestCallBack<String>()
				{
					@Override
					public void onStart()
					{
					}
					
					@Override
					public void onLoading(long total, long current,
							boolean isUploading)
					{
					}
					
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo)
					{
						boolean bFlag=false;
						
						//服务器成功返回
						if(responseInfo!=null && responseInfo.statusCode==200 && responseInfo.result!=null)
						{
							try
							{
								JSONObject jsonResponse=new JSONObject(responseInfo.result);
								
								JSONObject jsonMeta=jsonResponse.optJSONObject("meta");
								if(jsonMeta!=null)
								{
									String strStatus=jsonMeta.optString("status");
									if(strStatus!=null)
									{
					    				String strInfo=jsonMeta.optString("info");//出错原因
					    				bFlag=true;
										
										if("N000000".equals(strStatus))
										{
											ToastTool.showSuccessTips(getActivity(), R.string.string_success_cancel_sale);
											//延迟关闭当前界面
											finishLater();
										}	
										else
	                					{
											ToastTool.showErrorTips(getActivity(), strInfo);
	                					}
				    				}
								}
								
							}
							catch(Exception e)
							{
								
							}
						}
						
						if(!bFlag)
						{
							ToastTool.showErrorTips(getActivity(), R.string.string_error_cancel_sale);
						}
					}
					
					@Override
					public void onFailure(HttpException error, String msg)
					{
						ToastTool.showErrorTips(getActivity(), R.string.string_error_cancel_sale);
					}
				});
    }
    
    /**
     * 下架自有商品的请求
     * @param goodsID
     */
    private void cancelSale_own(int goodsID)
    {
        if (!GlobalMethod.isNetworkAvailable(getActivity()))
        {
            ToastTool.showWarningTips(getActivity(), R.string.string_error_no_network);
            return;
        }
    	
		RequestParams params=HttpUtil.getHttpRequestBasicParam();
		//绑定参数
		params.addBodyParameter("goods_ids", ""+goodsID);
		MyHttpTool http = new MyHttpTool();
		http.send(getActivity(), HttpRequest.HttpMethod.POST, "http://api.trade-platform.example/goods/unsale",params,
				new RequestCallBack<String>()
				{
					@Override
					public void onStart()
					{

					}
					
					@Override
					public void onLoading(long total, long current,
							boolean isUploading)
					{
					}
					
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo)
					{
						boolean bFlag=false;
						
						//服务器成功返回
						if(responseInfo!=null && responseInfo.statusCode==200 && responseInfo.result!=null)
						{
							try
							{
								JSONObject jsonResponse=new JSONObject(responseInfo.result);
								
								JSONObject jsonMeta=jsonResponse.optJSONObject("meta");
								if(jsonMeta!=null)
								{
									String strStatus=jsonMeta.optString("status");
									if(strStatus!=null)
									{
					    				String strInfo=jsonMeta.optString("info");//出错原因
					    				bFlag=true;
										
										if("N000000".equals(strStatus))
										{
											ToastTool.showSuccessTips(getActivity(), R.string.string_success_cancel_sale);
											//延迟关闭当前界面
											finishLater();
										}	
										else
	                					{
											ToastTool.showErrorTips(getActivity(), strInfo);
	                					}
				    				}
								}
								
							}
							catch(Exception e)
							{
								
							}
						}
						
						if(!bFlag)
						{
							ToastTool.showErrorTips(getActivity(), R.string.string_error_cancel_sale);
						}
					}
					
					@Override
					public void onFailure(HttpException error, String msg)
					{
						ToastTool.showErrorTips(getActivity(), R.string.string_error_cancel_sale);
					}
				});
    }
    
    /**
     * 编辑商品
     */
    private void editGoods()
    {
    	if(m_goodsInfo!=null)
    	{
    		// Set before the editor starts so onResume reloads the detail on return; for drafts
    		// requestGoodsDetailInfo returns early, so that reload does nothing.
    		bFlagRefresh=true;
    		
    		Intent intent=new Intent();
    		intent.setClass(getActivity(), EditGoodsActivity.class);
    		
    		Bundle bdl=new Bundle();
    		
    		if(m_flag_local)
    		{
    			//草稿箱商品的编辑
    			bdl.putBoolean("goods_edit_flag_local", true);
    			// Drafts have no server copy, so the whole object is passed to the editor and this
    			// screen finishes.
    			bdl.putSerializable("goods_edit_data", m_goodsInfo);
    			intent.putExtra("bundle_goods_edit", bdl);
    			
    			startActivity(intent);
    			getActivity().finish();//退出当前界面
    		}
    		else
    		{
        		// Server goods pass only the id, and this screen stays open to be refreshed when
        		// it resumes.
        		bdl.putBoolean("goods_edit_flag_local", false);
        		bdl.putInt("goods_edit_id", m_goodsInfo.getGoods_id());
        		intent.putExtra("bundle_goods_edit", bdl);
        		
        		startActivity(intent);        		
    		}
    	}
    }
    
    /**
     * 显示出售的对话框
     */
    private void showSoldDlg()
    {
    	if(m_goodsInfo!=null)
    	{
            final Dialog dialog = new Dialog(getActivity(),R.style.myCustomizedDialog); 
            dialog.show();
            Window window = dialog.getWindow();
            // The sold dialog has its own layout with a price field and a buyer field.
            window.setContentView(R.layout.dialog_sold);
            
            final EditText etPrice=(EditText) window.findViewById(R.id.et_price);
            final EditText etUser=(EditText) window.findViewById(R.id.et_user);
            
            TextView tvOK=(TextView) window.findViewById(R.id.tv_ok);
            TextView tvCancel=(TextView) window.findViewById(R.id.tv_cancel); 
            
            tvOK.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                	String price=etPrice.getText().toString().trim();
                	String user=etUser.getText().toString().trim();
                	
                	// An empty price shows the missing-price toast and text that is not a number
                	// shows the price error; in both cases the dialog stays open.
                	if(price.length()>0)
                	{
                		double dPrice;
                		try
                		{
                			dPrice=Double.parseDouble(price);
                		}
                		catch(NumberFormatException e)
                		{
                			ToastTool.showErrorTips(getActivity(), R.string.string_error_price);
                			return;
                		}

                		//输入的价格以万为单位，这里需要进行转换
                		dPrice=dPrice*10000;
                		
                		//四舍五入后检查范围
                		dPrice=GlobalMethod.doubleConvert(dPrice);
                		// The typed value has been multiplied by 10000 before this check, e.g. 3.5
                		// becomes 35000; the 99999999 limit thus accepts typed values up to about
                		// 9999.9999, and the result fits the int cast below.
                		if(dPrice<0.00f || dPrice>99999999.0)
			    		{
                    		ToastTool.showErrorTips(getActivity(), R.string.string_error_price);
                    		
                    		return;
			    		}
                		
                    	// A missing buyer name shows an error and keeps the dialog open, so the
                    	// typed price is not lost.
                    	if(user.length()==0)
                    	{
                    		ToastTool.showErrorTips(getActivity(), R.string.string_error_deal_user_missing);
                    	}
                    	else
                    	{
                    		if(m_goodsInfo!=null)
                        	{
                                // Own goods post deal_price and agented goods post
                                // agent_deal_price, both with the price as a whole number; any
                                // other flag sends nothing and the dialog still closes.
                                switch(m_goodsInfo.getGoods_flag())
                                {
        	                        case 1:
        	                        {
        	                        	setSold_own(m_goodsInfo.getGoods_id(), (int)dPrice, user);
        	                        }
        	                        break;
                                
        	                        case 2:
        	                        {
        	                        	setSold_agent(m_goodsInfo.getGoods_id(), (int)dPrice, user);
        	                        }
        	                        break;
        	                        
        	                        default:
        	                        {
        	                        	
        	                        }
        	                        break;
                                }         		
                        	}
                    		
                    		dialog.cancel();
                    	}
                	}
                	else
                	{
                		ToastTool.showErrorTips(getActivity(), R.string.string_error_deal_price_missing);
                	}	            	
                }
            });            
            
            tvCancel.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                	dialog.cancel();
                }
            });  
    	}
    }
    
    /**
     * 出售代理商品的请求
     * @param goodsID
     */
    private void setSold_agent(int goodsID, int price, String user)
    {
        // These two sold requests send goods_id in the singular, unlike the goods_ids key of the
        // other action requests, together with deal_user.
        if (!GlobalMethod.isNetworkAvailable(getActivity()))
        {
            ToastTool.showWarningTips(getActivity(), R.string.string_error_no_network);
            return;
        }
    	
		RequestParams params=HttpUtil.getHttpRequestBasicParam();
		//绑定参数
		params.addBodyParameter("goods_id", ""+goodsID);
		params.addBodyParameter("agent_deal_price", ""+price);
		params.addBodyParameter("deal_user", user);
		MyHttpTool http = new MyHttpTool();
		http.send(getActivity(), HttpRequest.HttpMethod.POST, "http://api.trade-platform.example/goods/doAgentSaleFinished",params,
				new RequestCallBack<String>()
				{
					@Override
					public void onStart()
					{

					}
					
					@Override
					public void onLoading(long total, long current,
							boolean isUploading)
					{
					}
					
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo)
					{
						boolean bFlag=false;
						
						//服务器成功返回
						if(responseInfo!=null && responseInfo.statusCode==200 && responseInfo.result!=null)
						{
							try
							{
								JSONObject jsonResponse=new JSONObject(responseInfo.result);
								
								JSONObject jsonMeta=jsonResponse.optJSONObject("meta");
								if(jsonMeta!=null)
								{
									String strStatus=jsonMeta.optString("status");
									if(strStatus!=null)
									{
					    				String strInfo=jsonMeta.optString("info");//出错原因
					    				bFlag=true;
										
										if("N000000".equals(strStatus))
										{
											ToastTool.showSuccessTips(getActivity(), R.string.string_success_set_sold);
											//延迟关闭当前界面
											finishLater();
										}	
										else
	                					{
											ToastTool.showErrorTips(getActivity(), strInfo);
	                					}
				    				}
								}
								
							}
							catch(Exception e)
							{
								
							}
						}
						
						if(!bFlag)
						{
							ToastTool.showErrorTips(getActivity(), R.string.string_error_set_sold);
						}
					}
					
					@Override
					public void onFailure(HttpException error, String msg)
					{
						ToastTool.showErrorTips(getActivity(), R.string.string_error_set_sold);
					}
				});
    }
    
    /**
     * 出售自有商品的请求
     * @param goodsID
     */
    private void setSold_own(int goodsID, int price, String user)
    {
        if (!GlobalMethod.isNetworkAvailable(getActivity()))
        {
            ToastTool.showWarningTips(getActivity(), R.string.string_error_no_network);
            return;
        }
    	
		RequestParams params=HttpUtil.getHttpRequestBasicParam();
		//绑定参数
		params.addBodyParameter("goods_id", ""+goodsID);
		params.addBodyParameter("deal_price", ""+price);
		params.addBodyParameter("deal_user", user);
		MyHttpTool http = new MyHttpTool();
		http.send(getActivity(), HttpRequest.HttpMethod.POST, "http://api.trade-platform.example/goods/doSaleFinished",params,
				new RequestCallBack<String>()
				{
					@Override
					public void onStart()
					{

					}
					
					@Override
					public void onLoading(long total, long current,
							boolean isUploading)
					{
					}
					
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo)
					{
						boolean bFlag=false;
						
						//服务器成功返回
						if(responseInfo!=null && responseInfo.statusCode==200 && responseInfo.result!=null)
						{
							try
							{
								JSONObject jsonResponse=new JSONObject(responseInfo.result);
								
								JSONObject jsonMeta=jsonResponse.optJSONObject("meta");
								if(jsonMeta!=null)
								{
									String strStatus=jsonMeta.optString("status");
									if(strStatus!=null)
									{
					    				String strInfo=jsonMeta.optString("info");//出错原因
					    				bFlag=true;
										
										if("N000000".equals(strStatus))
										{
											ToastTool.showSuccessTips(getActivity(), R.string.string_success_set_sold);
											//延迟关闭当前界面
											finishLater();
										}	
										else
	                					{
											ToastTool.showErrorTips(getActivity(), strInfo);
	                					}
				    				}
								}
								
							}
							catch(Exception e)
							{
								
							}
						}
						
						if(!bFlag)
						{
							ToastTool.showErrorTips(getActivity(), R.string.string_error_set_sold);
						}
					}
					
					@Override
					public void onFailure(HttpException error, String msg)
					{
						ToastTool.showErrorTips(getActivity(), R.string.string_error_set_sold);
					}
				});
    }
    
    /**
     * 复制商品的分享URL
     */
    private void copyURL()
    {
    	// Builds two lines: the name with optional year and hour parts and the user's own shop
    	// name from the global info (not the shop shown on this screen), then the share link, e.g.
    	// "name 2012<year unit> 3000<hour unit> - shop" followed by a newline and the link.
    	String strGoodsName = "";
        if(m_goodsInfo == null)
        {
            // With no goods loaded only a toast is shown and nothing is copied.
            Toast.makeText(getActivity(), getResources().getString(R.string.string_error_copy_finished), Toast.LENGTH_SHORT).show();
        }
        else
        {
            strGoodsName = m_goodsInfo.getGoods_name();
            if (m_goodsInfo.getProduct_year() > 0)
            {
                strGoodsName += (" " + m_goodsInfo.getProduct_year() + getActivity().getResources().getString(R.string.string_unit_year));
            }

            if (m_goodsInfo.getHours() > 0)
            {
                strGoodsName += (" " + m_goodsInfo.getHours() + getActivity().getResources().getString(R.string.string_unit_hour));
            }

            if(GlobalInfo.g_shop_info==null){}
	        else
	        {
	            strGoodsName += (" - " + GlobalInfo.g_shop_info.getShop_name());
	        }
            
            strGoodsName+=("\n"+m_goodsInfo.getGoods_share());
            
            // API levels above 11 use android.content.ClipboardManager; lower levels use the older
            // android.text class, which also offers setText.
            if(Build.VERSION.SDK_INT > 11) 
            {
				android.content.ClipboardManager c=(android.content.ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
				c.setText(strGoodsName);
			}
            else   //API 11
            {
				android.text.ClipboardManager c=(android.text.ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
				c.setText(strGoodsName);
            }
            
            Toast.makeText(getActivity(), getResources().getString(R.string.string_success_copy_finished), Toast.LENGTH_SHORT).show();
        }  
    }
    
    /**
     * 商品的分享对话框
     */
    private void showShareDlg()
    {
    	if(m_goodsInfo!=null)
    	{
            final Dialog dialog = new Dialog(getActivity(),R.style.myCustomizedDialog); 
            dialog.show();
            Window window = dialog.getWindow();
            window.setContentView(R.layout.dialog_share_price);
            
            //方形checkbox
            CheckBox cx=(CheckBox)window.findViewById(R.id.cb_price);
            // The flag reads as true when the preference was never written, so shares include the
            // price unless the box is unticked.
            boolean bCheck = sp.getBoolean("PREFERENCE_ITEM_FLAG_SHOW_GOODS_PRICE", true);//价格显示，读取标志
            
            //读取设置参数，选择checkbox的选中情况
            if(bCheck)
            {
                cx.setChecked(true);
            }
            else
            {
                cx.setChecked(false);
            }
            
        	// Each tick change is written at once, so it persists even when the dialog is
        	// dismissed without sharing.
        	cx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
	                if (isChecked)
	                {
	                    //checkbox选中时候，需要修改文件参数的情况
			            sp.putBoolean("PREFERENCE_ITEM_FLAG_SHOW_GOODS_PRICE", true);
	                }
	                else{
			            sp.putBoolean("PREFERENCE_ITEM_FLAG_SHOW_GOODS_PRICE", false);
	                }
				}
			});          
        	
        	//微信好友
            final LinearLayout llWechatFriend = (LinearLayout)window.findViewById(R.id.ll_wechat_friend);
            // All four share targets build the title, description and URL the same way; only the
            // moments and QZone titles also add the global shop name after three spaces.
            llWechatFriend.setOnClickListener(new View.OnClickListener()
            {
				@Override
				public void onClick(View v)
				{
					//分享到微信好友
					String strTitle=m_goodsInfo.getGoods_name();
					if(m_goodsInfo.getProduct_year()>0)
					{
						strTitle=strTitle+" "+m_goodsInfo.getProduct_year()+getActivity().getResources().getString(R.string.string_unit_year);
					}
					if(m_goodsInfo.getHours()>0)
					{
						strTitle=strTitle+" "+m_goodsInfo.getHours()+getActivity().getResources().getString(R.string.string_unit_hour);
					}
					// The province is appended only when its name is not the empty string.
					if(m_goodsInfo.getProvince_name().equals("")){}
					else
					{
						strTitle=strTitle+" "+m_goodsInfo.getProvince_name();
					}
					
					String strDesc=m_goodsInfo.getDescription();
					// A null or empty description is replaced by the default share description
					// string.
					if(strDesc==null || strDesc.length()==0)
					{
						strDesc=getActivity().getResources().getString(R.string.string_share_goods_desc_default);
					}
					
					String strWebUrl=m_goodsInfo.getGoods_share();
					
					// The preference is read at click time, so a tick change made in this same
					// dialog already applies; the link gets &ss=1 when the flag is on and &ss=2
					// when it is off.
					boolean bCheckTemp = sp.getBoolean("PREFERENCE_ITEM_FLAG_SHOW_GOODS_PRICE", true);//价格显示，读取标志
					if(bCheckTemp)
					{
						strWebUrl=strWebUrl+"&ss=1";
					}
					else
					{
						strWebUrl=strWebUrl+"&ss=2";
					}
					
					// The goods' main image URL is sent as the thumbnail.
					String strThumbUrl = m_goodsInfo.getImg_url();
					ShareTool.shareToWeChatContacts(getActivity(), strTitle, strDesc, strWebUrl, strThumbUrl);//微信好友
					dialog.dismiss();
				}
            });  
            
            //微信朋友圈
            final LinearLayout llWechatCircle = (LinearLayout)window.findViewById(R.id.ll_wechat_circle);
            llWechatCircle.setOnClickListener(new View.OnClickListener()
            {
				
				@Override
				public void onClick(View v)
				{
					//分享到微信朋友圈
					String strTitle=m_goodsInfo.getGoods_name();
					if(m_goodsInfo.getProduct_year()>0)
					{
						strTitle=strTitle+" "+m_goodsInfo.getProduct_year()+getActivity().getResources().getString(R.string.string_unit_year);
					}
					if(m_goodsInfo.getHours()>0)
					{
						strTitle=strTitle+" "+m_goodsInfo.getHours()+getActivity().getResources().getString(R.string.string_unit_hour);
					}
					if(m_goodsInfo.getProvince_name().equals("")){}
					else
					{
						strTitle=strTitle+" "+m_goodsInfo.getProvince_name();
					}
					
					//当有店名的时候，显示店名
					if(GlobalInfo.g_shop_info==null)
					{
						
					}
					else
					{
						strTitle+="   "+GlobalInfo.g_shop_info.getShop_name();
					}
					
					String strDesc=m_goodsInfo.getDescription();
					if(strDesc==null || strDesc.length()==0)
					{
						strDesc=getActivity().getResources().getString(R.string.string_share_goods_desc_default);
					}
					
					String strWebUrl=m_goodsInfo.getGoods_share();
					
					boolean bCheckTemp = sp.getBoolean("PREFERENCE_ITEM_FLAG_SHOW_GOODS_PRICE", true);//价格显示，读取标志
					if(bCheckTemp)
					{
						strWebUrl=strWebUrl+"&ss=1";
					}
					else
					{
						strWebUrl=strWebUrl+"&ss=2";
					}
					
					String strThumbUrl = m_goodsInfo.getImg_url();
					ShareTool.shareToWeChatMoments(getActivity(), strTitle, strDesc, strWebUrl, strThumbUrl);//微信朋友圈
					dialog.dismiss();
				}
            });
            
            //QQ好友
            final LinearLayout llQQFriend = (LinearLayout)window.findViewById(R.id.ll_share_qq);
            llQQFriend.setOnClickListener(new View.OnClickListener()
            {
				@Override
				public void onClick(View v)
				{
					//分享到QQ好友
					String strTitle=m_goodsInfo.getGoods_name();
					if(m_goodsInfo.getProduct_year()>0)
					{
						strTitle=strTitle+" "+m_goodsInfo.getProduct_year()+getActivity().getResources().getString(R.string.string_unit_year);
					}
					if(m_goodsInfo.getHours()>0)
					{
						strTitle=strTitle+" "+m_goodsInfo.getHours()+getActivity().getResources().getString(R.string.string_unit_hour);
					}
					if(m_goodsInfo.getProvince_name().equals("")){}
					else
					{
						strTitle=strTitle+" "+m_goodsInfo.getProvince_name();
					}
					
					String strDesc=m_goodsInfo.getDescription();
					if(strDesc==null || strDesc.length()==0)
					{
						strDesc=getActivity().getResources().getString(R.string.string_share_goods_desc_default);
					}
					
					String strWebUrl=m_goodsInfo.getGoods_share();
					
					boolean bCheckTemp = sp.getBoolean("PREFERENCE_ITEM_FLAG_SHOW_GOODS_PRICE", true);//价格显示，读取标志
					if(bCheckTemp)
					{
						strWebUrl=strWebUrl+"&ss=1";
					}
					else
					{
						strWebUrl=strWebUrl+"&ss=2";
					}
					
					String strThumbUrl = m_goodsInfo.getImg_url();
					ShareTool.shareToQQ(getActivity(), strTitle, strDesc, strWebUrl, strThumbUrl);
					dialog.dismiss();
				}
            });
            
            //QZone
            final LinearLayout llQZone = (LinearLayout)window.findViewById(R.id.ll_share_qzone);
            llQZone.setOnClickListener(new View.OnClickListener()
            {
				@Override
				public void onClick(View v)
				{
					//分享到QQ空间
					String strTitle=m_goodsInfo.getGoods_name();
					if(m_goodsInfo.getProduct_year()>0)
					{
						strTitle=strTitle+" "+m_goodsInfo.getProduct_year()+getActivity().getResources().getString(R.string.string_unit_year);
					}
					if(m_goodsInfo.getHours()>0)
					{
						strTitle=strTitle+" "+m_goodsInfo.getHours()+getActivity().getResources().getString(R.string.string_unit_hour);
					}
					if(m_goodsInfo.getProvince_name().equals("")){}
					else
					{
						strTitle=strTitle+" "+m_goodsInfo.getProvince_name();
					}
					
					//当有店名的时候，显示店名
					if(GlobalInfo.g_shop_info==null)
					{
						
					}
					else
					{
						strTitle+="   "+GlobalInfo.g_shop_info.getShop_name();
					}
					
					String strDesc=m_goodsInfo.getDescription();
					if(strDesc==null || strDesc.length()==0)
					{
						strDesc=getActivity().getResources().getString(R.string.string_share_goods_desc_default);
					}
					
					String strWebUrl=m_goodsInfo.getGoods_share();
					
					boolean bCheckTemp = sp.getBoolean("PREFERENCE_ITEM_FLAG_SHOW_GOODS_PRICE", true);//价格显示，读取标志
					if(bCheckTemp)
					{
						strWebUrl=strWebUrl+"&ss=1";
					}
					else
					{
						strWebUrl=strWebUrl+"&ss=2";
					}
					
					String strThumbUrl = m_goodsInfo.getImg_url();
					
					// QZone sharing takes a list of image URLs, so the single thumbnail is wrapped
					// in a one-element list.
					ArrayList<String> arrUrl = new ArrayList<String>();
					arrUrl.add(strThumbUrl);
					ShareTool.shareToQzone(getActivity(), strTitle, strDesc, strWebUrl, arrUrl);
					
					dialog.dismiss();
				}
            });
    	}
    }   
    
    @Override
    public void onDestroy()
    {
		// A loading dialog still showing when the fragment is destroyed is dismissed here so it
		// does not outlive the screen.
		if(dlgWait!=null && dlgWait.isShowing())
		{
			dlgWait.dismiss();
			dlgWait = null;
		}
        
        super.onDestroy();
    }
       
    /**
     * 缩略图显示适配器
     */
    private class MyGridAdapter extends BaseAdapter
    {
        /**
         * Lays out the detail images as square cells; one MyViewHolder is kept per inflated cell
         * view and reused when the view is recycled.
         */
        LayoutInflater mInflater;//GridView布局管理器
        List<String> list;
        /**
         * Reassigned on every getView call, so it refers only to the holder of the cell being
         * bound.
         */
        MyViewHolder viewHolder;
        
        public MyGridAdapter(Context context,List<String> list)
        { 
            // The inflater comes from the context passed in, which setData gives as the activity.
            mInflater = LayoutInflater.from(context);  
            
            this.list=list;
        }
        
        @Override
        public int getCount()
        {
            // The list is not null here because setData substitutes an empty list when the goods
            // has no images.
            return list.size();
        }

        @Override
        public Object getItem(int position)
        {
            return list.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
        	if (convertView == null)
        	{
        		viewHolder = new MyViewHolder();
       			
        		convertView = mInflater.inflate(R.layout.grid_item_show_imgs, null);

        		// Cell side = (screen width - 16 dp in pixels) / 3, e.g. a 1080-pixel screen at
        		// density 3 gives (1080 - 48) / 3 = 344 pixels for width and height.
        		viewHolder.image = (ImageView) convertView.findViewById(R.id.iv_main);

            	//设置图片显示大小
            	//扣除16dp的间隔后，每张图片占三分之一宽度
            	int iDim=(int)((GlobalInfo.g_screen_width-16.0f*GlobalInfo.g_screen_density)/3.0f);
                ViewGroup.LayoutParams layoutParams=viewHolder.image.getLayoutParams();
                
                layoutParams.width=iDim;
                layoutParams.height=iDim;
                viewHolder.image.setLayoutParams(layoutParams);
        		
        		// The size is set only when a cell view is first inflated; recycled views keep it
        		// and just get a new image.
        		convertView.setTag(viewHolder);
        	}
        	else
        	{
        		viewHolder = (MyViewHolder) convertView.getTag();
        	}

        	String imgPath = list.get(position);
        	if(imgPath!=null && imgPath.startsWith("http://"))
        	{
        		UniversalImageLoadTool.display_default(BitmapUtil.getSmallImageUrl(imgPath), viewHolder.image, R.drawable.img_default_220);
        	}
        	else
        	{
        		UniversalImageLoadTool.display_default(imgPath, viewHolder.image, R.drawable.img_default_220);
        	}
        	
            return convertView;
        }
    }
    /**
     * Stored as the cell view's tag so recycled views skip the findViewById lookup.
     */
    private class MyViewHolder
    {
        public ImageView image;
    }
    
    /**
     * Routes loading-dialog changes through the message queue of the thread that created the
     * fragment: what 0 shows a fresh dialog, what 1 hides it and other values are ignored.
     * dispatchMessage is overridden, so handleMessage plays no part.
     */
    private Handler dlgHandler=new Handler()
    {
    	@Override
    	public  void dispatchMessage(Message msg)
    	{
    		switch(msg.what)
    		{
    			case 0:
    			{
    				// A dialog still showing from an earlier request is dismissed before the new
    				// one is created, so at most one is on screen.
    				if(dlgWait != null && dlgWait.isShowing())
    				{
    					dlgWait.dismiss();
    					dlgWait = null;
    				}

    				dlgWait = new LoadingDialog(getActivity());
    				dlgWait.show();
    			}
    			break;
    			
    			case 1:
    			{
    				// The dismiss is skipped while the activity is gone or finishing, so no
    				// dismiss is attempted on a window being torn down; onDestroy covers that
    				// case.
    				if(dlgWait != null && dlgWait.isShowing()
    						&& getActivity()!=null && !getActivity().isFinishing())
    				{
    					dlgWait.dismiss();
    					dlgWait = null;
    				}
    			}
    			break;
    			
    			default:
    			{
    				
    			}
    			break;
    		}
    	}
    };

	/**
	 * 延迟关闭当前界面：成功提示显示后关闭；界面已不在时不做任何事
	 */
	private void finishLater()
	{
		// getActivity() is checked when the runnable fires after 500 ms, not when it is posted, so
		// a fragment detached in between finishes nothing.
		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				if(getActivity()!=null)
				{
					getActivity().finish();
				}
			}
		}, 500L);
	}
}
