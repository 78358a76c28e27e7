/*
 * Dialog shown before a locked comic part that offers three paths: wait out a countdown to read
 * for free, pay with daodan and presenter balance, or open the VIP order screen. The constructor
 * parses the price strings and sets isOver when the balance covers the part price. It also
 * restores the auto-buy checkbox from the database. setTimer then starts the countdown, which
 * finally turns the wait button into a read button that posts an EventBus event. Two flags drive
 * the layout: isdown toggles between the wait view and the payment view, and timerClick marks that
 * the wait option was chosen, so cancel and Back step back instead of closing. dismiss finishes
 * the host Activity and cancels the countdown.
 */
package com.android.comicsisland.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.comicsisland.activity.pay.OrderVipActivity;
import com.android.comicsisland.db.DatabaseOperator;
import com.android.comicsisland.preferences.PrefsUtils;
import com.android.comicsisland.utils.AutoBuyStore;
import com.android.comicsisland.utils.ComicConfigUtils;
import com.android.comicsisland.utils.DateUtils;
import com.android.comicsisland.utils.DensityUtils;
import com.android.comicsisland.utils.LogUtils2;
import com.comics.hotoon.oversea.R;

import de.greenrobot.event.EventBus;

public class VipWaitDialog extends VipDialog implements
             View.OnClickListener {

  private ImageView cancle;
  private TextView orderInfo;
  private TextView overMoney;
  private TextView orderPay;

  /**
   * Config key checked in initView; when the check returns true, the auto-buy checkbox is hidden
   * and the stored auto_buy_next_part preference is forced to false.
   */
  public static final String AUTO_BUY_NEXT = "zdgmxyz";
  private TextView notice;

  /**
   * True when over plus presenter is at least the part price; returned by getType.
   */
  private boolean isOver = false;
  /**
   * Prices and balances arrive as decimal strings and are shown multiplied by 100 and truncated to
   * ints.
   */
  private String partPrice;
  private String over;
  private String presenter;
  private String sourceprice;

  private TextView more;
  private TextView openVip;

  /**
   * When false, the openVip button is hidden.
   */
  private boolean showvip;

  private CountDownTimer timer;

  private Context context;

  private CheckBox checkBox;
  private RelativeLayout vipLayout;
  private RelativeLayout waitlayout;
  /**
   * Expanded state toggled by setMoreClick: true shows the payment layout, false the wait layout.
   */
  private boolean isdown = false;
  private TextView btnmore, btnwait;
  private ImageView vipwaitimage;
  private TextView price, sourceText;
  /**
   * Set when the wait button is tapped; while true, cancel and Back return to the wait screen
   * instead of dismissing.
   */
  private boolean timerClick = false;
  /**
   * Milliseconds left in the countdown, updated on each tick.
   */
  private int waitTimes = 0;
  private View.OnClickListener onClickListener;
  /**
   * bookid is passed to OrderVipActivity; bigbookid is the key for the auto-buy setting.
   */
  private String bookid = "0";
  private String bigbookid = "0";

  private DatabaseOperator dbOperator;

  /**
   * The database is opened before initView because initView reads and writes the auto-buy state
   * through AutoBuyStore.
   */
  public VipWaitDialog(Context context, String partPrice, String over,
                         String presenter, String sourceprice, boolean showvip, String bookid,String bigbookid) {

    super(context, R.style.CommonDialog);
    dbOperator = DatabaseOperator.getInstance(context);
    dbOperator.open();
    this.context = context;

    this.partPrice = partPrice;
    this.over = over;
    this.presenter = presenter;
    this.sourceprice = sourceprice;
    this.showvip = showvip;
    this.bookid = bookid;
    this.bigbookid = bigbookid;
    initView();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  private void initView() {

    View v = LayoutInflater.from(getContext()).inflate(R.layout.dialog_wait_part,
            null);
    vipwaitimage = (ImageView) v.findViewById(R.id.vipwaitimage);
    btnwait = (TextView) v.findViewById(R.id.vipwait);
    btnwait.setOnClickListener(this);
    btnmore = (TextView) v.findViewById(R.id.btnmore);
    btnmore.setOnClickListener(new MoreItemClickListener());
    waitlayout = (RelativeLayout) v.findViewById(R.id.waitLayout);

    vipLayout = (RelativeLayout) v.findViewById(R.id.vipLayout);

    more = (TextView) v.findViewById(R.id.more);

    ComicConfigUtils.isNotInShowGameList(context, "kqplgm");
    // The more link is shown only when this config check for "kqplgm" returns true.
    if(!ComicConfigUtils.isNotInShowGameList(context,"kqplgm")){
      more.setVisibility(View.GONE);
    } else {
      more.setVisibility(View.VISIBLE);
    }

    price = (TextView) v.findViewById(R.id.price);
    overMoney = (TextView) v.findViewById(R.id.over);
    sourceText = (TextView) v.findViewById(R.id.sourceprice);

    checkBox = (CheckBox) v.findViewById(R.id.checkBox);

    openVip = (TextView) v.findViewById(R.id.openVip);

    cancle = (ImageView) v.findViewById(R.id.cancle);
    orderInfo = (TextView) v.findViewById(R.id.orderInfo);
    notice = (TextView) v.findViewById(R.id.notice);

    orderPay = (TextView) v.findViewById(R.id.buy);

    if (ComicConfigUtils.isNotInShowGameList(context, AUTO_BUY_NEXT)) {
      checkBox.setVisibility(View.GONE);
      PrefsUtils.putValue(context, "com.android.comicsisland",
              "auto_buy_next_part",
              Boolean.valueOf(false));

    } else {
      checkBox.setVisibility(View.VISIBLE);
    }
    cancle.setOnClickListener(this);

    openVip.setOnClickListener(this);

    if (!showvip) {
      openVip.setVisibility(View.GONE);
    }

    // Empty or null strings count as 0; other non-numeric text makes parseFloat throw
    // NumberFormatException.
    float source = TextUtils.isEmpty(sourceprice) ? 0 : Float
            .parseFloat(sourceprice);

    float sign = TextUtils.isEmpty(partPrice) ? 0 : Float
            .parseFloat(partPrice);

    float overDaodan = TextUtils.isEmpty(over) ? 0 : Float
            .parseFloat(over);

    float presenterPrice = TextUtils.isEmpty(presenter) ? 0
            : Float.parseFloat(presenter);

    Drawable dail;
    // Hides the struck-through original price when it equals the part price; its text is still set
    // below.
    if (source == sign) {
      sourceText.setVisibility(View.GONE);
    }
    sourceText
            .setText(String.format(context.getString(R.string.part_source_price),
                    ((int) (source * 100)) + ""));

    sourceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

    price.setText(((int) (sign * 100)) + "");

    // Example: over "0.25", presenter "0.25", part price "0.5": 0.5 >= 0.5, so isOver is true and
    // the happy icon shows; 25 is not above 50, so the button uses the daodan_buy text. With
    // presenter "0.75", 75 > 50 and the button uses mhjun_buy instead.
    if (overDaodan + presenterPrice >= sign) {

      isOver = true;
      dail = context.getResources().getDrawable(R.drawable.daodan_happy);
      dail.setBounds(0, 0, dail.getMinimumWidth(), dail.getMinimumHeight());
      price.setCompoundDrawables(dail, null, null, null);
      price.setCompoundDrawablePadding(DensityUtils.dip2px(context,3));
      if ((int) (presenterPrice * 100) > (int) (sign * 100)) {
        orderPay.setText(context.getString(R.string.mhjun_buy));
      } else {
        orderPay.setText(context.getString(R.string.daodan_buy));
      }
    } else {
      // Short balance: sad icon and a recharge label on the buy button.
      isOver = false;
      dail = context.getResources().getDrawable(R.drawable.daodan_cry);
      dail.setBounds(0, 0, dail.getMinimumWidth(), dail.getMinimumHeight());
      price.setCompoundDrawables(dail, null, null, null);
      price.setCompoundDrawablePadding(DensityUtils.dip2px(context,3));
      orderPay.setText(context.getString(R.string.recharge));
    }

    // Starts with the balance line hidden; setMoreClick shows it when the payment view is
    // expanded.
    setBalance(false, overDaodan, presenterPrice, sign);

    super.setContentView(v);

    AutoBuyStore autoBuy=new AutoBuyStore(dbOperator);
    // The checkbox reflects the stored state for bigbookid, and each toggle is written back at
    // once.
    boolean isAutoOpen=autoBuy.isAutoBuyOpen(bigbookid);

    checkBox.setChecked(isAutoOpen);
    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

      @Override
      public void onCheckedChanged(CompoundButton buttonView,
                                   boolean isChecked) {
        autoBuy.setAutoBuyOpen(isChecked,bigbookid);
      }
    });

    // Runs last so its config-driven visibility overrides the defaults set above.
    setView();
  }

  /**
   * Hides the balance line unless visible is true and the combined balance covers sign; all values
   * are decimal amounts shown times 100.
   */
  public void setBalance(boolean visible, float overDaodan,
                         float presenterPrice, float sign) {

    if (overMoney != null) {

      if (!visible) {
        overMoney.setVisibility(View.GONE);
      } else {

        if (overDaodan + presenterPrice >= sign) {

          overMoney.setVisibility(View.VISIBLE);

          if (presenterPrice == 0) {
            overMoney.setText(String.format(
                    context.getString(R.string.over_money_1),
                    (int) (overDaodan * 100)));
          } else {

            overMoney.setText(String.format(
                    context.getString(R.string.over_money),
                    (int) (overDaodan * 100),
                    (int) (presenterPrice * 100)));
          }

          // This result replaces the text set just above: the presenter balance is shown when it
          // exceeds the price after truncation, otherwise the daodan balance.
          if ((int) (presenterPrice * 100) > (int) (sign * 100)) {

            overMoney.setText(String.format(
                    context.getString(R.string.over_manhuajuan),
                    (int) (presenterPrice * 100)));
          } else {

            overMoney.setText(String.format(
                    context.getString(R.string.over_daodan),
                    (int) (overDaodan * 100)));

          }

        } else {
          overMoney.setVisibility(View.GONE);
        }

      }
    }
  }

  public void setView() {
    // When config "vipreadwait" equals "0", the more toggle replaces the buy button and openVip
    // reads as a read-now action; any other value, including null, hides the toggle.
    if (TextUtils.equals(ComicConfigUtils.getShowGameRdoValue(context, "vipreadwait"), "0")) {
      btnmore.setVisibility(View.VISIBLE);
      orderPay.setVisibility(View.GONE);
      openVip.setText(context.getString(R.string.read_now));
    } else {
      btnmore.setVisibility(View.GONE);
    }
  }

  @Override
  public void setTimer(String timer) {

    if (TextUtils.equals("0", timer)) {

      btnwait.setOnClickListener(onClickListener);
      btnwait.setText(context.getString(R.string.read_right_now));
      // This listener replaces the one set two lines above, so a tap posts the success event and
      // dismisses.
      btnwait.setOnClickListener(new WaitClickListener());
      GradientDrawable dail = (GradientDrawable) btnwait.getBackground();
      openVip.setText(context.getString(R.string.buy_can_free_read1));
      // Requires the button background to be a GradientDrawable; the cast fails otherwise.
      dail.setColor(Color.parseColor("#FF7900"));
      try {
        vipwaitimage.setImageResource(R.drawable.vip_wait_success);
      } catch (Exception e1) {
        e1.printStackTrace();
      }
    } else {
      if (!TextUtils.isEmpty(timer)) {
        final long timedata = Long.parseLong(timer);

        // Each call creates and starts a new timer held in this.timer, which dismiss cancels.
        this.timer = new CountDownTimer(timedata * 1000L, 1000L) {

          @Override
          public void onTick(long millisUntilFinished) {

            waitTimes = (int) millisUntilFinished;
            LogUtils2.debug("devlog", "current time==========="
                    + waitTimes);
            // This local String shadows the timer field inside the callback.
            String timer = DateUtils.formatDuration(waitTimes);
            btnwait.setText(String.format(
                    context.getString(R.string.wait_times), timer));
          }

          @Override
          public void onFinish() {
            LogUtils2.debug("devlog","current time==========="+"\u5367\u5608\u5012\u8ba1\u65f6\u65f6\u95f4\u5230\u4e86");
            // Same end state as the "0" case in setTimer.
            btnwait.setOnClickListener(onClickListener);
            btnwait.setText(context.getString(R.string.read_right_now));
            GradientDrawable dail = (GradientDrawable) btnwait
                    .getBackground();
            btnwait.setOnClickListener(new WaitClickListener());
            dail.setColor(Color.parseColor("#FF7900"));
            try {
              vipwaitimage
                      .setImageResource(R.drawable.vip_wait_success);
            } catch (Exception e1) {
              e1.printStackTrace();
            }
          }
        };
        this.timer.start();
      }
    }

  }

  /**
   * Toggles isdown and swaps the wait and payment layouts. Expanding reparses the stored strings
   * so the balance line shows current values; collapsing hides it by passing zeros. The wait
   * button is made visible in both cases, since the vipwait click hides it.
   */
  public void setMoreClick() {

    Drawable dail;
    isdown = !isdown;
    if (btnwait.getVisibility() == View.GONE) {
      btnwait.setVisibility(View.VISIBLE);
    }
    if (isdown) {

      float overDaodan = TextUtils.isEmpty(over) ? 0 : Float
              .parseFloat(over);
      float presenterPrice = TextUtils.isEmpty(presenter) ? 0
              : Float.parseFloat(presenter);

      float sign = TextUtils.isEmpty(partPrice) ? 0 : Float
              .parseFloat(partPrice);

      setBalance(true, overDaodan, presenterPrice, sign);

      dail = context.getResources().getDrawable(R.drawable.more_up);
      btnmore.setText(context.getString(R.string.vip_wait_close));
      waitlayout.setVisibility(View.GONE);
      vipLayout.setVisibility(View.VISIBLE);
      openVip.setText(context.getString(R.string.buy_can_free_read1));
      orderPay.setVisibility(View.VISIBLE);
    } else {
      setBalance(false, 0, 0, 0);
      dail = context.getResources().getDrawable(R.drawable.more_dowm);
      btnmore.setText(context.getString(R.string.title_more));
      waitlayout.setVisibility(View.VISIBLE);
      vipLayout.setVisibility(View.GONE);
      openVip.setText(context.getString(R.string.read_now));
      orderPay.setVisibility(View.GONE);
    }
    // OutOfMemoryError from decoding the large image is caught so the toggle still completes.
    try {
    vipwaitimage.setImageResource(R.drawable.vip_wait_bg);
    } catch (OutOfMemoryError  e) {
    e.printStackTrace();
    }
    // setCompoundDrawables needs bounds to draw the arrow.
    dail.setBounds(0, 0, dail.getMinimumWidth(), dail.getMinimumHeight());
    btnmore.setCompoundDrawables(null, null, dail, null);
    btnmore.setCompoundDrawablePadding(DensityUtils.dip2px(context,5));

  }

  @Override
  public void setOrderInfo(String order) {
    if (orderInfo != null) {
      orderInfo.setText(order);
    }
  }

  @Override
  public void setNotice(String msg) {
    if (notice != null) {
      notice.setText(msg);
    }
  }

  @Override
  public void setMoreClickListener(android.view.View.OnClickListener listener) {
    if (more != null) {
      more.setOnClickListener(listener);
    }
  }

  @Override
  public void setOnBuyClickListener(android.view.View.OnClickListener listener) {
    if (orderPay != null) {
      orderPay.setOnClickListener(listener);
    }
  }

  @Override
  public void dismiss() {
    super.dismiss();

    if (context != null) {
      Activity activity = (Activity) context;
      if (activity != null) {
        activity.finish();
      }
    }

    if (timer != null) {
      timer.cancel();
    }

  }

  @Override
  public boolean getType() {

    return isOver;
  }

  /**
   * Restores the wait screen after the wait option was chosen; used by cancel and Back.
   */
  public void setWaitUI() {
    try {
    btnwait.setVisibility(View.VISIBLE);
    vipwaitimage.setImageResource(R.drawable.vip_wait_bg);
    openVip.setText(context.getString(R.string.read_now));
    } catch (OutOfMemoryError e) {
    e.printStackTrace();
    }
  }

  @Override
  public void onClick(View v) {

    switch (v.getId()) {
      case R.id.cancle:
        LogUtils2.debug("devlog", "cancle click==============");
        // The first cancel after choosing to wait only steps back; a second one closes the dialog
        // and its host.
        if (timerClick) {
          timerClick = false;
          setWaitUI();
        } else {
          btnwait.setVisibility(View.VISIBLE);
          dismiss();
        }
        break;
      case R.id.vipwait:
        // Switches to the waiting image and hides the wait and buy buttons; timerClick lets cancel
        // and Back undo this.
        try {
        timerClick = true;
        btnwait.setVisibility(View.GONE);
        vipLayout.setVisibility(View.GONE);
        waitlayout.setVisibility(View.VISIBLE);
        vipwaitimage.setImageResource(R.drawable.vip_wait_to_open);
        openVip.setText(context.getString(R.string.buy_can_free_read1));
        orderPay.setVisibility(View.GONE);
        } catch (OutOfMemoryError e) {
          e.printStackTrace();
        }
        break;
      case R.id.openVip:
        // Passes the daodan balance string and bookid to the VIP order screen, then dismisses,
        // which finishes the host Activity.
        context.startActivity(new Intent(context, OrderVipActivity.class)
                .putExtra("overdaodan", over).putExtra("bookid", bookid));
        dismiss();
        break;
      default:
        break;
    }
  }

  /**
   * Toggles the payment view from the more button.
   */
  class MoreItemClickListener implements android.view.View.OnClickListener {

    @Override
    public void onClick(View v) {
      setMoreClick();
    }

  }

  /**
   * Attached once the countdown reaches zero; posts "vip_wait_cuccess" on the default EventBus and
   * closes the dialog and its host.
   */
  class WaitClickListener implements android.view.View.OnClickListener {

    @Override
    public void onClick(View v) {
      EventBus.getDefault().post("vip_wait_cuccess");
      dismiss();
    }

  }

  /**
   * 点击返回键事件
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {

    // The superclass handles the key first, except Back in the wait-chosen state. There Back is
    // consumed so the dialog returns to the wait screen instead of closing.
    boolean issTrue=(keyCode == KeyEvent.KEYCODE_BACK && timerClick) ? false : super.onKeyDown(keyCode, event);

    switch (keyCode) {
      case KeyEvent.KEYCODE_BACK:

        if (timerClick) {
          timerClick = false;
          setWaitUI();
          issTrue=true;
        } else {
          // Outside the wait-chosen state, Back restores the wait button and the result of
          // super.onKeyDown is returned.
          btnwait.setVisibility(View.VISIBLE);
        }
        break;
    }
    return issTrue;
  }

  @Override
  public void setAllowUsePresenter(boolean allowUsePresenter) {

  }
}
