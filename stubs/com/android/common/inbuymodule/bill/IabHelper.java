// Stand-in for the maker's billing helper (com.android.common.inbuymodule.bill): no purchase flow
// ever runs, so no activity result belongs to it.
package com.android.common.inbuymodule.bill;

import android.content.Intent;

public class IabHelper {
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
