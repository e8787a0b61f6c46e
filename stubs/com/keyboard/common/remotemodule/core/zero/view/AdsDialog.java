// Stand-in for the maker's ads dialog (com.keyboard.common.remotemodule.core.zero.view): only the
// custom-button callbacks a screen implements.
package com.keyboard.common.remotemodule.core.zero.view;

public class AdsDialog {
    public interface AdsDlgCustomListener {
        String getAdsDlgCustomBtnText();

        void onAdsDlgCustomBtnClick();
    }
}
