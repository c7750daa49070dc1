/*
 * Lists visit cards with their number, type name and hospital, highlights the default card, and
 * offers a button that opens a code image for the card number. Rows reuse a holder kept in the
 * view tag. Each bind sets the background and a new button listener. The code format is read per
 * hospital from AppPrefs at bind time. It decides which display activity starts and which sizes it
 * gets, and the sizes come from the stored display width.
 */
package com.drarodor.cloud2.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.bean.VisitCardBean;
import com.drarodor.cloud2.activity.medicalwisdom.ExamSettlementCodeImageDisplayActivity;
import com.drarodor.cloud2.activity.personalcenter.VisitCardCodeImageDisplayActivity;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.storage.AppPrefs;

import java.util.List;

public class VisitCardAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<VisitCardBean> cards;
    private Context context;

    public VisitCardAdapter(Context context, List<VisitCardBean> cards) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.cards = cards;
    }

    @Override
    public int getCount() {
        return (cards == null || cards.size() <= 0) ?
                0 : cards.size();
    }

    @Override
    public Object getItem(int position) {
        return getCard(position);
    }

    public VisitCardBean getCard(int position) {
        // Null or empty lists give null; otherwise this returns the card at that index.
        return (cards == null || cards.size() <= 0) ?
                null : cards.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VisitCardViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.visit_card_item, null);
            viewHolder = new VisitCardViewHolder();
            viewHolder.cardNumView = (TextView) convertView.findViewById(R.id.tv_card_num);
            viewHolder.cardTypeView = (TextView) convertView.findViewById(R.id.tv_card_type);
            viewHolder.qrButton = (Button) convertView.findViewById(R.id.btn_show_qrcode);
            viewHolder.hospitalView = (TextView) convertView.findViewById(R.id.tv_card_hospital);
            viewHolder.itemLayout = (LinearLayout) convertView.findViewById(R.id.layout_item);
            convertView.setTag(viewHolder);
        }
        viewHolder = (VisitCardViewHolder) convertView.getTag();
        VisitCardBean card = getCard(position);
        viewHolder.cardNumView.setText(card.getCardNum());
        viewHolder.cardTypeView.setText(card.getCardTypeName());//就诊卡类型名称
        viewHolder.hospitalView.setText(card.getHosName());
        String ctrlFlag = card.getDefaultFlag();
        // Only a default flag of exactly 1 gets the chosen background; a blank or any other value
        // gets the unchosen one. The background is set on every bind, so recycled rows do not keep
        // an old highlight.
        if (StringUtils2.isNotBlank(ctrlFlag) && ctrlFlag.equals("1")) {
            viewHolder.itemLayout.setBackgroundResource(R.drawable.bg_visitcard_choose);
        } else {
            viewHolder.itemLayout.setBackgroundResource(R.drawable.bg_visitcard_unchoose);
        }
        final String cardNum = card.getCardNum(); //就诊卡图像所要显示的码值
        // Scoped by the card's hosId, with empty as the default. It is read now, so a change in
        // prefs after binding takes effect only on the next bind.
        final String barcodeType = AppPrefs.getScopedString("HOS_CARD_BARCODE_TYPE", card.getHosId(), ""); //就诊卡条形码类型
        viewHolder.qrButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank card number makes the button do nothing.
                if (StringUtils2.isNotBlank(cardNum)) {
                    // Type 1 opens VisitCardCodeImageDisplayActivity with two sizes of half the
                    // display width and 1.5f. Any other value, empty included, opens
                    // ExamSettlementCodeImageDisplayActivity with two thirds and one fifth of the
                    // width and 2.0f. With the default width of 480 that gives 240 and 240, or 320
                    // and 96.
                    if (!TextUtils.isEmpty(barcodeType) && barcodeType.equals("1")) {//条形码
                        //跳转获取就诊卡条形码界面
                        VisitCardCodeImageDisplayActivity.start(context, cardNum, barcodeType,
                                AppPrefs.getInt("displayWidth", 480)/2,
                                AppPrefs.getInt("displayWidth", 480)/2,
                                1.5f
                                );
                    } else {//二维码
                        //跳转获取就诊卡二维码界面
                        ExamSettlementCodeImageDisplayActivity.start(context, cardNum, barcodeType,
                                AppPrefs.getInt("displayWidth", 480)*2/3,
                                AppPrefs.getInt("displayWidth", 480)/5,
                                2.0f);
                    }
                }
            }
        });
        return convertView;
    }

    class VisitCardViewHolder {
        TextView cardNumView;
        TextView cardTypeView;
        TextView hospitalView;//所属医院
        Button qrButton;
        LinearLayout itemLayout;
    }
}
