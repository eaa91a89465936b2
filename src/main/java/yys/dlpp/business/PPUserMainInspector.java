/*
 * Inspector variant of the profile menu. Its two extra rows are added before the citizen rows, so
 * they take table indices 0 and 1. Their item types are handled here before falling back to the
 * parent's openItem.
 */
package yys.dlpp.business;

import android.content.Intent;

import yys.dlpp.R;

/**
 * “我的”页面（巡视员）：在市民的菜单前加上附近病害和病害核实
 */
public class PPUserMainInspector extends PPUserMain {

	@Override
	protected void addItems() {
		addItem(R.drawable.map, "附近病害", "", "user_nearby");
		addItem(R.drawable.icon_ok, "病害核实", "", "user_verify");
		super.addItems();
	}

	@Override
	protected void openItem(String _itemtype) {
		if (_itemtype.equals("user_nearby")) {
			startActivity(new Intent(this, NearBy_Damage.class));
		} else if (_itemtype.equals("user_verify")) {
			startActivity(new Intent(this, Verify_Damage.class));
		} else {
			super.openItem(_itemtype);
		}
	}
}
