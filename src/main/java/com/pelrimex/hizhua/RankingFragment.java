/*
 * Shows a ranking with week, month and total tabs: the top three entries fill a header view above
 * a ListView, and the rest fill the list rows from rank 4 on. A fetch starts on resume while
 * nothing is loaded yet, and again whenever the checked tab changes. getRankingList picks the
 * request from the checked radio button, and the reply comes back through receiveMessage tagged
 * with Msg_GetRankingList. handleGetRankingList parses the JSON array into listRanking, and
 * refreshListView copies it into the header views and the adapter's own list. init must run before
 * any of this, since it creates the header views, the adapter and the tab listener.
 */
package com.pelrimex.hizhua;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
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
import com.xy.lib.util.LogUtils;
import com.xy.lib.view.ViewUtil;
import com.pelrimex.base.BaseFragment;
import com.pelrimex.core.ImageLoader;
import com.pelrimex.info.RankingInfo;
import com.pelrimex.view.HeaderImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 排行榜
 */
public class RankingFragment extends BaseFragment {

    /**
     * Message code that routes a ranking reply to handleGetRankingList; all three tabs share it,
     * so every reply is handled the same way whatever tab was asked for.
     */
    private final int Msg_GetRankingList = 10001;

    /**
     * Latest parsed ranking, where index 0 is shown as first place; each reply replaces the object
     * rather than changing it, and the adapter keeps its own copy.
     */
    private List<RankingInfo> listRanking = new ArrayList<>();
    /**
     * Height in pixels of the header banner image, scaled from the screen width in init.
     */
    private int height;
    private View view;
    /**
     * Header view added above the list rows; it holds the banner and the three top-place slots.
     */
    private View view_123;
    private HeaderImageView headerImageView_1;
    private HeaderImageView headerImageView_2;
    private HeaderImageView headerImageView_3;

    private ImageView iv_rank_top;

    private TextView tv_nick_1;
    private TextView tv_nick_2;
    private TextView tv_nick_3;
    private TextView tv_record_1;
    private TextView tv_record_2;
    private TextView tv_record_3;
    private TextView tv_hint;

    private ListView listView;
    private ListAdapter mAdapter;

    @BindView(R.id.radioGroup)
    RadioGroup radioGroup;

    @BindView(R.id.rb_week)
    RadioButton rb_week;

    @BindView(R.id.rb_month)
    RadioButton rb_month;

    @BindView(R.id.rb_total)
    RadioButton rb_total;

    public RankingFragment() {
    }


    @Override
    protected void receiveMessage(Message message) {

        // The cast assumes every message delivered here carries a RequestResult.
        RequestResult result = (RequestResult) message.obj;

        closeAllDialog();

        // A transport-level failure (HTTP status other than 200) only shows a toast; the app-level
        // status in the body is checked later in handleGetRankingList.
        if (result.httpStatus != 200) {
            showToast(R.string.bad_request);
            return;
        }
        switch (message.what) {
            case Msg_GetRankingList:
                LogUtils.error(TAG, result.data + "");
                handleGetRankingList(result);
                break;
        }
    }

    @Deprecated
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.activity_rankinglist, container, false);
        // Binding must come before init, which uses radioGroup and the three radio buttons.
        unbinder = ButterKnife.bind(this, view);

        init();

        return view;
    }

    @Override
    public void onResume() {
        // Fetches only while nothing is loaded, so coming back to the fragment keeps the ranking
        // already shown; an empty reply makes every later resume fetch again.
        if (ListUtil.isEmpty(listRanking))
            getRankingList();

        super.onResume();
    }

    @Override
    public void onStart() {

        super.onStart();
    }


    /**
     * Runs once per inflated view, from onCreateView.
     */
    private void init() {
        listView = (ListView) view.findViewById(R.id.listView);
        listView.setCacheColorHint(0);
        listView.setDivider(null);
        listView.setDividerHeight(DisplayUtil.dpToPx(2f));
        tv_hint = (TextView) view.findViewById(R.id.tv_hint);

        int screenWidth = DisplayUtil.getScreenWidth();
        // The banner keeps a 1080:620 aspect ratio with integer division; for example, a
        // 720-pixel-wide screen gives 720 * 620 / 1080 = 413.
        height = screenWidth * 620 / 1080;

        view_123 = LayoutInflater.from(getActivity()).inflate(R.layout.item_rank_123, listView, false);
        iv_rank_top = (ImageView) view_123.findViewById(R.id.iv_rank_top);

        // The header is the banner height plus 30 dp.
        ViewUtil.setViewSize(view_123, screenWidth, height + DisplayUtil.dpToPx(30f));

        ViewUtil.setViewSize(iv_rank_top, screenWidth, height);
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

        // Added before setAdapter, which older Android versions require for header views.
        listView.addHeaderView(view_123);

        // The adapter starts from a copy of listRanking; later data reaches it only through
        // refresh.
        mAdapter = new ListAdapter(getActivity(), listRanking);
        listView.setAdapter(mAdapter);

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {

                // Resets all three tabs to the normal text color first, so the switch below leaves
                // only the checked tab white.
                rb_week.setTextColor(ResourceUtil.getColor2(R.color.font_black_2));
                rb_month .setTextColor(ResourceUtil.getColor2(R.color.font_black_2));
                rb_total .setTextColor(ResourceUtil.getColor2(R.color.font_black_2));

                switch (checkedId) {
                    case R.id.rb_week:
                        rb_week.setTextColor(ResourceUtil.getColor2(R.color.White));

                        break;
                    case R.id.rb_month:
                        rb_month.setTextColor(ResourceUtil.getColor2(R.color.White));
                        break;
                    case R.id.rb_total:
                        rb_total.setTextColor(ResourceUtil.getColor2(R.color.White));
                        break;
                }
                // Every tab change, including one made from code, starts a new fetch for the tab
                // now checked.
                getRankingList();
            }
        });

    }


    /**
     * Shows the progress dialog and sends the request for whichever tab is checked; the reply
     * arrives later in receiveMessage.
     */
    private void getRankingList() {

        showProgressDialog();

        switch (radioGroup.getCheckedRadioButtonId()) {
            case R.id.rb_week:
                log("周榜");
                getRequest().requestWeekRanking(Msg_GetRankingList);
                break;
            case R.id.rb_month:
                log("月榜");
                getRequest().requestMonthRanking(Msg_GetRankingList);
                break;
            case R.id.rb_total:
                log("总榜");
                getRequest().requestTotalRanking(Msg_GetRankingList);
                break;
            // With no tab checked, nothing is sent here; checking rb_week fires the group's change
            // listener, which calls this method again and sends the week request.
            default:
                log("未选择榜单");
                rb_week.setChecked(true);
                break;
        }

    }

    private void handleGetRankingList(RequestResult result) {

        // status is the app-level result inside an HTTP 200 response; any other value shows its
        // error text in a dialog.
        if (result.status == 200) {

            listRanking = JsonUtils.parseArray(result.data, RankingInfo.class);

            // A null parse result becomes an empty list, so refreshListView shows the hint and the
            // adapter's addAll gets a list.
            if (listRanking == null)
                listRanking = new ArrayList<>();

            refreshListView();
            // Scrolls back to the top, where the header is, after each new ranking.
            listView.setSelection(0);
        } else {
            showDialogTips(result.toErrorStr());
        }
    }

    /**
     * Fills the header with up to three leading entries and hands the whole list to the adapter,
     * which skips those three.
     */
    private void refreshListView() {
        if (ListUtil.isEmpty(listRanking)) {
            // On an empty list the header slots keep their previous contents, but the whole list
            // view, header included, is hidden and the hint is shown instead.
            listView.setVisibility(View.GONE);
            tv_hint.setVisibility(View.VISIBLE);
        } else {

            listView.setVisibility(View.VISIBLE);

            // size is the smaller of 3 and the list size; for example, two entries fill slots 1
            // and 2 only.
            int size = 3;
            if (listRanking.size() <= 3) {
                size = listRanking.size();
            }

            // Clears all three slots first so a shorter list leaves no names or avatars from the
            // previous one; a list of two leaves slot 3 blank.
            tv_nick_1.setText("");
            tv_nick_2.setText("");
            tv_nick_3.setText("");
            tv_record_1.setText("");
            tv_record_2.setText("");
            tv_record_3.setText("");
            headerImageView_1.setVisibility(View.INVISIBLE);
            headerImageView_2.setVisibility(View.INVISIBLE);
            headerImageView_3.setVisibility(View.INVISIBLE);

            for (int i = 0; i < size; i++) {
                RankingInfo rankingInfo = listRanking.get(i);
                switch (i) {
                    case 0:
                        tv_nick_1.setText(rankingInfo.getNick());
                        tv_record_1.setText(rankingInfo.getGrabSuccess() + "中");
                        headerImageView_1.setUserInfo(this, rankingInfo.getImgUrl(), rankingInfo.getVipLevel());
                        headerImageView_1.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        tv_nick_2.setText(rankingInfo.getNick());
                        tv_record_2.setText(rankingInfo.getGrabSuccess()+ "中");
                        headerImageView_2.setUserInfo(this, rankingInfo.getImgUrl(), rankingInfo.getVipLevel());
                        headerImageView_2.setVisibility(View.VISIBLE);
                        break;

                    case 2:
                        tv_nick_3.setText(rankingInfo.getNick());
                        tv_record_3.setText(rankingInfo.getGrabSuccess() + "中");
                        headerImageView_3.setUserInfo(this, rankingInfo.getImgUrl(), rankingInfo.getVipLevel());
                        headerImageView_3.setVisibility(View.VISIBLE);
                        break;
                }

            }
            tv_hint.setVisibility(View.GONE);
        }
        mAdapter.refresh(listRanking);
    }

    private class ListAdapter extends BaseAdapter {

        /**
         * The adapter's own copy; refresh clears and refills it, so the fragment can swap its list
         * object freely.
         */
        List<RankingInfo> list = new ArrayList<>();
        private Context context;

        public ListAdapter(Context context, List<RankingInfo> list) {
            this.list.addAll(list);
            this.context = context;
        }

        public void refresh(List<RankingInfo> list) {
            this.list.clear();
            this.list.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // the first three entries are shown in the header view
            if (list == null || list.size() <= 3)
                return 0;

            // For example, 10 entries give 7 rows, and three or fewer give none.
            return list.size() - 3;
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
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;

            // Reuses a recycled row and its holder when one is given, so findViewById runs only
            // when a row is first inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_ranking_list, null);
                holder = new ViewHolder();
                holder.headerImageView = (HeaderImageView) convertView.findViewById(R.id.headerImageView);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tv_ranking = (TextView) convertView.findViewById(R.id.tv_ranking);
                holder.tv_record = (TextView) convertView.findViewById(R.id.tv_record);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Row position 0 maps to list index 3, the fourth entry.
            RankingInfo item = list.get(position + 3);

            holder.headerImageView.setUserInfo(RankingFragment.this, item.getImgUrl(), item.getVipLevel());

            holder.tv_name.setText(item.getNick());
            // The rank label is position + 4, so row 0 shows 4, because ranks 1 to 3 sit in the
            // header and labels are one-based.
            holder.tv_ranking.setText((position + 4) + "");
            holder.tv_record.setText(item.getGrabSuccess() + "中");

            return convertView;
        }

        class ViewHolder {
            HeaderImageView headerImageView;
            TextView tv_record;
            TextView tv_ranking;
            TextView tv_name;
        }

    }

}
