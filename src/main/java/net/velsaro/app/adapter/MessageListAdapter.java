/*
 * Binds a list of Message2 records to message_item rows, choosing for each message which of the
 * accept, reject and detail buttons show and whether the unread mark is drawn. getView reuses rows
 * through a Holder stored as the view's tag, resets the reused row, applies the read and type
 * rules, then fills the text and loads the head image with xUtils. Accept and reject taps go
 * through ClickEvent to the OnClickListener given to setOnClickListener, carrying the position, an
 * action code and the message type. Detail taps go to the ListItemClickVoice given at
 * construction. Item ids are message ids, not positions.
 */
package net.velsaro.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import net.tortavia.app.myinterface.ListItemClickVoice;
import net.velsaro.app.bean.Message2;

import org.xutils.image.ImageOptions;
import org.xutils.x;

import yx.nianjia.com.cn.R;

public class MessageListAdapter extends BaseAdapter {

  private List<Message2> listItems;
  private ListItemClickVoice listItemClickVoice;
  private Context context;
  /**
   * Receives accept and reject taps. It stays null until setOnClickListener is called, and
   * ClickEvent drops taps while it is null.
   */
  private net.velsaro.app.adapter.MessageListAdapter.OnClickListener mListener = null;
  /**
   * Built once per adapter and shared by every row's head image load: rounded corners of radius
   * 10, with img_head shown when loading fails.
   */
  private ImageOptions imageOptionsHead;

  /**
   * Can be called at any time, even after rows are bound, because ClickEvent reads mListener when
   * the tap happens rather than when the row is bound.
   */
  public void setOnClickListener(net.velsaro.app.adapter.MessageListAdapter.OnClickListener l) {
    this.mListener = l;
  }

  /** A list whose rows' detail button opens the row as a tap on the row does. */
  public MessageListAdapter(Context context, List<Message2> listItems) {
    // The default handler turns a detail tap into an item click on the enclosing AdapterView. The
    // row view's parent must be that AdapterView or the cast fails, and the position and id are
    // looked up from the row at tap time.
    this(context, listItems, new ListItemClickVoice() {
      @Override
      public void onClickVoic(View view, int position, int id) {
        android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view.getParent();
        list.performItemClick(view, list.getPositionForView(view), list.getItemIdAtPosition(list.getPositionForView(view)));
      }
    });
  }

  public MessageListAdapter(Context context, List<Message2> listItems,
                            ListItemClickVoice listItemClickVoice) {
    this.context = context;
    this.listItems = listItems;
    this.listItemClickVoice = listItemClickVoice;
    imageOptionsHead = new ImageOptions.Builder()
            .setRadius(10)
            .setFailureDrawableId(R.drawable.img_head)
            .build();
  }

  @Override
  public int getCount() {
    // No null check, so listItems must be non-null for the adapter to be used.
    return listItems.size();
  }

  @Override
  public Message2 getItem(int position) {
    return listItems.get(position);
  }

  /**
   * Linear search by message id that returns the first match, or null when no message has that id.
   */
  public Message2 getItemFromID(int MessageID) {
    for (Message2 item : listItems)
      if (item.getId() == MessageID)
        return item;
    return null;
  }

  @Override
  public long getItemId(int position) {
    // Returns the message's own id, so a message with id 57 at position 0 yields 57. This is the
    // id the default detail handler passes on to performItemClick.
    return getItem(position).getId();
  }

  @SuppressLint("ViewHolder")
  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    Holder holder = null;
    Message2 mf = listItems.get(position);
    // On a row's first use, it inflates with the parent for layout params but does not attach,
    // because the list adds the row itself. It then looks up each child once and caches it in the
    // Holder tag.
    if (convertView == null) {
      holder = new Holder();
      convertView = LayoutInflater.from(context).inflate(
              R.layout.message_item, parent, false);

      holder.message_btn_detail = (Button) convertView
              .findViewById(R.id.message_btn_detail);

      holder.tvAction = (TextView) convertView
              .findViewById(R.id.message_tv_status);

      holder.linear_buildtime = (LinearLayout) convertView
              .findViewById(R.id.linear_buildtime);

      holder.linear_personnumber = (LinearLayout) convertView
              .findViewById(R.id.linear_personnumber);

      holder.linear_personphone = (LinearLayout) convertView
              .findViewById(R.id.linear_personphone);

      holder.message_tv_person_buildtime = (TextView) convertView
              .findViewById(R.id.message_tv_person_buildtime);

      holder.message_tv_personnumber = (TextView) convertView
              .findViewById(R.id.message_tv_personnumber);

      holder.message_tv_personphone = (TextView) convertView
              .findViewById(R.id.message_tv_personphone);

      holder.message_btn_accept = (Button) convertView
              .findViewById(R.id.message_btn_accept);

      holder.message_tv_content = (TextView) convertView
              .findViewById(R.id.message_tv_content);

      holder.message_tv_time = (TextView) convertView
              .findViewById(R.id.message_tv_time);

      holder.message_tv_name = (TextView) convertView
              .findViewById(R.id.message_tv_name);

      holder.imagerMark = (ImageView) convertView
              .findViewById(R.id.messageicon);

      holder.message_head = (ImageView) convertView
              .findViewById(R.id.message_head);

      holder.message_btn_reject = (Button) convertView
              .findViewById(R.id.message_btn_reject);

      convertView.setTag(holder);

    } else {
      holder = (Holder) convertView.getTag();
    }
    // A recycled row keeps the state of the message it showed before, so every
    // bind resets both buttons, the status text and the mark before the per-type rules run.
    holder.message_btn_accept.setVisibility(View.GONE);
    holder.message_btn_reject.setVisibility(View.GONE);
    // 显示内容强制清空一下
    holder.tvAction.setText("");
    // Selected with the messagenew background is the unread look; the read check below clears
    // both.
    holder.imagerMark.setSelected(true);
    holder.message_btn_detail.setVisibility(View.VISIBLE);
    //初始值
    holder.imagerMark.setBackgroundResource(R.drawable.messagenew);
    //已读状态
    if(mf.getRead() == 1){
      holder.imagerMark.setSelected(false);
      holder.imagerMark.setBackgroundResource(0);
    }
    // Types 100 and 300 show accept and reject and hide detail only while unread; once read they
    // keep the detail button. Any type not listed keeps the reset state: detail visible, accept
    // and reject hidden.
    switch (mf.getType())
      {
        case 100:

          if ( mf.getRead() != 1 ) {
            holder.message_btn_accept.setVisibility(View.VISIBLE);
            holder.message_btn_reject.setVisibility(View.VISIBLE);
            holder.message_btn_detail.setVisibility(View.GONE);
          }
          break;

        case 101:
          if ( mf.getRead() == 1 ) {
            holder.imagerMark.setSelected(false);
            holder.imagerMark.setBackgroundResource(0);

          }
          holder.message_btn_detail.setVisibility(View.VISIBLE);
          break;

        case 300:

          if ( mf.getRead() != 1 ) {
            holder.message_btn_accept.setVisibility(View.VISIBLE);
            holder.message_btn_reject.setVisibility(View.VISIBLE);
            holder.message_btn_detail.setVisibility(View.GONE);
          }
          break;

        case 301:
          if ( mf.getRead() == 1 ) {
            holder.imagerMark.setSelected(false);
            holder.imagerMark.setBackgroundResource(0);

          }
          holder.message_btn_detail.setVisibility(View.VISIBLE);
          break;

        case 302:
          if ( mf.getRead() == 1 ) {
            holder.imagerMark.setSelected(false);
            holder.imagerMark.setBackgroundResource(0);

          }
          holder.message_btn_detail.setVisibility(View.VISIBLE);
          break;
      }

      // 2 = accept, 3 = reject
      holder.message_btn_accept.setOnClickListener(new ClickEvent(position, 2, mf.getType()));
              holder.message_btn_reject.setOnClickListener(new ClickEvent(position, 3, mf.getType()));

      holder.message_tv_personphone.setText(mf.getMessagePhone());
      holder.message_tv_time.setText(mf.getFamilyBuildTime());
      holder.message_tv_content.setText(mf.getBody());
      holder.message_tv_name.setText(mf.getMessageName());

      // Loads the head image through xUtils with the shared rounded options.
      x.image().bind(holder.message_head,mf.getMessageHead(),imageOptionsHead);

      holder.message_btn_detail.setTag(position);
      // Captured so the detail handler passes the whole row, not the button, to onClickVoic. The
      // default handler needs the row because it looks up the row's parent and position.
      final View view = convertView;
      holder.message_btn_detail.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          int index = (Integer) v.getTag();
          // Passes the position captured at bind time and a fixed id of 0.
          listItemClickVoice.onClickVoic(view,position,0);
        }
      });

    return convertView;
  }

  /**
   * Caches a row's child views so that rebinding a recycled row skips the findViewById lookups.
   */
  class Holder {
    ImageView message_head;
    TextView message_tv_name;
    TextView message_tv_content;
    LinearLayout linear_buildtime;
    LinearLayout linear_personnumber;
    LinearLayout linear_personphone;
    TextView message_tv_time;
    TextView message_tv_person_buildtime;
    TextView message_tv_personnumber;
    TextView message_tv_personphone;
    Button message_btn_accept;
    Button message_btn_detail;
    TextView tvAction;
    ImageView imagerMark;
    Button message_btn_reject;
  }

  /**
   * Carries the row's position, the action code and the message type as fixed at bind time. A new
   * instance is made for each button on every bind.
   */
  class ClickEvent implements View.OnClickListener {
    private int position;
    private int action;
    private int msgType;
    ClickEvent(int pos, int action, int msgType) {
      this.position = pos;
      this.action = action;
      this.msgType = msgType;
    }
    @Override
    public void onClick(View view) {
      if (null != mListener) {
        mListener.onBtnClick(position, action,msgType);
      }
    }
  }

  /**
   * Callback for accept and reject: pos is the list position, action is the code set in getView,
   * and msgtype is the message's type.
   */
  public interface OnClickListener {
    // message 被点击了
    public void onBtnClick(int pos, int action,int msgtype);
  }
}
