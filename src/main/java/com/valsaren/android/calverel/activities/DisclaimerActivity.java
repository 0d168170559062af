/*
 * Shows the terms-of-use layout with the app strings bound in. The accept button only closes the
 * screen.
 */
package com.valsaren.android.calverel.activities;

import common.AppStrings;
import app.resources2.DisclaimerPrefs;
import app.resources2.LayoutRes;
import app.resources2.StringResources;
import binding.TermsOfUseBinding;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

public class DisclaimerActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        TermsOfUseBinding p = DataBindingUtil.setContentView(this, LayoutRes.fragment_onboarding_terms_of_use);
        p.setStrings(AppStrings.get(this));
        p.acceptButton.setOnClickListener(v -> finish());
        // When the terms are already accepted, the button reads OK instead of the layout's own
        // label.
        if (DisclaimerPrefs.isAccepted(this))
            p.acceptButton.setText(StringResources.ok);
    }
}
