/*
 * Lets the user pick a shop cover image from a grid of banners fetched from the server and submit
 * the choice. After the fragment's view exists, init wires the buttons and grid and posts a banner
 * request; a successful response is parsed into m_list4Add, and m_uiHandler then copies it into
 * m_list, which backs the adapter. Tapping a cell marks exactly that banner as chosen. The done
 * button sends the chosen banner id; on success the chosen image path is written into the global
 * shop info, saved to a file, and the hosting activity is finished.
 */
package com.raldatec.weishang.fragment.shop;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldatec.uil.util.UniversalImageLoadTool;
import com.raldatec.weishang.R;
import com.raldatec.weishang.http.HttpUtil;
import com.raldatec.weishang.http.MyHttpTool;
import com.raldatec.weishang.util.FileIOUtil;
import com.raldatec.weishang.util.FilePathUtil;
import com.raldatec.weishang.util.GlobalInfo;
import com.raldatec.weishang.util.GlobalMethod;
import com.raldatec.weishang.vo.ShopBanner;
import com.raldatec.weishang.widget.tips.LoadingDialog;
import com.raldatec.weishang.widget.tips.ToastTool;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChangeCoverImgFragment extends Fragment implements View.OnClickListener {
    private LinearLayout llBack;
    private TextView tvDone;
    
    private GridView gvImg;
    /**
     * Reads m_list directly, so it must be set after m_list exists; init creates the list first.
     */
    private MyGridAdapter m_adapter;
    /**
     * Backing list for the grid and the source of the selection; at most one entry is marked
     * chosen after a tap, though the server data may preselect more than one.
     */
    private List<ShopBanner> m_list;
    
    /**
     * Staging list filled by the banner response and drained into m_list by m_uiHandler.
     */
    private List<ShopBanner> m_list4Add;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_shop_cover_img, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // init runs here rather than in onCreate because it calls getView(), which is non-null
        // only after onCreateView has returned the inflated layout.
        super.onActivityCreated(savedInstanceState);
        init();
    }
    
    @Override
    public void onPause() {
        // Paired with the resume call below so the analytics agent can time this page's session.
        MobclickAgent.onPause(getActivity());
        super.onPause();
    }

    @Override
    public void onResume() {
        MobclickAgent.onResume(getActivity());
        super.onResume();
    }

    private void init() {
        llBack = (LinearLayout)getView().findViewById(R.id.ll_back);
        llBack.setOnClickListener(this);
        
        tvDone = (TextView)getView().findViewById(R.id.tv_done);
        tvDone.setOnClickListener(this);
        
        // Both lists are created before the adapter, since getCount reads m_list.size() as soon as
        // the grid asks for rows.
        m_list = new ArrayList<ShopBanner>();
        m_list4Add = new ArrayList<ShopBanner>();
        
        gvImg = (GridView)getView().findViewById(R.id.gv_content);
        m_adapter = new MyGridAdapter();
        gvImg.setAdapter(m_adapter);
        gvImg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // Ignores taps beyond the current list, for example while data is being replaced.
                if (null == m_list || position >= m_list.size()) {
                    return;
                }
                
                // Clears every flag before setting one, so a tap turns the grid into a single
                // selection.
                for (int i = 0; i < m_list.size(); i++) {
                    m_list.get(i).setChoose(false);
                }
                m_list.get(position).setChoose(true);
                m_adapter.notifyDataSetChanged();
            }
        });
        
        // Runs last, once the lists, adapter and click listeners all exist, because the response
        // path touches all of them.
        getShopBanner();
    }

    private void getShopBanner() {
        // Without a network it only warns and returns, leaving the grid empty and showing no
        // loading dialog.
        if (!GlobalMethod.isNetworkAvailable(getActivity())) {
            ToastTool.showWarningTips(getActivity(), R.string.string_error_no_network);
            return;
        }
        
        // what 0 shows the loading dialog; both callbacks below send what 1 to hide it again.
        dlgHandler.sendEmptyMessage(0);
        RequestParams params = HttpUtil.getHttpRequestBasicParam();
        MyHttpTool http = new MyHttpTool();
        http.send(getActivity(), HttpRequest.HttpMethod.POST,
                "https://api.store.example/shop/getShopBanner", params, new RequestCallBack<String>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // Hides the dialog before any status check, so it also goes away on
                        // non-200 or unparsable replies.
                        dlgHandler.sendEmptyMessage(1);
                        if (null == responseInfo || responseInfo.statusCode != 200) {
                            return;
                        }
                        Object result = responseInfo.result;
                        try {
                            if (null == result) {
                                return;
                            }
                            JSONObject jsonResponse = new JSONObject(responseInfo.result);
                            JSONObject jsonMeta = jsonResponse.optJSONObject("meta");
                            if (null != jsonMeta) {
                                String strStatus = jsonMeta.optString("status");
                                // Only this status is handled; any other status, a missing meta
                                // block or an empty data array leaves the grid as it was.
                                if (null != strStatus
                                        && "N000000".equals(strStatus)) {
                                    JSONArray arrData = jsonResponse.optJSONArray("data");
                                    if (null != arrData && arrData.length() > 0) {
                                        ShopBanner banner = null;
                                        int len = arrData.length();
                                        // Cleared before the loop so a repeated response never
                                        // appends to leftover staged entries.
                                        m_list4Add.clear();
                                        for (int i = 0; i < len; i++) {
                                            JSONObject obj = arrData.getJSONObject(i);
                                            banner = new ShopBanner();
                                            banner.setId(obj.optInt("id"));
                                            banner.setName(obj.optString("name"));
                                            banner.setImage_path(obj
                                                    .optString("image_path"));
                                            banner.setSort(obj
                                                    .optInt("sort"));
                                            banner.setStatus(obj
                                                    .optInt("status"));
                                            // Preselects the banner whose image path equals the
                                            // shop's current cover path, so the existing cover
                                            // shows its check mark.
                                            if (null != GlobalInfo.g_shop_info
                                                    && null != GlobalInfo.g_shop_info
                                                            .getCover_images()
                                                    && null != banner.getImage_path()
                                                    && GlobalInfo.g_shop_info
                                                            .getCover_images().equals(banner.getImage_path())) {
                                                banner.setChoose(true);
                                            }
                                            m_list4Add.add(banner);
                                        }
                                        // The parsed list is handed to m_uiHandler instead of
                                        // touching m_list here, so the adapter's list changes
                                        // inside the handler's message processing.
                                        m_uiHandler.sendEmptyMessage(0);
                                    }
                                }
                            }
                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        dlgHandler.sendEmptyMessage(1);
                    }
                });
    }

    /**
     * Sends the id of the first chosen banner; the request is skipped and a prompt shown when
     * nothing is chosen.
     */
    private void setShopCover() {
        if (null != m_list) {
            int banner_id = -1;
            for (int i = 0; i < m_list.size(); i++) {
                if (m_list.get(i).isChoose()) {
                    banner_id = m_list.get(i).getId();
                    break;
                }
            }
            // -1 stands for no selection, so any id of zero or less is also treated as not chosen.
            if (banner_id > 0) {
                RequestParams params = HttpUtil.getHttpRequestBasicParam();
                // 添加参数
                params.addBodyParameter("banner_id", "" + banner_id);
                MyHttpTool http = new MyHttpTool();
                http.send(getActivity(), HttpRequest.HttpMethod.POST,
                        "https://api.store.example/shop/setShopCover", params,
                        new RequestCallBack<String>() {

                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                // bFlag only records that a meta block with a status came back; a
                                // non-success status shows the server's info text instead of the
                                // generic failure toast.
                                boolean bFlag = false;
                                if (null != responseInfo && responseInfo.statusCode == 200) {
                                    if (null != responseInfo.result) {
                                        String result = responseInfo.result;
                                        try {
                                            JSONObject json = new JSONObject(result);
                                            JSONObject jsonMeta = json
                                                    .optJSONObject("meta");
                                            if (null != jsonMeta) {
                                                String strStatus = jsonMeta
                                                        .optString("status");
                                                if (null != strStatus) {
                                                    String strInfo = jsonMeta
                                                            .optString("info");
                                                    bFlag = true;
                                                    if ("N000000"
                                                            .equals(strStatus)) {
                                                        // 保存
                                                        ToastTool
                                                                .showSuccessTips(
                                                                        getActivity(),
                                                                        R.string.string_success_set_shop_cover);
                                                        // saveInfo persists the choice and also finishes the
                                                        // activity.
                                                        saveInfo();
                                                    } else {
                                                        // 设置店铺封面失败
                                                        ToastTool.showErrorTips(
                                                                getActivity(), strInfo);
                                                    }
                                                }
                                            }
                                        } catch (Exception e) {

                                        }
                                    }
                                }
                                // Covers non-200 codes, a null body, a missing meta block and JSON
                                // parse errors, all of which leave bFlag false.
                                if (!bFlag) {
                                    ToastTool
                                            .showErrorTips(getActivity(),
                                                    R.string.string_error_set_shop_cover_failed);
                                }
                            }

                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onLoading(long total, long current,
                                    boolean isUploading) {
                            }

                            @Override
                            public void onFailure(HttpException error, String msg) {
                                // A transport failure gets the same generic message as an
                                // unreadable reply.
                                ToastTool
                                        .showErrorTips(getActivity(),
                                                R.string.string_error_set_shop_cover_failed);
                            }
                        });
            } else {
                ToastTool.showErrorTips(getActivity(),
                        R.string.string_notice_please_choose_cover_img);
            }
        }
    }

    /**
     * Writes the first chosen banner with a non-empty path into the global shop info and saves it
     * to the shop info file.
     */
    private void saveInfo() {
        if (null != m_list && null != GlobalInfo.g_shop_info) {
            for (int i = 0; i < m_list.size(); i++) {
                if (m_list.get(i).isChoose() && null != m_list.get(i).getImage_path()
                        && m_list.get(i).getImage_path().length() > 0) {
                    GlobalInfo.g_shop_info.setCover_images(m_list.get(i).getImage_path());
                    String strShopInfoPath = FilePathUtil.getShopInfoFilePath(getActivity());
                    FileIOUtil.saveObject(strShopInfoPath, GlobalInfo.g_shop_info);
                    break;
                }
            }
        }
        // The activity is finished even if nothing was saved, for example when the global shop
        // info is null.
        getActivity().finish();
    }
    
    @Override
    public void onClick(View v) {
        // The back row delegates to the activity's own back handling; done starts the cover
        // update.
        switch (v.getId()) {
        case R.id.ll_back:
            getActivity().onBackPressed();
            break;
        case R.id.tv_done:
            setShopCover();
            break;
            
        }
    }
    
    /**
     * Holds the two image views of one cell so recycled cells skip findViewById.
     */
    private class ViewHolder {
        public ImageView image;
        public ImageView selectImage;
    }
    
    /**
     * Draws m_list as image cells with a check overlay on the chosen one; viewHolder is reused as
     * a scratch field between getView calls.
     */
    private class MyGridAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private ViewHolder viewHolder;

        public MyGridAdapter() {
            mInflater = LayoutInflater.from(getActivity());
        }

        @Override
        public int getCount() {
            return m_list.size();
        }

        @Override
        public Object getItem(int position) {
            return m_list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids because banners have no stable id here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Sizing happens only when a cell is first inflated; recycled cells keep the size set
            // then.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = mInflater
                        .inflate(R.layout.grid_item_cover_img, null);
                viewHolder.image = (ImageView) convertView
                        .findViewById(R.id.iv_main);
                viewHolder.selectImage = (ImageView)convertView
                        .findViewById(R.id.iv_select);
                convertView.setTag(viewHolder);
                
                // three square cells per row
                ViewGroup.LayoutParams layoutParams = viewHolder.image
                        .getLayoutParams();
                // The cast applies to the difference before the integer division. With width 1080
                // and density 3: (1080 - 90) / 3 = 330 px per side; with density 2.75: (int)997.5
                // = 997, and 997 / 3 = 332.
                int dim = (int)(GlobalInfo.g_screen_width 
                        - (30* GlobalInfo.g_screen_density)) / 3;
                layoutParams.width = dim;
                layoutParams.height = dim;
                viewHolder.image.setLayoutParams(layoutParams);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            ShopBanner banner = m_list.get(position);
            // The overlay is set on every call because recycled cells may still show an earlier
            // row's state.
            if (banner.isChoose()) {
                viewHolder.selectImage.setVisibility(View.VISIBLE);
            } else {
                viewHolder.selectImage.setVisibility(View.GONE);
            }
            // The default drawable is used as the placeholder for the banner's image path.
            UniversalImageLoadTool.display_default(banner.getImage_path(), viewHolder.image,
                    R.drawable.img_default_328);
            return convertView;
        }
    }
    
    /**
     * Replaces the grid data with the staged banners and empties the staging list; an empty stage
     * leaves the current grid untouched.
     */
    private Handler m_uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!m_list4Add.isEmpty()) {
                m_list.clear();
                m_list.addAll(m_list4Add);
                m_list4Add.clear();
                m_adapter.notifyDataSetChanged();
            }
        };
    };
    
    private LoadingDialog dlgWait;
    
    /**
     * Overrides dispatchMessage instead of handleMessage, so it handles each message itself on the
     * handler's looper.
     */
    private Handler dlgHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
            case 0:
                if (null != dlgWait && dlgWait.isShowing()) {
                    dlgWait.dismiss();
                    dlgWait = null;
                }
                // Any dialog still showing is dismissed first, so a repeated request never leaves
                // two dialogs stacked.
                dlgWait = new LoadingDialog(getActivity());
                dlgWait.show();
                break;

            case 1:
                if (null != dlgWait && dlgWait.isShowing()) {
                    // If the activity is gone or finishing, the dialog is left in place and
                    // dlgWait keeps its reference, which onDestroy later dismisses.
                    if (null != getActivity() && !getActivity().isFinishing()) {
                        dlgWait.dismiss();
                        dlgWait = null;
                    }
                }
                break;
            }
        }
    };
    
    @Override
    public void onDestroy() {
        // Dismisses a dialog left open by a request that had not finished when the fragment was
        // destroyed.
        if (null != dlgWait && dlgWait.isShowing()) {
            dlgWait.dismiss();
            dlgWait = null;
        }
        super.onDestroy();
    }
}
