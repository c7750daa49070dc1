/*
 * Expandable list in which each group is a question and its children are that question's answer
 * options. The lists run in parallel: answerLists.get(g) holds the options of
 * questionnaires.get(g). getChildType picks one of three child layouts from the question type:
 * free-text input, radio button or checkbox. Typed text is written back into the question bean by
 * AnswerTextWatcher, while radio and checkbox states are drawn from the bean's stored choice ids.
 * focusedGroup records the last text input the user touched, so focus can be given back to it when
 * rows are rebound.
 */
package com.drarodor.cloud2.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.bean.SatisfactionAnswersBean;
import com.drarodor.cloud2.activity.bean.SatisfactionQuestionnairesBean;
import com.drarodor.cloud2.common.StringUtils2;

import java.util.List;

public class QuestionnaireAdapter extends BaseExpandableListAdapter {
	private List<SatisfactionQuestionnairesBean> questionnaires = null;
	private List<List<SatisfactionAnswersBean>> answerLists = null;
	private Context context = null;

	/**
	 * These values double as view type ids. They must stay within 0 to getChildTypeCount()-1 and
	 * match cases 0, 1 and 2 in getChildView.
	 */
	final int typeAnswerInput = 0;
	final int typeSingleChoice = 1;
	final int typeMultiChoice = 2;

	/**
	 * -1 means no text input has been touched yet.
	 */
	private int focusedGroup = -1;

	public QuestionnaireAdapter(Context context,
			List<SatisfactionQuestionnairesBean> qs,
			List<List<SatisfactionAnswersBean>> answerLists) {
		this.questionnaires = qs;
		this.answerLists = answerLists;
		this.context = context;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return answerLists.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getChildType(int groupPosition, int childPosition) {
		// With a null or empty question list, questionType stays "" and no case matches, so the
		// child is given type 0, the text input.
		String questionType = "";
		int finalType = 0;
		if (questionnaires != null && questionnaires.size() > 0)
			questionType = questionnaires.get(groupPosition).getType();
		switch (questionType) {
		case "0":// 问答题
			finalType = typeAnswerInput;
			break;
		case "1":// 单选题
			finalType = typeSingleChoice;
			break;
		case "2":// 多选题
			finalType = typeMultiChoice;
			break;
		// Types "3" and "4" add a free-text option as the last child. For example, a type "3"
		// question with 4 options gives radio buttons for children 0 to 2 and a text input for
		// child 3.
		case "3":// 单可补充
			if (getChildrenCount(groupPosition) > 0
					&& childPosition == getChildrenCount(groupPosition) - 1) {
				finalType = typeAnswerInput;
			} else {
				finalType = typeSingleChoice;
			}
			break;
		case "4":// 多可补充
			if (getChildrenCount(groupPosition) > 0
					&& childPosition == getChildrenCount(groupPosition) - 1) {
				finalType = typeAnswerInput;
			} else {
				finalType = typeMultiChoice;
			}
			break;
		}
		return finalType;
	}

	@Override
	public int getChildTypeCount() {
		// Must cover every value getChildType can return: 0, 1 and 2.
		return 3;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A null or empty outer list, or a null inner list for this group, gives zero children.
		return (answerLists != null && answerLists.size() > 0 && answerLists.get(groupPosition) != null) ? answerLists
				.get(groupPosition).size() : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return questionnaires.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return (questionnaires != null && questionnaires.size() > 0) ? questionnaires
				.size() : 0;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, so they do not follow an item when the data changes.
		return false;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		AskAnswerViewHolder askAnswerViewHolder = null;
		RadioViewHolder radioViewHolder = null;
		CheckBoxViewHolder checkBoxViewHolder = null;
		// The type is worked out before recycling so the cast of convertView's tag matches its
		// holder class. This relies on the list reusing views only within the same type declared
		// by getChildTypeCount.
		int viewType = getChildType(groupPosition, childPosition);
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			switch (viewType) {
			case 0:
				convertView = inflater.inflate(
						R.layout.item_satisfation_questionnaires_ask_and_answer,
						parent, false);
				askAnswerViewHolder = new AskAnswerViewHolder();
				askAnswerViewHolder.answerInput = (EditText) convertView
						.findViewById(R.id.et_input_answer);
				askAnswerViewHolder.askText = (TextView) convertView
						.findViewById(R.id.tv_input_ask);
				convertView.setTag(askAnswerViewHolder);

				// One watcher is attached per inflated EditText and kept for its life. It reads
				// the position tags when it fires, so it follows whichever question the view is
				// bound to at that moment.
				askAnswerViewHolder.answerInput
						.addTextChangedListener(new AnswerTextWatcher(
								askAnswerViewHolder));
				askAnswerViewHolder.answerInput
						.setOnTouchListener(new View.OnTouchListener() {

							@Override
							public boolean onTouch(View v, MotionEvent event) {
								// The group tag is set during binding. On ACTION_UP that group
								// becomes focusedGroup. Asking the parent not to intercept keeps
								// the list from taking the gesture away from the EditText, and
								// returning false lets the EditText handle the touch as usual.
								int group = (Integer) v
										.getTag(R.id.tag_questionnaires_answer_group_position);
								if (event.getAction() == MotionEvent.ACTION_UP)
									focusedGroup = group;
								v.getParent()
										.requestDisallowInterceptTouchEvent(
												true);
								return false;
							}
						});
				break;
			case 1:
				convertView = inflater
						.inflate(
								R.layout.item_satisfation_questionnaires_single_choose,
								parent, false);
				radioViewHolder = new RadioViewHolder();
				radioViewHolder.radioButton = (RadioButton) convertView
						.findViewById(R.id.rb_single_choose);
				convertView.setTag(radioViewHolder);
				break;
			case 2:
				convertView = inflater.inflate(
						R.layout.item_satisfation_questionnaires_multiple_choose,
						parent, false);
				checkBoxViewHolder = new CheckBoxViewHolder();
				checkBoxViewHolder.checkBox = (CheckBox) convertView
						.findViewById(R.id.cb_multiple_choose);
				convertView.setTag(checkBoxViewHolder);
				break;
			}
		} else {
			switch (viewType) {
			case 0:
				askAnswerViewHolder = (AskAnswerViewHolder) convertView.getTag();
				break;
			case 1:
				radioViewHolder = (RadioViewHolder) convertView.getTag();
				break;
			case 2:
				checkBoxViewHolder = (CheckBoxViewHolder) convertView.getTag();
				break;
			}
		}
		List<SatisfactionAnswersBean> answers = answerLists.get(groupPosition);
		SatisfactionQuestionnairesBean currentQuestion = questionnaires
				.get(groupPosition);
		// A question with no options returns the view without binding it.
		if (answers.size() <= 0)
			return convertView;
		SatisfactionAnswersBean chooseAnswer = answerLists.get(groupPosition)
				.get(childPosition);
		switch (viewType) {
		case 0:
			// 设置Tag，再设置答案

			askAnswerViewHolder.answerInput.setTag(
					R.id.tag_questionnaires_answer_group_position,
					groupPosition);
			askAnswerViewHolder.answerInput.setTag(
					R.id.tag_questionnaires_answer_child_position,
					childPosition);
			// setText fires afterTextChanged, which uses the tags set just above to find the
			// question to update. A blank stored answer sets "", which makes the watcher clear
			// both answerOther and answerOtherIds for that question.
			String answerOther = currentQuestion.getAnswerOther();
			if (StringUtils2.isNotBlank(answerOther)) {
				askAnswerViewHolder.answerInput.setText(answerOther);
			} else {
				askAnswerViewHolder.answerInput.setText("");
			}
			if (StringUtils2.isNotBlank(chooseAnswer.getContent())) {
				askAnswerViewHolder.askText.setText(chooseAnswer.getContent());
				askAnswerViewHolder.askText.setVisibility(View.VISIBLE);
			} else {
				askAnswerViewHolder.askText.setVisibility(View.GONE);
			}
			// Focus is dropped first and then restored only for the recorded group, with the
			// cursor placed after the last character.
			askAnswerViewHolder.answerInput.clearFocus();
			if (focusedGroup != -1 && focusedGroup == groupPosition) {
				askAnswerViewHolder.answerInput.requestFocus();
				askAnswerViewHolder.answerInput
						.setSelection(askAnswerViewHolder.answerInput.length());
			}
			break;
		case 1:
			radioViewHolder.radioButton.setText(chooseAnswer.getContent());
			// The radio is checked only when the stored choice id equals this option's answer id.
			// Otherwise it is unchecked, so a recycled view never keeps an old check.
			String choiceId = currentQuestion.getAnswerChoiceId();
			if (StringUtils2.isNotBlank(choiceId)
					&& choiceId.equals(chooseAnswer.getAnswerId()))
				radioViewHolder.radioButton.setChecked(true);
			else
				radioViewHolder.radioButton.setChecked(false);
			break;
		case 2:
			checkBoxViewHolder.checkBox.setText(chooseAnswer.getContent());
			// Stored ids are comma-separated. For example, "12,15" checks the options whose answer
			// id is 12 or 15. isCheck records a match so that every other option is explicitly
			// unchecked.
			String choiceIds = currentQuestion.getAnswerChoiceIds();
			boolean isCheck = false;
			String[] splitChoiceIds;
			if (StringUtils2.isNotBlank(choiceIds)
					&& (splitChoiceIds = choiceIds.split(",")).length > 0) {
				for (String id : splitChoiceIds) {
					if (id.equals(chooseAnswer.getAnswerId())) {
						checkBoxViewHolder.checkBox.setChecked(true);
						isCheck = true;
					}
				}
			}
			if (!isCheck)
				checkBoxViewHolder.checkBox.setChecked(false);
			break;
		}
		return convertView;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHolder viewHolder = null;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(
					R.layout.item_satisfation_questionnaires_father, parent,
					false);
			viewHolder = new GroupViewHolder();
			viewHolder.titleLayout = (RelativeLayout) convertView
					.findViewById(R.id.rl_satisfaction_title);
			viewHolder.titleText = (TextView) convertView
					.findViewById(R.id.tv_satisfaction_title);
			viewHolder.mandatoryText = (TextView) convertView
					.findViewById(R.id.tv_is_mandatory);
			viewHolder.questionText = (TextView) convertView
					.findViewById(R.id.tv_question);
			viewHolder.bottomLine = convertView.findViewById(R.id.line_bottom);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (GroupViewHolder) convertView.getTag();
		}
		// Binding is skipped when there are no questions.
		if (questionnaires.size() > 0) {
			SatisfactionQuestionnairesBean question = (SatisfactionQuestionnairesBean) getGroup(groupPosition);
			if (StringUtils2.isNotBlank(question.getContent())) {
				viewHolder.titleText.setText(question.getContent());
				viewHolder.titleLayout.setVisibility(View.VISIBLE);
			} else {
				viewHolder.titleLayout.setVisibility(View.GONE);
			}
			viewHolder.questionText.setText(question.getQuestion());
			// Free-text questions (type "0") hide the bottom divider; every other type shows it.
			if (question.getType().equals("0")) {
				viewHolder.bottomLine.setVisibility(View.GONE);
			} else {
				viewHolder.bottomLine.setVisibility(View.VISIBLE);
			}
			if (question.isMandatory()) {
				viewHolder.mandatoryText.setVisibility(View.VISIBLE);
			} else {
				viewHolder.mandatoryText.setVisibility(View.GONE);
			}

		}
		// A clickable group row takes taps on itself.
		convertView.setClickable(true);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	static class GroupViewHolder {
		RelativeLayout titleLayout;
		TextView titleText;
		TextView mandatoryText;
		TextView questionText;
		View bottomLine;
	}

	static class AskAnswerViewHolder {
		EditText answerInput;
		TextView askText;
	}

	static class CheckBoxViewHolder {
		CheckBox checkBox;
	}

	static class RadioViewHolder {
		RadioButton radioButton;
	}

	/**
	 * Saves typed text into the question bean named by the EditText's position tags.
	 */
	class AnswerTextWatcher implements TextWatcher {
		private AskAnswerViewHolder holder;

		public AnswerTextWatcher(AskAnswerViewHolder holder) {
			this.holder = holder;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable editable) {
			// Non-blank text is saved as answerOther, together with the answer id of the option at
			// the tagged child. Blank or null text clears both fields.
			int group = (Integer) holder.answerInput
					.getTag(R.id.tag_questionnaires_answer_group_position);
			int child = (Integer) holder.answerInput
					.getTag(R.id.tag_questionnaires_answer_child_position);
			if (editable != null && StringUtils2.isNotBlank(editable.toString())) {
				questionnaires.get(group).setAnswerOther(editable.toString());
				questionnaires.get(group).setAnswerOtherIds(
						answerLists.get(group).get(child).getAnswerId());
			} else {
				questionnaires.get(group).setAnswerOther("");
				questionnaires.get(group).setAnswerOtherIds("");
			}

		}

	}
}
