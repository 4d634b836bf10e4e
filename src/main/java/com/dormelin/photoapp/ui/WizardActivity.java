/*
 * Runs a paged wizard whose page list comes from a WizardModel that is saved with the instance
 * state and reloaded before the page fragments are restored. The pager adapter builds each page's
 * fragment, while Previous, Next and swipes move between pages. A cut-off, the first required page
 * not yet completed, limits how far the pager may go, and model callbacks keep the button states
 * current. Next on the last page starts the login, a local ACTION_CLOSE broadcast finishes the
 * activity, and Back first unwinds the photo selection page's inner stack.
 */
package com.dormelin.photoapp.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dormelin.photoapp.R;
import com.dormelin.photoapp.ui.fragment.PhotoSelectionContainerFragment;
import com.dormelin.photoapp.wizard.ModelCallbacks;
import com.dormelin.photoapp.wizard.SelectedPhotoModel;
import com.dormelin.photoapp.wizard.WizardFragment;
import com.dormelin.photoapp.wizard.WizardModel;
import com.dormelin.photoapp.wizard.WizardPage;

import java.util.List;

/**
 * Hosts the album wizard: the pages of the WizardModel in a ViewPager, with Previous and Next.
 * The user cannot go past a required page that is not completed.
 */
public class WizardActivity extends ActionBarActivity implements WizardFragment.WizardFragmentCallbacks, ModelCallbacks {

    /**
     * A local broadcast with this action finishes the activity.
     */
    public static final String ACTION_CLOSE = "action_wiz_act_close";
    private static final String MODEL_KEY = "wizard_activity_model";

    private WizardModel mWizardModel;
    private List<WizardPage> mPages;
    private ViewPager mPager;
    private Button mPrevButton;
    private Button mNextButton;
    /**
     * The fragment the pager last reported through setPrimaryItem; null until the pager has set
     * one.
     */
    private Fragment mPrimaryItem;

    private BroadcastReceiver mCloseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // the model is needed by the page fragments the fragment manager restores in super.onCreate
        mWizardModel = new WizardModel(this);
        if (savedInstanceState != null) {
            // The saved page data goes back into the model before the page sequence is read below.
            mWizardModel.load(savedInstanceState.getBundle(MODEL_KEY));
        }
        // The list is read once here and never reassigned, so page tree changes only refresh the
        // buttons.
        mPages = mWizardModel.getCurrentPageSequence();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wizard);

        mPager = (ViewPager) findViewById(R.id.wizard_pager);
        mPrevButton = (Button) findViewById(R.id.wizard_prev_button);
        mNextButton = (Button) findViewById(R.id.wizard_next_button);

        // A state adapter creates page fragments on demand and may discard pages far from the
        // current one, keeping only their saved state.
        mPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mPages.get(position).createFragment();
            }

            @Override
            public int getCount() {
                return mPages.size();
            }

            @Override
            public void setPrimaryItem(ViewGroup container, int position, Object object) {
                super.setPrimaryItem(container, position, object);
                mPrimaryItem = (Fragment) object;
            }
        });
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // a swipe cannot pass a required page that is not completed either
                if (position > getCutOffPage()) {
                    mPager.setCurrentItem(getCutOffPage());
                }
                // Reads the pager's current item, not position, because the snap-back above may
                // have moved it.
                setTitle(mPages.get(mPager.getCurrentItem()).getTitleId());
                updatePageControls();
            }
        });

        mPrevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Prev is disabled on the first page, so this never asks for index -1 from a
                // click.
                mPager.setCurrentItem(mPager.getCurrentItem() - 1);
            }
        });
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The last page's Next opens the login.
                if (mPager.getCurrentItem() < mPages.size() - 1) {
                    // Next is enabled only when the current page is optional or completed, so this
                    // step never goes past the cut-off.
                    mPager.setCurrentItem(mPager.getCurrentItem() + 1);
                } else {
                    startActivity(new Intent(WizardActivity.this, LoginActivity.class));
                }
            }
        });

        // Model changes call onPageDataChanged and onPageTreeChanged, which re-evaluate the
        // buttons.
        mWizardModel.registerListener(this);
        // Registered here and unregistered in onDestroy, keeping the pair balanced over the
        // activity's life.
        LocalBroadcastManager.getInstance(this).registerReceiver(mCloseReceiver, new IntentFilter(ACTION_CLOSE));
        // Sets the first title and button states, since onPageSelected runs only on later page
        // changes.
        setTitle(mPages.get(mPager.getCurrentItem()).getTitleId());
        updatePageControls();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mCloseReceiver);
        mWizardModel.unregisterListener(this);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under MODEL_KEY and reloaded in onCreate before super restores the page
        // fragments.
        outState.putBundle(MODEL_KEY, mWizardModel.save());
    }

    @Override
    public void onBackPressed() {
        // the album and photo pickers of the selection page come back first
        if (mPrimaryItem instanceof PhotoSelectionContainerFragment
                && ((PhotoSelectionContainerFragment) mPrimaryItem).popFragmentBackStack()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public SelectedPhotoModel onGetSelectedPhotoModel() {
        // Every page shares the one process-wide selection instance.
        return SelectedPhotoModel.getInstance();
    }

    @Override
    public WizardPage onGetPage(String key) {
        return mWizardModel.findByKey(key);
    }

    @Override
    public void onPageDataChanged(WizardPage wizardPage) {
        updatePageControls();
    }

    @Override
    public void onPageTreeChanged() {
        updatePageControls();
    }

    /**
     * @return the position of the first required page that is not completed, else of the last page
     */
    private int getCutOffPage() {
        for (int i = 0; i < mPages.size(); i++) {
            if (mPages.get(i).isRequired() && !mPages.get(i).isCompleted()) {
                return i;
            }
        }
        // An empty page list makes this -1.
        return mPages.size() - 1;
    }

    private void updatePageControls() {
        WizardPage page = mPages.get(mPager.getCurrentItem());
        mPrevButton.setEnabled(mPager.getCurrentItem() > 0);
        // Only the current page decides Next; later incomplete pages are stopped by the cut-off
        // instead.
        mNextButton.setEnabled(!page.isRequired() || page.isCompleted());
    }
}
