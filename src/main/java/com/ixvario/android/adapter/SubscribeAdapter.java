/*
 * Lists subscription cards, each row showing a card name and its price on a button. All state
 * lives in static fields. getInstance overwrites the handler, activity, context and list on every
 * call but creates the adapter only once, so every caller shares one instance bound to the latest
 * activity. Tapping a row's button stores the chosen card in the activity's cardEntity field. It
 * then posts a message to the handler with arg1 set to 2 and arg2 set to the row position.
 */
package com.ixvario.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.ixvario.android.R;
import com.ixvario.android.activity.SubscribeActivity;
import com.ixvario.android.entity.CardEntity;

import java.util.List;

public class SubscribeAdapter extends BaseAdapter {

    private static final String TAG = "SubscribeAdapter";
    private static List<CardEntity> cardList;
    /**
     * Overwritten with each bound row's card; the click listener reads cardList by position
     * instead, so later binds do not change which card a tap selects.
     */
    private static CardEntity cardEntity;
    private static Context context;
    private static SubscribeAdapter subscribeAdapter = null;
    private static SubscribeActivity subscribeActivity = null;
    public static Handler handler = null;

    /**
     * Must run before the adapter is shown, because getView and its click listener rely on the
     * static context, cardList, handler and subscribeActivity set here.
     */
    public static SubscribeAdapter getInstance(SubscribeActivity act,
                                               List<CardEntity> cardList, Handler handler) {
        SubscribeAdapter.handler = handler;
        subscribeActivity = act;
        context = act;
        SubscribeAdapter.cardList = cardList;
        if (subscribeAdapter == null) {
            subscribeAdapter = new SubscribeAdapter();
        }
        return subscribeAdapter;
    }

    /**
     * The list is static, so this changes the rows of the one shared instance for every caller.
     */
    public void setcardList(List<CardEntity> cardList) {

        SubscribeAdapter.cardList = cardList;
    }

    @Override
    public int getCount() {
        return cardList == null ? 0 : cardList.size();
    }

    @Override
    public Object getItem(int position) {
        return cardList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.subscribe_list_item, null);
            holder = new ViewHolder();
            holder.subscribe_time = (TextView) convertView
                    .findViewById(R.id.subscribe_time);
            holder.subscribe_button = (Button) convertView
                    .findViewById(R.id.subscribe_list_button);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        cardEntity = cardList.get(position);
        // A null entry skips binding, so a recycled row keeps the text and listener of whatever
        // card it last showed.
        if (cardEntity != null) {
            holder.subscribe_time.setText("畅听" + cardEntity.getCname());
            holder.subscribe_button.setText(cardEntity.getValue() + "元");
            holder.subscribe_button.setTextColor(Color.WHITE);

            holder.subscribe_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The activity field is set before the message is queued, so it already holds
                    // the chosen card when the handler processes the message.
                    subscribeActivity.cardEntity = cardList.get(position);
                    Message msg = handler.obtainMessage();
                    // For the first card, the message carries arg1 2 and arg2 0.
                    msg.arg1 = 2;
                    msg.arg2 = position;
                    msg.sendToTarget();

                }
            });

        }
        return convertView;
    }

    class ViewHolder {
        TextView subscribe_time;
        Button subscribe_button;
    }
}
