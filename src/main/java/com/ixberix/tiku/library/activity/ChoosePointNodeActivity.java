/*
 * Lets the user pick knowledge points from a course tree and set filters, then starts an answer
 * sheet for 15, 30 or 60 questions. On start the panel views are wired and the tree is requested
 * in the background. The parsed tree is appended to the static listPointNode, which the static
 * TreeViewAdapter already holds, so the ExpandableListView shows it once the adapter is set. A
 * filter panel has three groups of check boxes, each kept in an Integer-keyed map; getExamType
 * turns the checked boxes into the items_type, rank and type strings sent with the request. A tap
 * on a question-count view collects the ids of selected nodes and adds up their finished and total
 * counts, then opens AnswerSheetActivity and finishes.
 */
package com.ixberix.tiku.library.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixberix.tiku.library.Const;
import com.ixberix.tiku.library.GdwxQuestionApplication;
import com.ixberix.tiku.library.Node;
import com.ixberix.tiku.library.PointNode;
import com.ixberix.tiku.library.R;
import com.ixberix.tiku.library.adapter.TreeViewAdapter;
import com.ixberix.tiku.library.url.URLSet;
import com.ixberix.utils.AnimationUtils;
import com.ixberix.utils.DownloadManagerTimeLong;
import com.ixberix.utils.SystemUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择知识点
 */
@SuppressLint("UseSparseArrays")
public class ChoosePointNodeActivity extends BaseActivity implements
        ExpandableListView.OnChildClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Read from AES-backed shared preferences with a null default, then sent as "studentId" in the
     * knowledge-point request.
     */
    private String studentId;
    private String subjectId;
    /**
     * The integer extra "imgContext" kept as a string; "1" keeps the title views, opens the filter
     * panel after loading, and is passed on as "etype".
     */
    private String imgContext;
    private ImageView mCancelImg;
    private ExpandableListView knowledgePointList;
    /**
     * Static so the adapter and the group-expand listener share the same list; the background task
     * appends parsed courses to it.
     */
    public static List<PointNode> listPointNode;
    public static TreeViewAdapter mKnowledgeAdapter;
    public static CheckBox selectAll;
    private List<Node> listNode;
    /**
     * Request parameter list, rebuilt on the background thread with one map per call.
     */
    private List<Map<String, String>> list;
    private TextView choiceTypeText;
    private Button editNoopsycheBtn;
    private View choiceView;
    /**
     * items_type, rank and type hold the map key of the checked box in each group, as a string;
     * they are null until getExamType finds a checked box, and the edit button sets them back to
     * null.
     */
    private String items_type;
    /**
     * Text of every checked filter box with a trailing space each, shown in choiceTypeText after a
     * confirm.
     */
    private StringBuffer userChoiceCheckBoxValue = new StringBuffer();
    private String rank;
    private String type;
    private Button confirmNoopsycheBtn;
    private Button cancelNoopsycheBtn;
    /**
     * Question-type group: key to box, and the key of a checked box becomes items_type.
     */
    private Map<Integer, CheckBox> examPaperTypeCheckBoxMap;
    /**
     * The box last passed through onCheckedChanged for this group; changeCheckBoxState sets it
     * against the new one.
     */
    private CheckBox lastExamPaperTypeChooseBox;
    private CheckBox singleChoiceBox;
    private CheckBox multipleChoiceBox;
    private CheckBox judgeBox;
    private CheckBox fillBlanksBox;
    private CheckBox synthesizeBox;

    /**
     * Difficulty group; a checked box's key becomes rank.
     */
    private Map<Integer, CheckBox> examDifficultyCheckBoxMap;
    private CheckBox lastExamDifficultyChooseBox;
    private CheckBox easyBox;
    private CheckBox normalBox;
    private CheckBox hardBox;

    /**
     * New-or-done group; a checked box's key becomes type.
     */
    private Map<Integer, CheckBox> contraposeExamCheckBoxMap;
    private CheckBox lastContraposeExamChooseBox;
    private CheckBox allNewQuestionBox;
    private CheckBox doneQuestionBox;
    private CheckBox randomBox;

    //6个试题类型控件的键
    private int RANDOM_BOX = 0;
    private int SINGLE_BOX = 1;
    private int MULTIPLE_BOX = 2;
    private int JUDGE_BOX = 3;
    private int FILL_BLANKS_BOX = 4;
    private int SYNTHESIZE_BOX = 5;

    //3个试题难度类型控件的键
    private int EASY_BOX = 0;
    private int NORMAL_BOX = 1;
    private int HARD_BOX = 2;


    //2个对应考试类型的控件键
    private int NEW_QUESTION_BOX = 0;
    /**
     * Key 0 is the type value that, like a null type, makes the count check refuse a set with no
     * unfinished questions.
     */
    private int DONE_QUESTION_BOX = 1;
    private View noopsycheView;
    private View fifteenQuestionsView;
    private View thirtyQuestionsView;
    private View sixtyQuestionsView;
    private View noopsycheTitleView;
    /**
     * Running sums filled by getChooseTrueList and zeroed at the start of each onClick, so each
     * tap counts once.
     */
    int finishQuestionsTotal = 0;
    int questionTotal = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_point_node);
        init();
    }

    private void init() {

        knowledgePointList = (ExpandableListView) findViewById(R.id.knowledgeList);
        // 设置二级列表
        knowledgePointList.setCacheColorHint(0);
        knowledgePointList.setGroupIndicator(null);
        knowledgePointList
                .setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
                    @Override
                    public void onGroupCollapse(int groupPosition) {
                        // Collapse clears the adapter's static selection and expanded-group
                        // markers.
                        TreeViewAdapter.selected = -1;
                        TreeViewAdapter.expandedGroup = -1;
                    }
                });
        knowledgePointList
                .setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

                    @Override
                    public void onGroupExpand(int groupPosition) {
                        // Collapses every group but the one just expanded, so at most one stays
                        // open.
                        for (int i = 0; i < mKnowledgeAdapter.getGroupCount(); i++) {
                            if (groupPosition != i) {// 手动设为收缩状态
                                knowledgePointList.collapseGroup(i);
                                TreeViewAdapter.selected = -1;
                            }
                            // Set on every pass of the loop, always to the same groupPosition.
                            TreeViewAdapter.expandedGroup = groupPosition;
                        }
                    }
                });

        knowledgePointList.setOnChildClickListener(this);
        mCancelImg = (ImageView) findViewById(R.id.cancleImg);
        // These views use the activity as listener, so their taps reach onClick and are told apart
        // by id.
        mCancelImg.setOnClickListener(this);
        fifteenQuestionsView = findViewById(R.id.fifteenQuestionView);
        fifteenQuestionsView.setOnClickListener(this);

        thirtyQuestionsView = findViewById(R.id.thirtyQuestionView);
        thirtyQuestionsView.setOnClickListener(this);

        sixtyQuestionsView = findViewById(R.id.sixtyQuestionView);
        sixtyQuestionsView.setOnClickListener(this);


        // Created empty and handed to the adapter before any data exists; parsing later appends to
        // this same list.
        listPointNode = new ArrayList<PointNode>();
        mKnowledgeAdapter = new TreeViewAdapter(this, listPointNode);
        selectAll = (CheckBox) findViewById(R.id.chooseAll);
        selectAll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Flags are set on the same node objects the adapter shows, so
                // notifyDataSetChanged shows the new state.
                listPointNode = setAllSelected(listPointNode,
                        selectAll.isChecked());
                mKnowledgeAdapter.notifyDataSetChanged();
            }
        });
        choiceTypeText = (TextView) findViewById(R.id.choiceTypeText);
        choiceView = findViewById(R.id.choiceView);
        // Stays hidden until a confirm runs updateStatus.
        choiceView.setVisibility(View.GONE);

        // getData and getNoopsycheView must come before any load, since onPostExecute reads
        // imgContext and noopsycheView.
        getData();
        getNoopsycheView();
        accessNetwork();
    }

    /**
     * 获取前页传递过来的值
     */
    private void getData() {
        studentId = getAESSharedPreData(ChoosePointNodeActivity.this, "studentId", null);
        Intent intent = getIntent();
        subjectId = GdwxQuestionApplication.subjectId;
        // With no extra, Const.NOOPSYCHE_ACTIVITY is used; an extra of 1 becomes "1".
        imgContext = intent.getIntExtra("imgContext", Const.NOOPSYCHE_ACTIVITY) + "";
        questionTypeToShowView(imgContext);
    }

    @Override
    protected void downloadData() {
        // Loads the tree for the subject taken from the application in getData.
        getKnowledgePoint(subjectId);
    }

    @Override
    protected void onResume() {
        // Clears the adapter's static markers so a returning screen starts with no group selected
        // or expanded.
        TreeViewAdapter.selected = -1;
        TreeViewAdapter.expandedGroup = -1;
        super.onResume();
    }

    private void questionTypeToShowView(String imgContext) {
        noopsycheTitleView = findViewById(R.id.noospycheTitleView);
        // Any value other than "1" hides both title views.
        if (!imgContext.equals("1")) {
            View titleView = findViewById(R.id.titleView);
            noopsycheTitleView.setVisibility(View.GONE);
            titleView.setVisibility(View.GONE);
        }
    }

    private void getNoopsycheView() {
        noopsycheView = findViewById(R.id.noopsycheView);
        noopsycheView.setOnClickListener(this);
        confirmNoopsycheBtn = (Button) noopsycheView.findViewById(R.id.confirmNoopsycheBtn);
        confirmNoopsycheBtn.setOnClickListener(this);
        cancelNoopsycheBtn = (Button) noopsycheView.findViewById(R.id.cancelNoopsycheBtn);
        cancelNoopsycheBtn.setOnClickListener(this);
        editNoopsycheBtn = (Button) findViewById(R.id.editNoopsycheBtn);
        editNoopsycheBtn.setOnClickListener(this);
        examPaperTypeCheckBoxMap = new HashMap<Integer, CheckBox>();
        examDifficultyCheckBoxMap = new HashMap<Integer, CheckBox>();
        contraposeExamCheckBoxMap = new HashMap<Integer, CheckBox>();
        // Every box sends its changes to onCheckedChanged; the map key is what getExamType later
        // submits.
        randomBox = (CheckBox) noopsycheView.findViewById(R.id.randomBox);
        randomBox.setOnCheckedChangeListener(this);
        examPaperTypeCheckBoxMap.put(RANDOM_BOX, randomBox);
        singleChoiceBox = (CheckBox) noopsycheView.findViewById(R.id.singleChoiceBox);
        singleChoiceBox.setOnCheckedChangeListener(this);
        examPaperTypeCheckBoxMap.put(SINGLE_BOX, singleChoiceBox);

        multipleChoiceBox = (CheckBox) noopsycheView.findViewById(R.id.multipleChoiceBox);
        multipleChoiceBox.setOnCheckedChangeListener(this);
        examPaperTypeCheckBoxMap.put(MULTIPLE_BOX, multipleChoiceBox);

        judgeBox = (CheckBox) noopsycheView.findViewById(R.id.judgeBox);
        judgeBox.setOnCheckedChangeListener(this);
        examPaperTypeCheckBoxMap.put(JUDGE_BOX, judgeBox);
        fillBlanksBox = (CheckBox) noopsycheView.findViewById(R.id.fillBlanksBox);
        fillBlanksBox.setOnCheckedChangeListener(this);
        examPaperTypeCheckBoxMap.put(FILL_BLANKS_BOX, fillBlanksBox);
        synthesizeBox = (CheckBox) noopsycheView.findViewById(R.id.synthesizeBox);
        synthesizeBox.setOnCheckedChangeListener(this);
        examPaperTypeCheckBoxMap.put(SYNTHESIZE_BOX, synthesizeBox);

        easyBox = (CheckBox) noopsycheView.findViewById(R.id.easyBox);
        easyBox.setOnCheckedChangeListener(this);
        examDifficultyCheckBoxMap.put(EASY_BOX, easyBox);
        normalBox = (CheckBox) noopsycheView.findViewById(R.id.normalBox);
        normalBox.setOnCheckedChangeListener(this);
        examDifficultyCheckBoxMap.put(NORMAL_BOX, normalBox);
        hardBox = (CheckBox) noopsycheView.findViewById(R.id.hardBox);
        hardBox.setOnCheckedChangeListener(this);
        examDifficultyCheckBoxMap.put(HARD_BOX, hardBox);

        allNewQuestionBox = (CheckBox) noopsycheView.findViewById(R.id.allNewQuestionBox);

        allNewQuestionBox.setOnCheckedChangeListener(this);
        contraposeExamCheckBoxMap.put(NEW_QUESTION_BOX, allNewQuestionBox);
        doneQuestionBox = (CheckBox) noopsycheView.findViewById(R.id.doneQuestionBox);
        doneQuestionBox.setOnCheckedChangeListener(this);
        contraposeExamCheckBoxMap.put(DONE_QUESTION_BOX, doneQuestionBox);
        // Replaces the listener set on noopsycheView above, so a tap on the panel itself hides it
        // and never reaches onClick.
        noopsycheView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimationUtils.topVerticalHidden(noopsycheView);
            }
        });
    }

    /**
     * 更新用户选择状态
     */
    private void updateStatus(final StringBuffer userChoiceCheckBoxValue) {
        // A 500 ms timer with a 500 ms interval, so onFinish runs once about half a second later
        // and onTick does nothing.
        new CountDownTimer(500, 500) {
            public void onFinish() {
                choiceTypeText.setText(getExamType(userChoiceCheckBoxValue));
                // The maps' sizes decide this, not whether any box is checked.
                if (examPaperTypeCheckBoxMap.size() > 0 || examDifficultyCheckBoxMap.size() > 0 || contraposeExamCheckBoxMap.size() > 0) {
                    choiceView.setVisibility(View.VISIBLE);
                    editNoopsycheBtn.setText("修改");
                } else {
                    choiceView.setVisibility(View.GONE);
                    editNoopsycheBtn.setText("选择题目类型");
                }

            }

            @Override
            public void onTick(long millisUntilFinished) {

            }
        }.start();
    }

    /**
     * 得到所要选中的试题类型
     */
    private StringBuffer getExamType(StringBuffer userChoiceCheckBoxValue) {


        // Cleared first so each call rebuilds the text from the current boxes only.
        userChoiceCheckBoxValue.delete(0, userChoiceCheckBoxValue.length());

        /**
         * 试题类型提交参数
         */
        for (Map.Entry<Integer, CheckBox> entry : examPaperTypeCheckBoxMap.entrySet()) {
            // If several boxes in a group are checked, the last one iterated sets the field; a
            // group with none checked leaves its field as it was. Example: single choice, hard and
            // new-question checked give items_type "1", rank "2", type "0".
            if (entry.getValue().isChecked()) {
                userChoiceCheckBoxValue.append(entry.getValue().getText() + " ");
                items_type = entry.getKey() + "";
            }
        }

        /**
         * 试题难度提交参数
         */
        for (Map.Entry<Integer, CheckBox> entry : examDifficultyCheckBoxMap.entrySet()) {
            if (entry.getValue().isChecked()) {
                userChoiceCheckBoxValue.append(entry.getValue().getText() + " ");
                rank = entry.getKey() + "";
            }
        }
		/*
		 * 考试类型提交参数
		 */
        for (Map.Entry<Integer, CheckBox> entry : contraposeExamCheckBoxMap.entrySet()) {
            if (entry.getValue().isChecked()) {
                userChoiceCheckBoxValue.append(entry.getValue().getText() + " ");
                type = entry.getKey() + "";
            }
        }
        return userChoiceCheckBoxValue;
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        // Zeroed before the double-click guard, so even an ignored tap resets them.
        finishQuestionsTotal = 0;
        questionTotal = 0;

        if (SystemUtils.isFastDoubleClick()) {
            return;
        }
        if (vId == R.id.confirmNoopsycheBtn) {
            // Fills the three request fields as a side effect; an empty buffer means no box is
            // checked in any group.
            StringBuffer buffer = getExamType(userChoiceCheckBoxValue);
            if (buffer.length() > 0) {
                AnimationUtils.topVerticalHidden(noopsycheView);
                // updateStatus rebuilds the text again when its timer ends.
                updateStatus(userChoiceCheckBoxValue);
            } else {
                mToastManager.show(getString(R.string.choose_one));
            }
        } else if (vId == R.id.cancelNoopsycheBtn) {
            AnimationUtils.topVerticalHidden(noopsycheView);
            // The boxes stay as they are, so the request parameters follow them again.
            getExamType(userChoiceCheckBoxValue);

        } else if (vId == R.id.editNoopsycheBtn) {
            // Clears the parameters so only boxes seen by the next getExamType set them.
            items_type = null;
            rank = null;
            type = null;
            if (userChoiceCheckBoxValue.length() != 0) {
                // getExamType clears the whole buffer before refilling, so what remains here is
                // replaced on the next confirm or cancel.
                userChoiceCheckBoxValue.delete(0, userChoiceCheckBoxValue.length() - 1);
            }
            AnimationUtils.topVerticalShow(noopsycheView);

        } else if (vId == R.id.noopsycheView) {
            // 点击弹出层本身不做处理
        } else if (vId == R.id.cancleImg) {
            onBackPressed();
        } else {
            // Reached by any other view id, including the three count views; a view that is none
            // of them sends no "questionTotal".
            Intent i = new Intent();
            i.putExtra("subjectId", subjectId);
            if (vId == R.id.fifteenQuestionView) {

                i.putExtra("questionTotal", "15");
            } else if (vId == R.id.thirtyQuestionView) {

                i.putExtra("questionTotal", "30");
            } else if (vId == R.id.sixtyQuestionView) {
                i.putExtra("questionTotal", "60");
            }
            // This walk fills finishQuestionsTotal and questionTotal as a side effect. It has to
            // run before the comparison below.
            ArrayList<String> list = getChooseTrueList(listPointNode);
            // No node at any level selected.
            if (list.size() == 0) {
                mToastManager.show("请先选择章节");

            } else if (finishQuestionsTotal >= questionTotal && (type == null || type.equals("0"))) {
                mToastManager.show(getString(R.string.no_unfinish_ques));

            } else {
                // Null filter fields are put as null extras.
                i.putStringArrayListExtra("chooseList", list);
                i.putExtra("items_type", items_type);
                i.putExtra("rank", rank);
                i.putExtra("type", type);
                i.putExtra("etype", imgContext);
                startActivity(i, AnswerSheetActivity.class);
                finish();
            }
        }
    }

    /**
     * Loads the course tree on a background thread and appends it to the static listPointNode,
     * which the adapter already holds. Only a "ret" of "100" is parsed. Any other response, or a
     * null response, leaves the list as it was and goes to getWrongLoginInfo.
     */
    private void getKnowledgePoint(final String subjectId) {
        // Runs the request and parsing off the main thread; onPostExecute updates the views on the
        // main thread.
        new AsyncTask<Void, Void, List<PointNode>>() {
            private String response = null;

            @Override
            protected List<PointNode> doInBackground(Void... params) {
                // Assigns the activity field from the background thread, one map of parameters per
                // request.
                list = new ArrayList<Map<String, String>>();
                Map<String, String> map = new HashMap<String, String>();
                map.put("projectId", projectId);
                map.put("subjectId", subjectId);
                map.put("studentId", studentId);
                map.put("sessionId", sessionId);
                list.add(map);
                response = DownloadManagerTimeLong.doPost(
                        URLSet.URL_GET_KNOWLEDGE_POINT, list);
                // Logs the URL and parameters to standard output.
                System.out.println(URLSet.URL_GET_KNOWLEDGE_POINT + String.valueOf(list));
                if (response != null) {
                    try {
                        JSONObject json = new JSONObject(response);
                        // A missing "ret" or any required key below throws JSONException, which
                        // ends parsing.
                        if (json.getString("ret").equals("100")) {
                            JSONArray knowledgePointArray = json
                                    .getJSONArray("courses");
                            int length = knowledgePointArray.length();
                            for (int i = 0; i < length; i++) {

                                JSONObject knowledgePointObject = knowledgePointArray
                                        .getJSONObject(i);
                                // Fresh list per course, so each PointNode gets only its own
                                // sections.
                                listNode = new ArrayList<Node>();
                                // isNull is true for both a missing key and JSON null, so such a
                                // course keeps an empty section list.
                                if (!knowledgePointObject.isNull("childlist")) {
                                    // 二级知识点
                                    JSONArray sectionArray = knowledgePointObject
                                            .getJSONArray("childlist");
                                    for (int j = 0; j < sectionArray.length(); j++) {
                                        JSONObject sectionObject = sectionArray
                                                .getJSONObject(j);
                                        ArrayList<Node> sectionNode = new ArrayList<Node>();
                                        // 三级知识点
                                        if (!sectionObject.isNull("childlist")) {
                                            JSONArray subArray = sectionObject
                                                    .getJSONArray("childlist");
                                            for (int k = 0; k < subArray
                                                    .length(); k++) {
                                                // Stays empty when a third-level item has no child
                                                // list.
                                                ArrayList<Node> fourNode = new ArrayList<Node>();
                                                JSONObject subObject = subArray
                                                        .getJSONObject(k);
                                                // 四级知识点
                                                if (!subObject
                                                        .isNull("childlist")) {
                                                    JSONArray fourArray = subObject
                                                            .getJSONArray("childlist");
                                                    for (int l = 0; l < fourArray
                                                            .length(); l++) {
                                                        JSONObject fourObj = fourArray
                                                                .getJSONObject(l);
                                                        // Fourth-level nodes are built with a null child
                                                        // list, which is why getChooseTrueNodeList checks
                                                        // for null.
                                                        Node fourItem = new Node(
                                                                fourObj.getString("id"),
                                                                fourObj.getString("title"),
                                                                fourObj.getString("pid"),
                                                                fourObj.getString("num"),
                                                                fourObj.getString("finum"),
                                                                fourObj.getString("fanum"),
                                                                fourObj.getString("wrnum"),
                                                                null, fourObj.getString("id"));
                                                        fourNode.add(fourItem);
                                                    }
                                                }
                                                // The last argument is the section's id.
                                                Node subItem = new Node(
                                                        subObject.getString("id"),
                                                        subObject.getString("title"),
                                                        subObject.getString("pid"),
                                                        subObject.getString("num"),
                                                        subObject.getString("finum"),
                                                        subObject.getString("fanum"),
                                                        subObject.getString("wrnum"),
                                                        fourNode, sectionObject.getString("id"));
                                                sectionNode.add(subItem);
                                            }

                                        }
                                        // The last argument is the course's id.
                                        Node sectionItem = new Node(
                                                sectionObject.getString("id"),
                                                sectionObject.getString("title"),
                                                sectionObject.getString("pid"),
                                                sectionObject.getString("num"),
                                                sectionObject.getString("finum"),
                                                sectionObject.getString("fanum"),
                                                sectionObject.getString("wrnum"),
                                                sectionNode, knowledgePointObject.getString("id"));
                                        listNode.add(sectionItem);
                                    }
                                }

                                PointNode pointNode = new PointNode(
                                        knowledgePointObject.getString("id"),
                                        knowledgePointObject.getString("title"),
                                        knowledgePointObject.getString("pid"),
                                        knowledgePointObject.getString("num"),
                                        knowledgePointObject.getString("finum"),
                                        knowledgePointObject.getString("fanum"),
                                        knowledgePointObject.getString("wrnum"),
                                        listNode
                                );
                                // Appended as each course is parsed, so courses before a
                                // JSONException stay in the list even though null is returned.
                                listPointNode.add(pointNode);
                            }
                            // Returns the shared list itself, which the adapter already holds.
                            return ChoosePointNodeActivity.listPointNode;
                        }
                    } catch (JSONException e) {
                        // The stack trace is only printed; control falls through to return null.
                        e.printStackTrace();
                    }
                }
                // Any answer but ret "100" comes back null, for getWrongLoginInfo.
                return null;
            }

            @Override
            protected void onPostExecute(List<PointNode> result) {
                if (result != null) {
                    // The adapter is set only on success; on failure the list shows nothing.
                    knowledgePointList.setAdapter(mKnowledgeAdapter);
                } else {
                    // Gets the raw response, which is null if the post returned nothing.
                    getWrongLoginInfo(response);
                }
                // Dismisses the progress dialog in both outcomes.
                SystemUtils.dismissProgressDialog(mProgressDialog);
                // Opens the filter panel whether or not loading worked.
                if (imgContext.equals("1")) {
                    AnimationUtils.topVerticalShow(noopsycheView);
                }
            }

        }.execute((Void) null);
    }

    /**
     * 获取选中知识点的id列表，并累计已做题数和总题数
     */

    private ArrayList<String> getChooseTrueList(List<PointNode> list) {
        // Adds the ids of selected nodes in depth-first order and adds their counts to the
        // activity's running sums. Example: a selected course with counts 10 of 40 and a selected
        // section with 15 of 15 give two ids, finishQuestionsTotal 25 and questionTotal 55.
        ArrayList<String> stringList = new ArrayList<String>();
        int pSize = list.size();
        for (int i = 0; i < pSize; i++) {
            PointNode pointNode = list.get(i);
            if (pointNode.bSelected) {
                stringList.add(pointNode.getmId());
                // Integer.parseInt throws NumberFormatException on a non-numeric count, and
                // nothing here catches it.
                finishQuestionsTotal += Integer.parseInt(pointNode.getmFinishQuestionsTotal());
                questionTotal += Integer.parseInt(pointNode.getmKnowledgeTotal());
            }
            // Children are walked whether or not the parent is selected, so a selected parent and
            // a selected child are both counted.
            if (pointNode.getmNodeList().size() > 0) {
                getChooseTrueNodeList(pointNode.getmNodeList(), stringList);
            }
        }
        return stringList;
    }

    private void getChooseTrueNodeList(List<Node> list,
                                       ArrayList<String> stringList) {
        int pSize = list.size();
        for (int i = 0; i < pSize; i++) {
            Node node = list.get(i);
            // Same rule as the top level, for nodes at every depth below.
            if (node.bmNodeSelected) {
                stringList.add(node.getmId());
                finishQuestionsTotal += Integer.parseInt(node.getmFinishQuestionsTotal());
                questionTotal += Integer.parseInt(node.getmKnowledgeTotal());
            }
            // Fourth-level nodes have a null child list, so this check stops the walk there.
            if (node.getmNodeList() != null) {
                if (node.getmNodeList().size() > 0) {
                    getChooseTrueNodeList(node.getmNodeList(), stringList);
                }
            }
        }

    }

    @Override
    public void onBackPressed() {
        // Only calls the base behaviour; the cancel image goes through here too.
        super.onBackPressed();
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v,
                                int groupPosition, int childPosition, long id) {
        // Returning false leaves child clicks to the list's default handling.
        return false;
    }

    /**
     * Sets the group's previous box to the opposite of isChecked, then the touched box to
     * isChecked; setChecked calls onCheckedChanged again for each box whose state changes.
     */
    private void changeCheckBoxState(CompoundButton buttonView, CheckBox lastChoiceBox, boolean isChecked) {
        if (lastChoiceBox != null) {
            lastChoiceBox.setChecked(!isChecked);
        }
        buttonView.setChecked(isChecked);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Acts only while the panel's top edge is not above its parent (getTop() >= 0); otherwise
        // the change is ignored.
        if (noopsycheView.getTop() >= 0) {
            // Each box is in exactly one map, so at most one of these three blocks runs for it.
            if (examPaperTypeCheckBoxMap.containsValue(buttonView)) {
                changeCheckBoxState(buttonView, lastExamPaperTypeChooseBox, isChecked);
                lastExamPaperTypeChooseBox = (CheckBox) buttonView;
            }
            if (examDifficultyCheckBoxMap.containsValue(buttonView)) {
                changeCheckBoxState(buttonView, lastExamDifficultyChooseBox, isChecked);
                lastExamDifficultyChooseBox = (CheckBox) buttonView;
            }
            if (contraposeExamCheckBoxMap.containsValue(buttonView)) {
                changeCheckBoxState(buttonView, lastContraposeExamChooseBox, isChecked);
                lastContraposeExamChooseBox = (CheckBox) buttonView;
            }
        }
    }

    private List<PointNode> setAllSelected(List<PointNode> list,
                                             boolean selected) {
        // The new list holds the same PointNode objects, so the adapter's list sees the changed
        // flags too.
        List<PointNode> newList = new ArrayList<PointNode>();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            PointNode pointNode = list.get(i);
            pointNode.bSelected = selected;
            int csize = pointNode.getmNodeList().size();
            for (int j = 0; j < csize; j++) {
                Node node = pointNode.getmNodeList().get(j);
                node.bmNodeSelected = selected;
                // Goes three levels deep; fourth-level nodes keep their flags, which also avoids
                // their null child lists.
                int ccsize = node.getmNodeList().size();
                for (int k = 0; k < ccsize; k++) {
                    Node childNode = node.getmNodeList().get(k);
                    childNode.bmNodeSelected = selected;
                }
            }
            newList.add(pointNode);
        }
        return newList;
    }

}
