/*
 * Picks a verify fragment from the mode that FaceVerifyManager reports and swaps it into the
 * activity's content area. Later pages, such as the result page or a retry, come from fragments
 * calling showPage on this activity. verifyPage is static, so a fragment can work out the same
 * mode page without holding the activity.
 */
package com.webank.facelight.ui;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

import app.liveness.detect.FaceVerifyManager;
import app.permission.VerifyModes;

import com.webank.facelight.ui.fragment.FaceLiveFragment;
import com.webank.facelight.ui.fragment.FaceReadFragment;
import com.webank.facelight.ui.fragment.FaceRecordFragment;
import com.webank.facelight.ui.fragment.FaceResultFragment;

/**
 * Hosts the verify screen of the session's mode (REFLECTION: light, ACT: actions, NUM: digits)
 * and then the result page.
 */
public class FaceVerifyActivity extends Activity {

    public enum Page {
        FaceLiveFragment, FaceRecordFragment, FaceReadFragment, FaceResultFragment
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity has its fragment restored by the fragment manager, so a page is
        // added only on first creation; otherwise a second fragment would replace the restored
        // one.
        if (savedInstanceState == null) {
            // The first page gets an empty bundle, so it has no "isTryAgain" flag; only a retry
            // from the result page sets it.
            showPage(verifyPage(), new Bundle());
        }
    }

    /**
     * The verify screen of the session's mode.
     */
    public static Page verifyPage() {
        VerifyModes.VerifyMode mode = FaceVerifyManager.getInstance().getVerifyMode();
        if (mode == VerifyModes.VerifyMode.REFLECTION) {
            return Page.FaceLiveFragment;
        }
        // Any mode other than REFLECTION or NUM, including a null mode, falls through to
        // FaceRecordFragment.
        return mode == VerifyModes.VerifyMode.NUM ? Page.FaceReadFragment : Page.FaceRecordFragment;
    }

    public void showPage(Page page, Bundle arguments) {
        Fragment fragment;
        switch (page) {
            case FaceLiveFragment:
                fragment = new FaceLiveFragment();
                break;
            case FaceReadFragment:
                fragment = new FaceReadFragment();
                break;
            case FaceResultFragment:
                fragment = new FaceResultFragment();
                break;
            // FaceRecordFragment is built by this default branch rather than by its own case.
            default:
                fragment = new FaceRecordFragment();
        }
        fragment.setArguments(arguments);
        // Replace drops whichever page was showing. Allowing state loss lets this run after the
        // state is saved without throwing, but such a change may not survive recreation.
        getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitAllowingStateLoss();
    }
}
