/*
 * Runs the cash-exchange screen. On creation it asks the presenter for account data, then fills a
 * three-column grid of amounts, the available balance and the tips. Picking a grid item updates
 * the required-coupon hint. The submit button checks the selected amount against the parsed
 * balance and either shows an insufficient-balance dialog or sends a withdrawal. A successful
 * withdrawal opens the success screen with the server tips and closes this one. The progress
 * dialog opened before each request is closed by complete(), showAcountInfo or withdrawSuccess.
 */
package com.eltavex.scratch.ui;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eltavex.scratch.R;
import com.eltavex.scratch.ScratchSDK;
import com.eltavex.scratch.adapter.ExchangeCashAdapter;
import com.eltavex.scratch.base.BaseActivity;
import com.eltavex.scratch.base.adapter.BaseQuickAdapter;
import com.eltavex.scratch.bean.ExchangeCashBean;
import com.eltavex.scratch.common.SchemeRouter;
import com.eltavex.scratch.common.dialog.CommonDialog;
import com.eltavex.scratch.common.model.SpaceItemDecoration;
import com.eltavex.scratch.common.view.CommentTitleView;
import com.eltavex.scratch.contract.ExchangeContract;
import com.eltavex.scratch.presenter.CashExchangePresenter;
import com.eltavex.base.utils.ScreenUtils;

/**
 * 兑现金额、提现页面
 *
 */
public class CashExchangeActivity extends BaseActivity implements ExchangeContract.ExchangeView {

  private CashExchangePresenter cashExchangePresenter;

  private RecyclerView moneyRecyclerView;

  private ExchangeCashAdapter cashAmountAdapter;

  private TextView totalMoneyView;
  private TextView countTipsView;
  private TextView descView;

  /**
   * Parsed from the server's limit_amount. When that text is not a number, it keeps its previous
   * value, which is 0.0 at first.
   */
  private double limitAmount;
  /**
   * In the shown code, only getSelectType assigns this field, creating a default bean on first
   * use.
   */
  private ExchangeCashBean.WithdrawWayListBean selectedWithdrawWay;

  private final String TAG = CashExchangeActivity.class.getSimpleName();

  /**
   * Position of the highlighted grid item. It starts at 0 to match the hint that showAcountInfo
   * sets from the first amount.
   */
  private int selectedIndex = 0;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.sc_activity_cash_exchange);

    cashExchangePresenter = new CashExchangePresenter();
    cashExchangePresenter.attachView(this);

    showProgressDialog("账号信息获取中...", true);
    // An empty amount makes the presenter fetch account data rather than withdraw, and the empty
    // code means the phone is not sent. The type is the id of a default-built withdraw-way bean;
    // if that id is null, the presenter sends "2".
    cashExchangePresenter.exchangeCash("", "","",getSelectType().getId());
  }

  @Override protected void onResume() {
    super.onResume();
  }

  /**
   * Creates the withdraw way lazily, so callers always get a non-null bean.
   */
  public ExchangeCashBean.WithdrawWayListBean getSelectType() {
    if (selectedWithdrawWay == null) {
      selectedWithdrawWay = new ExchangeCashBean.WithdrawWayListBean();
    }
    return selectedWithdrawWay;
  }

  @Override public void initViews() {
    CommentTitleView titleView = findViewById(R.id.title_view);
    // The "more" title action is shown only when a record activity name is set; clicking it opens
    // that activity through SchemeRouter.
    if (TextUtils.isEmpty(ScratchSDK.getInstance().getRecordActivityName())) {
      titleView.setShowMoreTitle(false);
    } else {
      titleView.setShowMoreTitle(true);
    }
    titleView.setOnTitleClickListener(new CommentTitleView.OnTitleClickListener() {
      @Override public void onLeftClick(View backView) {
        super.onLeftClick(backView);
        onBackPressed();
      }

      @Override public void onRightClick(View moreView) {
        super.onRightClick(moreView);
        SchemeRouter.openActivity(ScratchSDK.getInstance().getRecordActivityName());
      }
    });

    totalMoneyView = findViewById(R.id.exchange_total_money);
    TextView submitBtn = findViewById(R.id.exchange_submit);
    descView = findViewById(R.id.exchange_desc);

    countTipsView = findViewById(R.id.exchange_count_tips);

    submitBtn.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        attemptWithdraw();
      }
    });

    moneyRecyclerView = findViewById(R.id.exchange_money_view);

    moneyRecyclerView.setLayoutManager(new GridLayoutManager(this, 3, OrientationHelper.VERTICAL, false));
    moneyRecyclerView.addItemDecoration(
        new SpaceItemDecoration(ScreenUtils.dpToPx(5f)));

    // The adapter starts with no data; showAcountInfo fills it once account data arrives.
    cashAmountAdapter = new ExchangeCashAdapter(null);
    moneyRecyclerView.setAdapter(cashAmountAdapter);
    cashAmountAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
      @Override
      public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Clicking the item that is already selected does nothing. Otherwise both the old and the
        // new rows are notified with the "update" payload, so only those two rebind, and the hint
        // shows the adapter's selected amount.
        if (selectedIndex != position) {
          cashAmountAdapter.setSelectedPosition(position);
          cashAmountAdapter.notifyItemChanged(selectedIndex,"update");
          cashAmountAdapter.notifyItemChanged(position,"update");
          selectedIndex = position;
          countTipsView.setText(
                  String.format("所需兑换券：%s",cashAmountAdapter.getSelectedMoney()));
        }
      }
    });
  }

  @Override public void initData() {

  }

  @Override public void complete() {
    closeProgressDialog();
  }

  @Override public void showAcountInfo(ExchangeCashBean exchangeBean) {
    closeProgressDialog();
    totalMoneyView.setText(exchangeBean.getLimit_amount());
    try {
      // Example: "12.50" gives 12.5. A non-numeric value is ignored and the old limit is kept,
      // while the text view still shows the raw string.
      limitAmount = Double.parseDouble(exchangeBean.getLimit_amount());
    }catch (NumberFormatException e){}

    // The exchange layout is made visible in both branches; only the grid data and the hint depend
    // on a non-empty normal list.
    if (exchangeBean.getNormal() != null && exchangeBean.getNormal().size() > 0) {
      findViewById(R.id.exchange_layout).setVisibility(View.VISIBLE);
      cashAmountAdapter.setNewData(exchangeBean.getNormal());
      countTipsView.setText(
              String.format("所需兑换券：%s",exchangeBean.getNormal().get(0).getMoney()));
    } else {
      findViewById(R.id.exchange_layout).setVisibility(View.VISIBLE);
    }

    if (!TextUtils.isEmpty(exchangeBean.getTips())) {
      // The tips are rendered as HTML markup.
      descView.setText(Html.fromHtml(exchangeBean.getTips()));
    }
  }

  @Override public void showErrorView() {

  }

  @Override public void withdrawSuccess(final ExchangeCashBean exchangeBean, String amount) {
    closeProgressDialog();
    totalMoneyView.setText(exchangeBean.getLimit_amount());
    try {
      limitAmount = Double.parseDouble(exchangeBean.getLimit_amount());
    }catch (NumberFormatException e){}

    // The success screen receives the server tips; the amount argument is not used here.
    WithdrawalSuccessActivity.startSuccessActivity(exchangeBean.getTips());

    finish();
  }

  @Override public void onBackPressed() {
    super.onBackPressed();
  }

  private void attemptWithdraw(){
    try {
      double selectMoney = Double
          .parseDouble(cashAmountAdapter.getSelectedMoney());
      // Example: with limitAmount at 10.0 and "20" selected, the dialog is shown and nothing is
      // sent.
      if (limitAmount < selectMoney) {
        showBalanceInsufficientDialog();
        return;
      }
    }catch (NumberFormatException e){}
    showProgressDialog("提现校验中...", true);
    cashExchangePresenter.exchangeCash(cashAmountAdapter.getSelectedMoney(),"","",getSelectType().getId());
  }


  @Override public void onDestroy() {
    super.onDestroy();
    if (cashExchangePresenter != null) {
      cashExchangePresenter.detachView();
    }
  }

  private void showBalanceInsufficientDialog() {
    final CommonDialog commonDialog = CommonDialog.create(this);
    View insufficientDialogView =
        LayoutInflater.from(this).inflate(R.layout.sc_dialog_withdrawal_money_tips, null);
    TextView titleTips = insufficientDialogView.findViewById(R.id.tips_dailog_title);
    TextView contentTips = insufficientDialogView.findViewById(R.id.tips_dialog_content);
    TextView openBtn = insufficientDialogView.findViewById(R.id.tips_dialog_btn);
    titleTips.setText("余额不足");
    contentTips.setText("亲，加油赚更多哦");
    openBtn.setText("知道了");
    openBtn.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        commonDialog.dismiss();
      }
    });
    // The dialog is 270 by 286 dp and can be closed with back or an outside touch. It is shown
    // only while the activity is not finishing, so it is never attached to a closing window.
    if (!isFinishing()) commonDialog.setContent(insufficientDialogView,
        new ViewGroup.LayoutParams(ScreenUtils.dpToPx(270f), ScreenUtils.dpToPx(286f))).setBackCancelable(true).setOutsideTouchCancel(true).show();
  }
}
