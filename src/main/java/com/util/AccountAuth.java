/*
 * Maps a numeric account authority code to the string resource id for its account-type label.
 * Codes 2, 3, 4, 6 and 7 each get their own label, and any other value falls back to the general
 * label.
 */
package com.util;

import com.lorvetix.tracker.R;

public final class AccountAuth {

    public static final int getNameId(int auth) {
        if (auth == 2) return R.string.str_app_setting_my_account_type_val_trial;
        if (auth == 3) return R.string.str_app_setting_my_account_type_val_dealer;
        if (auth == 4) return R.string.str_app_setting_my_account_type_val_super;
        if (auth == 7) return R.string.str_app_setting_my_account_type_val_group_low;
        if (auth == 6) return R.string.str_app_setting_my_account_type_val_group_low_One;
        return R.string.str_app_setting_my_account_type_val_general;
    }
}
