/*
 * Base for one wizard page. It keeps a key, a title resource, required and completed flags and a
 * data Bundle, and reports data changes to the ModelCallbacks given to its constructor. resetData
 * replaces the Bundle and then notifies that callback. getKey joins the parent key and the page
 * key when a parent is set.
 */
package com.dormelin.photoapp.wizard;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.dormelin.photoapp.R;

/**
 * A single page of the wizard.
 */
public abstract class WizardPage {
    public static final String SIMPLE_DATA_KEY = "_";
    protected ModelCallbacks modelCallbacks;
    protected String mParentKey;

    protected boolean completed;

    protected String mKey;
    protected Bundle mData = new Bundle();

    protected boolean mRequired = false;

    protected int mTitleId;

    protected WizardPage(ModelCallbacks callbacks, String key) {
        // A page counts as completed from construction until setCompleted(false) is called.
        completed = true;

        this.modelCallbacks = callbacks;
        mKey = key;

        // Without a title id, the page uses the app name as its title.
        mTitleId = R.string.app_name;

    }

    protected WizardPage(ModelCallbacks callbacks, String key, int titleId) {
        completed = true;

        this.modelCallbacks = callbacks;
        mKey = key;

        mTitleId = titleId;
    }

    public abstract Fragment createFragment();

    public Bundle getData() {
        return mData;
    }

    public WizardPage setTitleId(int titleId) {
        mTitleId = titleId;
        return this;
    }

    public int getTitleId() {
        return mTitleId;
    }

    public boolean isRequired() {
        return mRequired;
    }

    void setParentKey(String parentKey) {
        this.mParentKey = parentKey;
    }

    public WizardPage findByKey(String key) {
        return getKey().equals(key) ? this : null;
    }

    public String getKey() {
        // For example, parent "a" and key "b" give "a:b", and findByKey compares against this
        // combined form.
        return mParentKey != null ? mParentKey + ":" + mKey : mKey;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public void resetData(Bundle data) {
        mData = data;
        notifyDataChanged();
    }

    public void notifyDataChanged() {
        // The callback passed to the constructor must be non-null, or this throws
        // NullPointerException.
        modelCallbacks.onPageDataChanged(this);
    }

    public WizardPage setRequired(boolean required) {
        mRequired = required;
        return this;
    }

    public ModelCallbacks getModelCallbacks() {
        return modelCallbacks;
    }
}
