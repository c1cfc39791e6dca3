/*
 * Presenter for the settlement screen that adds no members to BasePresenter.
 */
package com.eltavex.pick.settlement.presenter;

import com.eltavex.base.base.BasePresenter;
import com.eltavex.pick.settlement.view.SettlementView;

public class SettlementPresenter extends BasePresenter<SettlementView> {

}
