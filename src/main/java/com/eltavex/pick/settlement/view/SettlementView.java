/*
 * Callback contract for the settlement screen, adding nothing to BaseCallbacks.Listener.
 */
package com.eltavex.pick.settlement.view;

import com.eltavex.base.base.BaseCallbacks;

public interface SettlementView extends BaseCallbacks.Listener {
}
