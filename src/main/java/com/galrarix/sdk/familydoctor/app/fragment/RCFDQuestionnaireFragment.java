/*
 * Builds a questionnaire form at run time from the JSON given to loadFirstView. Every question is
 * parsed into a QuestionDTO keyed by id, then the ids in "first" are rendered into the content
 * layout. Text, radio and checkbox questions each get their own widgets, and their listeners,
 * which get this fragment, record answers in saveObject through putDataJson. The shown map tracks
 * which ids are on screen in each layout, so a checkbox can rebuild its nested children layout
 * through loadChildView. reLoadSaveBut and doSaveQuestion consider only questions currently on
 * screen.
 */
package com.galrarix.sdk.familydoctor.app.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galrarix.lib.base.unit.RCAndroid;
import com.galrarix.sdk.familydoctor.R;
import com.galrarix.sdk.familydoctor.dto.questionnaire.QuestionDTO;
import com.galrarix.sdk.familydoctor.request.bean.BeanGetQuestionnaieDetails;
import com.galrarix.sdk.familydoctor.view.QuestionOptionListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 健康问卷：questionnaire.first 中的题先显示，多选题选中带子题的选项后显示子题；
 * 所有显示的题都有答案时才可保存
 */
public class RCFDQuestionnaireFragment extends RCFDSpecialistBaseFragment {
    JSONObject resultObject;
    /**
     * Answers keyed by question id, stored as strings; addQuestion reads a checkbox answer back as
     * comma-separated option values. It is kept across loadFirstView calls, so earlier answers are
     * restored into rebuilt widgets.
     */
    JSONObject saveObject;
    QuestionChangeListener questionChangeListener;
    private LinearLayout content;
    /**
     * All parsed questions, keyed by id in JSON order; ids in first or child_ids that are missing
     * from this map are skipped when rendering.
     */
    private final Map<String, QuestionDTO> questions = new LinkedHashMap<>();
    /** The question ids on screen, by the layout that holds each. */
    private final Map<LinearLayout, List<String>> shown = new LinkedHashMap<>();

    /**
     * The other user id is kept in the arguments and read back in onCreateView.
     */
    public static RCFDQuestionnaireFragment newInstance(String otherUserId) {
        RCFDQuestionnaireFragment fragment = new RCFDQuestionnaireFragment();
        Bundle args = new Bundle();
        args.putString("other_user", otherUserId);
        fragment.setArguments(args);
        return fragment;
    }

    public void setQuestionChangeListener(QuestionChangeListener listener) {
        questionChangeListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rc_fd_fragment_questionnaire, container, false);
        content = (LinearLayout) view.findViewById(R.id.ll_fd_questionnaire);
        mRcHandler.showLoading();
        // The questionnaire is fetched for the user passed to newInstance, with loading shown
        // first.
        request.getQuestionnaire(getArguments().getString("other_user"), new QuestionnaireDataCallback(this));
        return view;
    }

    void loadFirstView(JSONObject result) {
        // The questionnaire key must be present: optJSONObject returns null for a missing key, and
        // the next use throws NullPointerException.
        JSONObject questionnaire = result.optJSONObject("questionnaire");
        // saveObject is created only the first time, so answers given before a reload fill the
        // rebuilt widgets.
        if (saveObject == null) {
            saveObject = new JSONObject();
        }
        questions.clear();
        JSONArray array = questionnaire.optJSONArray("questions");
        // A missing questions array leaves the map empty rather than failing.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject q = array.optJSONObject(i);
            // Missing fields become empty strings through optString, so a question with no kind
            // falls to the checkbox branch in addQuestion.
            QuestionDTO question = new QuestionDTO(q.optString("question_id"), q.optString("kind"), q.optString("title"));
            JSONArray options = q.optJSONArray("options");
            for (int j = 0; options != null && j < options.length(); j++) {
                JSONObject o = options.optJSONObject(j);
                JSONArray children = o.optJSONArray("child_ids");
                // An option without child_ids gets a zero-length array, which addQuestion treats
                // as having no sub-questions.
                String[] childIds = new String[children == null ? 0 : children.length()];
                for (int k = 0; k < childIds.length; k++) {
                    childIds[k] = children.optString(k);
                }
                // optInt gives 0 for a missing value.
                question.getOptions().add(new QuestionDTO.Option(o.optInt("value"), o.optString("text"), childIds));
            }
            questions.put(question.getQuestionId(), question);
        }
        JSONArray first = questionnaire.optJSONArray("first");
        String[] firstIds = new String[first == null ? 0 : first.length()];
        for (int i = 0; i < firstIds.length; i++) {
            firstIds[i] = first.optString(i);
        }
        // shown is cleared before rendering, so ids from a previous load no longer count toward
        // completeness.
        shown.clear();
        loadChildView(content, firstIds);
        // This runs after rendering, so the save state matches the questions just shown.
        reLoadSaveBut();
    }

    /** Shows the questions in container in place of those it held. */
    void loadChildView(LinearLayout container, String[] ids) {
        // forget must run before the views are removed, because it finds nested layouts by walking
        // up their parents to container; after removeAllViews those links are gone.
        forget(container);
        container.removeAllViews();
        List<String> held = new ArrayList<>();
        for (String id : ids) {
            // Unknown ids are neither rendered nor tracked, so they never block saving.
            QuestionDTO question = questions.get(id);
            if (question != null) {
                held.add(id);
                addQuestion(container, question);
            }
        }
        // The entry is recorded even when empty and replaces any earlier entry for this layout.
        shown.put(container, held);
    }

    /** Drops container and the child layouts inside it from the questions on screen. */
    private void forget(LinearLayout container) {
        shown.remove(container);
        // The loop runs over a copy of the keys because entries are removed inside it.
        for (LinearLayout inner : new ArrayList<>(shown.keySet())) {
            for (ViewGroup parent = (ViewGroup) inner.getParent(); parent != null;
                 parent = parent.getParent() instanceof ViewGroup ? (ViewGroup) parent.getParent() : null) {
                if (parent == container) {
                    shown.remove(inner);
                    break;
                }
            }
        }
    }

    private void addQuestion(LinearLayout container, final QuestionDTO question) {
        // 8dp is converted to pixels for this device: titles get 8dp above and 4dp below, and
        // nested children get a 16dp left indent.
        int padding = RCAndroid.dip2px(mActivity, 8);
        TextView title = new TextView(mActivity);
        title.setText(question.getTitle());
        title.setTextColor(Color.parseColor("#333333"));
        title.setPadding(0, padding, 0, padding / 2);
        container.addView(title);
        // The saved answer, or null; with a null fallback, optString returns null only when the
        // key is absent.
        String saved = saveObject.optString(question.getQuestionId(), null);
        // The kind must match exactly; anything other than text or radio, including an empty kind,
        // is rendered as checkboxes.
        if ("text".equals(question.getKind())) {
            EditText edit = new EditText(mActivity);
            edit.setTag(question.getQuestionId());
            if (saved != null) {
                edit.setText(saved);
            }
            edit.addTextChangedListener(new QuestionnaireTextWatcher(this, question));
            container.addView(edit);
        } else if ("radio".equals(question.getKind())) {
            RadioGroup group = new RadioGroup(mActivity);
            final QuestionOptionListener listener = new QuestionnaireOptionListener(this, question);
            for (int i = 0; i < question.getOptions().size(); i++) {
                final QuestionDTO.Option option = question.getOptions().get(i);
                RadioButton button = new RadioButton(mActivity);
                button.setText(option.getText());
                // Option tags are the id and the value, e.g. q1_2 for option value 2 of question
                // q1.
                button.setTag(question.getQuestionId() + "_" + option.getValue());
                group.addView(button);
                // setChecked runs before the listener is attached, so restoring a saved answer
                // neither reports a change nor writes the answer again.
                button.setChecked(saved != null && saved.equals(String.valueOf(option.getValue())));
                final int index = i;
                button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton view, boolean checked) {
                        // Only the newly checked button reports. When the group unchecks the old
                        // button, its false event is ignored, so a new choice sends exactly one
                        // value.
                        if (checked) {
                            List<Integer> values = new ArrayList<>();
                            values.add(option.getValue());
                            listener.onClick(view, index, values);
                        }
                    }
                });
            }
            container.addView(group);
        } else {
            final LinearLayout boxes = new LinearLayout(mActivity);
            boxes.setOrientation(LinearLayout.VERTICAL);
            final LinearLayout children = new LinearLayout(mActivity);
            children.setOrientation(LinearLayout.VERTICAL);
            children.setPadding(padding * 2, 0, 0, 0);
            final QuestionOptionListener listener = new QuestionnaireCheckboxListener(this, question, children);
            // Saved values are split on commas and compared as strings, so option value 3 matches
            // "1,3" but not "13".
            final List<String> savedValues = saved == null ? new ArrayList<String>() : Arrays.asList(saved.split(","));
            // Options go in boxes and sub-questions in children below them, so rebuilding children
            // never touches the checkboxes.
            container.addView(boxes);
            container.addView(children);
            for (int i = 0; i < question.getOptions().size(); i++) {
                QuestionDTO.Option option = question.getOptions().get(i);
                CheckBox box = new CheckBox(mActivity);
                box.setText(option.getText());
                box.setTag(question.getQuestionId() + "_" + option.getValue());
                box.setChecked(savedValues.contains(String.valueOf(option.getValue())));
                // A saved check on an option with sub-questions renders them at once, before any
                // listener is attached.
                if (box.isChecked() && option.getChildIds().length > 0) {
                    loadChildView(children, option.getChildIds());
                }
                boxes.addView(box);
                final int index = i;
                box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton view, boolean checked) {
                        // Each change re-reads all boxes in order and passes every checked value,
                        // e.g. options 1 and 3 checked gives [1, 3], while index names the box
                        // that changed; this depends on boxes holding exactly one CheckBox per
                        // option, in option order.
                        List<Integer> values = new ArrayList<>();
                        for (int j = 0; j < boxes.getChildCount(); j++) {
                            if (((CheckBox) boxes.getChildAt(j)).isChecked()) {
                                values.add(question.getOptions().get(j).getValue());
                            }
                        }
                        listener.onClick(view, index, values);
                    }
                });
            }
        }
    }

    void putDataJson(String questionId, String value) {
        try {
            // The JSONException is rethrown unchecked; with a String value, put fails here only
            // for a null question id.
            saveObject.put(questionId, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Save is possible once every question on screen has an answer. */
    void reLoadSaveBut() {
        // Starts true, so with no questions on screen saving is allowed. Each visible id without a
        // saved key turns it false, and an empty-string answer still counts as given.
        boolean complete = true;
        for (List<String> ids : shown.values()) {
            for (String id : ids) {
                complete &= saveObject.optString(id, null) != null;
            }
        }
        // Without a listener the state is computed but not reported, so set the listener before
        // loadFirstView to receive the first state.
        if (questionChangeListener != null) {
            questionChangeListener.onSaveStateChanged(complete);
        }
    }

    /** Sends the answers of the questions on screen. */
    public void doSaveQuestion(String otherUserId) {
        // Only visible questions are sent, so kept answers to sub-questions of an unchecked option
        // are left out; a visible id with no answer is sent as an empty string.
        JSONObject answer = new JSONObject();
        try {
            for (List<String> ids : shown.values()) {
                for (String id : ids) {
                    answer.put(id, saveObject.optString(id));
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        BeanGetQuestionnaieDetails bean = new BeanGetQuestionnaieDetails();
        bean.answer = answer.toString();
        bean.other_user = otherUserId;
        // The publish time is the current time in epoch milliseconds, as a string.
        bean.publicsh_time = String.valueOf(System.currentTimeMillis());
        mRcHandler.showLoading();
        request.submitQuestionnaire(bean, new QuestionnaireSubmitListener(this));
    }
}
