/*
 * Shows one subject's wrong-answer questions for a stored knowledge point as a paged list of five
 * rows, and lets the student favorite them one at a time or in bulk. onResume reads the subject,
 * knowledge id and name from SpUtils and calls loadPage, which posts to the server's
 * getErrorQuestion endpoint. The OkHttp callback moves to the UI thread, where handleResponse
 * parses the JSON with fastjson, rebuilds checkedList, and creates or refreshes MoreAdapter. The
 * arrows and the page box move the zero-based pageIndex and reload through loadPageIfValid. The
 * editor, finish and collection buttons toggle editMode, which the adapter reads to swap favorite
 * icons for checkboxes; a successful favorite reloads the page saved under "ErrorPage" and
 * broadcasts the subject id.
 */
package com.galvanor.wrongnote.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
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
import com.galvanor.wrongnote.activity.WrongNoteDetailActivity;
import com.galvanor.wrongnote.bean.CheckedBean;
import com.galvanor.wrongnote.bean.CommentBean;
import com.galvanor.wrongnote.bean.KnowledgeListBean;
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
 * Handles its own clicks through the single onClick switch; views are looked up in createView, and
 * listeners are attached in initListeners, which is also where activity is cast from
 * getActivity().
 */
public class KnowledgeDetailFragment extends EphoneBaseFragment implements View.OnClickListener {

    private ListView listView;
    private TextView changePageView;
    private TextView pageCountView;
    private int totalPage;
    private String subjectIdText;
    private EditText currentPageInput;
    private TextView noteTitleView;
    private Button leftBackButton;
    private Button rightNextButton;
    private ImageView returnView;
    private MoreAdapter adapter;
    private Button editorButton;
    private Button finishButton;
    private Button collectionButton;
    private LinearLayout pageSelectLayout;
    private CheckBox checkAllBox;
    private RelativeLayout rootLayout;
    private View popupView;
    private PopupWindow popupWindow;
    /**
     * Rows per request; it is sent to the server as pageSize and is also used by updatePageButtons
     * and showDialogInfo to convert between pages and item offsets.
     */
    int pageSize = 5;
    /**
     * Zero-based page currently shown; the server and the page box use pageIndex + 1, so pageIndex
     * 0 appears as page "01".
     */
    int pageIndex = 0;
    /**
     * When true, the adapter shows row checkboxes instead of favorite icons, and the paging bar is
     * hidden.
     */
    private boolean editMode;
    /**
     * Select-all state, paired with checkedPage: rows render checked only while checkAll is true
     * and checkedPage equals pageIndex, so moving to another page stops forcing the checks.
     */
    private Boolean checkAll = false;
    private List<String> pendingNames = new ArrayList<>();
    /**
     * -1 means select-all is not tied to any page.
     */
    private int checkedPage = -1;
    private WrongNoteDetailActivity activity;
    private View rootView;
    private KnowledgeListBean knowledgeListBean;
    /**
     * Raw entities of the last page that loaded with code 0; the row click handler reads question
     * ids from it by position.
     */
    private List<KnowledgeListBean.ListEntity> knowledgeList = new ArrayList<>();
    private int subjectId;
    private int knowledgeId;
    private Dialog dialog;
    private TextView titleInfoView;
    private TextView kidTitleInfoView;
    /**
     * Adapter data: one CheckedBean per entity in knowledgeList, in the same order, carrying each
     * row's check and favorite state.
     */
    private List<CheckedBean> checkedList = new ArrayList<>();
    private Set<Integer> selectedIds;
    /**
     * Shared scratch flag: getView sets it per row to decide whether to wire the favorite icon,
     * and the collection button reuses it to record whether any checked row is not yet favorited.
     */
    private Boolean imageFlag;
    private ProgressBar progressBar;
    private RelativeLayout progressLayout;
    private String knowledgeName;
    /**
     * Device values loaded from SpUtils in createView and sent as the Mac, IMEI and FINGERPRINT
     * headers on both requests; being static, they are shared by all instances of this fragment.
     */
    public static String phoneImei = "";
    public static String phoneMac = "";
    public static String fingerPrint = "";
    private String token;
    private int studentId;
    /**
     * Topic list of the entity most recently copied in handleResponse; it serves as that loop's
     * source.
     */
    private List<KnowledgeListBean.ListEntity.TopicListEntity> topicList;
    private KnowledgeDetailFragment fragment;

    @Override
    protected View createView() {

        rootView = View.inflate(hostActivity, R.layout.fragment_knowledge_detail, null);
        listView = (ListView) rootView.findViewById(R.id.lv_knowledge_detail_test);
        leftBackButton = (Button) rootView.findViewById(R.id.iv_left_back);
        rightNextButton = (Button) rootView.findViewById(R.id.iv_right_next);
        returnView = (ImageView) rootView.findViewById(R.id.iv_return);
        changePageView = (TextView) rootView.findViewById(R.id.tv_change_page);
        noteTitleView = (TextView) rootView.findViewById(R.id.tv_note_title);
        pageCountView = (TextView) rootView.findViewById(R.id.tv_page_count);
        currentPageInput = (EditText) rootView.findViewById(R.id.et_current_page);
        editorButton = (Button) rootView.findViewById(R.id.btn_editor);
        finishButton = (Button) rootView.findViewById(R.id.btn_finish);
        collectionButton = (Button) rootView.findViewById(R.id.btn_collection);
        checkAllBox = (CheckBox) rootView.findViewById(R.id.cb_check_all);
        pageSelectLayout = (LinearLayout) rootView.findViewById(R.id.ll_page_select);
        rootLayout = (RelativeLayout) rootView.findViewById(R.id.rl_layout);
        popupView = View.inflate(getActivity(), R.layout.item_popupwindow, null);
        progressBar = (ProgressBar) rootView.findViewById(R.id.al_progress_knowledge);
        progressLayout = (RelativeLayout) rootView.findViewById(R.id.rl_progress_knowledge);
        selectedIds = new HashSet<>();
        // studentId falls back to 139 when nothing is stored; token falls back to an empty string.
        studentId = SpUtils.getInt(activity, "studentId", 139);
        token = SpUtils.getString(hostActivity, "token", "");
        // The three device values are read together, and each falls back to an empty string.
        if (SpUtils.getString(getActivity(), "phoneIMEI", "") != null) {
            phoneImei = SpUtils.getString(getActivity(), "phoneIMEI", "");
            phoneMac = SpUtils.getString(getActivity(), "phoneMac", "");
            fingerPrint = SpUtils.getString(getActivity(), "fingerPrint", "");
        }

        return rootView;
    }

    @Override
    protected void initListeners() {
        // The cast requires the host to be a WrongNoteDetailActivity; any other host throws
        // ClassCastException here.
        activity = (WrongNoteDetailActivity) getActivity();
        leftBackButton.setOnClickListener(this);
        rightNextButton.setOnClickListener(this);
        returnView.setOnClickListener(this);
        changePageView.setOnClickListener(this);
        editorButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        collectionButton.setOnClickListener(this);
        checkAllBox.setOnClickListener(this);
        rootLayout.setOnClickListener(this);
        // Both scroll callbacks dismiss popupWindow and set it to null, so a later null check sees
        // no open popup.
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
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read on every resume, so a subject, knowledge id or name stored by another screen takes
        // effect when the user returns; the defaults are 1, 1 and "--".
        subjectId = SpUtils.getInt(hostActivity, "subjectId", 1);
        knowledgeId = SpUtils.getInt(hostActivity, "kid", 1);
        LogUtils.logDebug("dev","KnowledgeId---------=" + knowledgeId);
        knowledgeName = SpUtils.getString(hostActivity, "knowledge", "--");
        noteTitleView.setText(knowledgeName);
        // Reloads the current page (pageIndex + 1) rather than page 1, which keeps the user's
        // position across pause and resume.
        loadPage(pageIndex + 1);
    }
    /**
     * Fills the dialog's title from knowledgeList at offset pageIndex * pageSize + position; for
     * example, pageIndex 1, pageSize 5 and position 2 read index 7.
     */
    public void showDialogInfo(Dialog dialog, int position) {
        this.dialog = dialog;
        titleInfoView = (TextView) dialog.findViewById(R.id.tv_title_info);
        kidTitleInfoView = (TextView) dialog.findViewById(R.id.tv_kid_title_info);
        titleInfoView.setText(knowledgeList.get(pageIndex * pageSize + position).getContent());
    }

    /**
     * Creates MoreAdapter once and binds it; later loads reuse it because it reads checkedList
     * directly, so refreshAdapter is enough.
     */
    public void initAdapter() {
        if (adapter == null) {
            adapter = new MoreAdapter();
            listView.setAdapter(adapter);
        }
    }

    /**
     * Does nothing until initAdapter has run after the first load with code 0.
     */
    public void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Starts an asynchronous fetch of one 1-based page; the result arrives through handleResponse
     * on the UI thread.
     */
    private void loadPage(int page) {
        progressLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        // Cached as text because favoriteQuestions also sends it, so a favorite request relies on
        // loadPage having run at least once.
        subjectIdText = String.valueOf(subjectId);
        LogUtils.logDebug("dev---", "---page---------" + page);
        // Remembers the requested page under "ErrorPage" so that handleCollectResult can reload
        // the same page after a favorite succeeds.
        SpUtils.putInt(activity, "ErrorPage", page);
        LogUtils.logDebug("dev---", "getData---studentId--" + studentId + "---subjectId--" + subjectIdText + "---topicId--" + knowledgeId + "---currentPage--" + page + "---pageSize--" + pageSize);
        OkHttpRequest.getInstance().enqueueRequest(
                new Request.Builder()
                        .header("token", token)
                        .header("Mac", phoneMac)
                        .header("IMEI", phoneImei)
                        .header("FINGERPRINT", fingerPrint)
                        .url(SpUtils.getServerUrl(hostActivity) + "/api/student/question/getErrorQuestion")
                        .post(new FormBody.Builder()
                                .add("studentId", "" + studentId)
                                .add("subjectId", "" + subjectIdText)
                                .add("topicId", "" + knowledgeId)
                                .add("currentPage", "" + page)
                                .add("pageSize", "" + pageSize)
                                .build()
                        ).build(), new Callback() {
                    @Override
                    public void onFailure(Call call, final IOException exception) {
                        hostActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(activity, "网络错误", Toast.LENGTH_SHORT).show();
                                progressBar.setVisibility(View.GONE);
                                progressLayout.setVisibility(View.GONE);
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, final Response response) throws IOException {
                        // Only HTTP 200 is parsed. The body is read here, on the OkHttp thread,
                        // because string() performs I/O and consumes the body; the text is then
                        // handed to the UI thread.
                        if (response.code() == 200) {
                            final String responseBody = response.body().string();
                                hostActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        LogUtils.logDebug("dev---", "---beanStr---------" + responseBody);
                                        handleResponse(responseBody);
                                    }
                                });
                        } else {
                            // Any other status closes the response without reading it and shows
                            // the data-error toast.
                            response.close();
                            hostActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(hostActivity, getString(R.string.toast_data_error), Toast.LENGTH_SHORT).show();
                                    progressLayout.setVisibility(View.GONE);
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Runs on the UI thread. Server code 0 replaces the page data; code -4 shows a no-data toast
     * and other codes a retry toast, and in those two cases knowledgeList, checkedList and
     * totalPage keep their previous values.
     */
    private void handleResponse(String json) {
        LogUtils.logDebug("dev---", "str---" + json + "----");
        knowledgeListBean = JSON.parseObject(json, KnowledgeListBean.class);
        LogUtils.logDebug("dev---", "code---" + knowledgeListBean.getCode() + "----");
        if (knowledgeListBean.getCode() == 0) {
            knowledgeList = knowledgeListBean.getList();
            LogUtils.logDebug("dev", "mTestList.size()---------" + knowledgeList.size() + "----");
            totalPage = knowledgeListBean.getTotalPage();
            // Cleared before refilling so that rows from the previous page are not mixed with the
            // new ones; each rebuilt row starts unchecked.
            checkedList.clear();
            for (KnowledgeListBean.ListEntity listEntity : knowledgeList) {
                if (knowledgeList != null) {
                    String title = listEntity.getContent();
                    int errorCount = listEntity.getErrorCount();
                    int flag = listEntity.getIsfavarite();
                    topicList = listEntity.getTopicList();
                    int qid = listEntity.getId();
                    CheckedBean bean = new CheckedBean();
                    bean.setId(qid);
                    bean.setTitle(title);
                    bean.setErrorCount(errorCount);
                    bean.setFavoriteFlag(flag);
                    // Copies the entity's topics into CheckedBean's own type so that the adapter
                    // can join their names for the row.
                    List<CheckedBean.KnowledgeEntity> knowledgeEntities = new ArrayList<>();
                    for (KnowledgeListBean.ListEntity.TopicListEntity item : topicList) {
                        CheckedBean.KnowledgeEntity knowledgeEntity = new CheckedBean.KnowledgeEntity();
                        knowledgeEntity.setId(item.getId());
                        knowledgeEntity.setName(item.getName());
                        knowledgeEntities.add(knowledgeEntity);
                    }
                    bean.setTopicList(knowledgeEntities);
                    bean.setIsCheck(false);
                    checkedList.add(bean);
                }
            }
            LogUtils.logDebug("dev", "check==" + checkedList.size());
            // Binds the adapter on the first successful load; later loads are picked up by the
            // refreshAdapter call below.
            initAdapter();
        } else if (knowledgeListBean.getCode() == -4) {
            Toast.makeText(hostActivity, getString(R.string.none_data), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(hostActivity, "数据异常，稍后重试！", Toast.LENGTH_SHORT).show();
        }
        refreshAdapter();
        // With zero pages, the page box shows "1" instead of a leftover number.
        if (totalPage == 0) {
            currentPageInput.setText("1");
        }
        // Formats the total into the page-count label; for example, totalPage 3 gives 共3页.
        pageCountView.setText(String.format("共%d页", totalPage));
        // Recomputed once the new data has arrived, because nextPage and previousPage already ran
        // it against the previous page's list.
        updatePageButtons();
        progressLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }
    /**
     * Advances pageIndex before loading, guarded by FunctionUtils.isRapidClick. The page box is
     * zero-padded to two digits, so pageIndex 2 shows "03" and pageIndex 9 shows "10".
     */
    public void nextPage() {
        if (!FunctionUtils.isRapidClick()) {
            pageIndex++;
            int displayPage = pageIndex + 1;
            if (displayPage > 9) {
                currentPageInput.setText("" + displayPage);
            } else {
                currentPageInput.setText("0" + displayPage);
            }
            // Reaching the last page (for example pageIndex 2 with totalPage 3) shows a toast and
            // switches the next button to its unavailable icon.
            if (pageIndex + 1 == totalPage) {
                Toast.makeText(hostActivity, getString(R.string.toast_change_page_right), Toast.LENGTH_SHORT).show();
                rightNextButton.setBackgroundResource(R.mipmap.icon_next_page_select);
            }
            updatePageButtons();
            // loadPageIfValid skips the request when the page exceeds totalPage; pageIndex has
            // already been incremented whether or not the request is sent.
            loadPageIfValid(pageIndex + 1);
        }
    }

    /**
     * Mirror of nextPage: it decrements pageIndex, zero-pads the page box, and on reaching
     * pageIndex 0 shows a toast and the unavailable previous icon.
     */
    private void previousPage() {
        if (!FunctionUtils.isRapidClick()) {
            pageIndex--;
            int displayPage = pageIndex + 1;
            if (displayPage > 9) {
                currentPageInput.setText("" + displayPage);
            } else {
                currentPageInput.setText("0" + displayPage);
            }
            if (pageIndex == 0) {
                Toast.makeText(hostActivity, getString(R.string.toast_change_page_left), Toast.LENGTH_SHORT).show();
                leftBackButton.setBackgroundResource(R.mipmap.icon_previous_page_select);
            }
            updatePageButtons();
            loadPageIfValid(pageIndex + 1);
        }
    }

    /**
     * Enables or disables the arrows from pageIndex, totalPage and the size of knowledgeList,
     * choosing between the enabled selector drawables and the unavailable mipmap icons.
     */
    private void updatePageButtons() {
        // On the first page, previous is off, and next depends only on whether more than one page
        // exists.
        if (pageIndex <= 0) {
            LogUtils.logDebug("check", "上一页不可用");
            leftBackButton.setEnabled(false);
            leftBackButton.setBackgroundResource(R.mipmap.icon_previous_page_select);
            if (totalPage <= 1) {//当前页是最后一页（下一页不可用）
                LogUtils.logDebug("check", "下一页不可用");
                rightNextButton.setBackgroundResource(R.mipmap.icon_next_page_select);
                rightNextButton.setEnabled(false);
            } else {
                rightNextButton.setEnabled(true);
                rightNextButton.setBackgroundResource(R.drawable.paging_next_select);
            }
        } else if (knowledgeList.size() * totalPage - pageIndex * pageSize <= pageSize) {//当前页是最后一页（下一页不可用）
            rightNextButton.setEnabled(false);
            rightNextButton.setBackgroundResource(R.mipmap.icon_next_page_select);
            // Previous is re-enabled only when there is more than one page.
            if (totalPage > 1) {
                leftBackButton.setEnabled(true);
                leftBackButton.setBackgroundResource(R.drawable.paging_pre_select);
            }
        } else {//上下页可用
            leftBackButton.setEnabled(true);
            rightNextButton.setEnabled(true);
            leftBackButton.setBackgroundResource(R.drawable.paging_pre_select);
            rightNextButton.setBackgroundResource(R.drawable.paging_next_select);
        }

    }

    /**
     * Takes a 1-based page number from the page box, sets pageIndex to pageNum - 1, rewrites the
     * box zero-padded (4 becomes "04"), drops focus from the box, and loads the page.
     */
    private void jumpToPage(int pageNum) {
        pageIndex = pageNum - 1;
        if (pageNum > 9) {
            currentPageInput.setText("" + pageNum);
        } else {
            currentPageInput.setText("0" + pageNum);
        }
        updatePageButtons();
        currentPageInput.clearFocus();
        loadPageIfValid(pageIndex + 1);
    }

    /**
     * Calls loadPage only when page is at most totalPage; there is no lower bound check here.
     */
    private void loadPageIfValid(int page) {
        if (page <= totalPage) {
            loadPage(page);
        }
    }

    /**
     * Dispatches clicks from the views registered in initListeners by their id.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Tapping the background hides the soft keyboard opened by the page box.
            case R.id.rl_layout:
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(rootLayout.getWindowToken(),0);
                break;
            case R.id.cb_check_all:
                // Checking records which page select-all applies to, so getView ticks that page's
                // rows; unchecking resets checkedPage to -1 and clears the check flag on the rows
                // in checkedList.
                checkAll = checkAllBox.isChecked();
                if (checkAll) {
                    checkedPage = pageIndex;
                    refreshAdapter();
                } else {
                    checkedPage = -1;
                    for (CheckedBean item : checkedList) {
                        item.setIsCheck(false);
                    }
                    refreshAdapter();
                }
                break;
            case R.id.iv_left_back:
                previousPage();
                FunctionUtils.isRapidClick();
                break;
            case R.id.tv_change_page:
                // Manual jump: empty input, 0 and numbers above totalPage are rejected with a
                // toast; input such as "03" parses to 3.
                String inputPage = currentPageInput.getText().toString().trim();
                if (inputPage.equals("")) {
                    Toast.makeText(hostActivity, getString(R.string.toast_input_right_page), Toast.LENGTH_SHORT).show();
                    return;
                }
                int pageNum = Integer.parseInt(inputPage);
                if (pageNum > totalPage || pageNum == 0) {
                    Toast.makeText(hostActivity, getString(R.string.toast_out_of_page), Toast.LENGTH_SHORT).show();
                    return;
                }
                jumpToPage(pageNum);
                break;
            case R.id.iv_right_next:
                nextPage();
                FunctionUtils.isRapidClick();
                break;
            case R.id.iv_return:
                // The back arrow finishes the host activity rather than popping this fragment.
                fragment = null;
                hostActivity.finish();
                break;
            // Finish leaves edit mode: it restores the edit button and the paging bar, hides the
            // bulk controls, and clears select-all.
            case R.id.btn_finish:
                editorButton.setVisibility(View.VISIBLE);
                collectionButton.setVisibility(View.GONE);
                finishButton.setVisibility(View.GONE);
                checkAllBox.setVisibility(View.GONE);
                pageSelectLayout.setVisibility(View.VISIBLE);
                if (checkAll) {
                    checkAllBox.setChecked(false);
                    checkAll = false;
                }
                editMode = false;
                refreshAdapter();
                break;
            // Edit enters selection mode: it shows the collection, finish and select-all controls,
            // hides paging, and starts with no row checked.
            case R.id.btn_editor:
                editorButton.setVisibility(View.GONE);
                collectionButton.setVisibility(View.VISIBLE);
                finishButton.setVisibility(View.VISIBLE);
                checkAllBox.setVisibility(View.VISIBLE);
                pageSelectLayout.setVisibility(View.GONE);
                if (checkAll) {
                    checkAllBox.setChecked(false);
                    checkAll = false;
                }
                for (CheckedBean item : checkedList) {
                    item.setIsCheck(false);
                }
                editMode = true;
                refreshAdapter();

                break;
            // Bulk favorite: an empty string from joinCheckedIds means nothing is checked, so a
            // prompt toast is shown.
            case R.id.btn_collection:
                LogUtils.logDebug("dev", "length----------------------" + checkedList.size());
                if(checkedList.size() != 0){
                    LogUtils.logDebug("dev", "length----------------------" + FunctionUtils.joinCheckedIds(checkedList).length());
                }
                if (FunctionUtils.joinCheckedIds(checkedList).equals("")) {
                    Toast.makeText(hostActivity, getString(R.string.place_choice), Toast.LENGTH_SHORT).show();
                } else {
                    String qids = FunctionUtils.joinCheckedIds(checkedList);
                    // imageFlag becomes true if at least one checked row is not yet favorited, and
                    // the request is sent only in that case, so a selection made up entirely of
                    // favorites sends nothing.
                    imageFlag = false;
                    for (CheckedBean item : checkedList) {
                        imageFlag |= item.isCheck() && item.getFavoriteFlag() != 1;
                    }
                    LogUtils.logDebug("dev-=", "mImageFlagwai===========" + imageFlag);
                    if (imageFlag) {
                        LogUtils.logDebug("dev-=", "mImageFlag===========" + imageFlag);
                        favoriteQuestions(qids);
                    }
                }
                // Edit mode is left after the collection button is pressed, whatever the outcome.
                editorButton.setVisibility(View.VISIBLE);
                collectionButton.setVisibility(View.GONE);
                finishButton.setVisibility(View.GONE);
                checkAllBox.setVisibility(View.GONE);
                pageSelectLayout.setVisibility(View.VISIBLE);
                editMode = false;
                refreshAdapter();
                break;
        }
    }
    /**
     * Posts the joined ids with flag true and type 1 to setFavoriteFlag; subjectIdText comes from
     * the last loadPage.
     */
    private void favoriteQuestions(String qids) {
        LogUtils.logDebug("dev", "qids------------=" + qids + "-----checkList=" + checkedList.size());
        OkHttpRequest.getInstance().enqueueRequest(
                new Request.Builder()
                        .header("token", token)
                        .header("Mac", phoneMac)
                        .header("IMEI", phoneImei)
                        .header("FINGERPRINT", fingerPrint)
                        .url(SpUtils.getServerUrl(hostActivity) + "/api/student/favorites/setFavoriteFlag")
                        .post(new FormBody.Builder()
                                .add("studentId", "" + studentId)
                                .add("qids", qids)
                                .add("subjectId", subjectIdText)
                                .add("flag", "true")
                                .add("type", "1")
                                .build()
                        ).build(), new Callback() {
                    @Override
                    public void onFailure(Call call, final IOException exception) {
                        hostActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(activity, "网络错误", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, final Response response) throws IOException {
                        //子线程运行
                        final String responseBody = response.body().string();
                        LogUtils.logDebug("dev", "======" + responseBody + "======");
                        //主线程刷新界面
                        hostActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                handleCollectResult(responseBody);
                            }
                        });
                    }
                });
    }


    /**
     * Code 0 shows a success toast, reloads the page last requested by loadPage so that favorite
     * icons come from the server, and broadcasts action "com.yf.subjectId" with extra subId
     * carrying subjectId; other codes show a failure toast.
     */
    private void handleCollectResult(String responseJson) {
        LogUtils.logDebug("dev", "result== " + responseJson);
        CommentBean commentBean = JSON.parseObject(responseJson, CommentBean.class);
        if (commentBean.getCode() == 0) {
            Toast.makeText(hostActivity, getString(R.string.collection_of_success), Toast.LENGTH_SHORT).show();
            int page = SpUtils.getInt(activity, "ErrorPage", 1);
            LogUtils.logDebug("dev", "page===收藏=" + page);
            loadPage(page);
            Intent intent = new Intent();
            intent.setAction("com.yf.subjectId");
            intent.putExtra("subId", subjectId);
            hostActivity.sendBroadcast(intent);
        } else {
            Toast.makeText(hostActivity, getString(R.string.collection_of_failure), Toast.LENGTH_SHORT).show();
        }
        refreshAdapter();
        // Check flags are cleared after the reload request is queued; if the reload returns code
        // 0, handleResponse rebuilds checkedList unchecked anyway.
        for (CheckedBean item : checkedList) {
            item.setIsCheck(false);
        }
    }

    /**
     * Row view cache, stored as the convertView tag so that recycled rows skip findViewById.
     */
    final class ViewHolder {
        LinearLayout webLayout;
        TextView topicView;
        TextView knowledgeView;
        TextView timesView;
        CheckBox checkBox;
        ImageView itemLeftIcon;
        TextView titleView;
        TextView subtitleView;
    }

    /**
     * Binds checkedList to rows of lv_item_test_detail; the fields topicStr and topicList are
     * reused between rows and hold meaning only within a single getView call.
     */
    public class MoreAdapter extends BaseAdapter {
        private String topicStr = "";
        private TextView headerView;
        private TextView footerView;
        private List<CheckedBean.KnowledgeEntity> topicList;
        private String topicS;
        private String tempName;

        @Override
        public int getCount() {
            return checkedList.size();
        }

        @Override
        public Object getItem(int i) {
            return checkedList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as the id; question ids live in the CheckedBean items.
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A new view is inflated and its holder tagged only when the ListView offers no view
            // to recycle.
            if (convertView == null) {
                convertView = View.inflate(activity, R.layout.lv_item_test_detail, null);
                holder = new ViewHolder();
                holder.itemLeftIcon = (ImageView) convertView.findViewById(R.id.iv_item_left);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_check_single);
                holder.topicView = (TextView) convertView.findViewById(R.id.tv_detail_topic);
                holder.knowledgeView = (TextView) convertView.findViewById(R.id.tv_detail_knowledge);
                holder.timesView = (TextView) convertView.findViewById(R.id.tv_times);
                holder.webLayout = (LinearLayout) convertView.findViewById(R.id.ll_item_web);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final int checkedId = checkedList.get(position).getId();
            LogUtils.logDebug("dev", "testId==" + checkedId);
            //初始收藏状态
            if (checkedList.get(position).getFavoriteFlag() == 1) {
                holder.itemLeftIcon.setBackgroundResource(R.mipmap.icon_collect_on);
                imageFlag = false;
                holder.itemLeftIcon.setClickable(false);
            } else {
                holder.itemLeftIcon.setBackgroundResource(R.mipmap.icon_collect_off);
                imageFlag = true;
                holder.itemLeftIcon.setClickable(true);
            }
            // Edit mode swaps the favorite icon for the row checkbox.
            if (editMode) {
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.itemLeftIcon.setVisibility(View.GONE);
            } else {
                holder.checkBox.setVisibility(View.GONE);
                holder.itemLeftIcon.setVisibility(View.VISIBLE);
            }
            //收藏
            LogUtils.logDebug("item", "getView前=------------" + checkedList.get(position).getFavoriteFlag());
            // Unfavorited rows get a click listener that favorites just this question: the id is
            // sent with a trailing comma (42 becomes "42,"), and the icon and flag are updated
            // locally without waiting for the server.
            if (imageFlag) {
                holder.itemLeftIcon.setClickable(true);
                final ViewHolder finalHolder = holder;
                finalHolder.itemLeftIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String qids = checkedId + ",";
                        favoriteQuestions(qids);
                        finalHolder.itemLeftIcon.setBackgroundResource(R.mipmap.icon_collect_on);
                        checkedList.get(position).setFavoriteFlag(1);
                        imageFlag = false;
                        LogUtils.logDebug("item", "改变图标=------------" + checkedList.get(position).getFavoriteFlag());
                    }
                });
            } else {
                holder.itemLeftIcon.setClickable(false);
            }
            // Opens the question in ShowTestWebViewActivity. The id is read from knowledgeList,
            // which lines up with checkedList because handleResponse builds one from the other in
            // order.
            holder.webLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int qid = knowledgeList.get(position).getId();
                    LogUtils.logDebug("item", "OnClick - qid- " + qid + " - studentId - " + studentId + "- mSubjectId -" + subjectId);
                    startActivity(new Intent(hostActivity, ShowTestWebViewActivity.class).putExtra("qid", qid).putExtra("type", 1).putExtra("studentId", studentId).putExtra("token", token).putExtra("subjectId", subjectId));
                }
            });
            LogUtils.logDebug("item", "getView后=------------" + checkedList.get(position).getFavoriteFlag());
            int errorCount = checkedList.get(position).getErrorCount();
            // The title is rendered as HTML through FunctionUtils.setHtmlText.
            FunctionUtils.setHtmlText(activity, holder.topicView,checkedList.get(position).getTitle());
            LogUtils.logDebug("dev", "title_functions = " + Html.fromHtml(checkedList.get(position).getTitle()));
            LogUtils.logDebug("dev", "checkList-  name -  " + checkedList.get(position).getName() + "- position -" + position);
            holder.timesView.setText(errorCount + "");
            // Join the topic names, separated by " | "
            topicList = checkedList.get(position).getTopicList();
            for (int i = 0; i < topicList.size(); i++) {
                if (topicList.size() > 1 && (i < topicList.size() - 1)) {
                    topicStr += topicList.get(i).getName() + " | ";
                } else if (i == topicList.size() - 1) {
                    topicStr += topicList.get(i).getName();
                } else {
                    topicStr = topicList.get(i).getName();
                }
            }
            LogUtils.logDebug("dev", "mstr == " + topicStr);
            holder.knowledgeView.setText(topicStr);
            topicStr = "";
            // A new listener is set before setChecked, so the calls below write to this position's
            // bean rather than to the row the recycled checkbox showed before.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        checkedList.get(position).setIsCheck(true);
                    } else {
                        checkedList.get(position).setIsCheck(false);
                    }
                }
            });
            // Select-all takes precedence only on the page where it was pressed; otherwise the
            // bean's stored flag is restored.
            if (checkAll && checkedPage == pageIndex) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(checkedList.get(position).isCheck());
            }
            if (editMode) {
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.itemLeftIcon.setVisibility(View.GONE);
            } else {
                holder.checkBox.setVisibility(View.GONE);
                holder.itemLeftIcon.setVisibility(View.VISIBLE);
            }
            // Copies the checkbox state back into the bean, so under select-all this page's beans
            // become checked and joinCheckedIds sees them.
            if (holder.checkBox.isChecked()) {
                checkedList.get(position).setIsCheck(true);
                LogUtils.logDebug("dev", "testId_single=" + checkedId);
            } else {
                checkedList.get(position).setIsCheck(false);
            }
            if (checkAll && checkedPage == pageIndex) {
                holder.checkBox.setChecked(true);
                LogUtils.logDebug("item", "check-----position------" + position);
            } else {
                holder.checkBox.setChecked(checkedList.get(position).isCheck());
            }
            return convertView;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after the base class teardown and passes 1 to FragmentFactory.removeFragment.
        FragmentFactory.removeFragment(1);

    }
}
