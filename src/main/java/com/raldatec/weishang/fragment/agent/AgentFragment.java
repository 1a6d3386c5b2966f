/*
 * Shows, for four kinds of agent listing, how many agents exist out of a total, and opens the
 * matching list screen when a row is tapped. When the activity is created, the fragment binds its
 * views and paints whatever counts are already held in the shared GlobalInfo.g_l_agent_num list.
 * It then posts a request to the distribution list endpoint. A successful reply replaces that
 * shared list and paints it again, so cached counts appear at once and are refreshed when the
 * network answers. Taps on the top settings area are passed up to the hosting activity instead of
 * being handled here.
 */
package com.raldatec.weishang.fragment.agent;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldatec.weishang.R;
import com.raldatec.weishang.activity.agent.AgencyListActivity;
import com.raldatec.weishang.activity.agent.AgentGoodsListActivity;
import com.raldatec.weishang.activity.agent.DealerListActivity;
import com.raldatec.weishang.activity.agent.FactoryListActivity;
import com.raldatec.weishang.fragment.MainFragment;
import com.raldatec.weishang.http.HttpUtil;
import com.raldatec.weishang.http.MyHttpTool;
import com.raldatec.weishang.util.GlobalInfo;
import com.raldatec.weishang.util.GlobalMethod;
import com.raldatec.weishang.vo.AgentNumItem;
import com.raldatec.weishang.widget.tips.ToastTool;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment is its own click listener; initCtrl registers this instance on the settings area
 * and on each of the four listing rows.
 */
public class AgentFragment extends Fragment implements View.OnClickListener {

    public AgentFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_agent, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initCtrl must run first, because updateData writes into the TextViews it looks up, and
        // getView() returns the layout only once onCreateView has returned.
        initCtrl();
        // Paints counts left in GlobalInfo.g_l_agent_num by an earlier load, if there are any;
        // when that list is null or empty, updateData returns without touching the labels.
        updateData();
        requestData();
    }

    @Override
    public void onPause() {
        // Reports the pause to the Umeng analytics agent for the host activity; it is paired with
        // the onResume call below.
        MobclickAgent.onPause(getActivity());
        super.onPause();
    }

    @Override
    public void onResume() {
        MobclickAgent.onResume(getActivity());
        super.onResume();
    }

    /**
     * Looks up the five tappable views and the four count labels in the inflated layout; every
     * lookup goes through getView(), so this works only after onCreateView.
     */
    private void initCtrl() {
        // top
        m_llTopSettings = (LinearLayout) getView().findViewById(
                R.id.ll_top_setting);
        m_llTopSettings.setOnClickListener(this);

        // 二手市场
        m_rlSecondhand = (RelativeLayout) getView().findViewById(
                R.id.rl_secondhand_market);
        m_rlSecondhand.setOnClickListener(this);

        // 生产商
        m_rlFactory = (RelativeLayout) getView().findViewById(R.id.rl_factory);
        m_rlFactory.setOnClickListener(this);

        // 农机代理
        m_rlFAgent = (RelativeLayout) getView().findViewById(
                R.id.rl_agent_factory);
        m_rlFAgent.setOnClickListener(this);

        // 经销商
        m_rlDealer = (RelativeLayout) getView()
                .findViewById(R.id.rl_agent_dealer);
        m_rlDealer.setOnClickListener(this);

        // These four labels receive the agent/total text in updateData, one label per type id.
        m_tvSecondHand = (TextView) getView().findViewById(R.id.tv_secondhand);
        m_tvFactory = (TextView) getView().findViewById(R.id.tv_factory);
        m_tvAgentFactory = (TextView) getView().findViewById(
                R.id.tv_agent_factory);
        m_tvDealer = (TextView) getView().findViewById(R.id.tv_dealer);
    }

    private void requestData() {
        // With no network the request is skipped and only a warning is shown; counts already on
        // screen stay as they are.
        if (!GlobalMethod.isNetworkAvailable(getActivity())) {
            ToastTool.showWarningTips(getActivity(),
                    R.string.string_error_no_network);
        } else {
            // Only the shared basic parameters are sent, with no type filter, so a single reply
            // carries the counts for every type.
            RequestParams params = HttpUtil.getHttpRequestBasicParam();

            MyHttpTool http = new MyHttpTool();
            http.send(getActivity(), HttpRequest.HttpMethod.POST,
                    "http://api.shopfront.example/distribution/getList", params,
                    new RequestCallBack<String>() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onLoading(long total, long current,
                                boolean isUploading) {
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            // bFlag becomes true once a meta object with a status has been read,
                            // whether that status means success or not. It stays false for a
                            // non-200 code, a null body, JSON that fails to parse before the
                            // status is read, or a missing meta, and each of those ends in the
                            // generic error toast below.
                            boolean bFlag = false;
                            if (responseInfo != null
                                    && responseInfo.statusCode == 200
                                    && responseInfo.result != null) {
                                try {
                                    JSONObject jsonResponse = new JSONObject(
                                            responseInfo.result);
                                    JSONObject jsonMeta;
                                    jsonMeta = jsonResponse.optJSONObject("meta");

                                    if (jsonMeta != null) {
                                        String strStatus = jsonMeta
                                                .optString("status");

                                        if (strStatus != null) {
                                            String strInfo = jsonMeta
                                                    .optString("info");
                                            bFlag = true;
                                            // N000000 is the only status treated as success; any
                                            // other status shows the server's info text instead of
                                            // the generic message.
                                            if ("N000000".equals(strStatus)) {
                                                JSONArray arrData = jsonResponse
                                                        .optJSONArray("data");
                                                // A missing or empty data array leaves the shared
                                                // list and the labels untouched, so the previous
                                                // counts keep showing.
                                                if (arrData != null
                                                        && arrData.length() > 0) {
                                                    // The shared list is cleared only once a non-empty
                                                    // reply is in hand, then rebuilt with one
                                                    // AgentNumItem per array entry; optInt and optLong
                                                    // give 0 for a missing field.
                                                    GlobalInfo.g_l_agent_num
                                                            .clear();
                                                    for (int i = 0; i < arrData
                                                            .length(); i++) {
                                                        JSONObject obj = arrData
                                                                .getJSONObject(i);
                                                        int type_id = obj
                                                                .optInt("type_id");
                                                        long agent_num = obj
                                                                .optLong("agent_num");
                                                        long total = obj
                                                                .optLong("total");
                                                        String type_name = obj
                                                                .optString("type_name");
                                                        AgentNumItem numItem = new AgentNumItem();
                                                        numItem.setType_id(type_id);
                                                        numItem.setType_name(type_name);
                                                        numItem.setAgent_num(agent_num);
                                                        numItem.setTotal(total);
                                                        GlobalInfo.g_l_agent_num
                                                                .add(numItem);
                                                    }
                                                    // Repaints all four labels from the rebuilt shared
                                                    // list.
                                                    updateData();
                                                }
                                            } else {
                                                ToastTool
                                                        .showErrorTips(
                                                                getActivity(),
                                                                strInfo);
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                }
                            }
                            if (!bFlag) {
                                ToastTool.showErrorTips(getActivity(),
                                        R.string.string_error_get_data);
                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            // A transport failure shows the same generic message as a reply that
                            // could not be read.
                            ToastTool.showErrorTips(getActivity(),
                                    R.string.string_error_get_data);
                        }
                    });
        }
    }

    /**
     * Builds one label text per item from agent count, unit, slash, total and unit, then picks the
     * label by type id.
     */
    private void updateData() {
        if (GlobalInfo.g_l_agent_num == null
                || GlobalInfo.g_l_agent_num.size() <= 0) {
            return;
        }
        // For example, an item with type_id 1, agent_num 12 and total 40 writes 12, the unit
        // string, /, 40 and the unit string again into the dealer label.
        for (AgentNumItem item : GlobalInfo.g_l_agent_num) {
            if (item != null) {
                StringBuffer bufContent = new StringBuffer();
                bufContent.append(item.getAgent_num());
                bufContent.append(getResources().getString(
                        R.string.string_unit_machine));
                bufContent.append("/");
                bufContent.append(item.getTotal());
                bufContent.append(getResources().getString(
                        R.string.string_unit_machine));
                // Type id -1 goes to the second-hand label, 1 to dealer, 2 to agent factory and 3
                // to factory. Any other id is skipped, and if two items share an id, the later
                // one's text wins.
                switch (item.getType_id()) {
                case -1:
                    m_tvSecondHand.setText(bufContent.toString());
                    break;

                case 1:
                    m_tvDealer.setText(bufContent.toString());
                    break;

                case 2:
                    m_tvAgentFactory.setText(bufContent.toString());
                    break;

                case 3:
                    m_tvFactory.setText(bufContent.toString());
                    break;
                }

            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ll_top_setting:
            // The settings tap is forwarded only when the host activity implements
            // MainFragment.MainFragmentClickListener; otherwise it does nothing.
            if (getActivity() instanceof MainFragment.MainFragmentClickListener) {
                ((MainFragment.MainFragmentClickListener) getActivity())
                        .onButtonClick(MainFragment.MAIN_FRAGMENT_BUTTON_CODE_SETTINGS);
            }
            break;
        case R.id.rl_secondhand_market:
            // Each of the four listing rows opens its list activity with a plain intent that
            // carries no extras.
            Intent intent0 = new Intent();
            intent0.setClass(getActivity(), AgentGoodsListActivity.class);
            startActivity(intent0);
            break;
        case R.id.rl_factory:
            Intent intent1 = new Intent();
            intent1.setClass(getActivity(), FactoryListActivity.class);
            startActivity(intent1);
            break;
        case R.id.rl_agent_factory:
            Intent intent2 = new Intent();
            intent2.setClass(getActivity(), AgencyListActivity.class);
            startActivity(intent2);
            break;
        case R.id.rl_agent_dealer:
            Intent intent3 = new Intent();
            intent3.setClass(getActivity(), DealerListActivity.class);
            startActivity(intent3);
            break;
        default:
            break;
        }
    }

    /**
     * These views are bound in initCtrl and stay null until onActivityCreated has run.
     */
    private LinearLayout m_llTopSettings;
    private RelativeLayout m_rlSecondhand;
    private RelativeLayout m_rlFactory;
    private RelativeLayout m_rlFAgent;
    private RelativeLayout m_rlDealer;
    private TextView m_tvSecondHand;
    private TextView m_tvFactory;
    private TextView m_tvAgentFactory;
    private TextView m_tvDealer;
}
