/*
 * A single-choice list of dictionary terms. setData shows each term's meaning as one row and keeps
 * the term list, so a click at a row position looks up the same term and passes its meaning and
 * code to the listener. setSelected checks the row whose meaning matches. Rows and terms stay
 * aligned because the adapter is built from one pass over the list setData received.
 */
package com.drarodor.cloud2.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.drarodor.cloud2.activity.bean.TermBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 单选列表：从字典项中选择一项，回调其名称和编码
 */
public class PickerView extends ListView {

    /**
     * Index-aligned with the adapter rows; setData replaces it with the caller's list rather than
     * a copy.
     */
    private List<TermBean> data = new ArrayList<TermBean>();
    private OnSelectListener onSelectListener;

    public interface OnSelectListener {
        void onSelect(String meaning, String code);
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setChoiceMode(CHOICE_MODE_SINGLE);
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (onSelectListener != null) {
                    // position indexes data directly, which matches the adapter only because this
                    // class adds no header views.
                    onSelectListener.onSelect(data.get(position).getMeaning(), data.get(position).getCode());
                }
            }
        });
    }

    public void setData(List<TermBean> data) {
        this.data = data;
        List<String> names = new ArrayList<String>();
        for (TermBean term : data) {
            names.add(term.getMeaning());
        }
        setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_single_choice, names));
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    /**
     * 选中名称为 meaning 的项
     */
    public void setSelected(String meaning) {
        // Every matching row is checked and scrolled to. In single-choice mode the last match
        // stays checked when meanings repeat. With no match, the current check is left unchanged.
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getMeaning().equals(meaning)) {
                setItemChecked(i, true);
                setSelection(i);
            }
        }
    }
}
