/*
 * Shows the student's favourite questions for the selected subject as a paged list, asking the
 * server for five per page, and lets the student select and remove favourites. loadPage stores the
 * requested page number in SpUtils and posts to the favourites list endpoint. handleListResponse
 * then copies each entry into deleteList, which backs MoreAdapter, and sets the page count and
 * arrow buttons. In edit mode, row checkboxes write isCheck flags into deleteList; the delete
 * button sends those ids with flag false, and dueWithResult drops checked rows and reloads the
 * stored page or the one before it. A broadcast receiver, registered in onStart and removed in
 * onStop, returns to page 1 when the subject changes or a question of the current subject is
 * reported.
 */
package com.galvanor.wrongnote.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.galvanor.wrongnote.R;
import com.galvanor.wrongnote.activity.ShowTestWebViewActivity;
import com.galvanor.wrongnote.activity.WrongNoteActivity;
import com.galvanor.wrongnote.bean.CollectionTestBean;
import com.galvanor.wrongnote.bean.CommentBean;
import com.galvanor.wrongnote.bean.DeleteBean;
import com.galvanor.wrongnote.dao.OkHttpRequest;
import com.galvanor.wrongnote.util.FunctionUtils;
import com.galvanor.wrongnote.util.LogUtils;
import com.galvanor.wrongnote.util.SpUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 功能描述: 收藏
 */
public class CollectionFragment extends EphoneBaseFragment implements View.OnClickListener {

    //imei值
    public static String phoneIMEI = "";
    //mac地址
    public static String phoneMac = "";
    //指纹
    public static String fingerPrint = "";

    /**
     * Shows one row per entry of deleteList through MoreAdapter, while its item clicks read
     * questions at the same position.
     */
    private ListView listView;
    private Button left;
    private Button right;
    private TextView change_page;
    private TextView page_count;
    private View view;
    private EditText current_page;
    /**
     * Created lazily by initAdapter after the first successful list response, so refreshList does
     * nothing before data arrives.
     */
    private MoreAdapter adapter;
    /**
     * Page count reported by the server; it stays 0 until a list arrives, and requestPage refuses
     * any page above it.
     */
    private int totalPage = 0;
    // 按钮
    private Button btn_edit;
    private Button btn_finish;
    private Button btn_delete;
    private CheckBox cb_all_favorite;
    /**
     * Page index at which check all was switched on, or -1 when it is off; MoreAdapter ticks every
     * row only while pageIndex still equals it, so another page shows its own flags instead.
     */
    private int checkedPage = -1;
    /**
     * Zero-based current page; the server and the page box use pageIndex + 1, so pageIndex 0 is
     * shown as "01".
     */
    private int pageIndex = 0;
    /**
     * Entries of the current page as parsed from the server; item clicks take the question id from
     * here.
     */
    private List<CollectionTestBean.ListEntity> questions = new ArrayList<>();
    /**
     * Topic list of the entry being copied in handleListResponse, overwritten for each entry.
     */
    private List<CollectionTestBean.ListEntity.TopicListEntity> topicList;
    private CollectionTestBean testBean;
    /**
     * Number of questions asked for per request, sent as pageSize; updatePageButtons also uses it
     * in its last-page test.
     */
    private int pageSize = 5;
    private int reserved;
    private int studentId;
    /**
     * When true, rows show their checkbox in place of the favourite icon.
     */
    private boolean isEditing;
    /**
     * Gates the row checkbox listener: checkbox changes reach the isCheck flags in deleteList only
     * while this is true.
     */
    private boolean checkable;
    private Boolean isCheckAll = false;
    /**
     * Display model of the current page, one DeleteBean per entry of questions in the same order;
     * it holds each row's isCheck selection and is passed to FunctionUtils.joinDeleteIds to build
     * the ids for a delete.
     */
    private List<DeleteBean> deleteList = new ArrayList<>();
    private LinearLayout ll_page_select;
    private String placeholder;
    private String str;
    /**
     * Progress overlay shown while a list request is running.
     */
    private RelativeLayout ll_progress_bar;
    /**
     * Host cast to WrongNoteActivity in initListeners and used as the Context for SpUtils, toasts
     * and row inflation.
     */
    private WrongNoteActivity activity;
    private String token;
    private Set<Integer> selectedIds;
    private RelativeLayout rl_layout_favorite;
    private View contentView;
    private PopupWindow popupWindow;
    private ProgressBar al_progress_collection;

    /**
     * Inflates the layout, looks up the views and loads the token, student id and device
     * identifiers from SpUtils. The identifiers go into the static fields that both requests in
     * this class send as the Mac, IMEI and FINGERPRINT headers.
     */
    @Override
    protected View createView() {
        view = View.inflate(hostActivity, R.layout.fragment_collection, null);
        listView = (ListView) view.findViewById(R.id.lv_knowledge_favorite_test);
        left = (Button) view.findViewById(R.id.iv_left_back);
        right = (Button) view.findViewById(R.id.iv_right_next);
        change_page = (TextView) view.findViewById(R.id.tv_change_page);
        page_count = (TextView) view.findViewById(R.id.tv_page_count);
        current_page = (EditText) view.findViewById(R.id.et_current_page);
        current_page.setSaveEnabled(false);  // a new view starts on page 1, as onDestroy left pageIndex
        btn_edit = (Button) view.findViewById(R.id.btn_edit);
        btn_finish = (Button) view.findViewById(R.id.btn_finish);
        btn_delete = (Button) view.findViewById(R.id.btn_delete);
        cb_all_favorite = (CheckBox) view.findViewById(R.id.cb_check_all_favorite);
        ll_page_select = (LinearLayout) view.findViewById(R.id.ll_page_select);
        rl_layout_favorite = (RelativeLayout) view.findViewById(R.id.rl_layout_favorite);
        contentView = View.inflate(getActivity(), R.layout.item_popupwindow, null);
        al_progress_collection = (ProgressBar) view.findViewById(R.id.al_progress_collection);
        ll_progress_bar = (RelativeLayout) view.findViewById(R.id.ll_progress_bar);
        token = SpUtils.getString(hostActivity, "token", "");
        // The spinner starts visible; loadPage's success and failure callbacks hide it.
        al_progress_collection.setVisibility(View.VISIBLE);
        selectedIds = new HashSet<>();

        studentId = SpUtils.getInt(activity, "studentId", 139);
        if (SpUtils.getString(getActivity(), "phoneIMEI", "") != null) {
            phoneIMEI = SpUtils.getString(getActivity(), "phoneIMEI", "");
            phoneMac = SpUtils.getString(getActivity(), "phoneMac", "");
            fingerPrint = SpUtils.getString(getActivity(), "fingerPrint", "");
        }


        return view;
    }

    // 选中的科目id
    private int subjectId;

    /**
     * Registers the subject receiver each time the fragment starts, pairing with the unregister in
     * onStop.
     */
    @Override
    public void onStart() {
        LogUtils.logDebug("collection", "切换界面---onStart");
        registerSubjectReceiver();
        super.onStart();
    }

    /**
     * 注册BroadcastReceiver
     */
    private void registerSubjectReceiver() {
        LogUtils.logDebug("WebView", "加载方法startBroad");
        // Listens only for the com.yf.subjectId action, which subjectReceiver handles in two
        // forms.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.yf.subjectId");
        hostActivity.registerReceiver(subjectReceiver, filter);
    }

    /**
     * Re-reads the selected subject and reloads the current page on every resume, so coming back
     * from the question screen shows fresh data. loadPage skips requestPage's totalPage check, so
     * this also loads on the first resume, while totalPage is still 0.
     */
    @Override
    public void onResume() {
        LogUtils.logDebug("collection", "切换界面---onResume");
        super.onResume();
        subjectId = SpUtils.getInt(hostActivity, "subjectId", 1);
        loadPage(pageIndex + 1);

        // Then it keeps the soft keyboard closed and takes focus off the page box.
        adjustSoftInputMode();
        current_page.clearFocus();
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtils.logDebug("collection", "切换界面---onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        hostActivity.unregisterReceiver(subjectReceiver);  // onStart registers it again
    }

    /**
     * Routes every button, the check-all box and the background area to onClick, and sets the
     * list's scroll and item listeners. It also assigns activity, which the requests and the
     * adapter use as their Context.
     */
    @Override
    protected void initListeners() {
        super.initListeners();
        activity = (WrongNoteActivity) getActivity();
        left.setOnClickListener(this);
        right.setOnClickListener(this);
        change_page.setOnClickListener(this);
        btn_edit.setOnClickListener(this);
        btn_finish.setOnClickListener(this);
        btn_delete.setOnClickListener(this);
        cb_all_favorite.setOnClickListener(this);
        rl_layout_favorite.setOnClickListener(this);
        listView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position,
                                    long id) {

            }
        });
        /*-----------------把光标设置到焦点以外，并在点击空白处后隐藏系统软键盘---------------*/
        current_page.clearFocus();
        // Any open popupWindow is dismissed and cleared as soon as the list scrolls or its scroll
        // state changes.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
            }
        });

        // Replaces the empty listener set above. It opens the question screen for the tapped row
        // with the question id from questions at the same position, which matches the row because
        // deleteList is built from questions in order, plus type 1, the student id, the token and
        // the current subject.
        listView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtils.logDebug("tmq", id + "===" + position);
                int qid = questions.get(position).getId();
                LogUtils.logDebug("handInput", "qid===========" + qid);
                startActivity(new Intent(hostActivity, ShowTestWebViewActivity.class)
                        .putExtra("qid", qid)
                        .putExtra("type", 1)
                        .putExtra("studentId", studentId)
                        .putExtra("token", token)
                        .putExtra("subjectId", subjectId)
                );


            }
        });


    }


    /**
     * Handles two broadcasts with the same action. With a subjectId extra, a switch to a different
     * subject reloads page 1, and the same subject is ignored. Without that extra, subId names the
     * subject of a changed question, and page 1 reloads only when it matches the current subject.
     * Each reload also resets the page box and pageIndex to the first page.
     */
    private BroadcastReceiver subjectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.yf.subjectId") && intent.hasExtra("subjectId")) {
                int newSubjectId = intent.getIntExtra("subjectId", 1);
                if (newSubjectId != subjectId) {
                    subjectId = newSubjectId;
                    // loadPage is used rather than requestPage, so the reload still runs when
                    // totalPage is 0.
                    loadPage(1);
                    current_page.setText("1");
                    pageIndex = 0;
                }
            } else if (intent.getAction().equals("com.yf.subjectId")) {
                int qSubjectId = intent.getIntExtra("subId", 1);
                if (subjectId == qSubjectId) {//如果题目就属于当前本科目，则回到第一页
                    loadPage(1);
                    current_page.setText("1");
                    pageIndex = 0;
                }
            }
        }
    };

    /**
     * The keyboard is set to start hidden only when the window's soft input mode is 0, with
     * neither a state nor an adjust flag set; any mode the activity already set is left as is.
     */
    private void adjustSoftInputMode() {
        int softInputMode = getActivity().getWindow().getAttributes().softInputMode;
        if (softInputMode == 0) getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the background area hides the soft keyboard.
            case R.id.rl_layout_favorite:
                //隐藏软键盘
                InputMethodManager searchImm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                searchImm.hideSoftInputFromWindow(rl_layout_favorite.getWindowToken(), 0);
                break;
            case R.id.cb_check_all_favorite:
                //全选
                isCheckAll = cb_all_favorite.isChecked();
                if (isCheckAll) {
                    checkedPage = pageIndex;
                    refreshList();


                } else {
                    checkedPage = -1;
                    for (DeleteBean deleteBean : deleteList) {
                        deleteBean.setIsCheck(false);
                    }
                    refreshList();

                }
                break;
            case R.id.iv_left_back:
                goToPreviousPage();
                break;
            case R.id.tv_change_page:
                // An empty box shows a hint. Otherwise the number must lie between 1 and
                // totalPage: with 4 pages, 4 jumps to page 4, while 5 or 0 only shows the
                // out-of-range toast.
                String page_edit = current_page.getText().toString().trim();
                if (page_edit.equals("")) {
                    Toast.makeText(getActivity(), getString(R.string.toast_input_right_page), Toast.LENGTH_SHORT).show();
                    return;
                }

                int edit_page = Integer.parseInt(page_edit);
                if (edit_page <= totalPage && edit_page != 0) {
                    jumpToPage(edit_page);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.toast_out_of_page), Toast.LENGTH_SHORT).show();
                    return;
                }

                break;
            case R.id.iv_right_next:
                goToNextPage();
                break;
            // Edit mode swaps the edit button for delete, finish and check all, and hides paging.
            // It starts with no row selected, so ticks from an earlier edit session are not
            // carried over.
            case R.id.btn_edit:
                btn_edit.setVisibility(View.GONE);
                btn_delete.setVisibility(View.VISIBLE);
                btn_finish.setVisibility(View.VISIBLE);
                cb_all_favorite.setVisibility(View.VISIBLE);
                ll_page_select.setVisibility(View.GONE);
                if (isCheckAll) {
                    cb_all_favorite.setChecked(false);
                    isCheckAll = false;
                }
                for (DeleteBean deleteBean : deleteList) {
                    deleteBean.setIsCheck(false);
                }
                isEditing = true;
                checkable = true;
                refreshList();

                break;
            case R.id.btn_delete:
                for (int i = 0; i < deleteList.size(); i++) {
                    LogUtils.logDebug("tmq", "b--=" + deleteList.get(i).isCheck() + "--i--=" + i);
                }


                // The request is only queued here. The UI leaves edit mode at once, and the rows
                // change later when dueWithResult handles the reply.
                deleteFavorites();

                refreshList();


                btn_edit.setVisibility(View.VISIBLE);
                btn_delete.setVisibility(View.GONE);
                btn_finish.setVisibility(View.GONE);
                cb_all_favorite.setVisibility(View.GONE);
                ll_page_select.setVisibility(View.VISIBLE);
                isEditing = false;
                checkable = false;

                break;

            // Leaves edit mode without deleting. The isCheck flags in deleteList are kept, and
            // btn_edit clears them when editing starts again.
            case R.id.btn_finish:
                btn_edit.setVisibility(View.VISIBLE);
                btn_delete.setVisibility(View.GONE);
                btn_finish.setVisibility(View.GONE);
                cb_all_favorite.setVisibility(View.GONE);
                ll_page_select.setVisibility(View.VISIBLE);
                if (isCheckAll) {
                    cb_all_favorite.setChecked(false);
                    isCheckAll = false;
                }
                isEditing = false;
                checkable = false;
                refreshList();
                break;
        }
    }

    /**
     * 取消收藏逻辑
     */
    private void deleteFavorites() {
        // Joins the ids from deleteList into the qids field, then posts them with flag false and
        // type 1 to setFavoriteFlag, with the same token and device headers that loadPage sends.
        String deleteQids = FunctionUtils.joinDeleteIds(deleteList);
        LogUtils.logDebug("tmq", "deleteQids------------=" + deleteQids);
        Request request = new Request.Builder()
                .header("token", token)
                .header("Mac", phoneMac)
                .header("IMEI", phoneIMEI)
                .header("FINGERPRINT", fingerPrint)
                .url(SpUtils.getServerUrl(hostActivity) + "/api/student/favorites/setFavoriteFlag")
                .post(new FormBody.Builder()
                        .add("studentId", studentId + "")
                        .add("qids", deleteQids)
                        .add("subjectId", subjectId + "")
                        .add("flag", "false")
                        .add("type", "1")
                        .build())
                .build();


        OkHttpRequest.getInstance().enqueueRequest(request, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                hostActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, "网络错误", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {

                // The body is read inside the callback, before the hop to the UI thread, and only
                // the resulting string goes into the runnable.
                final String result = response.body().string();

                hostActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A 200 with an empty body also counts as a data error; only a non-empty
                        // 200 reaches dueWithResult.
                        if (response.code() == 200 && !result.isEmpty()) {
                            dueWithResult(result);
                        } else {
                            Toast.makeText(hostActivity, hostActivity.getString(R.string.toast_data_error), Toast.LENGTH_SHORT).show();
                        }
                    }
                });

            }
        });


    }


    // 删除收藏的题目
    private void dueWithResult(String result) {
        // Parses the reply. Code 0 means the favourites were removed; any other code shows the
        // not-selected toast and leaves the rows as they were.
        LogUtils.logDebug("tmq", "result-------------=" + result);
        CommentBean commentBean = JSON.parseObject(result, CommentBean.class);
        int code = commentBean.getCode();
        if (code == 0) {
            // Walks from the end so that removing index i never shifts entries not yet visited; a
            // forward loop would skip the entry after each removed one.
            for (int i = deleteList.size() - 1; i >= 0; i--) {
                LogUtils.logDebug("tmq", "dueWithResult----b--=" + deleteList.get(i).isCheck() + "--i--=" + i);
                LogUtils.logDebug("tmq", "dueWithResult----id----=" + deleteList.get(i).getId());

                if (deleteList.get(i).isCheck()) {
                    deleteList.remove(i);

                }
            }

            LogUtils.logDebug("tmq", "deleteList.size()-----after----delete----=" + deleteList.size());


            Toast.makeText(activity, "删除成功", Toast.LENGTH_SHORT).show();

            // This is the page loadPage stored last. If every row of it was removed, the view
            // steps back one page but never below 1: page 3 becomes 2, shown as "02" with
            // pageIndex 1; page 12 becomes 11, shown as "11"; page 1 stays 1, shown as "01".
            // Otherwise the same page is reloaded to show the remaining favourites.
            int page = SpUtils.getInt(activity, "page", 1);
            if (deleteList.size() == 0) {
                page--;
                if (page > 9) {
                    current_page.setText(page + "");
                } else {
                    if (page == 0) {
                        page++;
                    }
                    current_page.setText("0" + page);
                }
                pageIndex = page - 1;
            }
            // Cleared before the reload, and handleListResponse refills it when the page arrives.
            deleteList.clear();
            loadPage(page);

        } else {
            Toast.makeText(activity, "您未选择", Toast.LENGTH_SHORT).show();
        }
        refreshList();

        // After code 0 the list is already empty, so this only clears selections when the server
        // did not accept the delete.
        for (DeleteBean deleteBean : deleteList) {
            deleteBean.setIsCheck(false);
        }
    }


    /**
     * 上一页
     */
    private void goToPreviousPage() {
        // Does nothing when FunctionUtils.isRapidClick returns true. The page box shows the
        // 1-based page padded to two digits below 10: pageIndex 4 shows "05", and pageIndex 9
        // shows "10".
        if (!FunctionUtils.isRapidClick()) {
            pageIndex--;
            int displayPage = pageIndex + 1;
            if (displayPage > 9) {
                current_page.setText(displayPage + "");
            } else {
                current_page.setText("0" + displayPage);
            }
            // Reaching index 0 shows the first-page notice. updatePageButtons then disables the
            // left button, so this path cannot take pageIndex below 0.
            if (pageIndex == 0) {
                Toast.makeText(hostActivity, getString(R.string.toast_change_page_left), Toast.LENGTH_SHORT).show();
            }
            // The buttons are updated from the old page's questions before the new page arrives;
            // handleListResponse updates them again once it has loaded.
            updatePageButtons();
            requestPage(pageIndex + 1);
        }
    }

    /**
     * 下一页
     */
    public void goToNextPage() {
        // Advances pageIndex the same way as goToPreviousPage and shows the last-page notice when
        // the new page equals totalPage, for example when moving from page 3 to page 4 of 4.
        if (!FunctionUtils.isRapidClick()) {
            pageIndex++;
            int displayPage = pageIndex + 1;
            if (displayPage > 9) {
                current_page.setText(displayPage + "");
            } else {
                current_page.setText("0" + displayPage);
            }
            if (pageIndex + 1 == totalPage) {
                Toast.makeText(getActivity(), getString(R.string.toast_change_page_right), Toast.LENGTH_SHORT).show();
            }
            updatePageButtons();
            requestPage(pageIndex + 1);
        }
    }


    /**
     * Sets the enabled state and image of both arrows from pageIndex, totalPage and the size of
     * questions. On the first page, left is off, and right is on only when there is more than one
     * page.
     */
    private void updatePageButtons() {
        if (pageIndex <= 0) {
            LogUtils.logDebug("check", "此时的index<=0------index-----" + pageIndex);
            left.setBackgroundResource(R.mipmap.icon_previous_page_select);
            left.setEnabled(false);
            /**
             * 如果此时只有一页
             */
            if (totalPage <= 1) {
                LogUtils.logDebug("check", "此时的index<=0，并且总页数为1------index----" + pageIndex);
                right.setBackgroundResource(R.mipmap.icon_next_page_select);
                right.setEnabled(false);
            } else {
                LogUtils.logDebug("check", "此时的index<=0，并且总页数大于1------index----" + pageIndex);
                right.setBackgroundResource(R.drawable.paging_next_select);
                right.setEnabled(true);
            }

        } else if (questions.size() * totalPage - pageIndex * pageSize <= pageSize) {
            LogUtils.logDebug("check", "此时的index应该在最后一页----index----" + pageIndex);
            right.setBackgroundResource(R.mipmap.icon_next_page_select);
            right.setEnabled(false);
            if (totalPage > 1) {
                LogUtils.logDebug("check", "此时的index应该在最后一页，并且总页数大于1，恢复左键------index----" + pageIndex);
                left.setEnabled(true);
                left.setBackgroundResource(R.drawable.paging_pre_select);
            }

        } else {
            // Any page between the first and the last enables both arrows with their normal
            // images.
            LogUtils.logDebug("check", "此时的index>1，并且总页数大于等于3，而且此时不在第一页也不在最后一页---index---" + pageIndex);
            left.setEnabled(true);
            right.setEnabled(true);
            left.setBackgroundResource(R.drawable.paging_pre_select);
            right.setBackgroundResource(R.drawable.paging_next_select);
        }

    }


    /**
     * Redraws the rows from deleteList and the editing flags; before the first successful response
     * there is no adapter, so nothing happens.
     */
    public void refreshList() {

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Takes a 1-based page that onClick has already checked against totalPage, sets pageIndex,
     * pads the box text as the arrows do (7 shows "07"), updates the buttons and requests the
     * page.
     */
    private void jumpToPage(int page) {
        // pageIndex从0开始，page从1开始
        pageIndex = (page - 1);
        if (page > 9) {
            current_page.setText(page + "");
        } else {
            current_page.setText("0" + (page));
        }
        updatePageButtons();
        requestPage(pageIndex + 1);
    }

    /**
     * 请求列表数据
     */
    private void requestPage(int page) {
        // Pages above totalPage are not requested, so with totalPage 0 nothing loads; both
        // progress views are shown before loading.
        if (page <= totalPage) {
            ll_progress_bar.setVisibility(View.VISIBLE);
            al_progress_collection.setVisibility(View.VISIBLE);
            loadPage(page);
        }

    }


    /**
     * Builds and queues the list request. The page number is saved under "page" first, because
     * dueWithResult reads it back to choose which page to reload after a delete. The post carries
     * the subject, the student, the 1-based currentPage, pageSize and type 1.
     */
    private void loadPage(final int page) {
        ll_progress_bar.setVisibility(View.VISIBLE);
        LogUtils.logDebug("tmq", "page============" + page);
        SpUtils.putInt(activity, "page", page);
        Request request = new Request.Builder()
                .header("token", token)
                .header("Mac", phoneMac)
                .header("IMEI", phoneIMEI)
                .header("FINGERPRINT", fingerPrint)
                .url(SpUtils.getServerUrl(hostActivity) + "/api/student/favorites/getFavoriteQuestionList")
                .post(new FormBody.Builder()
                        .add("subjectId", subjectId + "")
                        .add("studentId", studentId + "")
                        .add("currentPage", page + "")
                        .add("pageSize", pageSize + "")
                        .add("type", "1")
                        .build())
                .build();

        OkHttpRequest.getInstance().enqueueRequest(request, new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // On failure the toast appends the exception text, and both progress views are
                // hidden.
                hostActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(hostActivity, hostActivity.getString(R.string.request_url_failed) + String.valueOf(e), Toast.LENGTH_SHORT).show();
                        ll_progress_bar.setVisibility(View.GONE);
                        al_progress_collection.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                int status = response.code();
                // Only a 200 body is read and parsed; it is read in the callback and parsed on the
                // UI thread.
                if (status == 200) {
                    final String responseBody = response.body().string();
                    hostActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            LogUtils.logDebug("tmq", "page======" + page);

                            handleListResponse(responseBody);
                            ll_progress_bar.setVisibility(View.GONE);
                            al_progress_collection.setVisibility(View.GONE);

                        }
                    });

                } else {
                    // Other status codes close the response without reading the body, then show a
                    // data error; only ll_progress_bar is hidden on this path.
                    response.close();
                    hostActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(hostActivity, hostActivity.getString(R.string.toast_data_error), Toast.LENGTH_SHORT).show();
                            ll_progress_bar.setVisibility(View.GONE);
                        }
                    });
                }
            }
        });

    }

    /**
     * 处理列表数据
     */
    private void handleListResponse(String responseData) {
        String newStr = responseData.replace("[]","[{}]");
        LogUtils.logDebug("json","json-----newStr----"+newStr);

        // Parses the original response. Code 0 carries the page entries and totalPage, -1 asks the
        // user to log in, and anything else shows a network toast with the previous rows left in
        // place.
        testBean = JSON.parseObject(responseData, CollectionTestBean.class);
        int code = testBean.getCode();
        if (code == 0) {
            questions = testBean.getList();
            totalPage = testBean.getTotalPage();

            // deleteList is rebuilt from scratch so its positions match questions one to one,
            // which the item click and the adapter rely on. Each rebuilt row starts unchecked,
            // which drops any earlier selection.
            deleteList.clear();

            for (CollectionTestBean.ListEntity listEntity : questions) {
                if (questions != null) {
                    int id = listEntity.getId();
                    String title = listEntity.getContent();
                    int correctCount = listEntity.getCorrectCount();
                    int errorCount= listEntity.getErrorCount();
                    topicList = listEntity.getTopicList();

                            DeleteBean deleteBean = new DeleteBean();
                            deleteBean.setId(id);
                            deleteBean.setTitle(title);
                            deleteBean.setCorrectCount(correctCount);
                            deleteBean.setErrorCount(errorCount);

                            // Topic names are copied into KnowledgeEntity objects so getView can
                            // join them for the row.
                            List<DeleteBean.KnowledgeEntity> knowledgeList = new ArrayList<DeleteBean.KnowledgeEntity>();
                            for (CollectionTestBean.ListEntity.TopicListEntity topicListEntity : topicList) {
                                DeleteBean.KnowledgeEntity knowledgeEntity = new DeleteBean.KnowledgeEntity();
                                knowledgeEntity.setId(topicListEntity.getId());
                                knowledgeEntity.setName(topicListEntity.getName());
                                knowledgeList.add(knowledgeEntity);
                            }
                            deleteBean.setTopicList(knowledgeList);
                            deleteBean.setIsCheck(false);
                            deleteList.add(deleteBean);
                        }
            }


            // The adapter is created on the first successful response; after that, refreshList
            // alone redraws the new data.
            initAdapter();
            // With no favourites, totalPage is 0, yet the box shows 1 and the count shows 共1页, so
            // an empty subject reads as one page.
            if (totalPage == 0) {
                current_page.setText("1");
            }
            current_page.clearFocus();
            refreshList();

            String max = String.format("共%d页", totalPage);
            LogUtils.logDebug("tmq", "max-------" + max + "======共%d页=====" + totalPage);
            current_page.getText().toString();
            if (totalPage == 0) {
                page_count.setText("共1页");
            } else {
                page_count.setText(max);
            }

            // The buttons are recomputed here from the new questions and totalPage, because the
            // arrow handlers updated them before this page arrived.
            updatePageButtons();

        } else if (code == -1) {//登录提示
            Toast.makeText(hostActivity, "请登录", Toast.LENGTH_SHORT).show();

        } else {//失败
            Toast.makeText(hostActivity, "请检查网络", Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * 初始化适配器
     */
    public void initAdapter() {
        // Only the first call creates and attaches the adapter; later calls keep it, and it reads
        // deleteList directly.
        if (adapter == null) {
            adapter = new MoreAdapter();
            listView.setAdapter(adapter);

        }
    }

    /**
     * Keeps a row's child views in its tag, so findViewById runs only when a row is first inflated
     * and not each time a recycled row is rebound.
     */
    static final class ViewHolder {
        ImageView iv_favorite_icon;
        CheckBox cb_favorite_single;
        TextView tv_favorite_title;
        TextView tv_knowledge_name;
        TextView tv_right_count;
        TextView tv_wrong_count;
    }

    /**
     * Adapter over deleteList for the current page; item ids are plain positions. Each bind sets
     * the texts, the checkbox visibility and the check state from the fragment's editing and
     * check-all fields.
     */
    public class MoreAdapter extends BaseAdapter {
        private TextView tv_favorite_title;
        private TextView tv_single_count;
        private String placeholder;
        /**
         * Reused by each getView call to hold the row's topic list.
         */
        private List<DeleteBean.KnowledgeEntity> knowledgeEntity;

        @Override
        public int getCount() {
            return deleteList.size();
        }

        @Override
        public Object getItem(int position) {
            return deleteList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                convertView = View.inflate(activity, R.layout.lv_item_favorite, null);
                holder = new ViewHolder();
                holder.iv_favorite_icon = (ImageView) convertView.findViewById(R.id.iv_favorite_left);
                holder.cb_favorite_single = (CheckBox) convertView.findViewById(R.id.cb_favorite_single);
                holder.tv_favorite_title = (TextView) convertView.findViewById(R.id.tv_favorite_topic);
                holder.tv_knowledge_name = (TextView) convertView.findViewById(R.id.tv_favorite_knowledge);
                holder.tv_right_count = (TextView) convertView.findViewById(R.id.tv_right_size);
                holder.tv_wrong_count = (TextView) convertView.findViewById(R.id.tv_wrong_size);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }


            // Joins topic names with " | ": names A, B and C give "A | B | C", a single name gives
            // just that name, and an empty list leaves the text empty.
            knowledgeEntity = deleteList.get(position).getTopicList();
            String str = "";
            for (int i = 0; i < knowledgeEntity.size(); i++) {
                if (knowledgeEntity.size() > 1 && i < knowledgeEntity.size() - 1) {
                    str = str + knowledgeEntity.get(i).getName() + " | ";
                } else if (i == knowledgeEntity.size() - 1) {
                    str = str + knowledgeEntity.get(i).getName();
                } else {
                    str = knowledgeEntity.get(i).getName();
                }

            }
            LogUtils.logDebug("tmq", "str ============" + str);
            holder.tv_knowledge_name.setText(str);
            Spanned spanned = Html.fromHtml(deleteList.get(position).getTitle() + "=========");
            LogUtils.logDebug("tmq", "title============" + spanned);
            // The title is rendered as HTML by FunctionUtils.setHtmlText.
            FunctionUtils.setHtmlText(activity, holder.tv_favorite_title, deleteList.get(position).getTitle());
            holder.tv_right_count.setText(deleteList.get(position).getCorrectCount() + "");
            holder.tv_wrong_count.setText(deleteList.get(position).getErrorCount() + "");


            // The listener is replaced before any setChecked call on this row, so a recycled
            // view's listener for its old position never receives the new state. It writes to
            // deleteList only while checkable is true.
            holder.cb_favorite_single.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (checkable) {
                        if (isChecked) {
                            deleteList.get(position).setIsCheck(true);
                        } else {

                            deleteList.get(position).setIsCheck(false);
                        }
                    }
                }
            });
            // Under check all, on the page where it was turned on, setChecked(true) fires the
            // listener above, which marks this row selected in deleteList; check all fills the
            // flags this way, one bound row at a time.
            if (isCheckAll && checkedPage == pageIndex) {
                holder.cb_favorite_single.setChecked(true);
                LogUtils.logDebug("nora", "check-----position------" + position);
            }


            // Edit mode shows the checkbox in place of the favourite icon.
            if (isEditing) {
                holder.cb_favorite_single.setVisibility(View.VISIBLE);
                holder.iv_favorite_icon.setVisibility(View.GONE);
            } else {
                holder.cb_favorite_single.setVisibility(View.GONE);
                holder.iv_favorite_icon.setVisibility(View.VISIBLE);
            }
            // Final check state: ticked under check all on its page, otherwise the row's own
            // isCheck flag, so a recycled checkbox never keeps the previous row's tick.
            if (isCheckAll && checkedPage == pageIndex) {
                holder.cb_favorite_single.setChecked(true);
                LogUtils.logDebug("nora", "check-----position------" + position);
            } else {
                holder.cb_favorite_single.setChecked(deleteList.get(position).isCheck());
            }
            return convertView;
        }

    }


    /**
     * Resets paging, subject and edit state on the fragment instance, so a view created later
     * starts from page 1 with subject 1 until onResume reads the stored subject.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        pageIndex = 0;
        totalPage = 0;
        checkedPage = -1;
        subjectId = 1;
        isEditing = false;
        checkable = false;
        adapter = null;  // the next view gets its own
    }


}
