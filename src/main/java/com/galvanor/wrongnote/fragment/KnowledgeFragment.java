/*
 * Shows a student's subjects and, for the chosen subject, a list of knowledge points with their
 * error rates, and lets the student open a point's detail or a test page. The subject list is
 * drawn first from a cached JSON string in preferences, or from built-in resource arrays when the
 * cache is empty. It is then refreshed from the server, and that response in turn asks for the
 * topic list of one subject. Both lists are static fields that the two adapters read directly, so
 * replacing a list and calling notifyDataSetChanged is enough to redraw it. The chosen subject id
 * and grid position are saved to preferences on stop and destroy and read back when the view is
 * next created.
 */
package com.galvanor.wrongnote.fragment;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.galvanor.wrongnote.R;
import com.galvanor.wrongnote.activity.ShowTestWebViewActivity;
import com.galvanor.wrongnote.activity.WrongNoteDetailActivity;
import com.galvanor.wrongnote.bean.SubjectBean;
import com.galvanor.wrongnote.bean.WrongListBean;
import com.galvanor.wrongnote.dao.OkHttpRequest;
import com.galvanor.wrongnote.util.FunctionUtils;
import com.galvanor.wrongnote.util.LogUtils;
import com.galvanor.wrongnote.util.SpUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

public class KnowledgeFragment extends EphoneBaseFragment implements View.OnClickListener {

    /**
     * 科目之间的index 默认0
     */
    private int subjectIndex = 0;
    /**
     * 科目的id默认0
     */
    private int subjectId = 0;
    private int lastSubjectId;
    /**
     * 原始的科目列表
     */
    private static List<SubjectBean.ListEntity> subjectList = new ArrayList<>();
    /**
     * 科目是否初始化
     */
    private boolean subjectInitialized;

    /**
     * Topic rows for the current subject, replaced whole on each successful topic response;
     * TestAdapter reads this field on every call, so it always shows the latest list.
     */
    private static List<WrongListBean.ListEntity> wrongList = new ArrayList<>();
    private View rootView;
    private ImageView subjectToggleIcon;//科目的向下图标
    private RelativeLayout subjectPanel;
    private ListView knowledgeListView;//知识点测试列表
    private GridView subjectGridView;//科目列表

    /**
     * Device identifiers sent as request headers with every call; they are static, so any instance
     * of this fragment overwrites them for all.
     */
    public static String imei = "";
    public static String mac = "";
    public static String fingerprint = "";
    private ImageView orderIcon;
    private SubjectAdapter subjectAdapter;
    private TestAdapter testAdapter;

    /**
     * True while the subject grid panel is shown; toggleSubjectPanel flips it together with the
     * arrow icon.
     */
    private boolean subjectExpanded;
    /**
     * Mirrors the stored "order" preference: true when it is 2, false when it is 1 or missing.
     */
    private boolean orderByWrong;
    private TextView[] subjectTextViews;
    private String token;
    private TextView errorText;
    private TextView retryText;
    private RelativeLayout errorLayout;
    /**
     * Read once in createView and sent with the test-page intent; requestTopicList reads its own
     * copy from preferences instead.
     */
    private int studentId;
//---------------------------------------初始化操作---------------------------------------

    @Override
    protected View createView() {
        // Only finds views and restores saved state here; listeners and the first network load are
        // started later, in initListeners.
        rootView = View.inflate(hostActivity, R.layout.fragment_knowledge, null);
        subjectToggleIcon = (ImageView) rootView.findViewById(R.id.iv_search_subject);
        subjectPanel = (RelativeLayout) rootView.findViewById(R.id.rl_subject);
        knowledgeListView = (ListView) rootView.findViewById(R.id.lv_knowledge);
        subjectGridView = (GridView) rootView.findViewById(R.id.gv_subjects_list);
        orderIcon = (ImageView) rootView.findViewById(R.id.iv_order);
        errorLayout = (RelativeLayout) rootView.findViewById(R.id.rl_connection_error);
        errorText = (TextView) rootView.findViewById(R.id.tv_error_connection);
        retryText = (TextView) rootView.findViewById(R.id.tv_try_again);
        // Restores the grid position saved by onStop or onDestroy, so the same subject is
        // highlighted again after the view is rebuilt.
        subjectIndex = SpUtils.getInt(hostActivity, "subject_index", 0);
        LogUtils.logDebug("alpha", "- index -=" + subjectIndex);
        token = SpUtils.getString(hostActivity, "token", "");
        LogUtils.logDebug("bravo", "order = " + SpUtils.getInt(getActivity(), "order", 1));
        if (SpUtils.getInt(getActivity(), "order", 1) == 1){  // 1 - “按时间排序”图标，2 - “按错误率排序”图标
            orderIcon.setImageDrawable(getResources().getDrawable(R.mipmap.icon_order_by_time));
        } else {
            orderIcon.setImageDrawable(getResources().getDrawable(R.mipmap.icon_order_by_wrong));
            orderByWrong = true;
        }
        subjectExpanded = false;  // a new view shows the subject panel closed
        if (SpUtils.getString(getActivity(), "phoneIMEI", "") != null) {
            imei = SpUtils.getString(getActivity(), "phoneIMEI", "");
            mac = SpUtils.getString(getActivity(), "phoneMac", "");
            fingerprint = SpUtils.getString(getActivity(), "fingerPrint", "");
        }

        // Falls back to 139 when no student id is stored; requestTopicList uses the same default.
        studentId = SpUtils.getInt(getActivity(), "studentId", 139);
        return rootView;
    }

    /**
     * Posts the student id to the subject-list endpoint with the token and device headers, and
     * hands a 200 body to handleSubjectResponse on the UI thread.
     */
    private void requestSubjectList() {

        Request request = new Request.Builder()
                .header("token", token)
                .header("Mac", mac)
                .header("IMEI", imei)
                .header("FINGERPRINT", fingerprint)
                .url(SpUtils.getServerUrl(hostActivity) + "/api/common/book/getSubjectList")
                .post(new FormBody.Builder()
                        .add("studentId", "" + studentId)
                        .build())
                .build();

        // OkHttp runs these callbacks on a background thread, so every view or Toast change is
        // wrapped in runOnUiThread.
        OkHttpRequest.getInstance().enqueueRequest(request, new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                hostActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(hostActivity, hostActivity.getString(R.string.get_subjects_failed) + String.valueOf(e), Toast.LENGTH_SHORT).show();
                        errorLayout.setVisibility(View.VISIBLE);
                        errorText.setText("加载学科失败，请检查网络~");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only status 200 reads the body; any other status closes the response and shows a
                // generic data-error Toast without changing the lists.
                if (response.code() == 200) {
                    // The body is read here on the network thread, because string() blocks and
                    // consumes the stream, which can be read only once.
                    final String str = response.body().string();
                    LogUtils.logDebug("bravo", "str===========" + str);
                    hostActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handleSubjectResponse(str);
                        }
                    });

                } else {
                    response.close();
                    hostActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(hostActivity, hostActivity.getString(R.string.toast_data_error), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Parses the subject JSON, caches it when the code is 0, refreshes the grid, then picks which
     * subject's topics to request.
     */
    private void handleSubjectResponse(String str) {
        if (str == null) {
            Toast.makeText(hostActivity, getString(R.string.toast_data_error), Toast.LENGTH_SHORT).show();
        } else {
            SubjectBean subjectBean = JSON.parseObject(str, SubjectBean.class);
            // Code -1 stops here with a login prompt; any code other than 0 or -1 is not cached
            // but its list is still used below.
            if (subjectBean.getCode() == 0) {
                cacheSubjectJson(str);
            } else if (subjectBean.getCode() == -1) {
                Toast.makeText(hostActivity, "请登录", Toast.LENGTH_SHORT).show();
                return;
            }
            // Replacing the static list lets SubjectAdapter, which reads it directly, show the
            // server's subjects on the next refresh.
            subjectList = subjectBean.getList();
            refreshSubjectAdapter();
            if (subjectList.isEmpty()) {
                return;  // no subject to ask the knowledge points of
            }
            // Example: a saved position of 5 with a new list of 3 subjects falls back to position
            // 0, so the get call below stays in range.
            if (subjectIndex >= subjectList.size()) {
                subjectIndex = 0;  // the stored pick is past the end of the new list
            }
            LogUtils.logDebug("alpha", "str---" + str + "- subjectsList -=" + subjectList.size() + "- index -=" + subjectIndex);
            LogUtils.logDebug("alpha", "- subjectsList -=" + subjectList.get(0).getId() + "- index -=" + subjectIndex);
            subjectId = subjectList.get(subjectIndex).getId();
            // With no saved position, the first subject's topics are loaded; otherwise the saved
            // subjectId (default 1) is used, which may differ from the id at subjectIndex.
            if (SpUtils.getInt(getActivity(), "subject_index", -1) < 0) {
                requestTopicList(subjectList.get(0).getId());
                subjectInitialized = true;
            } else {
                int sid = SpUtils.getInt(getActivity(), "subjectId", 1);
                LogUtils.logDebug("alpha", "getSubjectsDetail----sid---" + sid);
                requestTopicList(sid);
            }
        }
    }

    /**
     * Called once from loadSubjects before the grid gets its adapter; refreshSubjectAdapter does
     * nothing until then.
     */
    private void initSubjectAdapter () {

        subjectAdapter = new SubjectAdapter();
    }

    /**
     * Null check covers a server response that arrives before loadSubjects has made the adapter.
     */
    private void refreshSubjectAdapter() {
        if (subjectAdapter != null) {
            subjectAdapter.notifyDataSetChanged();
        }
    }


    @Override
    protected void initListeners() {
        // Retrying asks again for the topics of the current subjectId and hides the error panel at
        // once, before the new response arrives.
        retryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestTopicList(subjectId);
                errorLayout.setVisibility(View.GONE);
            }
        });

        subjectToggleIcon.setOnClickListener(this);
        subjectPanel.setOnClickListener(this);
        orderIcon.setOnClickListener(this);
        // Runs after the listeners are set, so the first data load starts only once the view can
        // react to taps.
        loadSubjects();
    }

    /**
     * Fills the grid straight away from cache or defaults so it is never blank while the network
     * call runs, then asks the server for the current list.
     */
    private void loadSubjects () {
        // getSubjectCache returns "" when nothing has been cached, which is the only case that
        // falls back to the resource arrays.
        if (getSubjectCache().equals(""))  // 之前无科目数据缓存，直接加载默认数据
        {
            subjectList = buildDefaultSubjects();  // 加载默认科目
        } else {
            subjectList = JSON.parseObject(getSubjectCache(), SubjectBean.class).getList();  // 解析原有数据
        }
        subjectId = SpUtils.getInt(hostActivity, "subjectId", subjectList.isEmpty() ? 0 : subjectList.get(0).getId());  // 已存的科目，否则第一个
        for (int i = 0; i < subjectList.size(); i++) {
            LogUtils.logDebug("check", "subjectsList--------" + subjectList.get(i).getName());
        }
        // The adapter must be made before setAdapter and before requestSubjectList, whose response
        // calls refreshSubjectAdapter.
        initSubjectAdapter();
        subjectGridView.setAdapter(subjectAdapter);  // 加载(刷新)科目列表
        subjectGridView.setOnItemClickListener(subjectItemClickListener);
        requestSubjectList(); // 重新请求科目(获取服务器最新科目)
    }

    /**
     * Each call flips the panel between shown and hidden and swaps the arrow icon to match the new
     * state.
     */
    private void toggleSubjectPanel () {
        if (subjectExpanded) {
            subjectToggleIcon.setImageDrawable(getResources().getDrawable(R.mipmap.icon_pull_down));
            subjectPanel.setVisibility(View.GONE);
            subjectExpanded = false;
        } else {
            subjectToggleIcon.setImageDrawable(getResources().getDrawable(R.mipmap.icon_push_up));
            subjectPanel.setVisibility(View.VISIBLE);
            subjectExpanded = true;
        }
    }


    /**
     * 点击监听
     *
     * @param v 点击的view
     */
    @Override
    public void onClick(View v) {
        // The panel and the arrow icon both toggle the subject grid; the order icon switches the
        // stored sort mode.
        switch (v.getId()) {
            case R.id.iv_order:
                // Both branches re-sort wrongList by the natural order of its entries and redraw
                // it; what changes is the icon and the stored "order" value, 1 or 2.
                if (orderByWrong) {
                    orderIcon.setImageDrawable(getResources().getDrawable(R.mipmap.icon_order_by_time));
                    SpUtils.putInt(getActivity(), "order", 1);
                    try {
                        // Collections.sort can throw IllegalArgumentException when compareTo
                        // breaks its contract; it is caught so a bad comparison leaves the list as
                        // it is.
                        Collections.sort(wrongList);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                    refreshTestAdapter();
                    // Saved before the flip below, so "isTime" receives the old value of
                    // orderByWrong, which is true on this branch.
                    SpUtils.putBoolean(getActivity(), "isTime", orderByWrong);
                    orderByWrong = false;
                } else {
                    orderIcon.setImageDrawable(getResources().getDrawable(R.mipmap.icon_order_by_wrong));
                    SpUtils.putInt(getActivity(), "order", 2);

                    try {
                        Collections.sort(wrongList);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                    refreshTestAdapter();
                    orderByWrong = true;
                }
                break;
            case R.id.rl_subject:
                toggleSubjectPanel();
                break;
            case R.id.iv_search_subject:
                toggleSubjectPanel();
                break;
        }
    }

    /**
     * Handles a tap on a subject in the grid: records the choice, loads that subject's topics, and
     * announces the new id.
     */
    private AdapterView.OnItemClickListener subjectItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            // Taps too close together are ignored, so one quick double tap sends only one topic
            // request and one broadcast.
            if (!FunctionUtils.isRapidClick()) {
                LogUtils.logDebug("alpha", "onItemClick- index -=" + subjectIndex);
                // subjectIndex must change before refreshSubjectAdapter so getView highlights the
                // tapped cell.
                subjectIndex = position;
                subjectId = subjectList.get(position).getId();
                SpUtils.putInt(hostActivity, "subjectId", subjectId);
                // The click already runs on the UI thread; the Runnable only posts the request to
                // run after this handler returns.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        requestTopicList(subjectId);
                    }
                });
                refreshSubjectAdapter();
                LogUtils.logDebug("alpha", "OnItemClickListener--subject---=" + position);
                // Broadcasts the chosen subject id under the action "com.yf.subjectId" so other
                // components registered for that action can follow the change.
                Intent intent = new Intent();
                intent.setAction("com.yf.subjectId");
                intent.putExtra("subjectId", subjectId);
                hostActivity.sendBroadcast(intent);
            }
        }
    };

    /**
     * Posts the subject id and student id to the topic endpoint and passes a 200 body to
     * handleTopicResponse together with the subject id the request was made for.
     */
    private void requestTopicList(final int subjectId) {

        String currentSubjectId = "" + subjectId;
        // This local copy shadows the field of the same name and is re-read from preferences on
        // every request.
        int studentId = SpUtils.getInt(hostActivity, "studentId", 139);
        LogUtils.logDebug("bravo", "studentId=====" + studentId);
        Request request = new Request.Builder()
                .header("token", token)
                .header("Mac", mac)
                .header("IMEI",imei)
                .header("FINGERPRINT", fingerprint)
                .url(SpUtils.getServerUrl(hostActivity) + "/api/student/practice/getTopicListByErrorRate")
                .post(new FormBody.Builder()
                        .add("subjectId", currentSubjectId)
                        .add("studentId", "" + studentId)
                        .build())
                .build();

        // A failure here only shows the error panel; the retry text wired in initListeners sends
        // the request again for the current subjectId.
        OkHttpRequest.getInstance().enqueueRequest(request, new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                hostActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        errorLayout.setVisibility(View.VISIBLE);
                        errorText.setText("加载试题失败，请检查网络~");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                LogUtils.logDebug("alpha2", "--------------response----------" + response);
                if (response.code() == 200) {
                    final String str = response.body().string();
                    LogUtils.logDebug("alpha2", "--------------response.body().string()------" + str);
                    hostActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handleTopicResponse(str, subjectId);
                        }
                    });
                } else {
                    response.close();
                    hostActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(hostActivity, hostActivity.getString(R.string.toast_data_error), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Code 0 replaces wrongList, sorts it and binds the list view; codes -2 and -4 and any other
     * code only show a Toast and leave the old list in place.
     */
    private void handleTopicResponse(String str, final int subjectId) {
        final WrongListBean wrongListBean = JSON.parseObject(str, WrongListBean.class);
        if (wrongListBean.getCode() == 0) {
            wrongList = wrongListBean.getList();
            // A missing list returns before any view is touched, so the error panel and adapter
            // stay as they were.
            if (wrongList == null) {
                return;
            }
            // The sort uses the entries' own compareTo; a contract violation is caught and the
            // list is shown unsorted.
            try {
                Collections.sort(wrongList);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            // An empty list keeps whatever adapter is already set, and the error panel covers it
            // with an empty-list message.
            if (wrongList != null&& wrongList.size() > 0) {
                initTestAdapter();
                knowledgeListView.setAdapter(testAdapter);
                errorLayout.setVisibility(View.GONE);
            } else {
                errorLayout.setVisibility(View.VISIBLE);
                errorText.setText("哦哦~列表为空");
            }
            LogUtils.logDebug("alpha", "getWrongListDetail-----" + subjectId);
            refreshTestAdapter();
            // This whole-row listener opens the detail page with only index 1; rows whose layout
            // handles its own click go through the listener in TestAdapter instead.
            knowledgeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    startActivity(new Intent(hostActivity, WrongNoteDetailActivity.class).putExtra("index",1));
                }
            });
        } else if (wrongListBean.getCode() == -2) {
            Toast.makeText(hostActivity, "参数错误", Toast.LENGTH_SHORT).show();
        } else if (wrongListBean.getCode() == -4) {
            Toast.makeText(hostActivity, "没有数据", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(hostActivity, "没有数据", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Creates the adapter once; later responses reuse it, since it reads the static wrongList
     * directly.
     */
    private void initTestAdapter() {
        if (testAdapter == null) {
            testAdapter = new TestAdapter();
        }
    }

    /**
     * Null check allows sort toggles before any topic list has arrived.
     */
    private void refreshTestAdapter() {
        if (testAdapter!= null) {
            testAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds subjects from five parallel resource arrays, one entry per name; every other array
     * must be at least as long as the name array or the loop throws.
     */
    private List<SubjectBean.ListEntity> buildDefaultSubjects() {
        List<SubjectBean.ListEntity> list = new ArrayList<>();
        String[] subjects = getResources().getStringArray(R.array.array_subjects);
        int[] subjectId = getResources().getIntArray(R.array.array_subjectId);
        int[] status = getResources().getIntArray(R.array.array_status);
        int[] createTime = getResources().getIntArray(R.array.array_createTime);
        int[] updateTime = getResources().getIntArray(R.array.array_updateTime);
        // Entry i takes element i of each array, so the arrays must list their values in the same
        // subject order.
        for (int i = 0; i < subjects.length; i++) {
            SubjectBean.ListEntity bean = new SubjectBean.ListEntity();
            bean.setName(subjects[i]);
            bean.setId(subjectId[i]);
            bean.setStatus(status[i]);
            bean.setCreateTime(createTime[i]);
            bean.setUpdateTime(updateTime[i]);
            list.add(bean);
        }
        return list;
    }



    /**
     * Returns the subject JSON stored by cacheSubjectJson, or "" when none has been stored yet.
     */
    private String getSubjectCache() {
        return SpUtils.getString(hostActivity, "subJson", "");
    }

    /**
     * 缓存科目的json数据
     */
    private void cacheSubjectJson(String str) {
        // Writes only when the JSON has changed, so an identical response does not rewrite the
        // preference.
        if (!SpUtils.getString(hostActivity, "subJson", "").equals(str)) {
            SpUtils.putString(hostActivity, "subJson", str);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Saved here so createView and loadSubjects can restore the same subject the next time the
        // view is built.
        SpUtils.putInt(hostActivity, "subjectId", subjectId);
        LogUtils.logDebug("alpha", "- index -=" + subjectIndex);
        SpUtils.putInt(hostActivity, "subject_index", subjectIndex);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Repeats the save from onStop, so the values are stored even on a path that reaches
        // destroy without a stop.
        SpUtils.putInt(hostActivity, "subjectId", subjectId);
        SpUtils.putInt(hostActivity, "subject_index", subjectIndex);
    }

    /**
     * View holder for a grid cell, stored as the cell's tag so recycled cells skip findViewById.
     */
    final class SubjectHolder {
        TextView nameText;
        LinearLayout itemLayout;
    }

    /**
     * View holder for a topic row; both try-again fields look up the same view id, so they point
     * to one button.
     */
    final class TestHolder {
        TextView nameText;
        TextView percentBarText;
        Button tryAgainButton;
        RelativeLayout itemLayout;
        Button tryAgainButtonAlt;
        TextView percentView;
        TextView anotherView;
    }

    /**
     * Adapter for the subject grid, reading the static subjectList directly so a new list shows
     * after notifyDataSetChanged.
     */
    private class SubjectAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return subjectList.size();
        }

        @Override
        public Object getItem(int position) {
            return subjectList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SubjectHolder holder;
            if (convertView == null) {
                convertView = View.inflate(hostActivity, R.layout.gridview_item, null);

                holder = new SubjectHolder();
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_subject);
                holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.ll_subject);
                convertView.setTag(holder);
            } else {
                holder = (SubjectHolder) convertView.getTag();
            }
            SubjectBean.ListEntity bean = subjectList.get(position);
            holder.nameText.setText(bean.getName());
            LogUtils.logDebug("alpha", "- index getView-=" + subjectIndex);
            // Only the cell at subjectIndex is selected; the rest are cleared explicitly because
            // recycled cells keep their old state.
            if (position == subjectIndex) {
                holder.nameText.setSelected(true);
                LogUtils.logDebug("check", "selected---true---" + position);
            } else {
                holder.nameText.setSelected(false);
                LogUtils.logDebug("check", "selected---false---" + position);
            }
            return convertView;
        }
    }

    /**
     * Adapter for the topic list, reading the static wrongList on every call.
     */
    private class TestAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return wrongList.size();
        }

        @Override
        public Object getItem(int position) {
            return wrongList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            TestHolder holder;
            if (convertView == null) {
                convertView = View.inflate(hostActivity, R.layout.lv_item_test, null);

                holder = new TestHolder();
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_knowledge_item);
                holder.percentBarText = (TextView) convertView.findViewById(R.id.tv_wrong_percent);
                holder.tryAgainButton = (Button) convertView.findViewById(R.id.btn_try_again);
                holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.rl_knowledge_item_test);
                holder.tryAgainButtonAlt = (Button) convertView.findViewById(R.id.btn_try_again);// 跳转到测试页
                holder.percentView = (TextView) convertView.findViewById(R.id.tv_show_percent);
                holder.anotherView = (TextView) convertView.findViewById(R.id.tv_show_another);
                convertView.setTag(holder);
            } else {
                holder = (TestHolder) convertView.getTag();
            }
            holder.nameText.setText(wrongList.get(position).getName());
            // The rate is scaled to a whole percent by truncation: 0.456 becomes 45, and any
            // fraction below 0.01 becomes 0.
            int error = (int) (wrongList.get(position).getErrorRate() * 100.0);
            // Up to 40 is drawn green, 41 to 80 yellow, and above 80 red.
            if (error <= 40) {
                holder.percentView.setBackgroundColor(getResources().getColor(R.color.text_percent_green));
                // The bar splits its row by layout weight: for 45 the colored part gets weight 45
                // and the rest weight 55, so its share of the width matches the percent.
                holder.percentView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, error));
                holder.anotherView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 100 - error));
            } else if (error <= 80) {
                holder.percentView.setBackgroundColor(getResources().getColor(R.color.text_percent_yellow));
                holder.percentView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, error));
                holder.anotherView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 100 - error));
            } else {
                holder.percentView.setBackgroundColor(getResources().getColor(R.color.text_percent_red));
                holder.percentView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, error));
                holder.anotherView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 100 - error));
            }
            // Captured as a final local so both click listeners below send this row's topic id
            // even after the row view is recycled.
            final int topicId = wrongList.get(position).getId();

            LogUtils.logDebug("alpha2", "error-------" + error);
            holder.percentBarText.setText(error+"%");
            // The row click reads subjectId at click time, not when the row was drawn, and passes
            // the topic id and name to the detail page.
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(hostActivity, WrongNoteDetailActivity.class).putExtra("index", 1)
                            .putExtra("subjectId",subjectId)
                            .putExtra("kid", topicId)
                            .putExtra("knowledge", wrongList.get(position).getName()));
                    LogUtils.logDebug("bravo", "kid - "+ topicId);
                }
            });
            // The try-again button opens the test web page with type 0 and the ids and token it
            // needs to load this topic's test.
            holder.tryAgainButtonAlt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtils.logDebug("delta", "OnClick - kid- " + topicId + " - studentId - " + studentId + "- mSubjectId -" + subjectId);
                    startActivity(new Intent(hostActivity, ShowTestWebViewActivity.class)
                            .putExtra("kid", topicId)
                            .putExtra("type", 0)
                            .putExtra("studentId", studentId)
                            .putExtra("token", token)
                            .putExtra("subjectId", subjectId)
                    );
                }
            });
            return convertView;
        }
    }
}
