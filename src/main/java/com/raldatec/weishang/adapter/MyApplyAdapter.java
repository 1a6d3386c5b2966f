/*
 * Fills a list with one row per ApplyInfo. Each row shows the goods picture, the release and
 * application times, the name, an hours/year/region line, the prices, the read and like counts and
 * a button driven by the sale application status. Only status 2 enables the button, which opens a
 * dialog asking for a deal price and a deal user. A valid entry is scaled by 1e4 and posted
 * through setSold. A successful reply shows a success toast and sends an empty message to the
 * Handler given to the constructor; every other outcome shows an error toast.
 */
package com.raldatec.weishang.adapter;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldatec.uil.util.UniversalImageLoadTool;
import com.raldatec.weishang.R;
import com.raldatec.weishang.http.HttpUtil;
import com.raldatec.weishang.http.MyHttpTool;
import com.raldatec.weishang.util.BitmapUtil;
import com.raldatec.weishang.util.GlobalInfo;
import com.raldatec.weishang.util.GlobalMethod;
import com.raldatec.weishang.vo.ApplyInfo;
import com.raldatec.weishang.vo.TradeGoodsInfo;
import com.raldatec.weishang.widget.tips.ToastTool;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class MyApplyAdapter extends BaseAdapter
{
	private Context mContext;
	/**
	 * The caller's list is held as given and read on every getCount and getView, so it must not be
	 * null and must stay in step with notifyDataSetChanged calls.
	 */
	private List<ApplyInfo> data;
	private LayoutInflater mInflater;
	/**
	 * May be null; setSold then skips the success message.
	 */
	private Handler mHandler;
	
	/**
	 * Overwritten on every getView call, so it only refers to the row currently being bound.
	 */
	private ViewHolder viewHolder;
	
	public MyApplyAdapter(Context ct, List<ApplyInfo> data, Handler handler)
	{
		mContext = ct;
		mInflater = LayoutInflater.from( ct );
		this.data = data;
		
		mHandler = handler;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get( position );
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// New rows are inflated and sized once, then reached again through the tag stored on the
		// row view.
		if(convertView == null)
		{
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate( R.layout.list_item_my_apply, null);
			viewHolder.tvMessage = (TextView)convertView.findViewById( R.id.tv_message );
			
			viewHolder.ivPic = (ImageView)convertView.findViewById( R.id.iv_pic );
			viewHolder.ivPicTag = (ImageView)convertView.findViewById( R.id.iv_pic_tag );
			viewHolder.tvTime1 = (TextView)convertView.findViewById( R.id.tv_time_1 );
			
			viewHolder.tvName = (TextView)convertView.findViewById( R.id.tv_name );
			viewHolder.tvAdditional = (TextView)convertView.findViewById( R.id.tv_additional );
			viewHolder.tvPrice = (TextView)convertView.findViewById( R.id.tv_price );
			viewHolder.tvRead = (TextView)convertView.findViewById( R.id.tv_read_count );
			viewHolder.tvLike = (TextView)convertView.findViewById( R.id.tv_like_count );
			
			viewHolder.tvTime2 = (TextView)convertView.findViewById( R.id.tv_time_2 );
			viewHolder.tvReject = (TextView)convertView.findViewById( R.id.tv_rejection );
			viewHolder.btnApply = (Button)convertView.findViewById( R.id.btn_apply );
			
			ViewGroup.LayoutParams lp1 = viewHolder.ivPic.getLayoutParams();
			// The picture is a square a quarter of the screen wide, for example 270 by 270 pixels
			// on a 1080-pixel-wide screen, and the first time label gets the same width so it
			// lines up under it.
			int iDim = GlobalInfo.g_screen_width / 4;
			lp1.width = iDim;
			lp1.height = iDim;
			viewHolder.ivPic.setLayoutParams(lp1);
			ViewGroup.LayoutParams lp2 = viewHolder.tvTime1.getLayoutParams();
			lp2.width = iDim;
			viewHolder.tvTime1.setLayoutParams( lp2 );
			
			convertView.setTag( viewHolder );
		}
		else
			viewHolder = (ViewHolder)convertView.getTag();
		
		// Rows whose ApplyInfo or goods info is null keep whatever the recycled view last showed.
		if(data != null && position<data.size())
		{
			final ApplyInfo applyInfo = data.get( position );
			if(applyInfo != null && applyInfo.getGoodsinfo() != null)
			{
				TradeGoodsInfo goodsInfo = applyInfo.getGoodsinfo();
				if(applyInfo.getMessage() != null)
					viewHolder.tvMessage.setText( applyInfo.getMessage() );
				
				// Only http URLs are switched to the small image variant; any other value goes to
				// the loader unchanged.
				if(goodsInfo.getImage_url() != null && goodsInfo.getImage_url().startsWith( "http://" ))
					UniversalImageLoadTool.display_default( BitmapUtil.getSmallImageUrl( goodsInfo.getImage_url() ), viewHolder.ivPic, R.drawable.img_default_220 );
				else
					UniversalImageLoadTool.display_default( goodsInfo.getImage_url(), viewHolder.ivPic, R.drawable.img_default_220 );

				// The stored time is in seconds and is multiplied by 1000 because Date takes
				// milliseconds; a value of 0 or less leaves the label as it was.
				if(goodsInfo.getRelease_time() > 0)
					viewHolder.tvTime1.setText( GlobalInfo.g_dateFormat2.format( new Date(goodsInfo.getRelease_time()*1000) ) );
				
				// The tag icon is hidden when the path is null or empty, and shown again
				// otherwise, because rows are reused.
				if(goodsInfo.getTag_logo_path() != null && goodsInfo.getTag_logo_path().length() > 0)
				{
					viewHolder.ivPicTag.setVisibility( View.VISIBLE );
					if(goodsInfo.getTag_logo_path().startsWith( "http://" ))
						UniversalImageLoadTool.display_default( BitmapUtil.getSmallImageUrl( goodsInfo.getTag_logo_path() ), viewHolder.ivPicTag, R.drawable.ic_tag_default );
					else
						UniversalImageLoadTool.display_default( goodsInfo.getTag_logo_path(), viewHolder.ivPicTag, R.drawable.ic_tag_default );
				}
				else
					viewHolder.ivPicTag.setVisibility( View.GONE );
				
				if(goodsInfo.getGoods_name() != null)
					viewHolder.tvName.setText( goodsInfo.getGoods_name() );
				
				// Builds "hours | year | region" and uses the "unknown" strings for a non-positive
				// hours or year value or a null region.
				StringBuffer bufAdditional = new StringBuffer();
				if(goodsInfo.getHours() > 0)
				{
					bufAdditional.append( goodsInfo.getHours() );
					bufAdditional.append( mContext.getResources().getString( R.string.string_unit_hour ) );
				}
				else
					bufAdditional.append( mContext.getResources().getString( R.string.string_unknown_hour ) );
				
				bufAdditional.append( " | " );
				
				if(goodsInfo.getProduct_year() > 0)
				{
					bufAdditional.append( goodsInfo.getProduct_year() );
					bufAdditional.append( mContext.getResources().getString( R.string.string_unit_year ) );
				}
				else
					bufAdditional.append( mContext.getResources().getString( R.string.string_unknown_year ) );
				
				bufAdditional.append( " | " );
				
				if(goodsInfo.getRegion_name() != null)
					bufAdditional.append( goodsInfo.getRegion_name() );
				else
					bufAdditional.append( mContext.getResources().getString( R.string.string_unknown_address ) );
				
				viewHolder.tvAdditional.setText( bufAdditional.toString() );
				
				// The intended price comes first only when it is positive, followed by a space. A
				// row with intended price 5 reads "<intentional> fmt(5) <price> fmt(p)", and with
				// 0 it reads only "<price> fmt(p)".
				StringBuffer bufPrice = new StringBuffer();
				if(applyInfo.getAgent_deal_price() > 0)
				{
					bufPrice.append( mContext.getResources().getString( R.string.string_intentional_price ) );
					
					bufPrice.append( " " );
					
					bufPrice.append( GlobalMethod.getFormattedPrice( applyInfo.getAgent_deal_price() ) );
				}
				
				if(bufPrice.length() > 0)
					bufPrice.append( " " );
				bufPrice.append( mContext.getResources().getString( R.string.string_price ) );
				bufPrice.append( " " );
				// Goods with tag id 1 show their special price in place of the regular price.
				if(goodsInfo.getTag_id() == 1)
					bufPrice.append( GlobalMethod.getFormattedPrice( goodsInfo.getSpecial_price() ) );
				else
					bufPrice.append( GlobalMethod.getFormattedPrice( goodsInfo.getPrice() ) );
				viewHolder.tvPrice.setText( bufPrice.toString() );
				
				viewHolder.tvRead.setText( "" + goodsInfo.getPv() );
				viewHolder.tvLike.setText( "" + goodsInfo.getPc() );
				
				if(applyInfo.getDo_application_time() > 0)
					viewHolder.tvTime2.setText( GlobalInfo.g_dateFormat2.format( new Date(applyInfo.getDo_application_time()*1000) ));
				
				// The rejection text and the button's enabled state are reset before the switch so
				// a reused row does not keep the previous row's values. Any status other than 1, 2
				// or 3 gets only this reset.
				viewHolder.tvReject.setText( "" );
				viewHolder.btnApply.setEnabled( false );
				switch (applyInfo.getSale_application_status())
				{
				case 1:
					viewHolder.btnApply.setBackgroundResource( R.drawable.shape_yellow_button_solid_pressed );
					viewHolder.btnApply.setText( mContext.getResources().getString( R.string.string_apply_wait ) );
					break;
				case 2:
					viewHolder.btnApply.setBackgroundResource( R.drawable.sel_yellow_button_solid );
					if(applyInfo.getRejection_content() != null)
						viewHolder.tvReject.setText( applyInfo.getRejection_content() );
					viewHolder.btnApply.setText( mContext.getResources().getString( R.string.string_apply_again ) );
					viewHolder.btnApply.setEnabled( true );
					// The listener captures this row's ApplyInfo, so it is replaced each time the
					// row is bound with status 2.
					viewHolder.btnApply.setOnClickListener( new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							showSoldDlg( applyInfo.getGoods_id() );
						}
					});
					break;
				case 3:
					viewHolder.btnApply.setBackgroundResource( R.drawable.shape_yellow_button_solid_pressed );
					viewHolder.btnApply.setText( mContext.getResources().getString( R.string.string_apply_confirmed ) );
					break;
				}
					
			}
		}
		return convertView;
	}
	
	/**
	 * Shows the deal dialog for one goods id. The dialog is shown before setContentView, and its
	 * views are then looked up from the dialog window.
	 */
	private void showSoldDlg(final int goodsID)
	{
		final Dialog dialog = new Dialog( mContext, R.style.myCustomizedDialog );
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView( R.layout.dialog_sold );
		
		final EditText etPrice = (EditText)window.findViewById( R.id.et_price );		
		final EditText etUser = (EditText)window.findViewById( R.id.et_user );
		
		TextView tvOK = (TextView)window.findViewById( R.id.tv_ok );
		TextView tvCancel = (TextView)window.findViewById( R.id.tv_cancel );
		
		tvOK.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String price = etPrice.getText().toString().trim();
				String user = etUser.getText().toString().trim();
				
				double dPrice = 0;
				try
				{
					// An empty price is reported as missing; text that does not parse is caught
					// below and reported as a bad price.
					if(price.length() <= 0)
					{
						ToastTool.showErrorTips( mContext, R.string.string_error_deal_price_missing );
						return;
					}
					dPrice = Double.parseDouble( price );
					// The typed amount is scaled by 1e4 before doubleConvert, so 12.5 becomes
					// 125000.0 at this step.
					dPrice = GlobalMethod.doubleConvert( 1e4*dPrice );
				}
				catch(Exception e)
				{
					ToastTool.showErrorTips( mContext, R.string.string_error_price );
					return;
				}
				
				// The user is checked before the range. The scaled upper bound 9.9999999E07
				// accepts typed amounts up to 9999.9999, and the int cast then drops any
				// fractional part.
				if(user.length() == 0)
					ToastTool.showErrorTips( mContext, R.string.string_error_deal_user_missing );
				else if(dPrice<0 || dPrice>9.9999999E07)
					ToastTool.showErrorTips( mContext, R.string.string_error_price );
				else
				{					
					setSold( goodsID, (int)dPrice, user );
					// The dialog closes as soon as the request is handed to setSold, without
					// waiting for the reply.
					dialog.cancel();
				}
			}
		} );
		
		tvCancel.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		} );
	}
	
	/**
	 * Posts the deal for one goods id with the scaled integer price and the user on top of the
	 * basic request parameters. Without a network it only shows a warning and sends nothing.
	 */
	private void setSold(final int goodsID, int price, String user)
	{
		if(!GlobalMethod.isNetworkAvailable( mContext ))
			ToastTool.showWarningTips( mContext, R.string.string_error_no_network );
		else
		{
			RequestParams params = HttpUtil.getHttpRequestBasicParam();
			params.addBodyParameter( "goods_id", ""+goodsID );
			params.addBodyParameter( "agent_deal_price", ""+price );
			params.addBodyParameter( "deal_user", user );
			
			MyHttpTool http = new MyHttpTool();
			http.send(mContext, HttpRequest.HttpMethod.POST, "https://api.shop.example/goods/doAgentSaleFinished", params, new RequestCallBack<String>()
			{
				
				@Override
				public void onStart() {
				}
				
				@Override
				public void onLoading(long total, long current,
						boolean isUploading) {
				}
				
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					// Stays false unless a 200 reply with a body parses into an object holding a
					// "meta" object. An exception while parsing also leaves it false and ends in
					// the generic error toast.
					boolean bFlag = false;
					if(responseInfo != null && responseInfo.statusCode == 200 && responseInfo.result != null)
					{
						try
						{
							JSONObject jsonMeta = new JSONObject( responseInfo.result ).optJSONObject( "meta" );
							
							if(jsonMeta != null)
							{
								String strStatus = jsonMeta.optString( "status" );
								if(strStatus != null)
								{
									String strInfo = jsonMeta.optString( "info" );
									
									bFlag = true;
									// Only the "N000000" status counts as success; any other
									// status shows the server's "info" text as the error.
									if( "N000000".equals( strStatus ) )
									{
										ToastTool.showSuccessTips( mContext, R.string.string_success_set_sold );
										// ask the owner to refresh the list
										if(mHandler != null)
											mHandler.sendEmptyMessage( 43 );
									}
									else
										ToastTool.showErrorTips( mContext, strInfo );
								}
							}
							
						}
						catch(Exception e)
						{
							
						}
					}
					
					if(!bFlag)
						ToastTool.showErrorTips( mContext, R.string.string_error_set_sold );
				}
				
				// Transport failures show the same generic error as an unusable reply.
				@Override
				public void onFailure(HttpException error, String msg) {
					ToastTool.showErrorTips( mContext, R.string.string_error_set_sold );
				}
			} );
		}
	}

	
	/**
	 * Caches the row's child views so a reused row skips the findViewById lookups.
	 */
	private class ViewHolder
	{
		TextView tvMessage;
		
		ImageView ivPic, ivPicTag;
		
		TextView tvTime1;

		TextView tvName;
		
		TextView tvAdditional;
		
		TextView tvPrice;
		
		TextView tvRead;
		TextView tvLike;
		
		TextView tvTime2;
		TextView tvReject;
		Button btnApply;
	}
	
}
