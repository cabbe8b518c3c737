/*
 * Shows a ranking of users for a week, month or all-time period chosen with three radio buttons.
 * The top three are drawn in a header view and every later entry in list rows. Choosing a period,
 * or resuming with no data loaded, sends a request tagged Msg_GetRankingList. The reply comes back
 * through receiveMessage and is parsed into listRanking by handleGetRankingList, then drawn by
 * refreshListView. refreshListView fills the header slots itself and hands the same list to
 * ListAdapter, which skips the first three entries so no rank appears twice.
 */
package com.pelrimex.hizhua.find;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.IdRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.xy.lib.app.ResourceUtil;
import com.xy.lib.display.DisplayUtil;
import com.xy.lib.info.RequestResult;
import com.xy.lib.util.JsonUtils;
import com.xy.lib.util.ListUtil;
import com.xy.lib.view.ViewUtil;
import com.pelrimex.base.BaseActivity;
import com.pelrimex.core.ImageLoader;
import com.pelrimex.hizhua.R;
import com.pelrimex.info.RankingInfo;
import com.pelrimex.view.HeaderImageView;

import java.util.ArrayList;
import java.util.List;

public class ActRankList extends BaseActivity {

    /**
     * Above 10000, so receiveMessage treats this reply as carrying a RequestResult and checks its
     * HTTP status before dispatching it.
     */
    private final int Msg_GetRankingList = 10001;

    private ListAdapter mAdapter;
    /**
     * Latest parsed ranking, replaced rather than updated on each load; the adapter keeps its own
     * copy, so changes here only show after mAdapter.refresh.
     */
    private List<RankingInfo> listRanking = new ArrayList<>();

    @BindView(R.id.tv_hint) TextView tv_hint;

    @BindView(R.id.listView) ListView listView;

    @BindView(R.id.radioGroup) RadioGroup radioGroup;
    @BindView(R.id.rb_week) RadioButton rb_week;
    @BindView(R.id.rb_month) RadioButton rb_month;
    @BindView(R.id.rb_total) RadioButton rb_total;



    /**
     * Header view holding the top three; the fields below are looked up inside it in init, since
     * it is inflated after ButterKnife.bind has run.
     */
    private View view_123;
    /**
     * Banner image height in pixels, set in init from the screen width.
     */
    private int height;
    private ImageView iv_rank_top;
    private TextView tv_nick_1, tv_nick_2, tv_nick_3;
    private TextView tv_record_1, tv_record_2, tv_record_3;
    private HeaderImageView headerImageView_1,headerImageView_2,headerImageView_3;

    @Override
    protected void receiveMessage(Message msg) {
        RequestResult result = null;
        // Replies to requests use message codes above 10000; any HTTP status other than 200 stops
        // here with a toast, so the handlers below only see status-200 replies.
        if (msg.what > 10000) {
            result = (RequestResult) msg.obj;
            if (result.httpStatus != 200) {
                showToast(R.string.bad_request);
                return;
            }
        }

        if (msg.what == Msg_GetRankingList) {
            handleGetRankingList(result);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_rank_list);
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Reloads only while nothing is shown: after a non-empty load, resuming keeps the old
        // data, but an empty result leaves listRanking empty, so every resume asks again.
        if (ListUtil.isEmpty(listRanking)) {
            getRankingList();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    private void init() {
        ButterKnife.bind(this);
        initTopBar(R.string.t_rank);
        listView.setCacheColorHint(0);
        listView.setDivider(null);
        listView.setDividerHeight(DisplayUtil.dp(2.0F));

        int width = DisplayUtil.getScreenWidth();
        // Keeps the banner's 1080:618 shape using integer division; a 720 px wide screen gives 720
        // * 618 / 1080 = 412 px.
        height = width * 618 / 1080;
        view_123 = LayoutInflater.from(this).inflate(R.layout.item_rank_123, listView, false);
        iv_rank_top = (ImageView) view_123.findViewById(R.id.iv_rank_top);
        // The header is 30 dp taller than the banner image, leaving that space beneath the image
        // inside the header.
        ViewUtil.setSize(view_123, width, height + DisplayUtil.dp(30.0F));
        ViewUtil.setSize(iv_rank_top, width, height);
        ImageLoader.loadResImage(this, R.drawable.img_rank_header, iv_rank_top);

        tv_nick_1 = (TextView) view_123.findViewById(R.id.tv_nick_1);
        tv_nick_2 = (TextView) view_123.findViewById(R.id.tv_nick_2);
        tv_nick_3 = (TextView) view_123.findViewById(R.id.tv_nick_3);
        tv_record_1 = (TextView) view_123.findViewById(R.id.tv_record_1);
        tv_record_2 = (TextView) view_123.findViewById(R.id.tv_record_2);
        tv_record_3 = (TextView) view_123.findViewById(R.id.tv_record_3);
        headerImageView_1 = (HeaderImageView) view_123.findViewById(R.id.headerImageView_1);
        headerImageView_2 = (HeaderImageView) view_123.findViewById(R.id.headerImageView_2);
        headerImageView_3 = (HeaderImageView) view_123.findViewById(R.id.headerImageView_3);
        // On older Android versions the header must be added before setAdapter; it scrolls with
        // the rows as the first list item.
        listView.addHeaderView(view_123);
        // Starts with a copy of the still-empty listRanking.
        mAdapter = new ListAdapter(this, listRanking);
        listView.setAdapter(mAdapter);

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int checkedId) {

                //根据checkedId判断当前选择的是哪一个RadioButton
                rb_week.setTextColor(ResourceUtil.getColor(R.color.font_black_2));
                rb_month.setTextColor(ResourceUtil.getColor(R.color.font_black_2));
                rb_total.setTextColor(ResourceUtil.getColor(R.color.font_black_2));
                // All three buttons are first reset to the unselected color, then the checked one,
                // if any, is turned white.
                switch (checkedId) {
                    case R.id.rb_week:
                        rb_week.setTextColor(ResourceUtil.getColor(R.color.White));
                        break;
                    case R.id.rb_month:
                        rb_month.setTextColor(ResourceUtil.getColor(R.color.White));
                        break;
                    case R.id.rb_total:
                        rb_total.setTextColor(ResourceUtil.getColor(R.color.White));
                        break;
                }
                // Each change of period reloads from the server, even when that period was loaded
                // before.
                getRankingList();
            }
        });
    }

    /**
     * Picks the request from the checked button; all three share Msg_GetRankingList, so their
     * replies are handled alike.
     */
    private void getRankingList() {
        showProgressDialog();
        int id = radioGroup.getCheckedRadioButtonId();
        switch (id){
            case R.id.rb_week:
                getRequest().requestWeekRanking(Msg_GetRankingList);
                break;
            case R.id.rb_month:
                getRequest().requestMonthRanking(Msg_GetRankingList);
                break;
            case R.id.rb_total:
                getRequest().requestTotalRanking(Msg_GetRankingList);
                break;
            // When no button is checked, checking rb_week fires the listener set in init, which
            // recolors the buttons and calls this method again, this time taking the week branch.
            default:
                rb_week.setChecked(true);
                break;
        }


    }

    /**
     * Runs only for replies that passed the status check in receiveMessage; the progress dialog is
     * closed first so it goes away on both success and error.
     */
    private void handleGetRankingList(RequestResult result) {
        closeProgressDialog();
        if (result.isOk()) {
            listRanking = JsonUtils.parseArray(result.data, RankingInfo.class);
            // An empty or missing result clears the previous load and shows the empty hint.
            if (null == listRanking || listRanking.size() == 0) {
                listRanking = new ArrayList<>();
                refreshListView();
                return;
            }
            refreshListView();

            // Scrolls back to the top so a newly chosen period starts at the header.
            listView.setSelection(0);
        } else {
            showDialogTips(result.toErrorStr());
        }
    }

    private void refreshListView() {
        // Hiding listView also hides the top-three header, because the header belongs to the list.
        if (ListUtil.isEmpty(listRanking)) {
            listView.setVisibility(View.GONE);
            tv_hint.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            // n counts the header slots that have data, capped at 3; for example, two entries give
            // n = 2, so slot 3 gets placeholders.
            int n = 0;
            if (listRanking.size() > 3)
                n = 3;
            else
                n = listRanking.size();


            if(n>=1){
                setView_123(listRanking.get(0), tv_nick_1, tv_record_1, headerImageView_1);
            }else{
                setView_123(null, tv_nick_1, tv_record_1, headerImageView_1);
            }

            if(n>=2){
                setView_123(listRanking.get(1), tv_nick_2, tv_record_2, headerImageView_2 );
            }else{
                setView_123(null, tv_nick_2, tv_record_2, headerImageView_2);
            }

            if(n>=3){
                setView_123(listRanking.get(2), tv_nick_3, tv_record_3, headerImageView_3);
            }else{
                setView_123(null, tv_nick_3, tv_record_3, headerImageView_3);
            }

            tv_hint.setVisibility(View.GONE);

        }
        // The adapter is refreshed on both branches so it never keeps rows from an earlier load.
        mAdapter.refresh(listRanking);
    }

    /**
     * Fills one header slot from an entry; when rankingInfo is null it shows "--" placeholders and
     * an empty avatar at VIP level 0. The record text is the grab-success count followed by a
     * fixed suffix.
     */
    private void setView_123(RankingInfo rankingInfo, TextView textView, TextView tv_record, HeaderImageView headerImageView){
        if(null != rankingInfo){
            textView.setText(rankingInfo.getNick());
            tv_record.setText(rankingInfo.getGrabSuccess() + "中");
            headerImageView.setUserInfo(this, rankingInfo.getImgUrl(), rankingInfo.getVipLevel());
        }else{
            textView.setText("--");
            tv_record.setText("--中");
            headerImageView.setUserInfo(this, null, 0);
        }
    }

    /**
     * Rows for rank 4 onward; positions are offset by 3 into list because the header already shows
     * the first three.
     */
    private class ListAdapter extends BaseAdapter {
        /**
         * Own copy of the ranking, filled only through the constructor and refresh.
         */
        List<RankingInfo> list = new ArrayList<>();
        private Context context;

        public ListAdapter(Context context, List<RankingInfo> listRanking) {
            this.list.addAll(listRanking);
            this.context = context;
        }

        public void refresh(List<RankingInfo> listRanking) {
            this.list.clear();
            this.list.addAll(listRanking);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // With ten entries this returns 7; three or fewer entries give no rows.
            if(null != list && list.size()>3){
                return list.size() - 3;
            }else{
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Reuses recycled row views and keeps their child lookups in a ViewHolder tag, so
            // findViewById runs once per created row.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_ranking_list, null);
                holder = new ViewHolder();
                holder.headerImageView = (HeaderImageView) convertView.findViewById(R.id.headerImageView);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tv_ranking = (TextView) convertView.findViewById(R.id.tv_ranking);
                holder.tv_record = (TextView) convertView.findViewById(R.id.tv_record);
                convertView.setTag(holder);
            }else{
            holder = (ViewHolder) convertView.getTag();
        }

            // Position 0 reads list index 3 and is labeled rank 4 below.
            final RankingInfo rankingInfo = list.get(position + 3);
            holder.headerImageView.setUserInfo(ActRankList.this, rankingInfo.getImgUrl(), rankingInfo.getVipLevel());
            holder.tv_name.setText(rankingInfo.getNick());
            holder.tv_ranking.setText((position + 4) + "");
            holder.tv_record.setText(rankingInfo.getGrabSuccess() + "中");

            return convertView;
        }

        class ViewHolder{
            HeaderImageView headerImageView;
            TextView tv_ranking, tv_name, tv_record;
        }

    }

}
